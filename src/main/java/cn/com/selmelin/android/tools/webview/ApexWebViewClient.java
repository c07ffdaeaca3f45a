/*
 * WebViewClient subclass with no overrides, so all of its behaviour is the platform default.
 */
package cn.com.selmelin.android.tools.webview;

import android.webkit.WebViewClient;

public class ApexWebViewClient extends WebViewClient {
}
