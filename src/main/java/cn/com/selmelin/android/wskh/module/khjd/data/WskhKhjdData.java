/*
 * Wraps back-end requests for the khjd module as static calls. Each method puts its arguments into
 * a RequestParameter, sends them to a fixed path with EasyHttpEngine.request and returns the
 * JSONObject from the response. If reading that JSON throws, the caller gets a new object with
 * "success" set to false and "note" set to the exception message. Callers branch on
 * optBoolean("success") and optString("note") in both cases.
 */
package cn.com.selmelin.android.wskh.module.khjd.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhKhjdData {
	
	/**
	 * 获取开户信息
	 */
	@Deprecated
	public static JSONObject getKhxx(String sjh){
		RequestParams params = new RequestParameter();
		params.put("sj", sjh);
		// The request itself is outside the try, so only the failure of getJsonObject is turned
		// into a success=false result.
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/query/queryKhxx", params);
		// This empty object is the fallback result, filled in only when getJsonObject throws.
		JSONObject jo = new JSONObject();
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				// If even the put fails, the returned object may lack "success", and optBoolean
				// then reads it as false.
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * 获取开户状态信息
	 */
	public static JSONObject getKhztxx(String sjh){
		RequestParams params = new RequestParameter();
		params.put("sj", sjh);
		// Same shape as getKhxx, but it calls the grzxWskhByMobile path.
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/grzxWskhByMobile", params);
		JSONObject jo = new JSONObject();
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * Submits the bank form built by WskhKhjdThread.saveCgzd, with gtkhh, zjzh and sj as separate
	 * parameters.
	 */
	public static JSONObject renewCgyhzd(JSONObject jo, String gtkhh, String zjzh, String sj){
		RequestParams params = new RequestParameter();
		// The form travels as a single serialized JSON string under "formJson".
		params.put("formJson", jo.toString());
		params.put("gtkhh", gtkhh);
		params.put("zjzh", zjzh);
		params.put("sj", sj);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/renewCgyhzd", params);
		JSONObject resultJo = new JSONObject();
		try {
			resultJo = response.getJsonObject();
		} catch (Exception e) {
			try {
				resultJo.put("success", false);
				resultJo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return resultJo;
	}

	/**
	 * 重发股东账户
	 */
	@Deprecated
	public static JSONObject renewShagzh(String khh, String gdh){
		RequestParams params = new RequestParameter();
		params.put("khh", khh);
		params.put("gdh", gdh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/main/renewShagzh", params);
		JSONObject jo = new JSONObject();
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

}
