/*
 * Checks the app version against the server, sending the package name and version name to
 * /wskh/mobile/checkAndroid, and returns the JSON reply. It also builds the download URL from the
 * server base and this app's package name.
 */
package cn.com.selmelin.android.wskh.module.version.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.common.app.WskhApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionData {
	public static JSONObject checkVersion(String appPackage,
			String versionName) {
		RequestParams params = new RequestParams();
		params.put("appPackage", appPackage);
		params.put("versionName", versionName);
		JsonHttpResponse json = EasyHttpEngine.request("/wskh/mobile/checkAndroid", params);
		JSONObject jo = new JSONObject();
		// jo starts as an empty object so that any failure in reading the reply still yields an
		// object with success false and the exception message in note.
		try {
			jo = json.getJsonObject();
		} catch (Exception e1) {
			try {
				jo.put("success", false);
				jo.put("note", e1.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo;
	}

	public static String getDownLoadUrl() {
		return EasyHttpEngine.getServer() + "/wskh/mobile/app?appPackage=" + WskhApplication.getApplication().getPackageName();
	}
}
