/*
 * Adapts the two dictionary edit views to IValue by reading and writing their code value, with no
 * type conversion.
 */
package cn.com.selmelin.android.tools.dataprocess.util;

import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.view.DictEditText2;

/**
 * 数据字典取值和设值封装类
 */
public class DictValueUtil implements IValue {

	/**
	 * 返回字典项的代码值
	 */
	@Override
	public Object getValue(View view, Class<?> conversionClass)
			throws Exception {
		// conversionClass is ignored; the dictionary code is always returned as a String.
		return getValueStr(view);
	}

	@Override
	public String getValueStr(View view) {
		// Precondition: the view must be a DictEditText or a DictEditText2, because any other view
		// is cast to DictEditText2.
		return (view instanceof DictEditText)?((DictEditText) view).getCode():((DictEditText2)view).getCode();
	}

	@Override
	public boolean setValue(Object value, View view, String format) {
		if (view instanceof DictEditText) {
			((DictEditText) view).setCode((String)value);
		} else {
			((DictEditText2) view).setCode((String)value);
		}
		return false;
	}

	@Override
	public Object getValueByStr(String str, Class<?> conversionClass)
			throws Exception {
		// The string passes through unchanged, since dictionary values are already codes.
		return str;
	}
}
