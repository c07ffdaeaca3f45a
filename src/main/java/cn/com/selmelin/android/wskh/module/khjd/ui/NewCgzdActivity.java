/*
 * Lets the user pick a depository bank during account opening, enter the card number and password
 * that bank needs, accept its agreement and submit the choice. onCreate reads the account
 * identifiers and two JSON extras. loadCgyh turns the supported-bank array into a picker list and
 * a config map keyed by bank code plus ZJZDYH, and restores an earlier choice if one was passed.
 * Choosing a bank calls initView, which resets the inputs, shows or hides the card, password and
 * agreement rows, sets the tip and appends a Cgyh to cgyhs. Submitting runs validate, finds the
 * Cgyh for the code held in the icon's tag and hands it to a background thread.
 */
package cn.com.selmelin.android.wskh.module.khjd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.common.widget.CardEditText;
import cn.com.selmelin.android.wskh.module.khjd.process.WskhKhjdThread;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhCgyhThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSjyzThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户阶段 存管指定(新)
 */
public class NewCgzdActivity extends BaseV4Activity {
	// 已存管银行列表
	List<Cgyh> cgyhs = new ArrayList<Cgyh>();
	/**
	 * Keyed by bank code followed by ZJZDYH, so bank B is stored under B1; values are the trimmed
	 * config objects built in loadCgyh, later changed by initView.
	 */
	private Map<String,JSONObject> cgyhMaps;
	/**
	 * The icon's tag holds the selected bank code; the picker, validate and the submit lookup all
	 * read it from here.
	 */
	@InjectView(R.id.et_zjzdcgyh)
	ImageButton det_yhdm;
	// 指定银行账号
	@InjectView(R.id.et_yhzh)
	CardEditText et_yhzh;
	// 指定银行密码
	@InjectView(R.id.et_yhmm)
	EditText et_yhmm;
	// 输入值字典
	private List<DictData> zjzdDictDataList;
	private List<DictData> yzdDictDataList;
	// 存管行协议布局
	@InjectView(R.id.ll_cgxy)
	LinearLayout ll_cgxy;

	// 存管行列表布局
	@InjectView(R.id.ll_cgyh)
	LinearLayout ll_cgyh;
	@InjectView(R.id.tr_yhzh)
	TableRow tr_yhzh;
	@InjectView(R.id.tr_yhmm)
	TableRow tr_yhmm;
	@InjectView(R.id.cgyh)
	TableLayout llCgyh;
	// 存管行协议
	@InjectView(R.id.cgxy)
	TextView tv_cgxy;
	@InjectView(R.id.cb_cgxy)
	CheckBox cb_cgxy;
	@InjectView(R.id.tv_tip)
	TextView tv_tip;
	@InjectView(R.id.back)
	ImageButton im_back;
	/**
	 * Set by initView from the bank's CGZDFS and MMSR values and read by validate to decide which
	 * fields are required.
	 */
	private boolean isNeedYhzh = false;
	private boolean isNeedYhmm = false;
	public String DN = null;
	public String SN = null;
	String bdid = null;
	String gtkhh = null;
	String zjzh = null;
	String sj = null;
	String khxm = null;
	private JSONObject userCgyh;
	private JSONObject yhConfigObj;
	AndroidSecurity androidSecurity;
	private String xybt;
	/**
	 * Parsed in onCreate before loadCgyh runs, because loadCgyh reads it to restore the previous
	 * choice.
	 */
	JSONObject cgyhJson = null;
	// 存管指定提交按钮
	@InjectView(R.id.cxzd_btn)
	Button btnCxzd;

	// 是否从下一界面返回标识
	private boolean isBack = false;

	private boolean isYzd = false;

	private View.OnClickListener cxzdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean success = validate();
			if (success) {
				WskhKhjdThread t = new WskhKhjdThread(NewCgzdActivity.this);
				t.setCancelable(false);
				t.setShowProgress(true);
				String yhdm = (String) det_yhdm.getTag();
				Cgyh selectCgyh = null;
				// No break, so if a bank was selected more than once the last, most recently built
				// Cgyh for that code wins.
				for (int i = 0; i < cgyhs.size(); i++) {
					Cgyh cgyh = cgyhs.get(i);
					if (cgyh.YHDM.equals(yhdm)) {
						selectCgyh = cgyh;
					}
				}
				if (selectCgyh == null) {
					MsgBuilder.sendMsg(NewCgzdActivity.this, 5, "您选择的存管银行未匹配");
				} else {
					// The argument order is fixed by the saveCgzd task, with the activity passed
					// last.
					t.execute("saveCgzd", new Object[] { bdid, selectCgyh,
							androidSecurity, SN, DN, gtkhh, zjzh, sj, xybt,
							khxm, NewCgzdActivity.this });
				}

			}
		}
	};

	// 直接指定方式在存管银行映射键中的后缀
	private final String ZJZDYH = "1";
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the bank picker in the background with the picker list and the current code; a
			// null selection leaves the screen unchanged.
			WskhSjyzThread t = new WskhSjyzThread(NewCgzdActivity.this);
			t.setShowProgress(true);
			t.execute("queryZcyh", new Object[] { zjzdDictDataList,
					det_yhdm.getTag(), new WskhSjyzThread.DialogCallBack() {
						@Override
						public void setValue(DictData selectItem) {
							if (selectItem != null) {
								// flag true makes initView clear earlier inputs and do nothing
								// when the same bank is chosen again.
								initView(selectItem,true);
							}
						}
					} });

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wskh_sfcg_cxzd);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			DN = data.getString("DN");
			SN = data.getString("SN");
			bdid = data.getString("bdid");
			gtkhh = data.getString("gtkhh");
			zjzh = data.getString("zjzh");
			khxm = data.getString("khxm");
			sj = data.getString("sj");
			// 上一界面用户已选定的存管银行
			try {
				// A missing or malformed extra is only logged, leaving cgyhJson null so no
				// previous choice is restored.
				cgyhJson = new JSONObject(data.getString("cgyhJson"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 系统支持的存管银行
			try {
				JSONArray cgyhArray = new JSONArray(data.getString("cgyhArray"));
				// If this array fails to parse, loadCgyh never runs and the picker list and config
				// map stay null.
				this.loadCgyh(cgyhArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		det_yhdm.setOnClickListener(clickListener);
		// The icon and the whole bank row share one listener, so tapping either opens the picker.
		ll_cgyh.setOnClickListener(clickListener);

		androidSecurity = AndroidSecurity.getInstance(this);

		btnCxzd.setOnClickListener(cxzdClickListener);

		// 返回开户阶段界面
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the stage screen without finishing this one.
				Intent intent = new Intent(NewCgzdActivity.this,
						NewKhjdActivity.class);
				NewCgzdActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * 加载系统支持的存管银行
	 */
	private void loadCgyh(JSONArray cgyhArr) {
		// 获取参数代号
		JSONObject system = Config.systemParam;
		// Semicolon-separated bank codes whose tip asks for a telephone-banking password.
		String dhyhParams = system.optString("CGYH_DHYH");
		cgyhMaps = new HashMap<String, JSONObject>();

		String[] dhyhParamsArr = dhyhParams.split(";");
		yzdDictDataList = new ArrayList<DictData>();
		zjzdDictDataList = new ArrayList<DictData>();

		JSONArray zjzdyhArr = new JSONArray();

		try {
			for (int i = 0, size = cgyhArr.length(); i < size; i++) {
				JSONObject cgyhObj = cgyhArr.getJSONObject(i);
				// 存管银行代码
				String yhCode = cgyhObj.optString("YHDM");
				// 银行名称
				String yhName = cgyhObj.optString("YHMC");
				// Ends with phone if the code matches any entry and card otherwise; with A;B and
				// code B, the first pass writes card, the second overwrites it with phone and
				// breaks.
				for (int j = 0, arrSize = dhyhParamsArr.length; j < arrSize; j++) {
					if (yhCode.equals(dhyhParamsArr[j])) {
						cgyhObj.put("DHYHPARAM", "phone");
						break;
					} else {
						cgyhObj.put("DHYHPARAM", "card");
					}
				}
				// Copies only the keys the screen uses into a fresh object, which becomes the map
				// value.
				JSONObject tempCgyhObj2 = new JSONObject();
				tempCgyhObj2.put("DHYHPARAM", cgyhObj.optString("DHYHPARAM"));
				tempCgyhObj2.put("KHTS", cgyhObj.optString("KHTS"));
				tempCgyhObj2.put("XYBB", cgyhObj.optString("XYBB"));
				tempCgyhObj2.put("YHMC", cgyhObj.optString("YHMC"));
				tempCgyhObj2.put("YHDM", cgyhObj.optString("YHDM"));
				tempCgyhObj2.put("XYID", cgyhObj.optString("XYID"));
				tempCgyhObj2.put("MMSR", cgyhObj.optString("MMSR"));
				tempCgyhObj2.put("CGBZ", cgyhObj.optString("CGBZ"));
				tempCgyhObj2.put("KHFS", cgyhObj.optString("KHFS"));
				tempCgyhObj2.put("BZ", cgyhObj.optString("BZ"));
				tempCgyhObj2.put("CGZDFS", cgyhObj.optString("CGZDFS"));
				tempCgyhObj2.put("XYBT", cgyhObj.optString("XYBT"));
				tempCgyhObj2.put("XYBT_PRE", cgyhObj.optString("XYBT_PRE"));
				// 直接指定
				SimpleDictData zjzdData = new SimpleDictData(yhCode, yhName, "");
				// Every picker entry built here has an empty detail, and initView only shows the
				// bank section for an item with non-empty detail.
				zjzdDictDataList.add(zjzdData);
				// 直接指定银行数据
				tempCgyhObj2.put("SHOWZDFS", "zjzd");
				zjzdyhArr.put(zjzdyhArr.length(), tempCgyhObj2);
				// 指定方式
				cgyhMaps.put(yhCode + ZJZDYH, tempCgyhObj2);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The restore below is skipped; entries read before the bad one stay in the lists and
			// map.
			MsgBuilder.sendMsg(this, 5, "存管银行初始化数据解析错误");
			return;
		}

		// 已选择存管银行
		if (cgyhJson != null) {
			JSONArray cgyhJsonArr = cgyhJson.optJSONArray("CGYHSTR");

			if (cgyhJsonArr != null && cgyhJsonArr.length() > 0) {
				try {
					// Only the first entry of CGYHSTR is restored.
					userCgyh = cgyhJsonArr.getJSONObject(0);
					// 设置回退标识
					Config.backCount = Config.backCount + 1;
					isBack = true;

					// The tag is set before initView, and flag false keeps initView from clearing
					// the restored card number.
					det_yhdm.setTag(userCgyh.optString("YHDM", ""));

					et_yhzh.setText(userCgyh.optString("YHZH", ""));
					SimpleDictData dictData = new SimpleDictData(
							userCgyh.optString("YHDM", ""),
							userCgyh.optString("YHMC", ""), null);
					initView(dictData,false);
				} catch (JSONException e) {
					// A malformed entry here is rethrown unchecked and stops the activity, unlike
					// the logged errors above.
					throw new RuntimeException(e);
				}
			}

		}

	}

	@Override
	protected ProgressDialog constructProgressDialog() {
		// Supplies the app's own dialog classes to the base activity.
		return new ProgressDailogv1(this);
	}

	@Override
	protected AlertDialog constructAlertDialog() {
		return new AlertDialogv1(this);
	}

	/**
	 * Merges each failure into one ValidationResult, shows its note when anything failed and
	 * returns whether all checks passed.
	 */
	private boolean validate() {
		ValidationResult vr = new ValidationResult();
		if ((det_yhdm.getTag() == null)
				|| ("".equals((String) det_yhdm.getTag()))) {
			vr.merge(new ValidationResult(false, "请选择指定银行"));
		}
		if (isNeedYhzh) {
			if (et_yhzh.getTextValue() == null
					|| TextUtils.isEmpty(et_yhzh.getTextValue())) {
				vr.merge(new ValidationResult(false, "请输入银行卡号"));
			} else {
				// Only the length is checked: a 15-character number fails, 16 or more passes.
				if (et_yhzh.getTextValue().length() < 16) {
					vr.merge(new ValidationResult(false, "请输入正确的银行卡号"));
				}
			}
		}
		if (isNeedYhmm) {
			if (et_yhmm.getText() == null
					|| TextUtils.isEmpty(et_yhmm.getText())) {
				vr.merge(new ValidationResult(false, "请输入银行密码"));
			} else {
				// Must be exactly six digits, so 12345a and 1234567 both fail.
				if (!et_yhmm.getText().toString().matches("^\\d{6}$")) {
					vr.merge(new ValidationResult(false, "银行密码必须为6位数字"));
				}
			}
		}
		// Runs only if earlier checks passed. initView clears the title and sets it only when the
		// bank has an XYBT, so a bank without one fails here.
		if (vr.success && (TextUtils.isEmpty(tv_cgxy.getText()))) {
			vr.merge(new ValidationResult(false, "三方存管协议未配置"));
		}
		// The checkbox must be ticked only while the agreement row is visible.
		if (vr.success && !cb_cgxy.isChecked()
				&& ll_cgxy.getVisibility() == View.VISIBLE) {
			vr.merge(new ValidationResult(false, "请认真阅读并勾选三方存管协议"));
		}

		if (!vr.success) {
			MsgBuilder.sendMsg(this, 5, vr.note);
		}
		return vr.success;
	}

	/**
	 * flag is true for picker choices and false when restoring; the item's detail text decides
	 * whether the bank section is shown at all.
	 */
	private void initView(DictData selectItem,boolean flag) {
		String s = selectItem.getDetail();

		// Looks up a drawable named yh_ plus the lower-cased code, so code ABC gives yh_abc;
		// getIdentifier returns 0 when none exists.
		int id = getResources().getIdentifier(
				"yh_" + selectItem.getCode().toLowerCase(), "drawable",
				getPackageName());
		// Picking the already selected bank again changes nothing.
		if (selectItem.getCode().equals(det_yhdm.getTag()) && flag) {
			return;
		} else {

			if(flag){
				et_yhzh.setText("");
				et_yhmm.setText("");
				tv_cgxy.setText("");
				cb_cgxy.setChecked(false);
			}
			det_yhdm.setImageResource(id);
			det_yhdm.setTag(selectItem.getCode());

			if (isYzd) {

			} else {
				if (!TextUtils.isEmpty(s)) {
					if(selectItem.getCode()!=null && !"".equals(selectItem.getCode())){
						try {
							// Writes SHOWZDFS into the object held in cgyhMaps, so the change
							// persists for later selections.
							yhConfigObj = cgyhMaps.get(selectItem.getCode() + ZJZDYH);
							yhConfigObj.put("SHOWZDFS", "yzd");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						llCgyh.setVisibility(View.VISIBLE);

						Cgyh cgyh = new Cgyh();
						cgyh.XYBT = yhConfigObj.optString("XYBT");
						// These keys were stored as strings; optInt converts numeric text and
						// gives 0 otherwise.
						cgyh.BZ = yhConfigObj.optInt("BZ");
						cgyh.CGBZ = yhConfigObj.optInt("CGBZ");
						cgyh.CGZDFS = yhConfigObj.optString("CGZDFS");
						cgyh.KHFS = yhConfigObj.optString("KHFS");
						cgyh.KHTS = yhConfigObj.optString("KHTS");
						cgyh.XYID = yhConfigObj.optString("XYID");
						cgyh.YHDM = yhConfigObj.optString("YHDM");
						cgyh.YHMC = yhConfigObj.optString("YHMC");
						cgyh.YYBFW = yhConfigObj.optString("YYBFW");
						cgyh.MMSR = yhConfigObj.optString("MMSR");
						cgyh.etYhzh = et_yhzh;
						cgyh.etYhmm = et_yhmm;
						// The Cgyh keeps references to the live input views rather than their
						// current text.
						cgyh.tvCgxy = cb_cgxy;

						if (cgyh.XYBT != null && !"".equals(cgyh.XYBT)) {
							ll_cgxy.setVisibility(View.VISIBLE);
							cb_cgxy.setTag(cgyh.XYID);
							cb_cgxy.setText(yhConfigObj.optString("XYBT_PRE"));
							tv_cgxy.setText(cgyh.XYBT);
							// Tapping the title loads this bank's agreement in the background,
							// passing the title and checkbox to be updated.
							tv_cgxy.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									WskhCgyhThread t = new WskhCgyhThread(
											NewCgzdActivity.this);
									t.setShowProgress(true);
									t.setCancelable(false);
									t.execute("loadCgxy", new Object[] { cgyh.YHDM,
											tv_cgxy, cb_cgxy });
								}
							});
						}
						// A CGZDFS or MMSR value counts as enabled when it contains 1 anywhere.
						// Detail X, CGZDFS 1, MMSR 1 and DHYHPARAM phone give
						// 您选择的是X,需要银行卡号和电话银行密码方可开通; with MMSR 0 the tip ends after 银行卡号.
						StringBuffer tip = new StringBuffer("您选择的是" + s);
						// 可用账号存管方式
						if (cgyh.CGZDFS.indexOf("1") >= 0) {

							tip.append(",需要");
							isNeedYhzh = true;
							tr_yhzh.setVisibility(View.VISIBLE);
							tip.append("银行卡号");
							// 可用密码存管方式
							if (cgyh.MMSR.indexOf("1") < 0) {
								isNeedYhmm = false;
								tr_yhmm.setVisibility(View.GONE);

							}else {
								isNeedYhmm = true;
								tr_yhmm.setVisibility(View.VISIBLE);
								if (yhConfigObj.optString("DHYHPARAM", "").equals(
										"phone")) {
									tip.append("和电话银行密码方可开通");
								} else {
									tip.append("和银行密码方可开通");
								}
							}
						} else {
							tr_yhzh.setVisibility(View.GONE);
							tr_yhmm.setVisibility(View.GONE);
							isNeedYhzh = false;
							isNeedYhmm = false;
						}
						tv_tip.setText(tip.toString());
						tv_tip.setVisibility(View.VISIBLE);
						// Appended on every new selection, so the list grows and the submit lookup
						// takes the last entry for the code.
						cgyhs.add(cgyh);
					}

				} else {
					// An item with empty detail hides the bank, agreement and tip sections and
					// requires neither card nor password.
					llCgyh.setVisibility(View.GONE);
					ll_cgxy.setVisibility(View.GONE);
					tv_tip.setVisibility(View.GONE);
					isNeedYhzh = false;
					isNeedYhmm = false;

				}
			}

		}

	}

}
