/*
 * Horizontal progress bar capped at 100, so progress reads as a percent; its only constructor is
 * the one layout inflation uses.
 */
package cn.com.selmelin.android.wskh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 开户流程的步骤进度条（0-100）
 */
public class MyProgress extends ProgressBar {

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
