/*
 * Process-wide static settings shared by the account-opening flow. Mutable fields such as
 * mobileNo, actionId, systemParam, backCount and bdid are global state that any class can read or
 * overwrite, with no synchronization. Final fields act as fixed feature switches.
 */
package cn.com.selmelin.android.wskh.common;

import org.json.JSONObject;

/**
 * 配置
 */
public class Config {
	
	// 是否是调试模式，默认不启动
	public static boolean debug = false;
	
	// 手机号
	public static String mobileNo;
	
	// 业务id
	public static String actionId;
	
	// 开户方式
	public static final String KHFS = "5";
	
	// 证书是否已生成
	public static boolean isCert = true;
	
	/**
	 * Final primitive and String constants are inlined into the classes that read them, so
	 * changing one means recompiling those classes too.
	 */
	public static final boolean enableZssq = true;
	
	public static final String ZHZDVERSION = "2";

	// 默认证书密码
	public static String zsmm = "147258";
	
	// 协议签署恢复
	public static final boolean enableQmlsh = true;
	
	// 证券账户返回特殊处理pad专用，默认false
	public static boolean allowZqzhBack = false;
	
	// 视频见证是否允许返回，默认false
	public static boolean allowSpjzBack = false;
	
	// 是否允许用户返回
	public static final boolean allowBack = true;
	
	// 保存一些系统参数（用于在流程中使用）
	public static JSONObject systemParam = null;
	
	// 是否开启短信服务，默认否
	public static final boolean enableSMS = false;
	
	// 默认关闭
	public static boolean enbaleTwzs = false;
	
	// 是否参考视频见证备注设置相关逻辑  默认否
	public static boolean setSpjzBtg = false;
	
	/**
	 * Both are compile-time float constants, so their values are copied into every class that uses
	 * them.
	 */
	public static final float dialogWidth = 0.9f;
	public static final float dialogHeight = 0.6f;
	
	// 绑定id，默认-1
	public static String bdid = "-1";
	
	// 返回次数计数
	public static int backCount = 0;
	
	/**
	 * Starts as an empty string rather than null, so callers can concatenate or compare it without
	 * a null check.
	 */
	public static String zssqLx="";
	
	public static String yx_yyb="";   //存证营业部
	
	// 是否使用耳机
	public static boolean isUseReceiver = false;
	
	/**
	 * 是否检查身份证提示
	 * */
	public static final boolean IS_CHECK_SFZ_TIP = true;
	
	/**
	 * 是否按配置显示顶部图片
	 * */
	public static final boolean IS_TOP_PICTURE_SHOW_CONFIG = true;
	
	/**
	 * 是否检查视频见证网络
	 * */
	public static final boolean IS_CHECK_SPJZ_NETWORK = true;
	
	/**
	 * 是否保存链接上的参数
	 * */
	public static final boolean IS_SAVE_URL_PARAMETER = false;
	
}
