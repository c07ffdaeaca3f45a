/*
 * Reads and writes the code value of dictionary input widgets through the IValue interface, so
 * callers can treat DictEditText, DictEditText3 and DictEditText2 alike. Every value passes
 * through as a plain String.
 */
package cn.com.selmelin.android.wskh.common.util;

import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.view.DictEditText2;
import cn.com.selmelin.android.wskh.common.dict.DictEditText3;

public class DictValueUtil implements IValue {


	@Override
	public Object getValue(View view, Class<?> clazz) throws Exception {
		return getValueStr(view);
	}

	@Override
	public String getValueStr(View view) {
		// Checks the two named types first. Any other view is cast to DictEditText2, so an
		// unrelated view throws ClassCastException.
		if(view instanceof DictEditText) return ((DictEditText)view).getCode();
		else if(view instanceof DictEditText3) return ((DictEditText3)view).getCode();
		return ((DictEditText2)view).getCode();
	}

	@Override
	public boolean setValue(Object value, View view, String splitFlag) {
		if(view instanceof DictEditText) {
			((DictEditText)view).setCode((String)value);
		}else if(view instanceof DictEditText3) {
			((DictEditText3)view).setCode((String)value);
		}
		else {
			((DictEditText2)view).setCode((String)value);
		}
		// The result is false on every path, after the code has been set.
		return false;
	}

	@Override
	public Object getValueByStr(String value, Class<?> clazz) throws Exception {
		return value;
	}


}
