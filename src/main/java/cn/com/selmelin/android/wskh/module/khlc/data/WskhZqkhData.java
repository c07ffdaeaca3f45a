/*
 * Runs local checks on account-number input. getReg maps a market code to a regex, checkZqzh
 * applies that regex to the GDDJ_ field for the code, and getZdzh filters server records into a
 * list of ZDGDH values. No network calls are made.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开户流程-证券开户数据处理类
 */
public class WskhZqkhData {
	
	/**
	 * 校验股东账号输入是否合法
	 * @param zqzkData
	 * @param mc
	 * @param zwmc
	 * @return
	 */
	public static ValidationResult checkZqzh(JSONObject zqzkData,String mc,String zwmc){
		ValidationResult vr = new ValidationResult();
		int GDKH = zqzkData.optInt("GDKH_" + mc);
		String GDDJ = zqzkData.optString("GDDJ_" + mc);
		// Only a GDKH value of 9 triggers validation; any other value passes, including a missing
		// key, which reads as 0. An unknown mc yields a null regex, so only emptiness is checked.
		// Example: SH with A123456789 matches, while A12345 fails.
		if (GDKH == 9) {
			String reg = getReg(mc);
			if ("".equals(GDDJ)) {
				vr.success = false;
				vr.note = zwmc + "不能为空";
			} else if (reg != null && !GDDJ.matches(reg)) {
				vr.success = false;
				vr.note = zwmc + "股东账号不合法";
			}
		}
		return vr;
	}
	
	/**
	 * 获取不办理开户的账号类别
	 * @param jSONObject
	 * @param lx
	 * @return
	 */
	public static List<String> getZdzh(JSONObject jSONObject,String lx){
		List<String> data = new ArrayList<String>();
		// A null object or a total of 0 returns an empty list. A total above 0 with no records
		// array throws.
		if(jSONObject != null && jSONObject.optInt("total") > 0) {
			JSONArray ary = jSONObject.optJSONArray("records");
			for(int i = 0;i < ary.length();i ++) {
				JSONObject jo = ary.optJSONObject(i);
				// SH/SZ keep ZHLB 1 and HJ/SJ keep ZHLB 2, while any other lx keeps every ZHLB.
				// Each case also requires ZDGDZT to be 0.
				if("SH".equals(lx) || "SZ".equals(lx)) {
					if(jo.optInt("ZHLB") == 1 && jo.optInt("ZDGDZT") == 0) {
						data.add(jo.optString("ZDGDH"));
					}
				} else if("HJ".equals(lx) || "SJ".equals(lx)) {
					if(jo.optInt("ZHLB") == 2 && jo.optInt("ZDGDZT") == 0) {
						data.add(jo.optString("ZDGDH"));
					}
				} else if(jo.optInt("ZDGDZT") == 0){
					data.add(jo.optString("ZDGDH"));
				}
			}
		}
		return data;
	}
	
	/**
	 * 获取股东账号编辑框的校验正则
	 * @param mC
	 * @return
	 */
	public static String getReg(String mC){
		String reg = null;
		if ("SH".equals(mC)) {
			reg = "^(A|B|D|E)\\d{9}$";
		} else if ("HJ".equals(mC)) {
			reg = "^F\\d{9}$";
		} else if ("SZ".equals(mC)) {
			reg = "^(0|4)\\d{9}$";
		} else if ("SJ".equals(mC)) {
			// matches() tests the whole string, so this accepts 001 plus 7 digits or 05 plus 8
			// digits.
			reg = "^(001\\d{7})|(05\\d{8})$";
		} else if ("HB".equals(mC)) {
			reg = "^C\\d{9}$";
		} else if ("SB".equals(mC)) {
			reg = "^(2|4)\\d{9}$";
		} else if("TA".equals(mC)) {
			reg = "^(0|4)\\d{9}$";
		} else if("TU".equals(mC)) {
			reg = "^(2|4)\\d{9}$";
		}
		return reg;
	}
}
