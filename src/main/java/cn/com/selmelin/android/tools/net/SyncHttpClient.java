/*
 * Blocking HTTP client that adds the stored headers to each GET or POST and builds a fresh Apache
 * client with 30-second connect and socket timeouts and an optional SSL socket factory. It passes
 * the response, or any exception, to the handler before returning. The response and client are
 * closed on every path, so the handler must consume the body inside sendResponseMessage.
 */
package cn.com.selmelin.android.tools.net;

import cn.com.selmelin.android.tools.net.response.AsyncHttpResponseHandler;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同步HTTP客户端：请求在调用线程上完成，返回时回调已执行
 */
public class SyncHttpClient {
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private LayeredConnectionSocketFactory sslSocketFactory;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setSSLSocketFactory(LayeredConnectionSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		execute(new HttpGet(url), handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			// Without params the POST is sent with no body.
			post.setEntity(params.getEntity());
		}
		execute(post, handler);
	}

	private void execute(HttpRequestBase request, AsyncHttpResponseHandler handler) {
		for (Map.Entry<String, String> e : headers.entrySet()) {
			request.addHeader(e.getKey(), e.getValue());
		}
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(config);
		if (sslSocketFactory != null) {
			builder.setSSLSocketFactory(sslSocketFactory);
		}
		// A new client per request means connections are not reused between calls.
		CloseableHttpClient client = builder.build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				// Exceptions thrown while the handler reads or processes the body also land in the
				// catch below and are reported through sendFailureMessage.
				handler.sendResponseMessage(response);
			} finally {
				response.close();
			}
		} catch (Exception e) {
			handler.sendFailureMessage(e, null);
		} finally {
			try {
				// Close failures are ignored, so they cannot replace the outcome already delivered
				// to the handler.
				client.close();
			} catch (Exception ignored) {
			}
		}
	}
}
