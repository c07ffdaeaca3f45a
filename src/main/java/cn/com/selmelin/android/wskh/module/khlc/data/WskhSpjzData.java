/*
 * Requests the video verification UUID for a phone number and, on any failure, returns
 * {"success":false,"note":message} instead of throwing.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhSpjzData {
	/**
	 * 获取视频见证UUID
	 */
	public static JSONObject getVideoURL(String sjh){
		RequestParams params = new RequestParameter();
		params.put("sj", sjh);
		// Posts only the phone number, under the key "sj".
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/cowork/getUUID", params);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			jo = new JSONObject();
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			}catch(JSONException e1){
				e1.printStackTrace();
			}
		}
		return jo;
	}
}
