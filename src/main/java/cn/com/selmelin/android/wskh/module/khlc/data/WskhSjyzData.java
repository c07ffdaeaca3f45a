/*
 * Sends the phone verification requests and returns the raw JsonHttpResponse, leaving parsing and
 * failure handling to the caller. These calls build plain RequestParams instead of
 * RequestParameter.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.MD5Util;

public class WskhSjyzData {
	public static JsonHttpResponse getYzm(String sjh, String clientType){
		RequestParams params = new RequestParams();
		// "random" is the MD5 of clientType followed by the phone number, e.g. clientType "A" and
		// sjh "123" hash "A123".
		params.put("random", MD5Util.MD5(clientType+sjh));
		params.put("sj", sjh);
		return EasyHttpEngine.request("/getSjyzm", params);
	}
	public static JsonHttpResponse checkYzm(String sjh, String yzm){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		params.put("sjyzm", yzm);
		params.put("khzd", "5"); // 客户终端
		return EasyHttpEngine.request("/login", params);
	}
	public static JsonHttpResponse getYhcs(){
		RequestParams params = new RequestParams();
		params.put("khzd", "5"); // 客户终端
		return EasyHttpEngine.request("/wskh/flow/query/queryHhcs", params);
	}
}
