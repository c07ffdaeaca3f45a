/*
 * Fragment base that injects annotated fields from its own view, then delivers onViewStateRestored
 * at the first onStart after each onActivityCreated, passing the bundle saved then.
 */
package cn.com.selmelin.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类：onViewCreated时从其视图注入@InjectView控件（含父类字段）；
 * 在onActivityCreated之后、onStart之前回调onViewStateRestored。
 */
public class InjectV4Fragment extends Fragment {
	private boolean viewStatePending;
	private Bundle viewState;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BaseV4Activity.injectViews(this, view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag, not the bundle, decides delivery, because a newly created fragment gets a null
		// bundle and must still receive the callback.
		viewStatePending = true;
		viewState = savedInstanceState;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (viewStatePending) {
			viewStatePending = false;
			onViewStateRestored(viewState);
			viewState = null;
		}
	}

	/**
	 * 视图状态已恢复，savedInstanceState为重建前保存的状态（新建时为null）
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}
}
