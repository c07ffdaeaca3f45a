/*
 * Dialog that hands its layout id and create listener straight to the superclass constructor and
 * adds nothing of its own.
 */
package cn.com.selmelin.android.widget.dialog;

import android.content.Context;

/**
 * 自定义对话框：标题、关闭按钮与由布局或创建监听器构造的内容（同CustomDialog2）
 */
public class CustomDialog extends CustomDialog2 {

	public CustomDialog(Context context, int viewResourceId, DialogCreateListener viewCreateListener) {
		super(context, viewResourceId, viewCreateListener);
	}
}
