package cn.com.selmelin.android.wskh.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selmelin.android.util.DensityUtil;
import cn.com.selmelin.android.wskh.R;

/**
 * Alert dialog with its own layout: a message and at most two buttons. Instances are made only
 * through Builder.
 */
public class AlertDialogv2 extends AlertDialog {
	TextView tvMsg;
	
	AlertParams params;
	
	private AlertDialogv2(AlertParams params) {
		super(params.context);
		this.params = params;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alertv2_layout);
		tvMsg = (TextView) findViewById(R.id.tip_text);
		
		Button btnQr = (Button) findViewById(R.id.btn_qr);
		Button btnXq = (Button) findViewById(R.id.btn_qx);
		// A button is shown only when a listener was set. Text given without a listener leaves it
		// hidden.
		if(params.mPositiveButtonListener != null) {
			btnQr.setText(params.mPositiveButtonText);
			btnQr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes 1 as the button index, not the framework's BUTTON_POSITIVE. Clicking
					// does not dismiss the dialog, so the listener must do that itself.
					params.mPositiveButtonListener.onClick(AlertDialogv2.this, 1);
				}
			});
		} else {
			btnQr.setVisibility(View.GONE);
		}
		
		if(params.mNegativeButtonListener != null) {
			btnXq.setText(params.mNegativeButtonText);
			btnXq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes 0 as the button index. Clicking does not dismiss, so the listener
					// must dismiss.
					params.mNegativeButtonListener.onClick(AlertDialogv2.this, 0);
				}
			});
		} else {
			btnXq.setVisibility(View.GONE);
		}
		// Left and right backgrounds and 10dp padding apply only when both buttons show. A single
		// button keeps the layout's own look.
		if(params.mPositiveButtonListener != null && params.mNegativeButtonListener != null) {
			btnQr.setBackgroundResource(R.drawable.btn_alert_right_bg);
			int padding = DensityUtil.dip2px(getContext(), 10.0F);
			btnQr.setPadding(padding, padding, padding, padding);
			
			btnXq.setBackgroundResource(R.drawable.btn_alert_left_bg);
			btnXq.setPadding(padding, padding, padding, padding);
		}
		
		// A null message shows as empty text.
		tvMsg.setText(params.msg);
	}

	public static class Builder {
		/**
		 * create() hands this same params object to the dialog, so calling a setter after
		 * create(), but before the dialog is first shown, changes that dialog too. Dialogs from
		 * repeated create() calls share it.
		 */
		private AlertParams params = new AlertParams();

		/**
		 * This context builds the dialog and resolves every string resource id passed to the
		 * setters.
		 */
		public Builder(final Context context) {
			params.context = context;
		}

		/**
		 * Set the message to display.
		 * 
		 * @param message
		 *            The message to display
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setMessage(CharSequence message) {
			params.msg = message;
			return this;
		}

		/**
		 * Set the message to display.
		 * 
		 * @param message
		 *            The message to display
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setMessage(int message) {
			// Resources are resolved at once, so the builder's context must be able to load them.
			params.msg = params.context.getString(message);
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the positive
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			params.mPositiveButtonText = params.context.getString(textId);
			params.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param text
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setPositiveButton(CharSequence text,
				final OnClickListener listener) {
			params.mPositiveButtonText = text;
			params.mPositiveButtonListener = listener;
			return this;
		}
		
		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the negative
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setNegativeButton(int textId,
				final OnClickListener listener) {
			params.mNegativeButtonText = params.context.getString(textId);
			params.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param text
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setNegativeButton(CharSequence text,
				final OnClickListener listener) {
			params.mNegativeButtonText = text;
			params.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Sets the callback that will be called if the dialog is dismissed for
		 * any reason.
		 * 
		 * @param onDismissListener
		 *            the listener to call when the dialog is dismissed
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public AlertDialogv2.Builder setDismissListener(
				OnDismissListener onDismissListener) {
			params.mOnDismissListener = onDismissListener;
			return this;
		}

		/**
		 * Creates a {@link AlertDialog} with the arguments supplied to this
		 * builder. It does not show the dialog.
		 */
		public AlertDialogv2 create() {
			AlertDialogv2 dialog = new AlertDialogv2(params);
			// Built dialogs are always cancelable, both by back and by touching outside.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(params.mOnCancelListener);
			dialog.setOnDismissListener(params.mOnDismissListener);

			return dialog;
		}
	}

	/**
	 * Holds everything the builder collects until the dialog's onCreate reads it.
	 */
	private static class AlertParams {
		CharSequence msg;
		/**
		 * Listener that will be called when the {@link #mPositiveButtonText} is
		 * pressed.
		 */
		OnClickListener mPositiveButtonListener;

		/** The text to use for positiveButton when using onCreate(Bundle) */
		CharSequence mPositiveButtonText;

		/** Listener that will be called when the {@link #mNegativeButtonText} is pressed. */
		OnClickListener mNegativeButtonListener;

		/** The text to use for negative Button when using onCreate(Bundle) */
		CharSequence mNegativeButtonText;

		/** Listener that will be called when the dialog is cancelled */
		OnCancelListener mOnCancelListener;

		/** Listener that will be called when the dialog is dismissed */
		OnDismissListener mOnDismissListener;
		Context context;
	}
}
