/*
 * WskhCgyhThread fetches agreement content for a yhdm and shows it in a dialog. loadCgxy sets the
 * progress text and waits for WskhCgyhData.loadCgxy. It then posts to uiHandler, which builds a
 * CustomDialog2 whose WebView renders XYNR as HTML with zoom turned on, sized from Config and
 * titled with XYBT.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;

import org.json.JSONObject;

/**
 * 网上开户存管银行
 */
public class WskhCgyhThread extends InterruptThread {

	public WskhCgyhThread(Context context) {
		super(context);
	}

	public void loadCgxy(String yhdm, final TextView tvCgxy, CheckBox cb_cgxy) {
		updateProgress("加载银行三方存管协议...");
		final JSONObject result = WskhCgyhData.loadCgxy(yhdm);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// The dialog is built inside the posted Runnable because views must be created on
				// the UI thread, after the blocking fetch has finished.
				CustomDialog2 customDialog = new CustomDialog2(context,
						R.layout.html_layout,
						new CustomDialog2.DialogCreateListener() {

							@Override
							public void onCreate(LinearLayout contentRootView) {
								WebView webView = (WebView) contentRootView
										.findViewById(R.id.html_view);
								// The HTML is passed as data with a null base URL; if XYNR is
								// missing, optString returns an empty string and the dialog shows
								// an empty page.
								webView.loadDataWithBaseURL(null,
										result.optString("XYNR"), "text/html",
										"UTF-8", null);
								webView.getSettings().setBuiltInZoomControls(
										true);
								webView.getSettings().setSupportZoom(true);
							}
						}, R.style.zt_dialog);
				customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
				customDialog.setTitleText(result.optString("XYBT"));
				customDialog.show();
			}
		});

	}


}
