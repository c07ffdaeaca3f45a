/*
 * CheckBox subclass with only the code and layout constructors, so checked state, toggling and
 * listeners all come from CheckBox.
 */
package cn.com.selmelin.android.wskh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：选中/未选中两种状态，用于布局中的是否选项
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context) {
		super(context);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
