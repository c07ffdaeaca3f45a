/*
 * Abstract certificate API whose single factory always returns ObrenorForAndroid's instance for
 * the given activity; each operation has an overload that also takes a PIN.
 */
package cn.com.selmelin.android.wskh.common;

import android.app.Activity;

/**
 * 证书操作：申请（生成密钥与证书请求）、导入、查找与签名
 */
public abstract class AndroidSecurity {

	/**
	 * 证书实现（obreNor）
	 */
	public static AndroidSecurity getInstance(Activity activity) {
		return ObrenorForAndroid.getInstance(activity);
	}

	/**
	 * 按证书序列号查找已安装的证书，未安装返回null
	 */
	public abstract String getCertId(String certSerialNumber);

	public abstract boolean importCert(String cert);

	public abstract boolean importCert(String cert, String pin);

	/**
	 * 生成密钥对，返回以note为主题的证书请求（base64）
	 */
	public abstract String getPrivateKey(String note);

	public abstract String getPrivateKey(String note, String pin);

	/**
	 * 用序列号对应的证书对note签名（base64）
	 */
	public abstract String signMessage(String note, String certSerialNumber) throws Exception;

	/**
	 * Signing failures surface as exceptions, while the other operations report through their
	 * return value.
	 */
	public abstract String signMessage(String note, String certSerialNumber, String pin) throws Exception;
}
