/*
 * Static wrappers around the account-opening flow endpoints. Each one builds a RequestParameter
 * from the step name and sj, calls EasyHttpEngine, and hands back the parsed JSON. Most methods
 * turn a failure while reading the response into a {success:false, note:message} object instead of
 * throwing. saveCurrentStep turns that object back into an exception, and the dictionary loaders
 * let exceptions escape. loadStep also writes into the shared Config.systemParam, so later steps
 * see the khyyb value it picked up.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.text.TextUtils;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhStepData {

	/**
	 * Fetches a step's data and enriches its stepInitData before returning it. The request call
	 * sits outside the try, so its own exceptions reach the caller. Only reading and enriching the
	 * response are guarded.
	 */
	public static JSONObject loadStep(String stepName,String sjh){
		RequestParams params = new RequestParameter();
		params.put("stepname", stepName);
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/gotoStepByMobile", params);
		JSONObject jo = null;
		try{
			jo = response.getJsonObject();
			JSONObject stepInitData = jo.optJSONObject( "stepInitData"); // 步骤初始化信息
			if( stepInitData != null){
				String yyb = stepInitData.optString("khyyb");
				// An empty or missing khyyb leaves the stored YYB in Config.systemParam untouched,
				// so a step without one keeps the last value seen.
				if( !TextUtils.isEmpty(yyb)){
					Config.systemParam.put( "YYB", yyb); 	// 加入客户选择的营业部信息
				}
				// This runs after the YYB update so the attached parameters already carry it. A
				// JSONException here is caught below and replaces the whole response with a
				// failure object, discarding the step data.
				stepInitData.put( "systemParam", Config.systemParam); // 加入系统级的参数，供不同步骤使用
			}
		} catch (Exception e){
			// This is the failure shape shared by this class: success is false and note holds the
			// exception message. Under org.json, a null message leaves note absent.
			jo = new JSONObject();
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
	 * Posts only sj and returns the response as parsed, with no enrichment.
	 */
	public static JSONObject recgzdByMobile(String sjh){
		RequestParams params = new RequestParameter();
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/recgzdByMobile", params);
		JSONObject jo = null;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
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
	 * Never returns false: it either returns true or throws with the note as its message.
	 */
	public static boolean saveCurrentStep(String stepName,String sjh) throws Exception{
		RequestParams params = new RequestParameter();
		params.put("stepname", stepName);
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/saveCurrentStep", params);
		JSONObject jo = null;
		try {
			jo = response.getJsonObject();
			
		} catch (Exception e) {
			jo = new JSONObject();
			try {
				jo.put("success", false);
                jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Example: {success:false, note:"x"} throws Exception("x"), while {success:false,
		// wskhcode:...} still returns true. A parse failure builds a failure object without
		// wskhcode, so it throws.
		if (!jo.optBoolean("success") && jo.isNull("wskhcode")) {
			throw new Exception(jo.optString("note"));
		} else {
			return true;
		}
	}
	
	public static JSONObject loadStepData(String stepName,String sjh){
		RequestParams params = new RequestParameter();
		params.put("stepname", stepName);
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/getStepInfo", params);
		JSONObject jo = null;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
			try {
				jo.put("success", false);
                jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	public static JSONObject queryKhxx(String sjh){
		RequestParams params = new RequestParameter();
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/grzxWskhByMobile", params);
		JSONObject jo = null;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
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
	 * formJson is sent serialized under formjson. A null formJson throws before any request is
	 * made.
	 */
	public static JSONObject saveStepData(String stepName,JSONObject formJson,String sj){
		RequestParams params = new RequestParameter();
		params.put("stepname", stepName);
		params.put("formjson", formJson.toString());
		params.put("sj", sj);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/saveStepInfo", params);
		JSONObject jo = null;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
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
	 * Appends entries to the caller's list and returns that same list, so repeated calls
	 * accumulate. Each record becomes a SimpleDictData built from IBM, NOTE and an empty third
	 * argument. fldm is appended to the path exactly as given. A response without records makes
	 * the loop throw.
	 */
	public static List<DictData> getDict(String fldm, List<DictData> list) throws Exception{
		JsonHttpResponse response = EasyHttpEngine.get("/wskh/mobile/query/getDict?fldm=" + fldm, null, true);
		JSONObject jo = response.getJsonObject();
		JSONArray data = jo.optJSONArray("records");
		for(int i = 0;i < data.length();i ++) {
			JSONObject obj = data.getJSONObject(i);
			SimpleDictData sdd = new SimpleDictData(obj.optString("IBM"), 
					obj.optString("NOTE"), "");
			list.add(sdd);
		}
		return list;
	}
	
	/**
	 * Builds the same entries from an array the caller already holds, with no request.
	 */
	public static List<DictData> getDict(String fldm, List<DictData> list,JSONArray jsonArray) throws Exception{
		for(int i = 0;i < jsonArray.length();i ++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			SimpleDictData sdd = new SimpleDictData(obj.optString("IBM"), 
					obj.optString("NOTE"), "");
			list.add(sdd);
		}
		return list;
	}
	
	/**
	 * Works like getDict but reads ID and NAME from each record of queryYyblb.
	 */
	public static List<DictData> getYybList(List<DictData> list) throws Exception{
		JsonHttpResponse response = EasyHttpEngine.get("/wskh/mobile/query/queryYyblb", null, true);
		JSONObject jo = response.getJsonObject();
		JSONArray records = jo.optJSONArray("records");
		for(int i = 0; i < records.length(); i++) {
			JSONObject obj = records.getJSONObject(i);
			SimpleDictData sdd = new SimpleDictData(obj.optString("ID"), 
					obj.optString("NAME"), "");
			list.add(sdd);
		}
		return list;
	}
	
	public static List<DictData> getYybList(List<DictData> list,JSONArray yybObjs) throws Exception{
		for(int i = 0; i < yybObjs.length(); i++) {
			JSONObject obj = yybObjs.getJSONObject(i);
			SimpleDictData sdd = new SimpleDictData(obj.optString("ID"), 
					obj.optString("NAME"), "");
			list.add(sdd);
		}
		return list;
	}
	
	/**
	 * Sends the final commit for sj, guarded like loadStep.
	 */
	public static JSONObject commitStep(String sjh) {
		RequestParams params = new RequestParameter();
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/main/lastCommit", params);
		JSONObject jo = null;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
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
