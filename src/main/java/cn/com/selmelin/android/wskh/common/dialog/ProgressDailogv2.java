/*
 * Same behaviour as ProgressDailogv1, but it inflates the v2 progress layout. Text passed to
 * setMessage before the views exist is stored and shown once onCreate has found the text view.
 */
package cn.com.selmelin.android.wskh.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.R;

public class ProgressDailogv2 extends ProgressDialog {
	TextView tvMsg;
	ImageView progressView;
	CharSequence message;

	public ProgressDailogv2(Context context, int theme) {
		super(context, theme);
	}

	public ProgressDailogv2(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.progressv2_layout);
		getWindow().setWindowAnimations(R.style.CustomDialog);
		
		tvMsg = (TextView) findViewById(R.id.progress_text);
		progressView = (ImageView) findViewById(R.id.progress_image);
		// A null message leaves the layout's default text in place.
		if(message != null) {
			tvMsg.setText(message);
		}
		
		// The ImageView's drawable must be an AnimationDrawable or this cast fails. Starting it
		// here makes the frames loop while the dialog is shown.
		AnimationDrawable ad = (AnimationDrawable) progressView.getDrawable();
		ad.start();
	}
	
	@Override
	public void setMessage(CharSequence message) {
		// Kept until onCreate when the dialog has not been shown yet.
		this.message = message;
		if(tvMsg != null) {
			tvMsg.setText(message);
		}
	}
}
