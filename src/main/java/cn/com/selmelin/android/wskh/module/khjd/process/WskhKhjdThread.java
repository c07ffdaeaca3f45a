/*
 * Runs the khjd progress steps for the UI. Each method makes a blocking data call and then hands
 * the result to the UI through uiHandler, either by posting to an OnEditViewListener or by sending
 * a code-5 message through MsgBuilder. The longest path is saveCgzd. It builds the bank and
 * protocol form, has WskhZssqThread check and update the certificate, and signs the protocol text.
 * It then registers a detached signature and submits everything through WskhKhjdData.renewCgyhzd.
 * The field resultDatas carries the certificate callback's data to the rest of saveCgzd.
 */
package cn.com.selmelin.android.wskh.module.khjd.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khjd.data.WskhKhjdData;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewCgzdActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhKhjdThread extends InterruptThread {

	/**
	 * Set only by the checkCertAndUpdate callback when it gets non-empty data. It is not cleared
	 * between saveCgzd calls on the same instance.
	 */
	String[] resultDatas = null;
	
	public WskhKhjdThread(Context context) {
		super(context);
	}
	
	/**
	 * 获取开户状态信息
	 */
	public void getKhxx(String sjh, final OnEditViewListener<JSONObject> editView){
		// The progress text is shown before the blocking query starts.
		updateProgress("查询开户进度...");
		final JSONObject result = WskhKhjdData.getKhztxx(sjh);
		// With a null listener the query still runs, but its result is dropped.
		if(editView != null){
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					editView.editView(WskhKhjdThread.this, result);
				}
			});
		}
	}

	/**
	 * 获取重新选择存管银行信息
	 */
	public void loadCgzdStep(final OnEditViewListener<JSONObject> editView){
		updateProgress(context.getString(R.string.progress_tip));
		// Queries by the global Config.mobileNo rather than by a parameter.
		final JSONObject result = WskhStepData.recgzdByMobile(Config.mobileNo);
		// On failure the listener is not called; the back-end's note is shown instead.
		if (result.optBoolean("success")) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					editView.editView(WskhKhjdThread.this, result);
				}
			});
		} else {
			MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
		}
	}
	
	/**
	 * 保存存管指定信息
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveCgzd(final String bdid, final Cgyh cgyh, final AndroidSecurity androidSecurity, final String SN, final String DN, String gtkhh, String zjzh, String sj, String xybt, String khxm, NewCgzdActivity cgzdActivity){
		try {
			JSONObject formJson = new JSONObject();
			JSONArray cgyhArr = new JSONArray();
			JSONArray cgxyArr = new JSONArray();
			JSONObject cgyhJsonObj = WskhCgyhData.getFormJson(cgyh);
			cgyhArr.put(cgyhJsonObj);
			JSONObject cgxy = new JSONObject();
			cgxy.put("HTXY", cgyh.tvCgxy.getTag());
			// XYBH is an eight-digit yyyyMMdd date with the value of RandomUtils.getRandom(10000)
			// appended.
			cgxy.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date()) + RandomUtils.getRandom(10000));
			String qmlsh = "";
			// An empty placeholder for now. It is replaced by the detached-sign recordid before
			// cgxy is added to the form.
			cgxy.put("QMLSH", qmlsh);
			WskhZssqThread zssqThread = new WskhZssqThread(cgzdActivity);
			// resultDatas is read as soon as this call returns, so the save depends on the
			// callback having run by then.
			boolean checkResult = zssqThread.checkCertAndUpdate(sj, khxm, SN, DN, new OnEditViewListener<String[]>() {
				
				@Override
				public void editView(InterruptThread process, String[] datas) {
					if(datas != null && datas.length > 0){
						resultDatas = datas;
					}
				}
			}, cgzdActivity);
			if(checkResult){
				// Exactly two entries are expected: [0] is the CA type and [1] is the record id.
				// Any other shape is reported as a certificate install failure.
				if(resultDatas != null && resultDatas.length == 2){
					String recordId = resultDatas[1];
					String caType = resultDatas[0];
					
					// The signed text is XYBT(XYID=…,XYBB=…) from the Cgyh object, not the xybt
					// parameter. It is cut to its first 70 characters, so an 85-character string
					// keeps characters 0 to 69.
					String tmpOrgStr = cgyh.XYBT+"(XYID="+cgyh.XYID+",XYBB="+cgyh.XYBB+")";
					if(tmpOrgStr.length() > 70) tmpOrgStr = tmpOrgStr.substring(0, 70);
					String signStr = "";
					try {
						signStr = WskhCertData.signMessage(androidSecurity, recordId, tmpOrgStr);
					} catch (WskhCertData.CertFailException e) {
						e.printStackTrace();
						// A signing failure ends the save with a message to the user.
						MsgBuilder.sendMsg(uiHandler, 5, "证书签名失败");
						return;
					}
					// The server gets the original text and the signature. Its "recordid" becomes
					// the protocol's QMLSH.
					JSONObject result = WskhZssqData.detachedSign(recordId, caType, tmpOrgStr, signStr);
					if (result.optBoolean("success")) {
						qmlsh = result.optString("recordid");
						LogUtils.d("证书签名流水" + qmlsh);
						cgxy.put("QMLSH", qmlsh);
					}else{
						MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
						return;
					}
					// cgxy is added only here, after a successful sign, so the submitted form
					// carries the real QMLSH.
					cgxyArr.put(cgxy);
					formJson.put("CGYHSTR", cgyhArr);
					formJson.put("CGXYSTR", cgxyArr);
					formJson.put("BDID", bdid);			
					LogUtils.d(formJson.toString());
					JSONObject jo = WskhKhjdData.renewCgyhzd(formJson, gtkhh, zjzh, sj);
					if(jo.optBoolean("success")){
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// The button casts context to Activity to finish it, so this
								// thread must have been built with an Activity.
								AlertDialogv2.Builder builder = new AlertDialogv2.Builder(context);
								builder.setMessage(context.getString(R.string.txt_sfcgzdcg))
								.setPositiveButton(R.string.txt_zzkhsq_s, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										AnimationsUtil.finishAnimActivity((Activity) context);
									}
								}).create().show();
							}
						});
					}else{
						MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
					}
				}else{
					// Both non-success certificate branches send the same install-failure message,
					// here through cgzdActivity instead of uiHandler.
					MsgBuilder.sendMsg(cgzdActivity, 5, "证书安装失败");
				}
			}else{
				MsgBuilder.sendMsg(cgzdActivity, 5, "证书安装失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException from any put above ends the save with txt_bcyc plus the exception
			// text.
			MsgBuilder.sendMsg(uiHandler, 5, context.getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
		}
	}
	
	/**
	 * 股东账户信息重发
	 */
	@Deprecated
	public void saveShagzh(final Button btn, String khh, String gdh) {
		final JSONObject result = WskhKhjdData.renewShagzh(khh,gdh);
		if(result.optBoolean("success")){
			// The server's note is shown on success as well as on failure.
			MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
			// The button is hidden through uiHandler, so the view change runs on the handler's
			// thread.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					btn.setVisibility(View.GONE);
				}
			});
		}else{
			MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
		}
	}

}
