/*
 * Response handler base that reads the whole body into memory, reporting progress per chunk, and
 * then routes by status code. Only status codes from 200 to 299 reach handleSuccess; every other
 * status becomes a failure carrying the body as text. sendFailureMessage is also the entry point
 * the client uses for transport errors.
 */
package cn.com.selmelin.android.tools.net.response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 响应处理基类：2xx交给onSuccess，其它状态以HttpResponseException交给onFailure。
 * 回调在调用线程上执行。
 */
public abstract class AsyncHttpResponseHandler {

	public void sendResponseMessage(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		byte[] body = read(response.getEntity());
		// A 404 with a body, for example, reaches onFailure as an HttpResponseException with code
		// 404 plus the body decoded as UTF-8.
		if (status >= 200 && status < 300) {
			handleSuccess(status, response.getAllHeaders(), body);
		} else {
			sendFailureMessage(new HttpResponseException(status, response.getStatusLine().getReasonPhrase()),
					body == null ? null : new String(body, "UTF-8"));
		}
	}

	public void sendFailureMessage(Throwable error, Object errorResponse) {
		onFailure(error, errorResponse);
	}

	/**
	 * Returns null when the response has no entity, and success handlers must accept that.
	 */
	private byte[] read(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		// getContentLength is -1 when the length is unknown, and that value is passed unchanged to
		// onDataProgress.
		long length = entity.getContentLength();
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Called after each read of up to 8192 bytes with the running total.
				onDataProgress(length, out.size());
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	protected abstract void handleSuccess(int statusCode, Header[] headers, byte[] body);

	protected void onDataProgress(long contentLength, long loadedLength) {
	}

	protected void onFailure(Throwable error, Object errorResponse) {
	}
}
