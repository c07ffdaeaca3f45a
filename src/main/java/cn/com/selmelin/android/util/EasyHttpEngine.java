/*
 * Synchronous JSON requests against a process-wide server prefix. Each call builds a fresh client
 * carrying the shared headers plus a client-type header, sends a POST or a GET to server + path,
 * and returns the response object it filled. setServer has to run before any request, because the
 * URL is the plain concatenation of server and path. GET results with status 200 can be kept in a
 * shared per-path cache until clearCache removes them.
 */
package cn.com.selmelin.android.util;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.SyncHttpClient;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同步JSON请求：地址相对于配置的服务器，带全局请求头与client-type，GET结果可缓存
 */
public class EasyHttpEngine {
	/**
	 * Static and shared by all callers; it is prepended verbatim to every path.
	 */
	private static String server;
	/**
	 * Insertion order is kept, so headers reach each new client in the order they were added.
	 * Access is locked because addHeader and createClient may run on different threads.
	 */
	private static final Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * Keyed by path alone, not by the query parameters, so GETs for one path with different params
	 * share one entry.
	 */
	private static final Map<String, JsonHttpResponse> cache = new HashMap<String, JsonHttpResponse>();

	public static String getServer() {
		return server;
	}

	public static void setServer(String server) {
		EasyHttpEngine.server = server;
	}

	public static void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	public static SSLConnectionSocketFactory getSSLSocketFactory() throws IOException {
		return SSLConnectionSocketFactory.getSocketFactory();
	}

	/**
	 * A new client per call, so headers added later affect only requests made after them.
	 */
	private static SyncHttpClient createClient() throws IOException {
		SyncHttpClient client = new SyncHttpClient();
		client.setSSLSocketFactory(getSSLSocketFactory());
		synchronized (headers) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				client.addHeader(e.getKey(), e.getValue());
			}
		}
		// Added after the shared headers, with its value taken from string resources.
		client.addHeader("client-type", InjectApplication.getApplication().getString(R.string.client_type));
		return client;
	}

	/**
	 * POST表单到server+path，返回时已得到结果
	 */
	public static JsonHttpResponse request(String path, RequestParams params) {
		JsonHttpResponse response = new JsonHttpResponse();
		try {
			createClient().post(server + path, params, response);
		} catch (IOException e) {
			// IO failures from building the client or from the request are recorded in the
			// response, so callers get a response object instead of an IOException.
			response.sendFailureMessage(e, null);
		}
		return response;
	}

	/**
	 * GET server+path（可带查询串），useCache时成功结果按path缓存
	 */
	public static JsonHttpResponse get(String path, RequestParams params, boolean useCache) {
		if (useCache) {
			synchronized (cache) {
				// A hit returns the same response instance that was stored earlier, not a copy.
				if (cache.containsKey(path)) {
					return cache.get(path);
				}
			}
		}
		String url = server + path;
		if (params != null) {
			// A "?" or "&" is chosen by whether the URL already has a query. For example, path
			// "/a?x=1" with params "y=2" gives server + "/a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		JsonHttpResponse response = new JsonHttpResponse();
		try {
			createClient().get(url, response);
		} catch (IOException e) {
			response.sendFailureMessage(e, null);
		}
		// Only status 200 is stored, so a failed GET is sent again on the next call.
		if (useCache && response.getStatusCode() == 200) {
			synchronized (cache) {
				cache.put(path, response);
			}
		}
		return response;
	}

	public static void clearCache(String path) {
		synchronized (cache) {
			cache.remove(path);
		}
	}
}
