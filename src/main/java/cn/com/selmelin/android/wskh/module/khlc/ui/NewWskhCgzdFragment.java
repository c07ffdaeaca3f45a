/*
 * Lets the user pick the depository bank for account opening, collects the card number and
 * password that bank requires, and signs and saves the depository agreement. dataInitialize turns
 * the server's bank list into a config map and a picker list. A pick from the picker, or data
 * restored in loadStepData, goes through initView, which shows the fields the bank needs and
 * appends a Cgyh record. validation checks the inputs. dataSave then finds the matching Cgyh,
 * checks the certificate, signs the agreement text and saves the form through WskhStepData and
 * into the activity's step data.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.widget.CardEditText;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhCgyhThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSjyzThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWskhCgzdFragment extends WskhBaseFragment {
	
	@InjectView(R.id.ll_cgxy) LinearLayout ll_cgxy;
	@InjectView(R.id.cb_cgxy) CheckBox cb_cgxy;
	@InjectView(R.id.cgxy) TextView tv_cgxy;
	
	/**
	 * Bank icon button; its tag holds the selected bank code, which validation, dataSave and the
	 * picker all read.
	 */
	@InjectView(R.id.et_zjzdcgyh) ImageButton det_yhdm;
	@InjectView(R.id.cgyh) TableLayout llCgyh;
	
	
	@InjectView(R.id.tv_tip) TextView tv_tip;
	
	@InjectView(R.id.tr_yhzh) TableRow tr_yhzh;
	@InjectView(R.id.et_yhzh) CardEditText et_yhzh;
	
	@InjectView(R.id.tr_yhmm) TableRow tr_yhmm;
	@InjectView(R.id.et_yhmm) EditText et_yhmm;
	
	@InjectView(R.id.ll_cgyh) LinearLayout ll_cgyh;
	
	/**存管银行信息*/
	private Map<String, JSONObject> cgyhMaps;
	
	/**已经采集的存管银行信息（数据保存对象）*/
	List<Cgyh> cgyhs = new ArrayList<Cgyh>();
	
	/**用户选择的存管银行配置信息*/
	private JSONObject yhConfigObj;
	
	/**返回键时，用户已选择存管银行的Json对象*/
	private JSONObject userCgyh;
	
	/**第三方证存通银行数据列表*/
	private List<DictData> zjzdDictDataList;
	
	
	/**
	 * Obtained in onViewCreated and used by dataSave to sign the agreement text.
	 */
	AndroidSecurity cfa;

	/**证书初始化结果*/
	boolean certResult=false;
	
	
	/**
	 * Set to true when loadStepData restores a saved bank.
	 */
	private boolean isBack = false;
	
	private final String YZDYH="2";
	/**
	 * Suffix appended to a bank code to form its cgyhMaps key, e.g. code 03 is stored under 031.
	 */
	private final String ZJZDYH="1";
	
	/**
	 * When true, initView stops right after updating the icon and tag, leaving the field rows as
	 * they were.
	 */
	private boolean isYzd=false;
	
	public NewWskhCgzdFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent, so the container's layout params are not applied to the root
		// view.
		return inflater.inflate(R.layout.wskh_sfcg, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		cfa = AndroidSecurity.getInstance(mActivity);
		// The icon and the whole bank row open the same picker.
		det_yhdm.setOnClickListener(clickListener);
		ll_cgyh.setOnClickListener(clickListener);
	}

    @Override
	public void dataInitialize(JSONObject initData) {
		// Rebuilt on each call, so entries from an earlier call are dropped.
		cgyhMaps = new HashMap<String, JSONObject>();
		//第三方证支持银行字符串
		JSONArray cgyhArr = initData.optJSONArray("cgyhArray");
		// 电话银行字符串：凭电话银行密码开通的存管银行
		String[] dhyhParamsArr = initData.optString("dhyhParams").split(";");
		zjzdDictDataList=new ArrayList<DictData>();
		JSONArray zjzdyhArr = new JSONArray();
		try {
			int size = cgyhArr.length();
			for (int i = 0; i < size; i++) {
				JSONObject cgyhObj = cgyhArr.getJSONObject(i);
				String yhCode = cgyhObj.optString("YHDM");
				String yhName = cgyhObj.optString("YHMC");
				int arrSize = dhyhParamsArr.length;
				// Marks the bank phone as soon as its code matches an entry; each non-matching
				// entry before that writes card, so a bank ends as card only if nothing matches.
				for(int k=0;k<arrSize;k++){
					if(yhCode.equals(dhyhParamsArr[k])){
						cgyhObj.put("DHYHPARAM","phone");
						break;
					}
					cgyhObj.put("DHYHPARAM","card");
				}
				//设置缓存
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
				tempCgyhObj2.put("XYBT_PRE", cgyhObj.optString("XYBT_PRE"));
				// The detail is left empty here; initView treats an empty detail by hiding the
				// bank section.
				DictData zjzdData = new SimpleDictData(yhCode, yhName, "");
				zjzdDictDataList.add(zjzdData);
				// Starts as zjzd; initView switches it to yzd for the bank the user picks.
				tempCgyhObj2.put("SHOWZDFS", "zjzd");
				tempCgyhObj2.put("XYBT", cgyhObj.optString("XYBT"));
				zjzdyhArr.put(zjzdyhArr.length(), tempCgyhObj2);
				cgyhMaps.put(yhCode + ZJZDYH, tempCgyhObj2);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MsgBuilder.sendMsg(mActivity, 5, "存管银行初始化数据解析错误");
		}
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		// 读取数据，并填充界面。
		JSONArray cgyhArr = stepData.optJSONArray("CGYHSTR");
			// Only the first saved bank is restored; nothing happens if CGYHSTR is missing or
			// empty.
			if(cgyhArr!=null&&cgyhArr.length()>0){
				try {
					userCgyh = cgyhArr.getJSONObject(0);
					isBack = true;
					det_yhdm.setTag(userCgyh.optString("YHDM", ""));
					et_yhzh.setText(userCgyh.optString("YHZH", ""));
					SimpleDictData dictData = new SimpleDictData(userCgyh.optString("YHDM", ""), userCgyh.optString(
							"YHMC", ""), null);
					// isRemove false makes initView run even though the tag already holds this
					// code, and keeps the restored card number; the detail here is null, so
					// initView takes its empty-detail branch.
					initView(dictData, false);
					// The agreement was accepted when this data was saved, so the box starts
					// checked.
					cb_cgxy.setChecked(true);
				} catch (JSONException e) {
					// A bad entry is rethrown as an unchecked exception instead of being reported
					// to the user.
					throw new RuntimeException(e);
				}
			}
	}
	
    /**
     * 存管银行选择列表事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click starts a new picker task, passing the bank list and the current code from
			// the icon's tag.
			WskhSjyzThread t = new WskhSjyzThread(mActivity);
			t.setShowProgress(true);
			t.execute("queryZcyh",new Object[]{zjzdDictDataList,det_yhdm.getTag(),new WskhSjyzThread.DialogCallBack() {
				@Override
				public void setValue(DictData selectItem) {
					// A null pick leaves the current bank untouched; otherwise isRemove true
					// clears the inputs when the bank changed.
					if (selectItem != null) {
						initView(selectItem,true);
					} 
				}
			}});
		}
	};
	
	@Override
	public boolean validation() {
		// Each failed check is merged into vr, and vr.note is shown once at the end.
		ValidationResult vr = new ValidationResult();
		if (det_yhdm.getTag() == null || "".equals((String) det_yhdm.getTag())) {
			vr.merge(new ValidationResult(false, "请选择指定银行"));
		}
		if(isNeedYhzh){
			if(et_yhzh.getTextValue()==null || TextUtils.isEmpty(et_yhzh.getTextValue())){
				vr.merge(new ValidationResult(false,"请输入银行卡号"));
			}else if(et_yhzh.getTextValue().length()<16){
				vr.merge(new ValidationResult(false,"请输入正确的银行卡号"));
			}
		}
		if(isNeedYhmm){
			if(et_yhmm.getText()==null||TextUtils.isEmpty(et_yhmm.getText())){
				vr.merge(new ValidationResult(false,"请输入银行密码"));
			}else if(!et_yhmm.getText().toString().matches("^\\d{6}$")){
				vr.merge(new ValidationResult(false,"银行密码必须为6位数字"));
			}
		}
		// The title and checkbox checks run only when everything above passed, so at most one of
		// them is reported.
		if(vr.success&&TextUtils.isEmpty(tv_cgxy.getText())){
			vr.merge(new ValidationResult(false,"三方存管协议未配置"));
		}
		
		if(vr.success){
			// The unchecked box counts only while the agreement row is visible; banks without an
			// XYBT hide it.
			if(!cb_cgxy.isChecked()&&ll_cgxy.getVisibility()==View.VISIBLE){
				vr.merge(new ValidationResult(false,"请认真阅读并勾选三方存管协议"));
			}
		}
		if (!vr.success) {
			MsgBuilder.sendMsg(mActivity, 5, vr.note);
		}
		return vr.success;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean dataSave(IHandler handler, InterruptThread thread) {
		try {
		JSONObject formJson = new JSONObject();
		JSONArray cgyhArr = new JSONArray();// 用户存管银行集合
		JSONArray cgxyArr = new JSONArray();// 用户存管协议集合
		// 保存选中的指定存管银行信息,
		
		String yhdm = (String)det_yhdm.getTag();
		
		// cgyhs gains an entry on each pick and the loop has no break, so the latest record for
		// this code wins.
		Cgyh selectCgyh = null;
		for(Cgyh cgyh :cgyhs){
			if(cgyh.YHDM.equals(yhdm)){
				selectCgyh = cgyh;
			}
		}
		if(selectCgyh == null){
			MsgBuilder.sendMsg(mActivity, 5, "您选择的存管银行未匹配");
			return false;
		}
		JSONObject cgyhJsonObj = WskhCgyhData.getFormJson(selectCgyh);
		cgyhArr.put(cgyhJsonObj);
		
		JSONObject cgxy = new JSONObject();
		cgxy.put("HTXY", selectCgyh.XYID);
		// Text to be signed, e.g. title T, XYID 5 and XYBB 2 give T(XYID=5,XYBB=2).
		String value = selectCgyh.XYBT + "(XYID=" + selectCgyh.XYID + ",XYBB=" + selectCgyh.XYBB + ")";
		// Agreement number: today's date as yyyyMMdd followed by RandomUtils.getRandom(10000).
		cgxy.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date())+ RandomUtils.getRandom(10000));
		
		// Cut before signing, so the signature and detachedSign both see the same 80-character
		// text.
		if (value.length() > 80) {
			value = value.substring(0, 80);
		}
		// 初始证书并读写
		WskhZssqThread zssqt = new WskhZssqThread(mActivity);
		// The certificate must be valid before signing; it uses the applicant's phone, name, SN
		// and DN from khlcData.
		certResult = zssqt.checkCertAndUpdate(mActivity.khlcData.sjh, mActivity.khlcData.khxm,
				mActivity.khlcData.SN, mActivity.khlcData.DN, null, true, mActivity);
		if (!certResult) {
			MsgBuilder.sendMsg(mActivity, 5, "证书安装失败");
			return false;
		}
		String sign = null;
		try {
			sign = WskhCertData.signMessage(cfa, mActivity.khlcData.SN, value);
		}catch (WskhCertData.CertFailException e) {
			LogUtils.e("", e);
			MsgBuilder.sendMsg(mActivity, 5, "证书签名失败");
			return false;
		}
		// Sends text and signature together; a successful response's recordid becomes the
		// agreement's QMLSH.
		JSONObject result = WskhZssqData.detachedSign(mActivity.khlcData.SN, mActivity.khlcData.DN,value, sign);
		if (result.optBoolean("success")) {
			String qmlsh = result.optString("recordid");
			LogUtils.d("证书签名流水" + qmlsh);
			cgxy.put("QMLSH", qmlsh);
		} else {
			// Failures from here on are reported through the handler passed in rather than
			// mActivity.
			MsgBuilder.sendMsg(handler, 5, result.optString("note"));
			return false;
		}
		
		
		cgxyArr.put(cgxy);
		

		formJson.put("CGYHSTR", cgyhArr);
		formJson.put("CGXYSTR", cgxyArr);
		// Saved under this step's name and the applicant's phone number.
		JSONObject jo = WskhStepData.saveStepData(this.stepName, formJson, mActivity.khlcData.sjh);
		if (jo.optBoolean("success")) {
			// 更新状态并设定当前数据
			JSONObject bzhcJson = new JSONObject();
			bzhcJson.put(this.stepName, formJson);
			mActivity.setStepData(bzhcJson);
			return true;
		} else {
			MsgBuilder.sendMsg(handler, 5, jo.optString("note"));
			return false;
		}
		} catch (JSONException e) {
			e.printStackTrace();
			// The message joins txt_bcyc with the exception text in brackets.
			MsgBuilder.sendMsg(handler, 5, getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");
			return false;
		}
	}
	
	/**
	 * Set by initView from the bank's CGZDFS and MMSR; validation checks card and password only
	 * when these are true.
	 */
	private boolean isNeedYhzh=false;
	private boolean isNeedYhmm=false;
	
	/**
	 * isRemove true means a user pick: an unchanged code is ignored and a new code clears card,
	 * password and agreement state; false restores a saved bank and keeps the inputs.
	 */
	private void initView(DictData selectItem,boolean isRemove) {
		String s = selectItem.getDetail();
		// Icon is looked up by the name yh_ plus the lower-cased code; getIdentifier gives 0 when
		// no drawable matches.
		int id = mActivity.getResources().getIdentifier(
				"yh_" + selectItem.getCode().toLowerCase(), "drawable",
				mActivity.getPackageName());
		
		if (!selectItem.getCode().equals(det_yhdm.getTag())||!isRemove) {
			// 图片处理
			if(isRemove){
				et_yhzh.setText("");
				et_yhmm.setText("");
				tv_cgxy.setText("");
				cb_cgxy.setChecked(false);
			}
			det_yhdm.setImageResource(id);
			det_yhdm.setTag(selectItem.getCode());
			if(isYzd){
				return;
			}else{
				// An empty detail hides the bank section and needs neither card nor password, and
				// no Cgyh record is added.
				if(TextUtils.isEmpty(s)){
					llCgyh.setVisibility(View.GONE);
					ll_cgxy.setVisibility(View.GONE);
					tv_tip.setVisibility(View.GONE);
					isNeedYhzh=false;
					isNeedYhmm=false;
					return;
				}else if(selectItem.getCode() == null || "".equals(selectItem.getCode())){
					return;
				}else{
					// 将用户选择的银行对象变为可用，并设置到处理对象中
					try {
						// org.json put returns the same object, so yhConfigObj is the cached
						// config itself, now marked yzd.
						yhConfigObj = cgyhMaps.get(selectItem.getCode()+ZJZDYH).put("SHOWZDFS", "yzd");
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(NullPointerException e){
						det_yhdm.setImageResource(0);
						det_yhdm.setTag(null);
						return;
					}
				}
			}
			llCgyh.setVisibility(View.VISIBLE);
			Cgyh cgyh = new Cgyh();
			cgyh.XYBT = yhConfigObj.optString("XYBT");// 存管协议标题
			cgyh.XYBB = yhConfigObj.optString("XYBB");// 协议版本
			cgyh.BZ = yhConfigObj.optInt("BZ");// 币种
			cgyh.CGBZ = yhConfigObj.optInt("CGBZ");// 钞汇钞
			cgyh.CGZDFS = yhConfigObj.optString("CGZDFS");// 存管指定方式
			cgyh.KHFS = yhConfigObj.optString("KHFS");// 开户方式
			cgyh.KHTS = yhConfigObj.optString("KHTS");// 银行卡号提示
			cgyh.XYID = yhConfigObj.optString("XYID");// 协议请求返回的协议ID
			cgyh.YHDM = yhConfigObj.optString("YHDM");// 银行代码
			cgyh.YHMC = yhConfigObj.optString("YHMC");// 银行名称
			cgyh.YYBFW = yhConfigObj.optString("YYBFW");// 银行网点
			cgyh.MMSR = yhConfigObj.optString("MMSR");// 密码输入规则
			// The record keeps the input views themselves rather than their current text.
			cgyh.etYhzh = et_yhzh;
			cgyh.etYhmm = et_yhmm;
			cgyh.tvCgxy = cb_cgxy;
			// No title hides the agreement row, which also skips the checkbox check in validation.
			if(cgyh.XYBT==null ||"".equals(cgyh.XYBT)){
				ll_cgxy.setVisibility(View.GONE);
			}else{
				ll_cgxy.setVisibility(View.VISIBLE);
				cb_cgxy.setText(yhConfigObj.optString("XYBT_PRE"));
				tv_cgxy.setText(cgyh.XYBT);
				// 单击标题时获取对应的存管协议文本内容，悬浮显示，点击退出
				tv_cgxy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WskhCgyhThread t = new WskhCgyhThread(mActivity);
						t.setShowProgress(true);
						t.setCancelable(false);
						t.execute("loadCgxy", new Object[]{cgyh.YHDM,tv_cgxy,cb_cgxy});
					}

				});
			}
			// E.g. detail X needing card and password with DHYHPARAM phone gives
			// 您选择的是X,需要银行卡号和电话银行密码方可开通.
			StringBuffer tip=new StringBuffer("您选择的是"+s);
			// A CGZDFS without 1 needs no card and therefore no password either.
			if(cgyh.CGZDFS.indexOf("1")<0){//不需要银行卡号 
				tr_yhzh.setVisibility(View.GONE);
				tr_yhmm.setVisibility(View.GONE);
				isNeedYhzh=false;
				isNeedYhmm=false;
			}else{//需要银行卡号
				tip.append(",需要");
				isNeedYhzh=true;
				tr_yhzh.setVisibility(View.VISIBLE);
				tip.append("银行卡号");
				// The password is asked for only when the card is needed and MMSR contains 1.
				if(cgyh.MMSR.indexOf("1")<0){//不需要银行密码
					isNeedYhmm=false;
					tr_yhmm.setVisibility(View.GONE);
				}else{//需要银行密码
					isNeedYhmm=true;
					tr_yhmm.setVisibility(View.VISIBLE);
					if(yhConfigObj.optString("DHYHPARAM","").equals("phone")){
						tip.append("和电话银行密码");
					}else{
						tip.append("和银行密码");
					}
				}
				tip.append("方可开通");
	
				
			}
			tv_tip.setText(tip.toString());
			tv_tip.setVisibility(View.VISIBLE);
			// Appended on every accepted pick, so cgyhs can hold several records for one code.
			cgyhs.add(cgyh);
		}
	}
	
}
