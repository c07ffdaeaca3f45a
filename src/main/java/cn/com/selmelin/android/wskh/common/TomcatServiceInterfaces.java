/*
 * Holds path strings for the server's endpoints, one per request type. Most paths sit under /wskh,
 * with flow steps under /wskh/flow/main, lookups under /wskh/flow/query and certificate work under
 * /wskh/flow/cert. Because these are compile-time String constants, their values are inlined into
 * the classes that use them.
 */
package cn.com.selmelin.android.wskh.common;

/**
 *tomcat 所提供的接口
 */
public class TomcatServiceInterfaces {

	public static final String getDownLoadUrl = "/wskh/mobile/app";
	
	
	/**
	 * This path and getSjyzm carry no /wskh prefix, unlike the rest.
	 */
	public static final String login = "/login";
    
	// 检查版本
	public static final String checkVersion = "/wskh/mobile/checkAndroid";
	
	// 最后步骤提交
	public static final String commitStep = "/wskh/flow/main/lastCommit";
	
	// 跳转到某流程步骤
	public static final String loadStep = "/wskh/flow/main/gotoStepByMobile";
	
	// 加载流程数据
	public static final String loadStepData = "/wskh/flow/main/getStepInfo";
	
	// 保存当前步骤
	public static final String saveCurrentStep = "/wskh/flow/main/saveCurrentStep";
	
	// 重新生成存管银行转账
	public static final String renewCgyhzd = "/wskh/flow/main/renewCgyhzd";
	
	// 保存流程过程数据到数据库
	public static final String saveStepData = "/wskh/flow/main/saveStepInfo";
	
	// 获取风险评测等级和分数
	public static final String getFxpcDjAndScore = "/wskh/flow/main/getFxpcDjAndScore";
	
	/**
	 * customerInfo and queryKhxx hold the same path, as do getXynr and loadHtxy, so each pair
	 * reaches one endpoint.
	 */
	public static final String recgzdByMobile = "/wskh/flow/main/recgzdByMobile";
	
	// 客户信息查看 
	public static final String customerInfo = "/wskh/flow/main/grzxWskhByMobile";
	
	// 查询客户信息并填充到客户信息修改页面
	public static final String queryKhxx = "/wskh/flow/main/grzxWskhByMobile";
	
	// 验证码获取
	public static final String getSjyzm = "/getSjyzm";
	
	// 文件上传
	public static final String upload = "/wskh/flow/media/upload";
	
	// 获取OCR识别信息
	public static final String getOcrData = "/wskh/flow/query/getOcrInfo";
	
	// 上传日志
	public static final String uploadLogFile = "/wskh/mobile/log/upload";
	
	// 身份信息核查
	public static final String checkSf = "/wskh/flow/query/sfxxhc";
	
	public static final String yhcs = "/wskh/flow/query/queryHhcs";
	
	// 查询协议内容
	public static final String getXynr = "/wskh/flow/query/queryHtxy";
	
	public static final String loadHtxy = "/wskh/flow/query/queryHtxy";

	/**
	 * Differs from loadHtxy only in its last segment.
	 */
	public static final String loadCgxy = "/wskh/flow/query/queryCgxy";
	
	// 客户端二次签名认证
	public static final String detachedSign = "/wskh/flow/cert/detachedSign";
	
	// 请求证书
	public static final String requestCert = "/wskh/flow/cert/certRequest";
	
	// 下载证书
	public static final String downCert = "/wskh/flow/cert/downLoadCert";
	
	// 获取视频URL
	public static final String getVideoURL = "/wskh/flow/cowork/getUUID";
	
	// 是否存在证书
	public static final String queryCert = "/wskh/flow/cert/queryCert";
}
