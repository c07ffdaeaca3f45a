/*
 * Runtime field annotation that ties an entity field to a view id and declares the built-in
 * checks: required, minimum length, and a full-match regular expression with an optional custom
 * message.
 */
package cn.com.selmelin.android.tools.dataprocess.annotation;

import cn.com.selmelin.android.tools.dataprocess.IValidation;
import cn.com.selmelin.android.tools.dataprocess.IValue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段与界面控件的对应及校验规则。
 * validationClass、valueConstructClass取接口本身时表示不使用。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldProperty {
	int mapToViewId();

	boolean required() default false;

	int minLength() default 0;

	String dataExpression() default "";

	String dataExpressionTip() default "";

	/**
	 * Any class given here needs an accessible no-arg constructor, because DataTool instantiates
	 * it per use.
	 */
	Class<? extends IValidation> validationClass() default IValidation.class;

	Class<? extends IValue> valueConstructClass() default IValue.class;
}
