/*
 * Looks up a certificate by SN in the device store through AndroidSecurity and, if it is missing,
 * installs it from the back end. The install registers a request, waits five seconds, checks the
 * request's approval, builds a certificate request from a generated key, then downloads and
 * imports the result. The KhlcActivity overload writes DN, SN, CKH and SQM into the activity's
 * khlcData and, in step mode, saves them as step "zsgl". The NewCgzdActivity overload passes DN
 * and SN to the listener instead. toNext shows a dialog for two seconds before moving the activity
 * to its next step.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewCgzdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhZssqThread extends InterruptThread {

	/**
	 * Created by the first runnable in toNext and dismissed by the second; both posts go to the
	 * same uiHandler, which runs them in order, so the dialog exists before dismiss is called.
	 */
	AlertDialog dlg;

	public WskhZssqThread(Context context) {
		super(context);
		setShowProgress(true);
	}


	/**
	 * Returns true when the SN is already installed (DN and SN are copied from the arguments and
	 * the listener is not called). Otherwise it returns the install result, and in step mode the
	 * step save must succeed too. The back-end lookups use khlcData.sjh; sj is passed only to
	 * saveStepData.
	 */
	public boolean checkCertAndUpdate(String sj,String khxm, String sn, String dn,OnEditViewListener editViewListener, Boolean isStep, final KhlcActivity mActivity) {
		boolean zssaFail = true;
		boolean checkOk = false;
		String note = null;
		AndroidSecurity androidSecurity = AndroidSecurity.getInstance(mActivity);
		// 查询证书是否申请及审批通过
		if (androidSecurity.getCertId(sn)!=null) {// 证书已安装
			LogUtils.d("证书已安装");
			mActivity.khlcData.DN = dn;
			mActivity.khlcData.SN = sn;
			checkOk = true;
		} else {// 安装证书
			try {
				updateProgress("查询证书中...");
				JSONObject updateJsonResult = WskhZssqData.requestCert(mActivity.khlcData.sjh);//更新bd
				// Blocks this worker for five seconds between registering and querying; an
				// interrupt lands in the generic catch below and leaves zssaFail true.
				Thread.sleep(5000);
				if (updateJsonResult.optBoolean("success")) {
					String bdid = updateJsonResult.optString("ID");
					Config.bdid = bdid;
					Config.zssqLx = updateJsonResult.optString("zssqLx");
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication());
					// Persists both values in default preferences, each with its own synchronous
					// commit, besides keeping them in Config.
					sp.edit().putString("BDID",bdid).commit();
					sp.edit().putString("zssqLx",Config.zssqLx).commit();

					JSONObject dnResult = WskhZssqData.queryCert(mActivity.khlcData.sjh);

					if (dnResult.optBoolean("success") && dnResult.optJSONObject("certJson") != null) {
						JSONObject certJsonObject = dnResult.optJSONObject("certJson") ;
						// optInt yields 0 when STATUS is absent, so a missing key reaches the else
						// branch with the note "STATUS=0".
						int STATUS = certJsonObject.optInt("STATUS");
						if(STATUS==1){
							String requestCer;
							try {
								requestCer = WskhCertData.getPrivateKey(androidSecurity, khxm);
							} catch (WskhCertData.CertFailException e) {
								e.printStackTrace();
								// Key generation failure ends the check with no user message and
								// no listener call.
								return false;
							}
							LogUtils.d("产生证书请求：" + requestCer);
							// Removes only CRLF pairs; a lone newline stays in the request.
							requestCer = requestCer.replace("\r\n","");
							updateProgress("下载证书中...");
							JSONObject result = WskhZssqData.downCert(certJsonObject.optString("CKH"), certJsonObject.optString("AUTHCODE"), requestCer);
							if (result.optBoolean("success")) {
								LogUtils.d("导入证书："+androidSecurity.importCert(result.optString("ZSSJ")));
								if(androidSecurity.getCertId(certJsonObject.optString("SN"))!=null||Config.systemParam.optBoolean("SKIP_CERT_ERROR",false)) {// 证书已安装
									mActivity.khlcData.DN =  result.optString("DN");
									mActivity.khlcData.SN = certJsonObject.optString("SN");
									// optString's fallback means the download's CKH and AUTHCODE
									// win, and the queried values are used only when the download
									// omits them.
									mActivity.khlcData.CKH =  result.optString("CKH",certJsonObject.optString("CKH"));
									mActivity.khlcData.SQM = result.optString("AUTHCODE",certJsonObject.optString("AUTHCODE"));
									zssaFail = false;
									checkOk = true;
								} else {
									note = "证书导入失败,请重试";
								}
							} else {
								note = result.optString("note");
							}
						}else {
							note ="证书异常:STATUS="+STATUS;
						}
					} else {
						// Codes -1 to -4 get fixed notes; any other value, including 0 from a
						// missing key, shows the back end's own note.
						int status = dnResult.optInt("status");
						if (status == -1) {
							note = "未查询到证书申请记录";
						} else if (status == -2) {
							note = "证书查询异常status=-2";
						} else if (status == -3) {
							note = "对应证书申请流水未审核";
						} else if (status == -4) {
							note = "对应证书申请流水审核不通过";
						} else {
							note = dnResult.optString("note");
						}
					}
				} else {
					note = updateJsonResult.optString("note");
				}
				// A message is sent only when a note was set; a refused download gives the
				// back-end's note.
				if(!TextUtils.isEmpty(note)){
					MsgBuilder.sendMsg(uiHandler, 5, "证书安装失败,请联系客服人员\n[原因:" + note + "]");
				}
			} catch (Exception e) {
				// Only logged: a network or parsing failure shows no message, and the code below
				// then reports failure to the listener.
				LogUtils.d("证书查询异常",e);
			}
			// Only the install branch gets here; the step save runs only after a successful
			// import.
			if(isStep&&!zssaFail) {
				JSONObject formJson = new JSONObject();
				try {
					formJson.put("DN", mActivity.khlcData.DN);
					formJson.put("SN", mActivity.khlcData.SN);
					formJson.put("CKH", mActivity.khlcData.CKH);
					formJson.put("SQM", mActivity.khlcData.SQM);
					JSONObject updateResult = WskhStepData.saveStepData("zsgl", formJson, sj);
					if (updateResult.optBoolean("success")) {
						if (editViewListener != null)
							editViewListener.editView(this, true);
						return checkOk = true;
					} else {
						checkOk = false;
						MsgBuilder.sendMsg(uiHandler,5, updateResult.optString("note"));
						if (editViewListener != null)
							editViewListener.editView(this, false);
					}
				} catch (JSONException e) {
					if (editViewListener != null)
						editViewListener.editView(this, false);
					// The listener is told false before the JSON error is rethrown unchecked, so
					// the caller's thread sees the exception.
					throw new RuntimeException(e);
				}
			}else{
				if (editViewListener != null)
					editViewListener.editView(this,!zssaFail);
				return checkOk = !zssaFail;
			}
		}
		// Reached when the certificate was already installed (true) or when the step save failed
		// (false).
		return checkOk;
	}

	/**
	 * Unlike the overload above, sj is the key for requestCert and queryCert. When the SN is
	 * already installed, the listener gets {dn, sn} and true is returned. After an import, the
	 * listener gets the downloaded DN and the queried SN. On failure, the listener is not called.
	 */
	public boolean checkCertAndUpdate(String sj,String khxm, String sn, String dn,final OnEditViewListener editViewListener, final NewCgzdActivity mActivity) {
		boolean zssaFail = true;
		boolean checkOk = false;
		String note = null;
		AndroidSecurity androidSecurity = AndroidSecurity.getInstance(mActivity);
		// 查询证书是否申请及审批通过
		if (androidSecurity.getCertId(sn)!=null) {// 证书已安装
			LogUtils.d("证书已安装");
			if (editViewListener != null)
				editViewListener.editView(this, new String[]{dn,sn});
			return checkOk = true;
		} else {// 安装证书
			try {
				updateProgress("查询证书中...");
				JSONObject updateJsonResult = WskhZssqData.requestCert(sj);
				Thread.sleep(5000);
				if (updateJsonResult.optBoolean("success")) {
					String bdid = updateJsonResult.optString("ID");
					Config.bdid = bdid;
					Config.zssqLx = updateJsonResult.optString("zssqLx");
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication());
					sp.edit().putString("BDID",bdid).commit();
					sp.edit().putString("zssqLx",Config.zssqLx).commit();

					JSONObject dnResult = WskhZssqData.queryCert(sj);

					if (dnResult.optBoolean("success") && dnResult.optJSONObject("certJson") != null) {
						JSONObject certJsonObject = dnResult.optJSONObject("certJson") ;

						int STATUS = certJsonObject.optInt("STATUS");
						if(STATUS==1){
							String requestCer;
							try {
								requestCer = WskhCertData.getPrivateKey(androidSecurity, khxm);
							} catch (WskhCertData.CertFailException e) {
								e.printStackTrace();
								// As above, key generation failure returns false with no message.
								return false;
							}
							LogUtils.d("产生证书请求：" + requestCer);
							requestCer = requestCer.replace("\r\n","");
							updateProgress("下载证书中...");
							JSONObject result = WskhZssqData.downCert(certJsonObject.optString("CKH"), certJsonObject.optString("AUTHCODE"), requestCer);
							if (result.optBoolean("success")) {
								// As in the overload above, the import counts as done once the
								// queried SN is found in the store, or SKIP_CERT_ERROR is true.
								LogUtils.d("导入证书：" + androidSecurity.importCert(result.optString("ZSSJ")));
								if(androidSecurity.getCertId(certJsonObject.optString("SN"))!=null||Config.systemParam.optBoolean("SKIP_CERT_ERROR",false)) {
									if(editViewListener!=null)
										editViewListener.editView(this, new String[]{result.optString("DN"),certJsonObject.optString("SN")});
									zssaFail = false;
									checkOk = true;
								} else {
									note = "证书导入失败,请重试";
								}
							} else {
								note = result.optString("note");
							}
						}else {
							note ="证书异常:STATUS="+STATUS;
						}
					} else {
						int status = dnResult.optInt("status");
						if (status == -1) {
							note = "未查询到证书申请记录";
						} else if (status == -2) {
							note = "证书查询异常status=-2";
						} else if (status == -3) {
							note = "对应证书申请流水未审核";
						} else if (status == -4) {
							note = "对应证书申请流水审核不通过";
						} else {
							note = dnResult.optString("note");
						}
					}
				} else {
					note = updateJsonResult.optString("note");
				}
				if(!TextUtils.isEmpty(note)){
					MsgBuilder.sendMsg(uiHandler, 5, "证书安装失败,请联系客服人员\n[原因:" + note + "]");
				}
			} catch (Exception e) {
				LogUtils.d("证书查询异常",e);
			}
			// True only when the import branch cleared zssaFail; every other path, including a
			// caught exception, gives false.
			return checkOk = !zssaFail;
		}
	}

	/**
	 * The two-second sleep runs on the calling thread rather than the UI thread, so the dialog
	 * stays on screen between the two posts. If the sleep is interrupted, the dismiss and
	 * nextStep(null) are posted early.
	 */
	public void toNext(final LinearLayout layout, final KhlcActivity mActivity) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				dlg = new AlertDialog.Builder(mActivity).create();
				dlg.show();
				dlg.setContentView(R.layout.wskh_szzs2);
			}
		});
		try {
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dlg.dismiss();
				mActivity.nextStep(null);
			}
		});
	}
}
