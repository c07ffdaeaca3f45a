/*
 * Stand-in for xUtils' LogUtils (com.lidroid.xutils, not served): debug logging.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String msg) {
		Log.d("xutils", String.valueOf(msg));
	}
}
