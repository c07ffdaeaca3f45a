/*
 * Regular expression patterns for validating input fields, each paired with a _TIP constant
 * holding the message to show when that pattern fails.
 */
package cn.com.selmelin.android.tools.dataprocess.lang;

public class ExpressionCollections {
	public ExpressionCollections() {
	}

	public final static String YGBH = "^\\d{8}$";// 员工编号的正则表达式

	public final static String YZBM = "^\\d{6}$";// 邮政编码的正则表达式

	public final static String MOBILE = "^\\d{11}$";// 手机的正则表达式

	public final static String EMAIL = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,2})$";// 邮箱的正则表达式

	/**
	 * Accepts two or three hyphen-separated digit groups, so "0123-4567890" matches the first
	 * alternative and "0123-4567890-4567891" the second.
	 */
	public final static String PHONE = "(^\\d{1,8}-\\d{1,12}$)|(^\\d{1,8}-\\d{1,12}-\\d{1,12}$)";// 电话的正则表达式

	public final static String ADDRESS = "";// 联系地址的正则表达式

	public final static String YGBH_TIP = "必须是8位数字";

	public final static String YZBM_TIP = "邮政编码不合法";

	public final static String MOBILE_TIP = "手机格式不合法";

	public final static String EMAIL_TIP = "电子邮箱格式不合法";

	public final static String PHONE_TIP = "固定电话格式不合法，如0123-4567890或0123-4567890-4567891";

	public final static String ADDRESS_TIP = "";
}
