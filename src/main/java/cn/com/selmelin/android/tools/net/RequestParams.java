/*
 * Collects named strings and files in insertion order and renders them as a UTF-8 query string, a
 * form-encoded body, or, once any file is present, a multipart body. Null values stay in the map
 * but are filtered out each time pairs are built, so every output omits them. Putting an existing
 * key again replaces its earlier value.
 */
package cn.com.selmelin.android.tools.net;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：表单字段与文件，有文件时按multipart提交。值为null的字段不发送。
 */
public class RequestParams {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			// A missing file fails here, at put time, rather than when the body is sent; the
			// exception message is the path, or null.
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}

	private List<NameValuePair> pairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return list;
	}

	/**
	 * URL查询串形式（不含?）
	 */
	public String getParamString() {
		// Names and values are UTF-8 form-encoded, so a=x y and b=1 give a=x+y&b=1.
		return URLEncodedUtils.format(pairs(), UTF8);
	}

	public HttpEntity getEntity() {
		if (files.isEmpty()) {
			return new UrlEncodedFormEntity(pairs(), UTF8);
		}
		// Text parts are declared text/plain in UTF-8, and each file is sent as an octet stream
		// under its own file name.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF8);
		for (NameValuePair p : pairs()) {
			builder.addTextBody(p.getName(), p.getValue(), ContentType.create("text/plain", UTF8));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.APPLICATION_OCTET_STREAM, e.getValue().getName());
		}
		return builder.build();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getParamString());
		for (Map.Entry<String, File> e : files.entrySet()) {
			// Files are listed by name for display only; a=1 plus the key pic holding photo.jpg
			// gives a=1&pic=FILE(photo.jpg).
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=FILE(").append(e.getValue().getName()).append(")");
		}
		return sb.toString();
	}
}
