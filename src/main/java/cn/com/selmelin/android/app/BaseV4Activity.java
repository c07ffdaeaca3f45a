/*
 * Base activity that, after each layout set through setContentView(int), fills annotated view
 * fields by reflection. It lazily builds one main-thread message handler, whose dialogs come from
 * the overridable construct methods. It also finishes itself with an animation from a layout back
 * button. Fragments reuse the static injection routine on their own view.
 */
package cn.com.selmelin.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.util.AnimationsUtil;

import java.lang.reflect.Field;

/**
 * Activity基类：setContentView后注入@InjectView控件，持有界面线程的IHandler，
 * 进度框与提示框由constructProgressDialog/constructAlertDialog提供。
 */
public class BaseV4Activity extends FragmentActivity {
	/**
	 * Created on the first getHandler call and reused afterward, so each activity keeps one
	 * handler and one progress dialog.
	 */
	private IHandler handler;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection searches the decor view, and only this overload of setContentView triggers it.
		injectViews(this, getWindow().getDecorView());
	}

	/**
	 * 从root中查找target及其父类上标注@InjectView的字段并赋值，找不到的控件保持null
	 */
	public static void injectViews(Object target, View root) {
		// Walks up to, but not including, Object, so annotated fields declared in superclasses are
		// filled as well.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView iv = field.getAnnotation(InjectView.class);
				if (iv == null) {
					continue;
				}
				View view = root.findViewById(iv.value());
				// A missing id leaves the field untouched rather than writing null, so an earlier
				// value survives a later injection.
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * 本Activity的界面线程处理器，处理MsgBuilder消息
	 */
	public synchronized IHandler getHandler() {
		// The synchronized lazy creation yields a single handler even when a worker thread asks
		// for it first.
		if (handler == null) {
			handler = new IHandler(this) {
				@Override
				protected ProgressDialog createProgressDialog() {
					return constructProgressDialog();
				}

				@Override
				protected AlertDialog createAlertDialog() {
					return constructAlertDialog();
				}
			};
		}
		return handler;
	}

	protected ProgressDialog constructProgressDialog() {
		return new ProgressDialog(this);
	}

	protected AlertDialog constructAlertDialog() {
		return new AlertDialog.Builder(this).create();
	}

	/**
	 * 标题栏返回按钮（android:onClick="back"）
	 */
	public void back(View view) {
		AnimationsUtil.finishAnimActivity(this);
	}
}
