/*
 * Validates an ID-card field. It returns {message, value}, where an empty message means the value
 * passes. A required field left empty gets the "必填项" message; any other value has its birthday
 * read and is rejected if the holder is under 18.
 */
package cn.com.selmelin.android.wskh.util;

import android.text.TextUtils;
import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValidation;
import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.util.CheckIdCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SfzValidationUtil implements IValidation {
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");

    @Override
    public String[] check(String viewId, Class<?> viewClass, View viewObj, FieldProperty annotation, String viewText, IValue valueUtil) {
        String required = "";
        String value = valueUtil.getValueStr(viewObj);
        if (TextUtils.isEmpty(value) && annotation.required()) {
            required = viewText+"为必填项\n";
        } else {
            try {
                String birthday = CheckIdCard.getBirthday(value, value.length());
                Date parse = fmt.parse(birthday);
                Calendar c=Calendar.getInstance();
                    // The cutoff is the current moment minus 18 years. Someone whose 18th birthday
                    // is tomorrow has a birth date one day after the cutoff, so they are rejected.
                    c.add(Calendar.YEAR,-18);
                if (c.getTimeInMillis()<parse.getTime()) {
                    return new String[]{"未满十八周岁的中国公民不允许开立证券账户",value};
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            required = "";
            return new String[]{required,value};
        }
        return new String[]{required,value};
    }
}
