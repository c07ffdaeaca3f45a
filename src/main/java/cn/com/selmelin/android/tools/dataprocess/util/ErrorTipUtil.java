/*
 * Shows validation errors on any view that has a setError(CharSequence) method, calling that
 * method by reflection with gray HTML-styled text. A static block reads the device build
 * fingerprint once when the class loads. setError uses that fingerprint to also set an error icon
 * on one device build. Reflection failures are logged, not thrown.
 */
package cn.com.selmelin.android.tools.dataprocess.util;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 校验提示处理类
 */
public class ErrorTipUtil {
	/**
	 * Stays empty if the read fails, so the device check below never matches.
	 */
	private static String FINGERPRINT = "";
	private final static String TAG = "ErrorTipUtil";

	static {
		Build bd = new Build();
		Field field = null;
		try {
			// FINGERPRINT is a static field, so the bd instance passed to get is ignored.
			field = Build.class.getField("FINGERPRINT");
			field.setAccessible(true);
			FINGERPRINT = field.get(bd).toString();
		} catch (NoSuchFieldException e) {
			LogUtils.w("no FINGERPRINT field", e);
		} catch (Exception e) {
			LogUtils.w(" FINGERPRINT error", e);
		}
	}

	/**
	 * 批注信息设置
	 * 
	 * @param v
	 *            组件对象；
	 * @param error
	 *            错误信息；
	 */
	public static void setError(View v, String error) {
		CharSequence note;
		// An empty string clears the error by passing null. Otherwise the text is trimmed,
		// newlines become <br/>, and four non-breaking spaces are appended, so "a\nb" shows as two
		// gray lines.
		if ("".equals(error)) {
			note = null;
		} else {
			// 此处借用HTML标签实现注释文字样式的修改
			note = Html.fromHtml("<font color=#808183>"
					+ error.trim().replace("\n", "<br/>")
					+ "&nbsp;&nbsp;&nbsp;&nbsp;</font>");
		}
		try {
			// A view without this exact signature throws NoSuchMethodException, which the catch
			// below logs.
			Method mSetError = v.getClass().getMethod("setError",
					new Class[] { CharSequence.class });
			mSetError.invoke(v, new Object[] { note });
			// 魅族M35在Flyme OS 3.1的版本上，需要显示一下图标
			if (FINGERPRINT.indexOf("M35X.Flyme_OS_3.1") >= 0
					&& !TextUtils.isEmpty(error)) {
				Method mDraw = v.getClass()
						.getMethod(
								"setCompoundDrawablesWithIntrinsicBounds",
								new Class[] { int.class, int.class, int.class,
										int.class });
				// Puts the error icon on the right side; a zero resource id means no drawable on
				// the other sides.
				mDraw.invoke(v, new Object[] { 0, 0,
						R.drawable.indicator_input_error, 0 });
			}
		} catch (Exception e) {
			Log.e(TAG, v.getClass().getName() + "执行setError异常", e);
		}
	}
}
