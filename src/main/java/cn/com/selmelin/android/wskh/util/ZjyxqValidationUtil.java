/*
 * Validates an ID expiry date and returns {message, value}, where an empty message means the value
 * passes. A required field left empty is reported; otherwise the value is parsed and a date
 * already in the past is rejected.
 */
package cn.com.selmelin.android.wskh.util;

import android.text.TextUtils;
import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValidation;
import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.view.DateEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZjyxqValidationUtil implements IValidation {
  private static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

  @Override
  public String[] check(String viewId, Class<?> viewClass, View viewObj, FieldProperty annotation, String viewText, IValue valueUtil) {
    String required = "";
    String value = valueUtil.getValueStr(viewObj);
    if (TextUtils.isEmpty(value) && annotation.required()) {
      required = viewText+"为必填项\n";
    } else {
      // The pattern is reset on every call because the formatter is shared, so a DateEditText's
      // pattern would otherwise carry over to later fields.
      if (viewObj instanceof DateEditText) {
        fmt.applyPattern(((DateEditText)viewObj).getPattern());
      } else {
        fmt.applyPattern("yyyy-MM-dd");
      }
      try {
        Date parse = fmt.parse(value);
        // The parsed date is midnight at the start of that day, so an expiry date of today is
        // already earlier than now and is rejected.
        if (parse.getTime()<new Date().getTime()) {
          required = "请使用在有效期内的本人身份证办理开户\n";
          return new String[]{required,value};
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      required = "";
    }
    return new String[]{required,value};
  }
}
