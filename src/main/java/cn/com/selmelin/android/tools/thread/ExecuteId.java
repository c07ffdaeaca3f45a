/*
 * Runtime method annotation holding a number that the background-thread class can look up by
 * reflection instead of a method name.
 */
package cn.com.selmelin.android.tools.thread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注可由InterruptThread.execute(int)按编号执行的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExecuteId {
	int value();
}
