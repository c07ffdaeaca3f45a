/*
 * Passes a successful response's raw bytes to onSuccess unchanged, including null when there is no
 * entity.
 */
package cn.com.selmelin.android.tools.net.response;

import org.apache.http.Header;

/**
 * 二进制响应（如图片下载）
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

	@Override
	protected void handleSuccess(int statusCode, Header[] headers, byte[] body) {
		onSuccess(statusCode, headers, body);
	}

	protected void onSuccess(int statusCode, Header[] headers, byte[] content) {
	}
}
