/*
 * Walks an entity class's public fields that carry FieldProperty, finds each mapped view under a
 * root view, and moves values between field and view through an IValue strategy that defaults to
 * TextView text. The same walk validates input, collecting per-field messages into one result, and
 * can build a new entity from the views. In all three paths, fields without the annotation or
 * whose view is not found are skipped.
 */
package cn.com.selmelin.android.tools.dataprocess;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.tools.dataprocess.annotation.TipProperty;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * 按FieldProperty在实体与界面控件间取值、赋值，并按其规则校验
 */
public class DataTool {

	/**
	 * 未指定valueConstructClass时按文本框取值、赋值
	 */
	private static final IValue TEXT_VALUE = new IValue() {
		@Override
		public Object getValue(View view, Class<?> clazz) {
			// Returns the text whatever type is requested, so with this default getEntity can fill
			// only fields that accept a String.
			return getValueStr(view);
		}

		@Override
		public String getValueStr(View view) {
			return view instanceof TextView ? ((TextView) view).getText().toString() : null;
		}

		@Override
		public boolean setValue(Object value, View view, String format) {
			if (view instanceof TextView) {
				((TextView) view).setText(value == null ? "" : value.toString());
				return true;
			}
			return false;
		}

		@Override
		public Object getValueByStr(String value, Class<?> clazz) {
			return value;
		}
	};

	private static IValue valueUtil(FieldProperty fp) throws Exception {
		// A custom class needs an accessible no-arg constructor, and a new instance is created for
		// every field on every call.
		return fp.valueConstructClass() == IValue.class ? TEXT_VALUE : fp.valueConstructClass().newInstance();
	}

	/**
	 * 把实体的值写入对应控件
	 */
	public static void setView(Object entity, Class<?> clazz, View root) {
		// getFields returns only public fields, inherited ones included, so non-public annotated
		// fields are never mapped.
		for (Field field : clazz.getFields()) {
			FieldProperty fp = field.getAnnotation(FieldProperty.class);
			View view = fp == null ? null : root.findViewById(fp.mapToViewId());
			if (view == null) {
				continue;
			}
			try {
				Object value = field.get(entity);
				valueUtil(fp).setValue(value, view, null);
			} catch (Exception e) {
				throw new RuntimeException(field.getName(), e);
			}
		}
	}

	/**
	 * 逐个字段校验：有validationClass时由其校验，否则按必填、最小长度、正则表达式校验。
	 * 提示以字段中文名开头，isSetError时提示显示在控件上。
	 */
	public static ValidationResult validation(Class<?> clazz, View root, boolean isSetError) {
		ValidationResult result = new ValidationResult();
		result.entity = new LinkedHashMap<String, String>();
		for (Field field : clazz.getFields()) {
			FieldProperty fp = field.getAnnotation(FieldProperty.class);
			View view = fp == null ? null : root.findViewById(fp.mapToViewId());
			if (view == null) {
				continue;
			}
			TipProperty tp = field.getAnnotation(TipProperty.class);
			// Without TipProperty, the Java field name is the label that begins each message.
			String tip = tp == null ? field.getName() : root.getContext().getString(tp.fieldCNId());
			String note = "";
			try {
				IValue valueUtil = valueUtil(fp);
				String value = valueUtil.getValueStr(view);
				if (fp.validationClass() != IValidation.class) {
					// A custom validator replaces all built-in rules, and only the first element
					// of its returned array, the message, is used.
					note = fp.validationClass().newInstance().check(field.getName(), view.getClass(), view, fp, tip, valueUtil)[0];
				} else if (TextUtils.isEmpty(value)) {
					note = fp.required() ? tip + "为必填项" : "";
				} else if (value.length() < fp.minLength()) {
					note = tip + "不能少于" + fp.minLength() + "个字符";
				} else if (!TextUtils.isEmpty(fp.dataExpression()) && !value.matches(fp.dataExpression())) {
					note = TextUtils.isEmpty(fp.dataExpressionTip()) ? tip + "格式不正确" : fp.dataExpressionTip();
				}
			} catch (Exception e) {
				throw new RuntimeException(field.getName(), e);
			}
			// A null or whitespace-only message counts as passing.
			note = note == null ? "" : note.trim();
			if (note.length() > 0) {
				// Each failing field merges a failed result, and entity maps the field name to its
				// message in insertion order.
				result.merge(new ValidationResult(false, note));
				result.entity.put(field.getName(), note);
			}
			if (isSetError) {
				// Passing fields also get this call, with an empty note.
				ErrorTipUtil.setError(view, note);
			}
		}
		return result;
	}

	/**
	 * 由控件的值构造实体
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getEntity(Class<T> clazz, View root, ValidationResult vr) throws Exception {
		// The class needs an accessible no-arg constructor, and values are copied as read, with no
		// validation.
		T entity = clazz.newInstance();
		for (Field field : clazz.getFields()) {
			FieldProperty fp = field.getAnnotation(FieldProperty.class);
			View view = fp == null ? null : root.findViewById(fp.mapToViewId());
			if (view == null) {
				continue;
			}
			field.set(entity, valueUtil(fp).getValue(view, field.getType()));
		}
		return entity;
	}
}
