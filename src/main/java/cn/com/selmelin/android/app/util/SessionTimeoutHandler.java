/*
 * Callback set on the application to react to an expired session, given a context and tip text.
 */
package cn.com.selmelin.android.app.util;

import android.content.Context;

/**
 * 会话超时（服务器返回911）时的处理
 */
public interface SessionTimeoutHandler {
	void handler(Context context, String tip);
}
