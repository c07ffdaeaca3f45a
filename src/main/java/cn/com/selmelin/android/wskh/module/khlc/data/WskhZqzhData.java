/*
 * Fetches the agreement content for an id from queryHtxy and returns the parsed response. Any
 * exception from the request or from parsing reaches the caller.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import org.json.JSONObject;

public class WskhZqzhData {

	public static JSONObject getXynr(String xyid) throws Exception {
		RequestParams params = new RequestParameter();
		params.put("id", xyid);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/query/queryHtxy", params);
		return response.getJsonObject();
	}
}
