package cn.com.selmelin.android.tools.config;

/**
 * 运行配置，由ConfigPrefenceActivity.initConfig设置
 */
public class ApkConfig {
	// 出错时是否提示完整的异常信息
	public static boolean error_tip = false;
}
