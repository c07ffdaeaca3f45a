package cn.com.selmelin.android.tools.validation;

public enum SimpleValidationType {
	REQUIRED,// 必须填写
	ADDRESS,//地区验证
	GTNOWDATE,//GTNOWDATE大于当天日期
	/**
	 * No validation branch handles this type, so it has no effect.
	 */
	LTNOWDATE,
	MOBILE,//手机验证
	PHONE,//固话验证
	EMAIL,//邮箱验证
	EQUALS,// 判断两个值是否一样
	SFZH, //身份证验证
	IDCARD,// 不同证件号码是否合法
	AREA,//地址验证
	CONTACTADDRESS
}
