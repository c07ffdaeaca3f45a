/*
 * Plain mutable holder shared across the account-opening steps. Every field is public and
 * unchecked; stepData starts as an empty JSON object, while YXSTR and all the strings start null.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开户流程中的客户数据：手机号、各步骤保存的数据及流程中用到的客户信息
 */
public class KhlcData {
	// 手机号
	public String sjh;
	// 各步骤已保存的数据，键为步骤英文名
	public JSONObject stepData = new JSONObject();
	// 已上传的影像
	public JSONArray YXSTR;

	// 基本资料
	public String khxm;
	public String zjbh;
	public String zjdz;
	public String zjyxq;
	public String yzbm;
	public String xb;
	public String csrq;
	public String mzdm;
	public String zjfzjg;
	public String xl;
	public String yyb;
	public String yybmc;

	// 视频见证：房间号、见证人、是否通过
	public String khsp;
	public String userid;
	/**
	 * Starts false, meaning not passed.
	 */
	public boolean sptg = false;

	// 数字证书
	public String DN;
	public String SN;
	public String CKH;
	public String SQM;

	// 风险承受能力名称
	public String FXCSNLMC;
}
