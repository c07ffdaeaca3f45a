/*
 * WskhJbxxThread runs the slow steps of the basic-information screen, and each step hands its UI
 * work to uiHandler. loadHtxy fetches agreement HTML by id and shows it in a zoomable WebView
 * dialog. getOcrData fetches recognized fields for the activity's sjh, writes them into the shared
 * khlcData and then calls the listener. queryYyb fetches nothing and only opens a YybDialog over
 * the Tree it is given.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.Tree;
import cn.com.selmelin.android.wskh.common.dict.YybDialog;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;

import org.json.JSONObject;

/**
 * 客户基本信息线程
 */
public class WskhJbxxThread extends InterruptThread {

	public WskhJbxxThread(Context context) {
		super(context);
	}

	/**
	 * Builds the same dialog as WskhCgyhThread.loadCgxy; only the data call and the progress text
	 * differ.
	 */
	public void loadHtxy(String id, final View tvKhxz) {
		updateProgress(context.getString(R.string.txt_pre_tip));
		final JSONObject result = WskhJbxxData.loadHtxy(id);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				CustomDialog2 customDialog = new CustomDialog2(context,
						R.layout.html_layout,
						new CustomDialog2.DialogCreateListener() {

							@Override
							public void onCreate(LinearLayout contentRootView) {
								WebView webView = (WebView) contentRootView
										.findViewById(R.id.html_view);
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

	/**
	 * ocr
	 * */
	public void getOcrData(final KhlcActivity mActivity,
			final OnEditViewListener<JSONObject> t) {
		updateProgress(context.getString(R.string.txt_txsb));
		JSONObject result = WskhJbxxData.getOcrData(mActivity.khlcData.sjh);
		// Fields are copied only when success is true. optString gives an empty string for any
		// missing key, so an absent field replaces an earlier khlcData value with "".
		if (result.optBoolean("success")) {
			mActivity.khlcData.khxm = result.optString("KHXM");
			mActivity.khlcData.zjbh = result.optString("ZJBH");
			mActivity.khlcData.zjdz = result.optString("ZJDZ");
			mActivity.khlcData.xb = result.optString("XB");
			mActivity.khlcData.zjyxq = result.optString("ZJYXQ");
			mActivity.khlcData.yzbm = result.optString("YZBM");
			mActivity.khlcData.csrq = result.optString("CSRQ");
			mActivity.khlcData.zjfzjg = result.optString("ZJFZJG");
			mActivity.khlcData.mzdm = result.optString("MZDM");
			// The listener gets null rather than the JSON, because the results are already in
			// mActivity.khlcData and must be read from there.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					t.editView(WskhJbxxThread.this, null);

				}
			});
		} else {
			// On failure, note goes to MsgBuilder through the activity instead of uiHandler, and
			// the listener is not called.
			MsgBuilder.sendMsg(mActivity, 5,
					result.optString("note"));
		}
	}

	/**
	 * 查询营业部
	 */
	public void queryYyb(final Tree tree,
			final YybDialog.YybDialogCallBack yybDialogCallBack) {
		// The caller supplies the Tree, and the chosen item comes back through yybDialogCallBack,
		// not through this method.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				YybDialog dialog = new YybDialog(context,
						R.style.Dialog_Fullscreen, tree, yybDialogCallBack);
				dialog.show();
			}
		});
	}
}
