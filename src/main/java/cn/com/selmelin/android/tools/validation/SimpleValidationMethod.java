/*
 * Hook for a custom check: it inspects the text of an edit box and records the outcome in the
 * given result object.
 */
package cn.com.selmelin.android.tools.validation;

import android.widget.EditText;

import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;

/**
 * 自定义校验方法：校验text，结果写入v
 */
public interface SimpleValidationMethod {
	void validation(EditText textView, String text, ValidationResult v);
}
