/*
 * Starts and finishes activities with the app's own enter and exit transition animations.
 */
package cn.com.selmelin.android.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.selmelin.android.R;

/**
 * 带切换动画的Activity启动与关闭
 */
public class AnimationsUtil {

	public static void startAnimActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// overridePendingTransition applies to the transition just requested, so it has to come
		// right after startActivity or finish.
		activity.overridePendingTransition(R.anim.activity_enter_in, R.anim.activity_enter_out);
	}

	public static void finishAnimActivity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
	}
}
