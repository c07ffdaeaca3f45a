/*
 * Uploads one media file for an sj with its type fields and reports the stored path. It also
 * exposes the download URL derived from the server address.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.SyncHttpClient;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import java.io.File;

import org.json.JSONObject;

public class WskhYxcjData {
	
	/**
	 * Built once when the class loads, so a server address changed later is not reflected here.
	 */
	public static final String mediaDownloadUrl = EasyHttpEngine.getServer() + "/wskh/flow/media/download"; 

	/**
	 * Sends client-type from the string resource and throws with the server's note when success is
	 * false. Otherwise it returns filepath, or an empty string if the response omits it.
	 */
	public static String upload(File file,String sj,String yxlx,String yxlxmc,String htxy) throws Exception {
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.addHeader("client-type", InjectApplication.getApplication().getString(R.string.client_type));
		JsonHttpResponse response = new JsonHttpResponse();
		RequestParams params = new RequestParameter();
		params.put("file", file);
		params.put("index", "0");
		params.put("sj", sj);
		params.put("yxlx", yxlx);
		params.put("yxlxmc", yxlxmc);
		//合同协议主键ID
		params.put("xyid", htxy);
		LogUtils.d("影像上传参数:" + params);
		httpClient.post(EasyHttpEngine.getServer() + "/wskh/flow/media/upload", params, response);
		JSONObject jo = response.getJsonObject();
		if (!jo.optBoolean("success")) {
			throw new Exception(jo.optString("note"));
		}
		return jo.optString("filepath");
	}
}
