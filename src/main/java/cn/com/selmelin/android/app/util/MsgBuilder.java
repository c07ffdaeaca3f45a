/*
 * Static helpers that wrap a message code and optional text in a Message and post it to a
 * main-looper handler, using the activity's shared handler when it has one.
 */
package cn.com.selmelin.android.app.util;

import android.app.Activity;
import android.os.Message;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.util.LogUtils;

/**
 * 向界面线程发送提示消息，可在任意线程调用。消息码见IHandler。
 */
public class MsgBuilder {

	public static Message build(int what) {
		Message msg = new Message();
		msg.what = what;
		return msg;
	}

	public static void sendMsg(IHandler handler, int what, String text) {
		Message msg = build(what);
		msg.obj = text;
		handler.sendMessage(msg);
	}

	public static void sendMsg(Activity activity, int what, String text) {
		if (activity == null) {
			// 没有显示中的界面时只记录
			LogUtils.d("消息[" + what + "]:" + text);
			return;
		}
		// Any other activity gets a fresh handler on each call, so that handler has no progress
		// dialog for a later hide message to close.
		sendMsg(activity instanceof BaseV4Activity ? ((BaseV4Activity) activity).getHandler()
				: new IHandler(activity), what, text);
	}

	public static void sendMsg(Activity activity, int what) {
		sendMsg(activity, what, null);
	}
}
