/*
 * Lets the user pick a bank from a dictionary field and shows one bank view for it in llCgyh. It
 * then checks that view, and can sign and save it. dataInitialize must run first, because it fills
 * cgyhMaps and zjzdDictDataList, which the adapter, the text watcher and loadStepData all read.
 * The map keys are the bank code plus ZJZDYH. Picking a code rebuilds llCgyh through setCgyh.
 * validation then needs at least one child view. dataSave turns each child's Cgyh tag into CGYHSTR
 * and CGXYSTR entries, signing first when Config.isCert is set.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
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
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存管银行指定
 */
public class WskhCgzdFragment extends WskhBaseFragment {

	/**
	 * The dictionary list for this field comes from zjzdDictDataList. The code it holds, not its
	 * text, decides which bank view is shown.
	 */
	@InjectView(R.id.et_zjzdcgyh)
    DictEditText2 etZjzdcgyh;

	/**
	 * Each child view's tag is a Cgyh, which validation and dataSave read back.
	 */
	@InjectView(R.id.cgyh)
	LinearLayout llCgyh;

    List<Cgyh> cgyhs;

	private final String YZDYH = "2";
	/**
	 * Added to a bank code to make a cgyhMaps key. For example, YHDM "003" gives the key "0031".
	 */
	private final String ZJZDYH = "1";

    private List<DictData> zjzdDictDataList;

    /**
     * Set only by loadStepData, from the first saved record. Otherwise it stays null when passed
     * to setCgyh.
     */
    private JSONObject userCgyh;

    private boolean isBack = false;

	private Map<String, JSONObject> cgyhMaps;

	/**
	 * Set to true just before the field is cleared, so the watcher skips the callbacks that the
	 * clearing causes.
	 */
	private boolean isYzd=false;

    AndroidSecurity androidSecurity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wskh_khlc_cgzd_fragment2, null, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initFirstStep();
        androidSecurity = AndroidSecurity.getInstance(mActivity);

        etZjzdcgyh.setDataAdapter(new DataAdapter2(mActivity) {
	        @Override
	        public boolean setDataList(List<DictData> cgyhList, Map<String, Object> dataExtParams) {
	        	boolean isSuccess = false;
		        try {
                    // If dataInitialize has not run yet, the list is null. addAll then throws, the
                    // exception is caught and the method returns false.
                    cgyhList.addAll(zjzdDictDataList);

			        isSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
		        return isSuccess;
			}
        });
        // 监听所选存管银行的变化
        etZjzdcgyh.addTextChangedListener(new TextWatcher() {
        	// Counts callbacks only while isYzd is set. The onTextChanged parameter of the same
        	// name shadows it.
        	int count = 1;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Worked trace: with count at 1, the first callback only raises count to 2. The
				// second callback sees an even count, resets isYzd and raises count to 3. The next
				// clearing round then resets at 4.
				if(isYzd){
					// 清空代码和文本会触发两次回调，第二次后恢复监听
					if(count%2==0){
						isYzd=false;
					}
					count+=1;
				}else{
					if (!TextUtils.isEmpty(s)) {
						// Non-empty text with no code leaves the current bank view in place.
						if(etZjzdcgyh.getCode()==null || "".equals(etZjzdcgyh.getCode())){
							return;
						}else{
							try {
								// Changes SHOWZDFS from the "zjzd" set in dataInitialize to "yzd"
								// before the view is built.
								cgyhMaps.get(etZjzdcgyh.getCode()+ZJZDYH)
										.put("SHOWZDFS", "yzd");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Clearing first keeps llCgyh at one bank view.
							llCgyh.removeAllViews();
							setCgyh(cgyhMaps.get(etZjzdcgyh.getCode() + ZJZDYH), userCgyh);
						}
					} else {
						// Emptying the field removes the bank view, so a later validation fails.
						llCgyh.removeAllViews();
					}
				}

			}
		});
	}
	
	@Override
	public boolean validation(){
		ValidationResult vr = new ValidationResult();
		if(llCgyh.getChildCount()==0){
			vr.merge(new ValidationResult(false, getString(R.string.txt_cgyh_tip)));
		}
		if(!vr.success){
    		MsgBuilder.sendMsg(mActivity, 5, vr.note);
		}
		int len = llCgyh.getChildCount();
		// Each child's Cgyh check is merged into the same result, whose success is returned.
		for (int i = 0; i < len; i++) {
			Cgyh cgyh = (Cgyh)llCgyh.getChildAt(i).getTag();
			vr.merge(WskhCgyhData.checkCgyh(mActivity,cgyh));
		}

		return vr.success;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean dataSave(IHandler uiHandler,
			InterruptThread thread) {
		// 保存数据,提交数据
		try {
			JSONObject formJson = new JSONObject();
			JSONArray cgyhArr = new JSONArray();
			JSONArray cgxyArr = new JSONArray();
			
			int len = llCgyh.getChildCount();
			for (int i = 0; i < len; i++) {
				Cgyh cgyh = (Cgyh)llCgyh.getChildAt(i).getTag();
				JSONObject cgyhJsonObj = WskhCgyhData.getFormJson(cgyh);
				cgyhArr.put(cgyhJsonObj);
				
				JSONObject cgxy = new JSONObject();
				cgxy.put("HTXY", cgyh.tvCgxy.getTag());
				// XYBH is today's date as eight digits (yyyyMMdd) followed by the value of
				// RandomUtils.getRandom(10000).
				cgxy.put("XYBH",new SimpleDateFormat("yyyyMMdd").format(new Date())+RandomUtils.getRandom(10000));
                JSONObject result;
				String qmlsh="";
				cgxy.put("QMLSH", qmlsh);
				// With Config.isCert set, the text is signed locally with the SN certificate and
				// then sent to detachedSign. A CertFailException ends the save with false and
				// shows no message. Without Config.isCert, a local result with success true and an
				// empty recordid is used.
				if(Config.isCert) {
					String yhmc = cgyh.YHMC;
					String value = "我已阅读" + yhmc + "的三方存管协议";
					String sign;
					try {
						sign = WskhCertData.signMessage(androidSecurity, mActivity.khlcData.SN, value);
					} catch(WskhCertData.CertFailException e) {
						e.printStackTrace();
						return false;
					}
					result = WskhZssqData.detachedSign(mActivity.khlcData.SN , mActivity.khlcData.DN, value, sign);
				} else {
					result = new JSONObject();
					result.put("success", true);
					result.put("recordid", "");
				}
				// The first failed signature aborts the whole save, before saveStepData is
				// reached.
				if(result.optBoolean("success")){
					qmlsh=result.optString("recordid");
                    LogUtils.d("证书签名流水"+qmlsh);
					cgxy.put("QMLSH", qmlsh);
					cgxyArr.put(cgxy);
				}else{
					MsgBuilder.sendMsg(uiHandler, 5,result.optString("note"));
					return false;
				}
			}
			
			formJson.put("CGYHSTR", cgyhArr);
			formJson.put("CGXYSTR", cgxyArr);
			// On success, formJson is stored in the activity under stepName. It uses the same
			// CGYHSTR key that loadStepData reads back.
			JSONObject  jo = WskhStepData.saveStepData(stepName,formJson, mActivity.khlcData.sjh);
			if(jo.optBoolean("success")){
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);   
				return true;
			}else{
				MsgBuilder.sendMsg(uiHandler, 5,jo.optString("note"));
				return false;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// The txt_bcyc text is shown with the exception message in square brackets.
			MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc)+"["+e1.getMessage()+"]");
		} 
		return false;
	}

	@Override
	public void dataInitialize(JSONObject initData) {
		// A fresh map is created on each call, which drops entries from any earlier call.
		cgyhMaps = new HashMap<String, JSONObject>();

		JSONArray cgyhArr = initData.optJSONArray("cgyhArray");// 存管银行
		String dhyhParams = initData.optString("dhyhParams");
		// A missing dhyhParams gives an empty string, and splitting it yields one empty element.
		String[] dhyhParamsArr = dhyhParams.split(";");

        zjzdDictDataList = new ArrayList<DictData>();

		JSONArray zjzdyhArr = new JSONArray();
		JSONObject tempCgyhObj2;
		try {
			for(int i=0;i<cgyhArr.length();i++){
				String yhCode;
				String yhName;
				JSONObject tempCgyhObj ;
				tempCgyhObj = cgyhArr.getJSONObject(i);
				yhCode = tempCgyhObj.optString("YHDM");
				yhName = tempCgyhObj.optString("YHMC");
				String zdfs= tempCgyhObj.optString("CGZDFS");
					int arrSize = dhyhParamsArr.length;
					// Each mismatch writes "card" until a match writes "phone" and stops the loop.
					// For example, with params "A;B" and code "B", k=0 writes card and k=1 writes
					// phone. A code that is not in the list ends with "card".
					for(int k=0;k<arrSize;k++){
						if(yhCode.equals(dhyhParamsArr[k])){//电话银行通道
							tempCgyhObj.put("DHYHPARAM", "phone");
							break;
						}else{
							tempCgyhObj.put("DHYHPARAM", "card");
						}
					}
					// Copies only the listed keys. optString turns any key that is absent into "".
					tempCgyhObj2 = new JSONObject();
					tempCgyhObj2.put("DHYHPARAM", tempCgyhObj.optString("DHYHPARAM"));
					tempCgyhObj2.put("KHTS", tempCgyhObj.optString("KHTS"));
					tempCgyhObj2.put("XYBB", tempCgyhObj.optString("XYBB"));
					tempCgyhObj2.put("YHMC", tempCgyhObj.optString("YHMC"));
					tempCgyhObj2.put("YHDM", tempCgyhObj.optString("YHDM"));
					tempCgyhObj2.put("XYID", tempCgyhObj.optString("XYID"));
					tempCgyhObj2.put("MMSR", tempCgyhObj.optString("MMSR"));
					tempCgyhObj2.put("CGBZ", tempCgyhObj.optString("CGBZ"));
					tempCgyhObj2.put("KHFS", tempCgyhObj.optString("KHFS"));
					tempCgyhObj2.put("BZ", tempCgyhObj.optString("BZ"));
					tempCgyhObj2.put("CGZDFS", tempCgyhObj.optString("CGZDFS"));

                    SimpleDictData zjzdData = new SimpleDictData(yhCode, yhName, "");
                    zjzdDictDataList.add(zjzdData);

					tempCgyhObj2.put("SHOWZDFS", "zjzd");
					zjzdyhArr.put(zjzdyhArr.length(), tempCgyhObj2);
					// A repeated YHDM overwrites the earlier map entry, but the dictionary list
					// keeps both entries.
					cgyhMaps.put(yhCode+ZJZDYH, tempCgyhObj2);
			}
		} catch (JSONException e) {
			// Banks parsed before the failing element stay in the map and the list.
			e.printStackTrace();
			MsgBuilder.sendMsg(mActivity, 5, "存管银行初始化数据解析错误");
		}
	}
	
	@Override
	public void loadStepData(JSONObject stepData){
		JSONArray cgyhArr = stepData.optJSONArray("CGYHSTR");
		if(cgyhArr!=null&&cgyhArr.length()>0){
			try {
				userCgyh = cgyhArr.getJSONObject(0);
				isBack = true;
				// The key is YHDM plus ZDFS. It can only match when ZDFS is "1", because every key
				// was built with ZJZDYH.
				WskhCgyhData.setData(cgyhs, cgyhArr.getJSONObject(0),
						cgyhMaps.get(
								cgyhArr.getJSONObject(0).optString("YHDM")
										+ cgyhArr.getJSONObject(0).optString("ZDFS")),
						mActivity, llCgyh, null, etZjzdcgyh);

				// The view is rebuilt only for a saved record whose ZDFS equals ZJZDYH.
				if (ZJZDYH.equals(cgyhArr.getJSONObject(0).optString("ZDFS"))) {
					setCgyh(cgyhMaps.get(cgyhArr.getJSONObject(0).optString("YHDM") + ZJZDYH), userCgyh);
				}

			} catch (JSONException e) {
				// Unlike the other handlers here, this one rethrows as an unchecked exception
				// instead of showing a message.
				throw new RuntimeException(e);
			}
		}
	}

	private void setCgyh(JSONObject cgyh,JSONObject userCgyh){
		// Without a KHTS text, the view is added at once. With KHTS and Config.backCount at 0, a
		// dialog shows KHTS, and the view is added only on the positive button. Otherwise the view
		// is added directly and backCount is reset, so the next call with KHTS shows the dialog
		// again.
		if(TextUtils.isEmpty(cgyh.optString("KHTS"))){
			WskhCgyhData.addCgyhView(mActivity, userCgyh, cgyh, llCgyh, isBack, "");
		}else if(Config.backCount==0){
			// Final copies let the anonymous listener capture the parameters.
			final JSONObject userCgyh2 = userCgyh;
			final JSONObject cgyhJo2 = cgyh;
			AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
			builder.setMessage(cgyh.optString("KHTS"))
					.setPositiveButton(R.string.txt_zzkhsq_s, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							WskhCgyhData.addCgyhView(mActivity, userCgyh2, cgyhJo2, llCgyh, isBack, "");
						}
					}).create().show();
		}else{
			WskhCgyhData.addCgyhView(mActivity, userCgyh, cgyh, llCgyh, isBack, "");
			Config.backCount = 0;
		}
	}

	private View.OnClickListener cgyhClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// isYzd must be set before the two clearing calls, or the watcher would react to them.
			isYzd=true;
			etZjzdcgyh.setCode("");
			etZjzdcgyh.setText("");
			Cgyh cg = (Cgyh)v.getTag();
			setCgyh(cgyhMaps.get(cg.YHDM+ZJZDYH), userCgyh);
		}
	};

}
