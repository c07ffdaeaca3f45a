/*
 * Validates a resident ID number in three steps and returns "" when it is valid, or else a message
 * naming the first failure. The format is checked first, then the birth date embedded in the
 * number, then, for 18-digit numbers only, the weighted check character.
 */
package cn.com.selmelin.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验
 */
public class CheckIdCard {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验15位或18位身份证号码，正确返回""，否则返回错误说明
	 */
	public static String chekIdCard(String id) {
		// Only two shapes pass: 15 digits, or 17 digits followed by a digit or X/x. A null id
		// fails here too.
		if (id == null || !(id.matches("\\d{15}") || id.matches("\\d{17}[0-9Xx]"))) {
			return "身份证号码应为15位数字或18位（末位可为X）";
		}
		String birthday = getBirthday(id, id.length());
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as 19900230 instead of rolling them
		// over into March.
		fmt.setLenient(false);
		try {
			Date date = fmt.parse(birthday);
			// A plain string compare is valid because both sides are in yyyyMMdd form, so a date
			// before 1900-01-01 sorts lower.
			if (date.after(new Date()) || birthday.compareTo("19000101") < 0) {
				return "身份证号码出生日期超出范围";
			}
		} catch (ParseException e) {
			return "身份证号码出生日期无效";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Each of the first 17 digits is multiplied by the weight at the same position.
				// The regex has already ensured that all of them are digits.
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// sum % 11 gives an index from 0 to 10 into CHECK_CODES. toUpperCase lets a lower-case
			// x match X.
			if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证号码校验位错误";
			}
		}
		return "";
	}

	/**
	 * 出生日期yyyyMMdd，15位号码按19xx年计；其它长度返回""
	 */
	public static String getBirthday(String id, int len) {
		if (len == 18) {
			return id.substring(6, 14);
		} else if (len == 15) {
			// A 15-digit number holds a two-digit year at positions 6–11, so "19" is prefixed. For
			// example, chars "850312" become "19850312".
			return "19" + id.substring(6, 12);
		}
		return "";
	}
}
