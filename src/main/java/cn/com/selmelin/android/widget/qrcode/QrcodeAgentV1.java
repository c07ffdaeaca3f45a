/*
 * Launches the zxing CaptureActivity for a result from an activity, a platform fragment or a
 * support fragment, and passes the scanned text to an OnQrcodeCapture listener. Each startCamera
 * overload stores the host and listener through recovery and then calls start. The host must
 * forward its own onActivityResult to this object so the stored listener is reached. recovery sets
 * the same fields without launching anything, so the listener and context can be restored before a
 * result arrives.
 */
package cn.com.selmelin.android.widget.qrcode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import cn.com.selmelin.android.app.util.MsgBuilder;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Qrcode助手，使用方法：
 * <p>
 * <p>
 * startCamera	->	onActivityResult	->	OnQrcodeCapture.loadQrData
 */
public class QrcodeAgentV1 {
	/**
	 * 10 is the request code sent with the intent and matched on return; 11 is the only result
	 * code treated as success, and any other non-cancel code, including 12, counts as failure.
	 */
	public static final int ACTION_QRCODE_CAPTURE = 10;
	public static final int ACTION_QRCODE_CAPTURE_SUCCESS = 11;
	public static final int ACTION_QRCODE_CAPTURE_FAIL = 12;

	/**
	 * Extra key under which the returned intent carries the scanned text.
	 */
	public static final String KEY_DATA = "value";

	private Activity context;
	private Fragment fragment;
	private android.support.v4.app.Fragment  fragmentv4;

	private OnQrcodeCapture listener;
	/**
	 * Its extras are copied into the capture intent on every start, so code in this package can
	 * fill it before startCamera.
	 */
	Bundle data = new Bundle();
	
	/**
	 * @param context
	 * @param listener
	 */
	public void startCamera(Activity context, OnQrcodeCapture listener){
		recovery(context, null, null, listener);
		start();
	}

	/**
	 * @param context
	 * @param fragment
	 * @param listener
	 */
	public void startCamera(Activity context, Fragment fragment, OnQrcodeCapture listener){
		recovery(context, fragment, null, listener);
		start();
	}

	/**
	 * @param context
	 * @param fragment
	 * @param listener
	 */
	public void startCamera(Activity context, android.support.v4.app.Fragment fragment, OnQrcodeCapture listener){
		recovery(context, null, fragment, listener);
		start();
	}
	
	/**
	 * At most one fragment is expected; if both are given, start uses the platform one.
	 */
	public void recovery(Activity context, Fragment fragment,android.support.v4.app.Fragment fragmentv4, OnQrcodeCapture listener){
		this.context = context;
		this.fragment = fragment;
		this.fragmentv4 = fragmentv4;

		this.listener = listener;
	}

	private void start() {
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtras(data);

		// The host that starts the activity decides whose onActivityResult sees the result, so it
		// must be the one forwarding it here.
		if (fragment != null)
			fragment.startActivityForResult(intent, ACTION_QRCODE_CAPTURE);
		else if (fragmentv4 != null)
			fragmentv4.startActivityForResult(intent, ACTION_QRCODE_CAPTURE);
		else
			context.startActivityForResult(intent, ACTION_QRCODE_CAPTURE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled scan returns quietly, with neither a callback nor a message.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case ACTION_QRCODE_CAPTURE:

				if(resultCode == ACTION_QRCODE_CAPTURE_SUCCESS){
					// On success the returned intent is assumed to carry extras.
					String value = intent.getExtras().getString(KEY_DATA);

					if (listener != null) {
						listener.loadQrData(value);
					}
				}else{
					// Failure needs the stored context, so recovery must have run in this
					// instance.
					MsgBuilder.sendMsg(context, 3, "扫描失败");
				}
				break;
			}
		}
	}

	/**
	 * 监听二维码扫描结果
	 */
	public interface OnQrcodeCapture {
		public void loadQrData(String qrData);
	}
}
