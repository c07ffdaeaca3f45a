/*
 * Edit box that carries a code string alongside its visible text. The code starts empty and
 * changes only through setCode, never by typing.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带字典编码的编辑框
 */
public class DictEditText extends EditText {
	private String code = "";

	public DictEditText(Context context) {
		super(context);
	}

	public DictEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
