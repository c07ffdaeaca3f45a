/*
 * Uploads each file in a log folder by POSTing it through EasyHttpEngine.request to the given
 * path. A file is deleted only when the JSON reply has success true, so failed uploads stay in the
 * folder for a later attempt.
 */
package cn.com.selmelin.android.util;

import android.content.Context;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;

import org.json.JSONObject;

import java.io.File;

/**
 * 上传崩溃日志，服务器接收成功的文件即删除
 */
public class LogUploalUtil {

	public static void uploadLogFile(String path, File logFolder, Context context) {
		File[] files = logFolder == null ? null : logFolder.listFiles();
		// A null folder, or a listing that fails, means there is nothing to upload.
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				RequestParams params = new RequestParams();
				params.put("file", file);
				JsonHttpResponse response = EasyHttpEngine.request(path, params);
				JSONObject jo = response.getJsonObject();
				if (jo.optBoolean("success")) {
					file.delete();
				}
			} catch (Exception e) {
				// An exception for one file is logged and the loop goes on to the next file,
				// leaving this one in place.
				LogUtils.d("日志上传失败:" + file.getName(), e);
			}
		}
	}
}
