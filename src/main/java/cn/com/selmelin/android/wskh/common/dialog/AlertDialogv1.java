/*
 * Dialog showing one message and an OK button that dismisses it; the message is kept in a field so
 * it can be set before or after the layout exists.
 */
package cn.com.selmelin.android.wskh.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.R;

/**
 * 提示框：自有布局的一条消息与一个确定按钮，点击确定关闭
 */
public class AlertDialogv1 extends AlertDialog {
	private TextView tvMsg;
	private CharSequence message;

	public AlertDialogv1(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alertv1_layout);
		tvMsg = (TextView) findViewById(R.id.tip_text);
		tvMsg.setText(message);
		findViewById(R.id.btn_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		// tvMsg is null until onCreate runs, and onCreate then applies the stored message.
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
	}
}
