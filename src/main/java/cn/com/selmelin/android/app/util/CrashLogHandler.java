/*
 * Process-wide singleton that becomes the default uncaught exception handler after init. On a
 * crash it writes a text log with the time, device model and SDK values, the listener's key=value
 * pairs, a blank line, and then the stack trace. A listener may name the file and is called before
 * and after writing. Failures while logging are caught, so the handler installed before init still
 * receives the exception.
 */
package cn.com.selmelin.android.app.util;

import android.content.Context;
import android.os.Build;

import cn.com.selmelin.android.util.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

/**
 * 未捕获异常处理：把设备信息、扩展信息与异常堆栈写入日志目录下的日志文件（文件名由监听器给出），
 * 再交给原来的处理器。
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Eager singleton, so every init call configures the same instance.
	 */
	private static final CrashLogHandler instance = new CrashLogHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Set by init; before that, getLogFolder returns null.
	 */
	private File logFolder;
	private CrashLogListener logListener;

	public interface CrashLogListener {
		String getLogFileName(Throwable ex, Date date);

		Map<String, String> getExtendInfo();

		void beforeHandlerException(CrashLogHandler logHandler, Thread thread, Throwable ex);

		void afterHandlerException(CrashLogHandler logHandler, File logFile);
	}

	private CrashLogHandler() {
	}

	public static CrashLogHandler getInstance() {
		return instance;
	}

	/**
	 * 设定日志目录并接管未捕获异常
	 */
	public void init(Context context) {
		logFolder = new File(context.getFilesDir(), "crashlog");
		// The self check keeps a repeated init from storing this handler as its own predecessor,
		// which would make uncaughtException call itself without end.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public File getLogFolder() {
		return logFolder;
	}

	public void setLogListener(CrashLogListener logListener) {
		this.logListener = logListener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File logFile = null;
		// If the listener or the writing throws, afterHandlerException is skipped, but the
		// exception still reaches the previous handler below.
		try {
			if (logListener != null) {
				logListener.beforeHandlerException(this, thread, ex);
			}
			logFile = writeLog(ex);
			if (logListener != null) {
				logListener.afterHandlerException(this, logFile);
			}
		} catch (Exception e) {
			LogUtils.e("写崩溃日志失败", e);
		}
		// Null when no default handler existed before init; the exception then stops here after
		// logging.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private File writeLog(Throwable ex) throws IOException {
		Date date = new Date();
		// The name always gets .log appended, so a listener returning report produces report.log
		// in the crashlog folder.
		String name = logListener != null ? logListener.getLogFileName(ex, date) : String.valueOf(date.getTime());
		// mkdirs returns false when the folder already exists; the result is ignored, and a real
		// failure surfaces as an IOException from FileWriter.
		logFolder.mkdirs();
		File file = new File(logFolder, name + ".log");
		// FileWriter overwrites any existing file with the same name.
		PrintWriter writer = new PrintWriter(new FileWriter(file));
		try {
			writer.println("time=" + date);
			writer.println("MODEL=" + Build.MODEL);
			writer.println("SDK=" + Build.VERSION.SDK_INT);
			writer.println("RELEASE=" + Build.VERSION.RELEASE);
			Map<String, String> extendInfo = logListener == null ? null : logListener.getExtendInfo();
			if (extendInfo != null) {
				for (Map.Entry<String, String> e : extendInfo.entrySet()) {
					writer.println(e.getKey() + "=" + e.getValue());
				}
			}
			writer.println();
			ex.printStackTrace(writer);
		} finally {
			// Closing in finally flushes whatever was written, even if the listener's extra info
			// throws.
			writer.close();
		}
		return file;
	}
}
