/*
 * Runs one method of a subclass on a new worker thread, chosen by name or by ExecuteId number plus
 * argument count and types. The main-thread handler comes from the activity when it has one.
 * Optional progress is shown before the thread starts and hidden when the method returns or
 * throws, and a user cancel calls interrupt. interrupt sets the stop flag and interrupts the
 * worker. Exceptions from the method are logged and shown as an alert, and long-running methods
 * can poll isStoped to end early.
 */
package cn.com.selmelin.android.tools.thread;

import android.content.Context;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 可中断的后台线程：execute按方法名（或@ExecuteId编号）与参数个数在工作线程上调用子类的公有方法。
 * 可显示进度框，uiHandler绑定主线程。
 */
public class InterruptThread {
	protected Context context;
	protected IHandler uiHandler;
	private boolean showProgress = false;
	private boolean cancelable = true;
	private volatile boolean running = false;
	/**
	 * volatile because the caller or UI thread writes these fields while the worker reads them.
	 */
	private volatile boolean stoped = false;
	private volatile Thread worker;

	public InterruptThread(Context context) {
		this.context = context;
		if (context instanceof BaseV4Activity) {
			uiHandler = ((BaseV4Activity) context).getHandler();
		} else {
			uiHandler = new IHandler(context);
		}
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isRunning() {
		return running;
	}

	protected boolean isStoped() {
		return stoped;
	}

	/**
	 * 中断执行中的方法（打断sleep与等待）并置停止标志
	 */
	public void interrupt() {
		stoped = true;
		// Copied to a local because the worker clears the field when it finishes.
		Thread t = worker;
		if (t != null) {
			t.interrupt();
		}
	}

	/**
	 * 更新进度框文字（显示进度时）
	 */
	public void updateProgress(String text) {
		if (showProgress) {
			MsgBuilder.sendMsg(uiHandler, 1, text);
		}
	}

	public void execute(String methodName, Object... args) {
		start(find(methodName, -1, args), args);
	}

	public void execute(int executeId, Object... args) {
		start(find(null, executeId, args), args);
	}

	private Method find(String name, int id, Object[] args) {
		// Searches from the subclass upward and takes the first match; getDeclaredMethods has no
		// fixed order, so same-named overloads that fit equally may resolve either way.
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				boolean named = name != null ? m.getName().equals(name)
						: m.isAnnotationPresent(ExecuteId.class) && m.getAnnotation(ExecuteId.class).value() == id;
				// The parameter count must match exactly; varargs methods are not expanded.
				if (named && matches(m.getParameterTypes(), args)) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		throw new IllegalArgumentException("no method " + (name != null ? name : "@ExecuteId(" + id + ")")
				+ " with " + args.length + " arguments in " + getClass().getName());
	}

	private static boolean matches(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any parameter, while isInstance is false for primitive types,
			// so a non-null argument matches only a reference-typed parameter.
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private void start(final Method method, final Object[] args) {
		// Reset for each run, so a stop from an earlier run does not carry over.
		running = true;
		stoped = false;
		if (showProgress) {
			// The owner and cancel setting reach the handler before the show message, so the
			// dialog picks them up.
			uiHandler.setProgressOwner(this, cancelable);
			MsgBuilder.sendMsg(uiHandler, 1, null);
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					method.invoke(InterruptThread.this, args);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					LogUtils.e("线程执行异常:" + method.getName(), cause);
					// The alert shows the cause's message, or its toString when the message is
					// null.
					MsgBuilder.sendMsg(uiHandler, 5, cause.getMessage() == null ? cause.toString() : cause.getMessage());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} finally {
					// Runs after both success and failure, so progress is hidden and running is
					// cleared either way.
					if (showProgress) {
						MsgBuilder.sendMsg(uiHandler, 2, null);
					}
					running = false;
					worker = null;
				}
			}
		}, getClass().getSimpleName());
		worker.start();
	}
}
