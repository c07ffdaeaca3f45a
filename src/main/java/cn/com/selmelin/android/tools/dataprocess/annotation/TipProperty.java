/*
 * Runtime field annotation holding a string resource id; DataTool starts validation messages with
 * that text instead of the field name.
 */
package cn.com.selmelin.android.tools.dataprocess.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段的中文名称（字符串资源）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TipProperty {
	int fieldCNId();
}
