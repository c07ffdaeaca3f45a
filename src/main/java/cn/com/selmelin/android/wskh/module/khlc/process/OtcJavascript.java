/*
 * OtcJavascript connects JavaScript in a WebView to the hosting Activity. The page calls
 * sendMessage with a type code and a string. Code 0 passes the text to MsgBuilder with code 5,
 * code 1 parses it as JSON, gives it to the OtcLinister and closes the dialog, and code 2 sets the
 * dialog title. Any other code does nothing.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>另一方面，js不能让html直接完成浏览器调用，还是需要借助java来实现</li>
 * <li>在js中定义一些特定的数据格式，java做相应的解析，
 * 以达到html作为intent而java作为service的效果。另外根据安卓的API具体处理</li>
 */
public class OtcJavascript {
	private Context context;
	private OtcLinister linister;
	private CustomDialog2 customDialog;

	public OtcJavascript(Context context, OtcLinister linister,
			CustomDialog2 customDialog) {
		this.context = context;
		this.linister = linister;
		this.customDialog = customDialog;
	}

	@JavascriptInterface
	public void sendMessage(int type, final String message) {

		switch (type) {
		case 0:
			MsgBuilder.sendMsg((Activity) context, 5,
					message);
			break;
		case 1:
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject(message);
						linister.sendOtcResult(result);
						customDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;

		case 2:
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					customDialog.setTitleText(message);
				}
			});
			break;
		default:
			break;
		}
	}

	public static interface OtcLinister {
		public void sendOtcResult(JSONObject result);
	}
}
