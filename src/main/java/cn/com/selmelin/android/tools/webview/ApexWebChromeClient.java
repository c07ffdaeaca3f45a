/*
 * WebChromeClient subclass with no overrides, so all of its behaviour is the platform default.
 */
package cn.com.selmelin.android.tools.webview;

import android.webkit.WebChromeClient;

public class ApexWebChromeClient extends WebChromeClient {
}
