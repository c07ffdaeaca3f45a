/*
 * Strategy for reading a view as an object or a string, writing a value into it, and converting a
 * string to a target type.
 */
package cn.com.selmelin.android.tools.dataprocess;

import android.view.View;

/**
 * 控件取值与赋值方式，用于FieldProperty.valueConstructClass
 */
public interface IValue {
	Object getValue(View view, Class<?> clazz) throws Exception;

	String getValueStr(View view);

	boolean setValue(Object value, View view, String format);

	Object getValueByStr(String value, Class<?> clazz) throws Exception;
}
