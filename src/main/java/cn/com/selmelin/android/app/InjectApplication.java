/*
 * Application base that stores itself in a static field for global access, installs the crash log
 * handler at startup, and keeps a list of live activities through lifecycle callbacks, with the
 * most recently shown last. The list feeds getCurrentActivity for callers that hold no screen, and
 * exitApp, which finishes every tracked activity. All list access locks on the list itself,
 * because callers may run off the main thread.
 */
package cn.com.selmelin.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.selmelin.android.app.util.CrashLogHandler;
import cn.com.selmelin.android.app.util.SessionTimeoutHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：保存应用实例，跟踪已打开的Activity，安装崩溃日志处理器，持有会话超时处理器。
 */
public class InjectApplication extends Application {
	private static InjectApplication application;
	// 已创建且未销毁的Activity，末尾为最近显示的
	private static final List<Activity> activities = new ArrayList<Activity>();

	protected CrashLogHandler crashLogHandler;
	private SessionTimeoutHandler sessionTimeoutHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// The list is static and outlives any instance, so it is emptied before the callbacks
		// below start filling it.
		synchronized (activities) {
			activities.clear();
		}
		crashLogHandler = CrashLogHandler.getInstance();
		crashLogHandler.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Creation and each resume move the activity to the end, so the last entry is the
				// screen shown most recently.
				toTop(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				toTop(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (activities) {
					// Removal on destroy keeps finished activities from being returned by
					// getCurrentActivity or held in memory.
					activities.remove(activity);
				}
			}
		});
	}

	private static void toTop(Activity activity) {
		synchronized (activities) {
			// Removing before adding keeps each activity in the list once; removing an absent
			// entry does nothing.
			activities.remove(activity);
			activities.add(activity);
		}
	}

	public static InjectApplication getApplication() {
		// Null until onCreate has run.
		return application;
	}

	/**
	 * 当前（最近显示的）Activity，没有时为null
	 */
	public static Activity getCurrentActivity() {
		synchronized (activities) {
			return activities.isEmpty() ? null : activities.get(activities.size() - 1);
		}
	}

	/**
	 * 关闭所有Activity，退出应用
	 */
	public static void exitApp() {
		List<Activity> all;
		synchronized (activities) {
			// Iterating a snapshot means the destroy callbacks that follow finish() cannot change
			// the list mid-loop, and the lock is not held while finish() runs.
			all = new ArrayList<Activity>(activities);
		}
		for (Activity activity : all) {
			activity.finish();
		}
	}

	public SessionTimeoutHandler getSessionTimeoutHandler() {
		return sessionTimeoutHandler;
	}

	public void setSessionTimeoutHandler(SessionTimeoutHandler sessionTimeoutHandler) {
		this.sessionTimeoutHandler = sessionTimeoutHandler;
	}
}
