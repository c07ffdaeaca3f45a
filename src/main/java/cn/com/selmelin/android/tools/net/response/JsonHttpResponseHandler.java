/*
 * Decodes a successful body as UTF-8, trims it, and picks the object or array callback by its
 * first character. Any other text, or a parse error, goes to onFailure together with the text.
 */
package cn.com.selmelin.android.tools.net.response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * JSON响应：对象或数组分别交给对应的onSuccess，无法解析时交给onFailure
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	@Override
	protected void handleSuccess(int statusCode, Header[] headers, byte[] body) {
		// An absent body becomes empty text and therefore a failure.
		String text = body == null ? "" : new String(body, Charset.forName("UTF-8")).trim();
		try {
			if (text.startsWith("{")) {
				onSuccess(statusCode, headers, new JSONObject(text));
			} else if (text.startsWith("[")) {
				onSuccess(statusCode, headers, new JSONArray(text));
			} else {
				onFailure(new JSONException("响应不是JSON"), text);
			}
		} catch (JSONException e) {
			onFailure(e, text);
		}
	}

	protected void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	protected void onSuccess(int statusCode, Header[] headers, JSONArray response) {
	}
}
