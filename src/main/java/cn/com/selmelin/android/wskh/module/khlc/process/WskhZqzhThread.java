/*
 * Shows agreement texts and an OTC questionnaire in WebView dialogs built on the uiHandler thread.
 * showHtxy fetches an agreement's HTML and, once the dialog appears, marks the agreement as read
 * and ticks its checkbox. showOtcWj stores the caller's answer in a field, then opens a server
 * page with a JavaScript bridge. When that page finishes loading, V4ApexWebViewClient passes the
 * stored answer into the page's loadAnswer function. The nested clients report loading state
 * through MsgBuilder, so context must be an Activity.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.webview.ApexWebChromeClient;
import cn.com.selmelin.android.tools.webview.ApexWebViewClient;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZqzhData;

import java.util.Date;

import org.json.JSONObject;

public class WskhZqzhThread extends InterruptThread {

    public WskhZqzhThread(Context context) {
        super(context);
    }

    /**
     * Fetches the agreement on the calling thread. Any failure sends one code-5 message that
     * includes htbt and the exception text.
     */
    public void showHtxy(String xyid, final LinearLayout[] htxys, final String htbt, final CheckBox cbHtxy, final TextView tvHtxy) {
        try {
            final JSONObject xyJsonObject = WskhZqzhData
                    .getXynr(xyid);
            uiHandler.post(new Runnable() {
                public void run() {
                    final CustomDialog2 customDialog = new CustomDialog2(context, R.layout.html_layout, new CustomDialog2.DialogCreateListener() {
                        @Override
                        public void onCreate(LinearLayout contentRootView) {
                            WebView webView = (WebView) contentRootView.findViewById(R.id.html_view);
                            // The XYNR field is loaded as inline UTF-8 HTML with no base URL, so
                            // the content needs no network fetch of its own.
                            webView.loadDataWithBaseURL(null, xyJsonObject.optString("XYNR"), "text/html", "UTF-8", null);
                            webView.getSettings().setBuiltInZoomControls(true);
                            webView.getSettings().setSupportZoom(true);
                        }
                    }, R.style.zt_dialog);
                    customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
                    customDialog.setTitleText(htbt);
                    customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Runs when the dialog appears, not when it is closed. Opening the
                            // agreement is enough to tag tvHtxy as read and check cbHtxy.
                            tvHtxy.setTag(R.id.readKey, true);
                            cbHtxy.setChecked(true);

                            // Counts the htxys layouts whose readKey tag has not been set.
                            int num = 0;
                            for (int i = 0; i < htxys.length; i++) {
                                if (htxys[i].getTag(R.id.readKey) == null) {
                                    num++;
                                }
                            }
                        }
                    });
                    customDialog.show();
                }
            });
        } catch (final Exception e) {
            String note = e.getMessage();
            MsgBuilder
                    .sendMsg(uiHandler, 5,
                            "获取" + htbt + ",协议失败,请联系客服人员\n[原因:"
                                    + note + "]");
        }

    }

    /**
     * Answer text written by showOtcWj and read in V4ApexWebViewClient.onPageFinished. The latest
     * call's value is the one injected.
     */
    private String answerObj;
    /**
     * Kept as a field so the anonymous dialog listener can hand the dialog to OtcJavascript.
     */
    private CustomDialog2 customDialog;

    public void showOtcWj(final String jgdm, final String answer,final OtcJavascript.OtcLinister linister) {
        try {
            answerObj = answer;
            //打开OTC问卷页面
            final String template = "%s/wskh/flow/main/getOtcKhwjByMobile2Page?jgdm=%s&actionid=%s&sj=%s&time="+new Date();
            // Fills the placeholders in order: server root, jgdm, Config.actionId, then
            // Config.mobileNo.
            final String url = String.format(template, EasyHttpEngine.getServer(), jgdm, Config.actionId, Config.mobileNo);
            uiHandler.post(new Runnable() {
                public void run() {
                    customDialog = new CustomDialog2(context, R.layout.html_layout, new CustomDialog2.DialogCreateListener() {
                        @Override
                        public void onCreate(LinearLayout contentRootView) {
                            WebView webView = (WebView) contentRootView.findViewById(R.id.html_view);
                            webView.setWebChromeClient(new V4ApexWebChromeClient());
                            webView.setWebViewClient(new V4ApexWebViewClient());
                            webView.loadUrl(url);
                            webView.getSettings().setJavaScriptEnabled(true);
                            // 加载javascript
                            OtcJavascript wji = new OtcJavascript(context, linister,customDialog);
                            // Page scripts reach the OtcJavascript object under the global name
                            // ApexJs.
                            webView.addJavascriptInterface(wji, "ApexJs");
                        }
                    }, R.style.zt_dialog);
                    customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
                    customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {

                        }
                    });
                    customDialog.show();
                }
            });
        } catch (final Exception e) {
            String note = e.getMessage();

        }

    }

    public class V4ApexWebChromeClient extends ApexWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Sends message code 2 once the page title arrives. The cast requires context to be an
            // Activity.
            MsgBuilder.sendMsg((Activity) context, 2);
        }

    }

    public class V4ApexWebViewClient extends ApexWebViewClient {
        /**
         * Set only on KITKAT and later so that onPageFinished sends code 2 exactly once per
         * started load.
         */
        private volatile boolean FLAG = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Sends code 1 with the loading text on every page start, including the 404 fallback
            // page.
            MsgBuilder.sendMsg((Activity) context, 1, "加载中...");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                FLAG = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from following navigations itself, so links inside
            // the page do not leave it.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with the bundled 404 asset. That page also goes through
            // onPageStarted and onPageFinished, including the loadAnswer call.
            view.loadUrl("file:///android_asset/404.html");
            MsgBuilder.sendMsg((Activity) context, 2);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clearing FLAG first means repeated finish callbacks for one load send code 2 only
            // once.
            if (FLAG) {
                FLAG = false;
                MsgBuilder.sendMsg((Activity) context, 2);
            }
            // 转义后作为单引号字符串传入页面脚本
            String escaped = String.valueOf(answerObj).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            view.loadUrl("javascript:loadAnswer('"+escaped+"')");
        }
    }

}
