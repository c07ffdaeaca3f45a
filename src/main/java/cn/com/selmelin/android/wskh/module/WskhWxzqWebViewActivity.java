/*
 * Full-screen web page that hosts a fixed registration address, with a back button that closes the
 * activity. The page client shows a loading message on each page start and hides it on errors or,
 * from Android 4.4, when the page finishes. The chrome client also hides it once a title arrives.
 * tel: links go to the dialer, downloads go to ApexDownloadListener, and load errors swap in a
 * bundled 404 page.
 */
package cn.com.selmelin.android.wskh.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.webview.ApexDownloadListener;
import cn.com.selmelin.android.tools.webview.ApexWebChromeClient;
import cn.com.selmelin.android.tools.webview.ApexWebViewClient;
import cn.com.selmelin.android.wskh.R;

public class WskhWxzqWebViewActivity extends BaseV4Activity {

	@InjectView(R.id.wxweb)
	WebView webView;
	@InjectView(R.id.webback)
	Button webback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed on entry and the screen awake while the page is open.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.wskh_wxzq_webview_activity);
		initWebview();
		webView.loadUrl("https://m.p2p.example/account/register?from_platform=wxzq001&cn=FKBS18&event_cn_hidden=1");
		webback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initWebview(){
		webView.setWebChromeClient(new V4ApexWebChromeClient());
		webView.setWebViewClient(new V4ApexWebViewClient());
		webView.setDownloadListener(new ApexDownloadListener(webView.getContext()));
		WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // Caching is off, so every load fetches from the network.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	public class V4ApexWebViewClient extends ApexWebViewClient {
		/**
		 * Set only from Android 4.4. On older systems onPageFinished never hides the indicator,
		 * and hiding relies on onReceivedTitle or onReceivedError.
		 */
		private volatile boolean FLAG = false;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 1: show the loading indicator
			MsgBuilder.sendMsg(WskhWxzqWebViewActivity.this, 1, "加载中...");
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
				FLAG = true;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Returning false lets the WebView load any other link itself.
			return false;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loading the asset page starts another page load, whose own onPageStarted shows the
			// indicator again.
			webView.loadUrl("file:///android_asset/404.html");
			// 2: hide the loading indicator
			MsgBuilder.sendMsg(WskhWxzqWebViewActivity.this, 2);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
				if(FLAG){
					// Clearing the flag makes each started page hide the indicator here at most
					// once.
					FLAG = false;
					MsgBuilder.sendMsg(WskhWxzqWebViewActivity.this, 2);
				}
			}
		}
	}
	public class V4ApexWebChromeClient extends ApexWebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			MsgBuilder.sendMsg(WskhWxzqWebViewActivity.this, 2);
		}
	}
}
