/*
 * Collects the user's choice for four accounts (Shanghai and Shenzhen A-share, Shanghai and
 * Shenzhen fund), checks any entered account numbers and the agreement checkboxes, signs the
 * agreement list and saves the step as JSON. dataInitialize builds one checkbox row per agreement
 * and fills the fund-company dropdown list. onViewCreated wires radio groups whose listeners store
 * a code and show the number field only for code "9". validation runs before dataSave, and both
 * read the same field visibility to decide which numbers count. loadStepData restores codes,
 * numbers, fund company and checkboxes, and needs htxys already built by dataInitialize.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.view.DictEditText2;
import cn.com.selmelin.android.widget.dict.DataAdapter2;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZqzhThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhZqzhFragment2 extends WskhBaseFragment {

	String smlsh = "";

	/**
	 * Agreement objects from init data, with the cwjjxyArr entries appended; their XYBT, ID and
	 * XYBB fields form the text that dataSave signs.
	 */
	JSONArray khxyArr = null;
	/**
	 * One record per khxyArr entry, in the same order, holding HTXY (the agreement ID as a
	 * string), XYBH and QMLSH; dataSave filters these records and stamps QMLSH into them.
	 */
	JSONArray htxyArr;
	JSONArray jjgsArr = null;

	boolean enableCheckTip = true;
	
	/**
	 * Mirrors whether the fund agreement row is shown; only the fund-company text watcher sets it.
	 */
	boolean hasJjxy = false;
	@InjectView(R.id.shaggroup)
	RadioGroup shagGroup;
	@InjectView(R.id.szaggroup)
	RadioGroup szagGroup;
	@InjectView(R.id.shjjgroup)
	RadioGroup shjjGroup;
	@InjectView(R.id.szjjgroup)
	RadioGroup szjjGroup;
	
	@InjectView(R.id.htxy)
	CheckBox cbHtxy;
	@InjectView(R.id.et_jjgs)
	DictEditText2 etJjgs;

	@InjectView(R.id.htxy_area)
	LinearLayout llHtxy;

	/**
	 * Rows aligned by index with khxyArr; isAllCheck and loadStepData walk this array.
	 */
	LinearLayout[] htxys;
	/**
	 * Row of the last agreement with XYLX 7, tagged with its integer ID; the text watcher shows it
	 * only while a fund company code is set, and dataSave uses its tag to filter records.
	 */
	LinearLayout jjxyll = null;
	LinearLayout jjxyll2 = null;

	String textTip;
	
	/**
	 * A-share codes held in gdkhSh and gdkhSz, one per radio button (xk, yk, bk); only "9" reveals
	 * the account number fields.
	 */
	private static final String ZHXK = "1";
	private static final String ZHYK = "9";
	private static final String ZHBK = "0";
	
	/**
	 * Fund codes; "9" and "0" equal the A-share ones, so showOrHiddenView and the "0" defaults in
	 * loadStepData serve both, while the xk code differs ("2" against "1").
	 */
	private static final String JJZHXK = "2";
	private static final String JJZHYK = "9";
	private static final String JJZHBK = "0";
	
	/**
	 * Filled in dataInitialize and copied into the dropdown each time its adapter is asked for
	 * data.
	 */
	private List<DictData> jjgsList = new ArrayList<DictData>();
	
	
	@InjectView(R.id.shagbk)
	private RadioButton shagRadioBk;
	@InjectView(R.id.shjjbk)
	private RadioButton shjjRadioBk;
	@InjectView(R.id.szagbk)
	private RadioButton szagRadioBk;
	@InjectView(R.id.szjjbk)
	private RadioButton szjjRadioBk;
	
	
	@InjectView(R.id.shagzhsm)
	private LinearLayout shagzhsmLayout;
	@InjectView(R.id.shaggdh)
	private EditText shgdgdh;
	@InjectView(R.id.shagzh)
	private LinearLayout shagzhLayout;
	
	@InjectView(R.id.szagzhsm)
	private LinearLayout szagzhsmLayout;
 	@InjectView(R.id.szaggdh)
 	private EditText szgdgdh;
 	@InjectView(R.id.szagzh)
 	private LinearLayout szagzhLayout;
 	
 	@InjectView(R.id.shjjzhsm)
 	private LinearLayout shjjzhsmLayout;
	@InjectView(R.id.shjjgdh)
	private EditText shjjgdh;
	@InjectView(R.id.shjjzh)
	private LinearLayout shjjzhLayout;
	
	@InjectView(R.id.szjjzhsm)
	private LinearLayout szjjzhsmLayout;
 	@InjectView(R.id.szjjgdh)
 	private EditText szjjgdh;
 	@InjectView(R.id.szjjzh)
 	private LinearLayout szjjzhLayout;
 	
	private boolean isBlack = false;
	private String gdkhSh;
	private String gdkhSz;
	private String jjkhSh;
	private String jjkhSz;
	private String jjgs498 = null;
	private String jjgs499 = null;
 	
	/**
	 * Empty until dataSave copies a visible number field or loadStepData restores them; a field
	 * hidden afterwards leaves the previous value in place, and that value is saved.
	 */
	private String gddjSh = "";
	private String gddjSz = "";
	private String jjdjSh = "";
	private String jjdjSz = "";

	/**
	 * Replaced in dataInitialize by optJSONObject, which yields null when the key is absent.
	 */
	private JSONObject  wtfsJson = new JSONObject();
	private JSONObject  fwxmJson = new JSONObject();
	private JSONObject  gdjyqxshJson = new JSONObject();
	private JSONObject  gdjyqxszJson = new JSONObject();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_zqzh_fragment2_zt, null, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// cfa is fetched here because dataSave passes it to the certificate signing call.
		initFirstStep();
		cfa = AndroidSecurity.getInstance(mActivity);
		// Each listener maps the checked button to a code and then shows the number field and its
		// note together only for code "9"; an unknown id keeps the previous code but still
		// re-applies visibility.
		shagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.shagxk:
					gdkhSh = ZHXK;
					break;
				case R.id.shagyk:
					gdkhSh = ZHYK;
					break;
				case R.id.shagbk:
					gdkhSh = ZHBK;
					break;
				default:
					break;
				}
				showOrHiddenView(shagzhLayout,gdkhSh);
				showOrHiddenView(shagzhsmLayout,gdkhSh);
			}
		});
		szagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.szagxk:
					gdkhSz = ZHXK;
					break;
				case R.id.szagyk:
					gdkhSz = ZHYK;
					break;
				case R.id.szagbk:
					gdkhSz = ZHBK;
					break;
				default:
					break;
				}
				showOrHiddenView(szagzhLayout,gdkhSz);
				showOrHiddenView(szagzhsmLayout,gdkhSz);
			}
		});
		shjjGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.shjjxk:
					jjkhSh = JJZHXK;
					break;
				case R.id.shjjyk:
					jjkhSh = JJZHYK;
					break;
				case R.id.shjjbk:
					jjkhSh = JJZHBK;
					break;
				default:
					break;
				}
				showOrHiddenView(shjjzhLayout,jjkhSh);
				showOrHiddenView(shjjzhsmLayout,jjkhSh);
			}
		});
		szjjGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.szjjxk:
					jjkhSz = JJZHXK;
					break;
				case R.id.szjjyk:
					jjkhSz = JJZHYK;
					break;
				case R.id.szjjbk:
					jjkhSz = JJZHBK;
					break;
				default:
					break;
				}
				showOrHiddenView(szjjzhLayout,jjkhSz);
				showOrHiddenView(szjjzhsmLayout,jjkhSz);
			}
		});

		// Copies jjgsList into the list the dropdown supplies; any exception while copying makes
		// it report false.
		etJjgs.setDataAdapter(new DataAdapter2(mActivity) {
			@Override
			public boolean setDataList(List<DictData> data,Map<String, Object> dataExtParams) {
				boolean success = false;
				try {
					data.addAll(jjgsList);
					success = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return success;
			}
		});
		// The fund agreement row follows whether a code is selected, not the visible text; nothing
		// changes when dataInitialize found no XYLX 7 agreement.
		etJjgs.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(etJjgs.getCode())) {
					if (jjxyll != null) {
						hasJjxy = true;
						jjxyll.setVisibility(View.VISIBLE);
						if (jjxyll2 != null) {
							jjxyll2.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (jjxyll != null) {
						hasJjxy = false;
						jjxyll.setVisibility(View.GONE);
						if (jjxyll2 != null) {
							jjxyll2.setVisibility(View.GONE);
						}
					}
				}
				
			}
		});
		
		// Defaults are new A-share accounts on both markets and no fund accounts; the listeners
		// are already attached, so a selection change here sets the codes and hides the number
		// fields.
		shagGroup.check(R.id.shagxk);
		szagGroup.check(R.id.szagxk);
		shjjGroup.check(R.id.shjjbk);
		szjjGroup.check(R.id.szjjbk);
	}
	
	/**
	 * The view is shown only when state is "9", which both code sets share; "1", "2", "0" or null
	 * hide it.
	 */
	private void showOrHiddenView(View v,String state){
		if (ZHYK.equals(state) || ZHYK.equals(state)) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

 
	
	/**
	 * matches() needs the whole text to fit, so "A1234567890" (11 characters) fails "^(A)\d{9}"
	 * while "A123456789" passes.
	 */
	private boolean dataValidation(String expr,String text){
		Pattern p = Pattern.compile(expr);
		Matcher m = p.matcher(text);
		return m.matches();
	}
	
	/**
	 * Checks run in order and stop at the first failure, sending its message; only number fields
	 * that are not GONE are checked.
	 */
	@Override
	public boolean validation() {
		if(shagzhLayout.getVisibility() != View.GONE ){
			if (TextUtils.isEmpty(shgdgdh.getText())) {
				MsgBuilder.sendMsg(mActivity, 5, "请输入已开上海A股股东账户");
				return false;
			}
			// Whitespace is stripped and written back into the field before the pattern test, so
			// "A 123 456 789" becomes "A123456789" and dataSave later reads the cleaned text.
			shgdgdh.setText(shgdgdh.getText().toString().replaceAll("\\s*", ""));
			if(!dataValidation("^(A)\\d{9}", shgdgdh.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "上海A股账户必须以A开头，后面9位数字结束。");
				return false;
			}
		}
		if(szagzhLayout.getVisibility() != View.GONE ){
			if (TextUtils.isEmpty(szgdgdh.getText())) {
				MsgBuilder.sendMsg(mActivity, 5, "请输入已开深圳A股股东账户");
				return false;
			}
			szgdgdh.setText(szgdgdh.getText().toString().replaceAll("\\s*", ""));
			if(!dataValidation("^(0)\\d{9}", szgdgdh.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "深圳A股账户必须以0开头，后面9位数字结束。");
				return false;
			}
		}
		if(shjjzhLayout.getVisibility() != View.GONE){
			if (TextUtils.isEmpty(shjjgdh.getText())) {
				MsgBuilder.sendMsg(mActivity, 5, "请输入已开上海基金账户");
				return false;
			}
			shjjgdh.setText(shjjgdh.getText().toString().replaceAll("\\s*", ""));
			if(!dataValidation("^(F)\\d{9}", shjjgdh.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "上海基金账户必须以F开头，后面9位数字结束。");
				return false;
			}
		}
		if(szjjzhLayout.getVisibility() != View.GONE){
			
			if (TextUtils.isEmpty(szjjgdh.getText())) {
				MsgBuilder.sendMsg(mActivity, 5, "请输入已开深圳基金账户");
				return false;
			}
			szjjgdh.setText(szjjgdh.getText().toString().replaceAll("\\s*", ""));
			// Two ten-character forms pass: "001" plus 7 digits, such as "0011234567", or "05"
			// plus 8 digits, such as "0512345678".
			if(!dataValidation("(^(001)\\d{7}|^(05)\\d{8})", szjjgdh.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "深圳基金账户必须以001|05开头，后面7或8位数字结束");
				return false;
			}
		}
		// After the agreement boxes, the save is also refused when all four groups sit on their
		// "0" button and no fund company code is chosen.
		if (!isAllCheck()) {
			MsgBuilder.sendMsg(mActivity, 5,
					getString(R.string.txt_ydfxjss_tip));
			return false;
		}else if(shagRadioBk.isChecked() && szagRadioBk.isChecked() &&
			   shjjRadioBk.isChecked() && szjjRadioBk.isChecked()
			   && TextUtils.isEmpty(etJjgs.getCode())){
				MsgBuilder.sendMsg(mActivity, 5,
						getString(R.string.txt_zqzhzsxzye_tip));
				return false;
		}
		return true;
	}

	/**
	 * Only rows not GONE count, so a hidden fund agreement row never blocks; the first unchecked
	 * visible box returns false, and an empty array returns true.
	 */
	private boolean isAllCheck() {
		boolean isAllCheck = true;
		int size = htxys.length;
		for (int i = 0; i < size; i++) {
			if (htxys[i].getVisibility()!=View.GONE)
			{
				CheckBox checkBox = (CheckBox) htxys[i]
						.findViewById(R.id.cb_khxz);
				if (!checkBox.isChecked()) {
					isAllCheck = false;
					return false;
				}
			}
		}
		return isAllCheck;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		try {
			JSONObject formJson = new JSONObject();
			String SQJJZH = "";
			String SQJJZHMC = "";
			
			// Only visible fields are copied; otherwise the fields keep their current values.
			if (shagzhLayout.getVisibility() != View.GONE) {
				gddjSh = shgdgdh.getText().toString();
			}
			if(szagzhLayout.getVisibility() != View.GONE){
				gddjSz = szgdgdh.getText().toString();
			}
			if (shjjzhLayout.getVisibility() != View.GONE) {
				jjdjSh = shjjgdh.getText().toString();
			}
			if (szjjzhLayout.getVisibility() != View.GONE) {
				jjdjSz = szjjgdh.getText().toString();
			}
			// Commas in both the code and the label become semicolons, so "a,b" is stored as
			// "a;b"; loadStepData turns them back.
			if (!TextUtils.isEmpty(etJjgs.getCode())) {
				SQJJZH = etJjgs.getCode().replaceAll(",", ";");
				SQJJZHMC = etJjgs.getText().toString().replaceAll(",", ";");
			}
			
			
			// With a fund company code every record is kept; without one, the record whose HTXY
			// (parsed by optInt from the ID string) equals the fund row's tag is dropped.
			JSONArray htxyTempArray = new JSONArray();
			for (int i = 0; i < htxyArr.length(); i++) {
				JSONObject khxyJo = htxyArr.getJSONObject(i);

				if (!TextUtils.isEmpty(etJjgs.getCode())) {
					if(jjxyll != null && ((Integer)jjxyll.getTag()).intValue() == khxyJo.optInt("HTXY")){
						htxyTempArray.put(khxyJo);
					}else{
						htxyTempArray.put(khxyJo);
					}

				} else {
					if(jjxyll == null || ((Integer)jjxyll.getTag()).intValue() != khxyJo.optInt("HTXY")){
						htxyTempArray.put(khxyJo);
					} 
				}

			}
			
			// 处理签名数据
			String tip = "";
			// The signing text comes from every khxyArr entry, not the filtered list, each adding
			// "title(ID=…,版本号=…);"; no signing happens when no record is kept.
			if (htxyTempArray.length() > 0) {
				// 签名
				for (int i = 0; i < khxyArr.length(); i++) {
					try {
						JSONObject khxyJo = khxyArr.getJSONObject(i);
						tip += khxyJo.optString("XYBT") + "(ID=" + khxyJo.optString("ID") + ",版本号=" + khxyJo.optString("XYBB") + ");";
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
				
				JSONObject result;
				if(Config.isCert){
					LogUtils.d("签名原文:"+tip);
					String sign;
					try {
						// With certificates on, only the first 70 characters are signed, so a
						// 95-character text is sent as its first 70; the log above shows the full
						// text.
						if(tip.length()>70){
							tip = tip.substring(0, 70);
						}
						sign = WskhCertData.signMessage(cfa, mActivity.khlcData.SN, tip);
					} catch (WskhCertData.CertFailException e) {
						e.printStackTrace();
						return false;
					}
					
					result = WskhZssqData.detachedSign(mActivity.khlcData.SN, mActivity.khlcData.DN, tip, sign);
				}else{
					result = new JSONObject();
					result.put("success", true);
					result.put("recordid", "");
				}
				
				if (!result.optBoolean("success")) {
					MsgBuilder.sendMsg(uiHandler, 5,
							result.optString("note"));
					return false;
				}
				String qmlsh = result.optString("recordid");
				LogUtils.d("证书签名流水" + qmlsh);
				// The kept records are the same objects held in htxyArr, so the record id also
				// stays in htxyArr.
				for (int i = 0; i < htxyTempArray.length(); i++) {
					JSONObject jo = htxyTempArray.getJSONObject(i);
					jo.put("QMLSH", qmlsh);
				}
			}
			
			/*A股开户范围(0:均不开，1:仅上海，2:仅深圳，3:沪深均开)*/
			String iby1 = "0";
			// Example: Shanghai on "xk" and Shenzhen on "bk" gives "1".
			if( !shagRadioBk.isChecked() && !szagRadioBk.isChecked()){
				iby1 = "3";
			}else if(!shagRadioBk.isChecked()){
				iby1 = "1";
			}else if(!szagRadioBk.isChecked()){
				iby1 = "2";
			}
			
			/*基金开通权限  13表示上海基金交易权限，23表示深圳基金交易权限*/
			String cby2 = "";
			// Example: only the Shanghai fund group off "bk" gives "13"; both off give "13;23",
			// neither gives "".
			if(!shjjRadioBk.isChecked() && !szjjRadioBk.isChecked()){
				cby2 = "13;23";
			}else if(!shjjRadioBk.isChecked()){
 				cby2 = "13";
			}else if(!szjjRadioBk.isChecked()){
				cby2 = "23";
			}
			
			
			formJson.put("IBY1", iby1);
			formJson.put("CBY2", cby2);
			formJson.put("XYSTR", htxyTempArray);
			formJson.put("SQJJZH", SQJJZH);
			formJson.put("SQJJZHMC", SQJJZHMC);

			formJson.put("GDKH_SH", gdkhSh);
			formJson.put("GDDJ_SH", gddjSh);
			
			// GDKH_HJ and GDDJ_HJ hold the Shanghai fund choice, GDKH_SJ and GDDJ_SJ the Shenzhen
			// one; loadStepData reads the same keys.
			formJson.put("GDKH_HJ", jjkhSh);
			formJson.put("GDDJ_HJ", jjdjSh);
			
			formJson.put("GDKH_SZ", gdkhSz);
			formJson.put("GDDJ_SZ", gddjSz);
			
			formJson.put("GDKH_SJ", jjkhSz);
			formJson.put("GDDJ_SJ", jjdjSz);
			
			// The activity caches the step only after the server reports success; otherwise its
			// note is shown.
			JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
			if (jo.optBoolean("success")) {
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);
				return true;
			} else {
				MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MsgBuilder.sendMsg(uiHandler, 5,
					getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");
			return false;
		}
	}
	AndroidSecurity cfa;
	@SuppressLint("SimpleDateFormat")
	@Override
	public void dataInitialize(JSONObject initData) {
		/**
		 * 取适当性协议
		 */
		khxyArr = initData.optJSONArray("KhxyArr");
		// Without KhxyArr nothing else is set up, including htxys, htxyArr and the fund-company
		// list.
		if (khxyArr == null) {
			return;
		}
		wtfsJson = initData.optJSONObject("WTFS");
		fwxmJson = initData.optJSONObject("FWXM");
		gdjyqxshJson = initData.optJSONObject("GDJYQX_SH");
		gdjyqxszJson = initData.optJSONObject("GDJYQX_SZ");
		jjgsArr = initData.optJSONArray("JjgsArr");
		// Each fund company becomes a dropdown item with code ID and label JJGSJC.
		if (jjgsArr != null) {
			for(int i=0,len=jjgsArr.length();i<len;i++){
				JSONObject jjgs = jjgsArr.optJSONObject(i);
				DictData dictData = new SimpleDictData(jjgs.optString("ID"), jjgs.optString("JJGSJC"),"");
				jjgsList.add(dictData);
			}
		}
		/**
		 * 创外基金协议
		 */
		JSONArray cwjjxyArr = initData.optJSONArray("cwjjxyArr");
		if (khxyArr != null) {
			// Extra fund agreements are appended to khxyArr, so they get rows, htxys slots and
			// signing entries like the others; a bad entry ends the method before any row is
			// built.
			if (cwjjxyArr != null)
			{
				try {
					for (int i = 0; i < cwjjxyArr.length(); i++) {
						khxyArr.put(cwjjxyArr.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MsgBuilder.sendMsg(mActivity, 5, "解析基金协议错误");
					return;
				}
			}
			htxyArr = new JSONArray();
			htxys = new LinearLayout[khxyArr.length()];
			for (int i = 0; i < khxyArr.length(); i++) {
				try {
					final JSONObject khxyJo = khxyArr.getJSONObject(i);

					JSONObject jo = new JSONObject();
					jo.put("HTXY", khxyJo.optString("ID"));
					// XYBH is today's date as yyyyMMdd with RandomUtils.getRandom(10000) appended.
					jo.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date())+ RandomUtils.getRandom(10000));
					jo.put("QMLSH", "");
					final LinearLayout htxy = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.htxy_item_zt, null);
					final TextView tvHtxy = (TextView) htxy.findViewById(R.id.tv_khxz);
				    final CheckBox ckHtxy = (CheckBox) htxy.findViewById(R.id.cb_khxz);
					tvHtxy.setText(Html.fromHtml(khxyJo.optString("XYBT")));
					llHtxy.addView(htxy, llHtxy.getChildCount());
					// An XYLX 7 agreement becomes the row toggled by the fund company; its tag is
					// the integer ID that dataSave compares with HTXY.
					if (khxyJo.optInt("XYLX", 0) == 7) {
						jjxyll = htxy;
						jjxyll.setTag(khxyJo.getInt("ID"));
					}
					// Tapping the title hands the ID, every row, the title, the checkbox and the
					// text view to WskhZqzhThread's "showHtxy" task.
					tvHtxy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new WskhZqzhThread(mActivity).execute("showHtxy", new Object[]{khxyJo.optString("ID"), htxys,khxyJo.optString("XYBT"),ckHtxy,tvHtxy});
						}
					});
					htxyArr.put(jo);
					htxys[i] = htxy;
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			// Clearing the text fires the watcher, which with an empty code hides the fund
			// agreement row.
			etJjgs.setCode("");
			etJjgs.setText("");
		}

		
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		// Kept false while radio buttons are set in code below, then set back to true.
		enableCheckTip = false;
		gddjSh = stepData.optString("GDDJ_SH", "");
		gddjSz = stepData.optString("GDDJ_SZ", "");
		
		// Missing keys default to "0", selecting the "bk" buttons.
		gdkhSh = stepData.optString("GDKH_SH", ZHBK);
		gdkhSz = stepData.optString("GDKH_SZ", ZHBK);
		
		jjkhSh = stepData.optString("GDKH_HJ", ZHBK);
		jjdjSh = stepData.optString("GDDJ_HJ", "");
		
		jjkhSz = stepData.optString("GDKH_SJ", ZHBK);
		jjdjSz = stepData.optString("GDDJ_SJ", "");
		
		// A code matching none of the values leaves the id at 0 for check().
		int shRadio = 0,szRadio = 0,shjjRadio = 0,szjjRadio = 0;
		// For "9" the field is shown and filled first; check() then fires the listener, which
		// applies the same visibility again.
		if(ZHYK.equals(gdkhSh)){
			shagzhLayout.setVisibility(View.VISIBLE);
			shgdgdh.setText(gddjSh);
			shRadio = R.id.shagyk;
		}
		if(ZHXK.equals(gdkhSh)){
			shRadio = R.id.shagxk;
		}
		if(ZHBK.equals(gdkhSh)){
			shRadio = R.id.shagbk;
		}
		
		if(ZHYK.equals(gdkhSz)){
			szagzhLayout.setVisibility(View.VISIBLE);
			szgdgdh.setText(gddjSz);
			szRadio = R.id.szagyk;
		}
		if(ZHXK.equals(gdkhSz)){
			szRadio = R.id.szagxk;
		}
		if(ZHBK.equals(gdkhSz)){
			szRadio = R.id.szagbk;
		}
		if(JJZHYK.equals(jjkhSh)){
			shjjzhLayout.setVisibility(View.VISIBLE);
			shjjgdh.setText(jjdjSh);
			shjjRadio = R.id.shjjyk;
		}
		if(JJZHXK.equals(jjkhSh)){
			shjjRadio = R.id.shjjxk;
		}
		if(JJZHBK.equals(jjkhSh)){
			shjjRadio = R.id.shjjbk;
		}
		
		if(JJZHYK.equals(jjkhSz)){
			szjjzhLayout.setVisibility(View.VISIBLE);
			szjjgdh.setText(jjdjSz);
			szjjRadio = R.id.szjjyk;
		}
		if(JJZHXK.equals(jjkhSz)){
			szjjRadio = R.id.szjjxk;
		}
		if(JJZHBK.equals(jjkhSz)){
			szjjRadio = R.id.szjjbk;
		}
		
		shagGroup.check(shRadio);
		szagGroup.check(szRadio);
		shjjGroup.check(shjjRadio);
		szjjGroup.check(szjjRadio);
		

		enableCheckTip = true;

		
		// Semicolons go back to commas; setting the text fires the watcher, which shows or hides
		// the fund agreement row.
		String SQJJZH = stepData.optString("SQJJZH");
		String SQJJZHMC = stepData.optString("SQJJZHMC");
		if (!TextUtils.isEmpty(SQJJZH)) {
			etJjgs.setCode(SQJJZH.replaceAll(";", ","));
			etJjgs.setText(SQJJZHMC.replaceAll(";", ","));
		} else {
			etJjgs.setCode("");
			etJjgs.setText("");
		}
		// A saved XYSTR array means every row is checked, hidden rows included; without it all
		// boxes are cleared, and each row gets readKey set to true.
		boolean isChecked = stepData.optJSONArray("XYSTR") != null ? true
				: false;
		for (int i = 0; i < htxys.length; i++) {
			htxys[i].setTag(R.id.readKey, true);
			CheckBox checkBox = (CheckBox) htxys[i]
					.findViewById(R.id.cb_khxz);
			checkBox.setChecked(isChecked);
		}

	}

}
