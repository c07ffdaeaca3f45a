/*
 * Runtime-retained field annotation holding a view id; runtime retention lets the reflective
 * injection read it.
 */
package cn.com.selmelin.android.app.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按id注入界面控件，由BaseV4Activity在setContentView后、InjectV4Fragment在onViewCreated时处理。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int value();
}
