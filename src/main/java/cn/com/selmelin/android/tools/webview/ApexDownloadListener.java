/*
 * Hands every download that a WebView starts to whichever app handles an ACTION_VIEW intent for
 * the URL. Only the URL is used; the user agent, disposition, MIME type and length are ignored.
 */
package cn.com.selmelin.android.tools.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 页面中的下载交给系统打开
 */
public class ApexDownloadListener implements DownloadListener {
	private final Context context;

	public ApexDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The stored context need not be an Activity, and starting an activity from a non-Activity
		// context requires the new-task flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
