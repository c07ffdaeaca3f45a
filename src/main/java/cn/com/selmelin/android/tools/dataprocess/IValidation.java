/*
 * Custom per-field check that returns its message, empty on success, as the first array element;
 * DataTool reads only that element.
 */
package cn.com.selmelin.android.tools.dataprocess;

import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;

/**
 * 字段的自定义校验，返回{提示信息（通过时为""）, 值}
 */
public interface IValidation {
	String[] check(String viewId, Class<?> viewClass, View viewObj, FieldProperty annotation, String viewText, IValue valueUtil);
}
