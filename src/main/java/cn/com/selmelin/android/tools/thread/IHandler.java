/*
 * Handler bound to the main looper that turns message codes into toasts, an alert with one confirm
 * button, or a single reused progress dialog. Dialogs appear only for an activity that is not
 * finishing, while toasts work with any context. The progress dialog can be tied to a background
 * worker, and a user cancel interrupts that worker.
 */
package cn.com.selmelin.android.tools.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.com.selmelin.android.R;

/**
 * 主线程处理器，按MsgBuilder的消息码显示提示：
 * 1 显示（或更新）进度框，2 隐藏进度框，3/18 短提示，4 提示，5 提示对话框，8 重新显示进度框。
 */
public class IHandler extends Handler {
	protected final Context context;
	/**
	 * Created on the first show and reused, so later hide and update messages act on the same
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	private boolean progressCancelable = true;
	private InterruptThread progressOwner;

	public IHandler(Context context) {
		// Using the main looper lets any thread send messages while handling still runs on the UI
		// thread.
		super(Looper.getMainLooper());
		this.context = context;
	}

	protected ProgressDialog createProgressDialog() {
		return new ProgressDialog(context);
	}

	protected AlertDialog createAlertDialog() {
		return new AlertDialog.Builder(context).create();
	}

	/** 只有未关闭的Activity可以显示对话框 */
	private boolean canShowDialog() {
		return context instanceof Activity && !((Activity) context).isFinishing();
	}

	/**
	 * 设置进度框是否可由用户取消，取消时中断owner
	 */
	void setProgressOwner(InterruptThread owner, boolean cancelable) {
		progressOwner = owner;
		// These values are read at the next show, so they must be set before the show message is
		// sent.
		progressCancelable = cancelable;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = msg.obj == null ? null : msg.obj.toString();
		switch (msg.what) {
			case 1:
			case 8:
				showProgress(text);
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 3:
			case 18:
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				break;
			case 5:
				// A non-activity context falls back to a long toast; a finishing activity shows
				// nothing.
				if (!(context instanceof Activity)) {
					Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				} else if (canShowDialog()) {
					AlertDialog dialog = createAlertDialog();
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.txt_qd), (DialogInterface.OnClickListener) null);
					dialog.show();
					// The text is set after show; the confirm button has no listener, so it only
					// dismisses the alert.
					dialog.setMessage(text);
				}
				break;
			default:
				break;
		}
	}

	private void showProgress(String text) {
		if (!canShowDialog()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = createProgressDialog();
		}
		// Cancel settings are reapplied on every show, so a reused dialog follows the latest
		// owner.
		progressDialog.setCancelable(progressCancelable);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (progressOwner != null) {
					progressOwner.interrupt();
				}
			}
		});
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Null text falls back to the default progress string, so a show with no text also resets
		// earlier text.
		progressDialog.setMessage(text == null ? context.getString(R.string.progress_tip) : text);
	}
}
