/*
 * Implements AndroidSecurity over a single lazily created ClientForAndroid. The constructor
 * licenses the client under the app's label and sets up the admin and user PIN with the password
 * field. Each operation verifies a user PIN before calling the client. getPrivateKey produces a
 * 1024-bit RSA certificate request, importCert loads the issued certificate, getCertId finds a
 * certificate handle by serial number, and signMessage signs with that handle. The pin overload of
 * getPrivateKey replaces the stored password, which the later no-pin calls getCertId, importCert
 * and getPrivateKey then use.
 */
package cn.com.selmelin.android.wskh.common;

import android.app.Activity;

import cn.com.selmelin.android.util.LogUtils;

import com.obrenor.raapi.implement.ClientForAndroid;

/**
 * obreNor 证书相关实现类
 */
public class ObrenorForAndroid extends AndroidSecurity{

	/**
	 * Created without synchronization, so concurrent first calls could each build an instance.
	 */
	private static ObrenorForAndroid ifa;
	
	private ClientForAndroid cfa=null;
	
	/**
	 * Replaced by getPrivateKey(note, pin), after which every method that reads this field uses
	 * the new PIN.
	 */
	private String password = "0Mozilla";
	
	private ObrenorForAndroid(ClientForAndroid cfa, Activity activity) {
		this.cfa = cfa;
		// The application label becomes the license name, and it is cast from the CharSequence
		// that getApplicationLabel returns.
		String packageName = (String) activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());
		LogUtils.d("应用名称：" + packageName);

		// Each setup result is only logged, and construction continues even when a step returns
		// false.
		boolean approudBl = cfa.SetLicense(packageName);
		LogUtils.d("设置License：" + approudBl);

		boolean pin = cfa.CSetAdminPIN("", password, 0);
		LogUtils.d("初始化pin：" + pin);

		boolean csp = cfa.CInitUserPIN(password, password);
		LogUtils.d("修改pin：" + csp);
		
	}

	/**
	 * Only the first call's activity is used; later calls return the cached instance and ignore
	 * their argument.
	 */
	public static AndroidSecurity getInstance(Activity activity){
		if(ifa == null){
			ifa = new ObrenorForAndroid(new ClientForAndroid(activity), activity);
		}
		return ifa;
	}
	
	@Override
	public String getCertId(String certSerialNumber) {
		// The verification result is only logged, and the lookup runs regardless.
		boolean ver_pin = cfa.VerifyUserPIN("", password, 0);
        LogUtils.d("验证pin：" + ver_pin);
        String[] str = cfa.FilterCert("", "", "", 0, 30);
        String cert_id = null;
        // A null filter result leaves cert_id null, which signMessage turns into an exception.
        if(str != null) {
	        for (String string : str) {
	            LogUtils.d("查找证书:" + string);
	            String CertSerialNumber = cfa.GetCertSerialNumber(string);
	            LogUtils.d("查找证书SN:" + CertSerialNumber);
	            LogUtils.d("查找证书DN:" + cfa.GetCertSubject(string));
	            // Empty serials are skipped, and the loop never breaks, so if several certificates
	            // match, the last one wins.
	            if(CertSerialNumber != null && !CertSerialNumber.equals("")){
	            	 if(CertSerialNumber.equals(certSerialNumber)){
	            		 cert_id = string;
	            	 }
	            }
	        }
        }
		return cert_id;
	}

	@Override
	public boolean importCert(String cert) {
		LogUtils.d("证书:" + cert);
		boolean yp = cfa.VerifyUserPIN("", password, 0);
        LogUtils.d("验证pin：" + yp);
        int ty = cfa.ImportCert("", cert);
		LogUtils.d("导入证书结果：" + ty);
		LogUtils.d("导入证书错误码：" + cfa.GetLastErrInfo()); 
		// ImportCert reports success as 0, and any other code returns false.
		return ty==0;	// 0 成功
	}
	
	@Override
	public boolean importCert(String cert, String pin) {
		LogUtils.d("证书:" + cert);
		boolean yp = cfa.VerifyUserPIN("", pin, 0);
        LogUtils.d("验证pin：" + yp);
        int ty = cfa.ImportCert("", cert);
		LogUtils.d("导入证书结果：" + ty);
		LogUtils.d("导入证书错误码：" + cfa.GetLastErrInfo()); 
		return ty==0;	// 0 成功
	}

	@Override
	public String getPrivateKey(String note) {
		boolean ver_pin = cfa.VerifyUserPIN("", password, 0);
        LogUtils.d("验证pin：" + ver_pin);
		String result = cfa.GenCSR("", note, "", "", "", 1024, "RSA");
		LogUtils.d("请求证书错误码：" + cfa.GetLastErrInfo());
		// Every CRLF pair is removed so the request is a single line; GenCSR's result is assumed
		// non-null.
		return result.replace("\r\n", "");
	}
	
	@Override
	public String getPrivateKey(String note, String pin) {
		// The PIN is stored before verification, so it replaces the old value even if the check
		// fails.
		password = pin;	// 保存当前pin
		
		boolean ver_pin = cfa.VerifyUserPIN("", pin, 0);
        LogUtils.d("验证pin：" + ver_pin);
		String result = cfa.GenCSR("", note, "", "", "", 1024, "RSA");
		LogUtils.d("请求证书错误码：" + cfa.GetLastErrInfo());
		return result.replace("\r\n", "");
	}

	@Override
	public String signMessage(String note, String certSerialNumber)
			throws Exception {
		// Looking up by serial first means signing fails with "证书不存在" when no installed
		// certificate matches.
		String certId = getCertId(certSerialNumber);
		if(certId == null) throw new Exception("证书不存在");
		
		boolean yp = cfa.VerifyUserPIN("", "0Mozilla", 0);
        LogUtils.d("验证pin：" + yp);
		// The note is signed as GBK bytes with SHA1, so a verifier must encode the text the same
		// way. An unsupported encoding surfaces through the declared Exception.
		String note_sig = cfa.SignMessageBYTE(note.getBytes("GBK"), certId, "SHA1", 2);
		return note_sig.replace("\r\n", "");
	}
	
	@Override
	public String signMessage(String note, String certSerialNumber, String pin)
			throws Exception {
		String certId = getCertId(certSerialNumber);
		if(certId == null) throw new Exception("证书不存在");
		
		boolean yp = cfa.VerifyUserPIN("", pin, 0);
        LogUtils.d("验证pin：" + yp);
		String note_sig = cfa.SignMessageBYTE(note.getBytes("GBK"), certId, "SHA1", 2);
		return note_sig.replace("\r\n", "");
	}

}
