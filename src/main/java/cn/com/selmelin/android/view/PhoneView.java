/*
 * Vertical-free LinearLayout wrapping a single full-width EditText that is built in code. getText
 * and setError forward to it, so callers can treat this view like an edit box.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 电话号码输入控件
 */
public class PhoneView extends LinearLayout {
	private final EditText editText;

	public PhoneView(Context context) {
		this(context, null);
	}

	public PhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built in code rather than inflated, so the XML attributes go to the layout and not to
		// the edit box.
		editText = new EditText(context);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setError(CharSequence error) {
		editText.setError(error);
	}
}
