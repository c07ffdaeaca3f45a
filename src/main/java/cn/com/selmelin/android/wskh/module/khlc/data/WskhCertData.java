/*
 * Wraps certificate calls on an AndroidSecurity instance, passing Config.zsmm as the password each
 * time. Any exception becomes a CertFailException with an empty message, and the static note field
 * holds the last result.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;

public class WskhCertData {

	private static CustomDialog2 customDialog;

	private static String note;

	private static EditText tvmm;

	private static volatile int canGoNext = 0;

	public static class CertFailException extends Exception {

		private static final long serialVersionUID = 1L;

		public CertFailException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static String signMessage(final AndroidSecurity certInstance, final String certSN, final String message)
			throws CertFailException {

		note = null;

		try {
			note = certInstance.signMessage(message, certSN, Config.zsmm);
		} catch (Exception e) {
			throw new CertFailException("");
		}

		return note;
	}

	public static String getPrivateKey(final AndroidSecurity certInstance, final String khxm)
			throws CertFailException {
		note = null;
		canGoNext = 0;

		try {
			note = certInstance.getPrivateKey(khxm, Config.zsmm);

			// On success the password is also kept in the default SharedPreferences under
			// "certPassword".
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication());
			sp.edit().putString("certPassword", Config.zsmm).commit();

			canGoNext = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// canGoNext is 1 only when the key call and the preference commit both finished without
		// throwing; otherwise the caught exception was printed and this throws.
		if (canGoNext != 1) {
			throw new CertFailException("");
		}

		return note;
	}
}
