/*
 * Wraps the certificate endpoints, and each call sends bfjg 1, either as a field or inside p.
 * queryCert, requestCert, updateCert, checkDn and reloadCert return the parsed response and let
 * exceptions escape. detachedSign and downCert instead catch failures while reading the response
 * and return a {success:false, note} object. Callers must therefore handle both styles.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhZssqData {

	/**
	 * Sends the same fields as requestCert; only the endpoint differs.
	 */
	public static JSONObject queryCert(String sj) throws Exception{
		RequestParams params = new RequestParameter();
		//手机号
		params.put("sj", sj);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/cert/queryCert", params);
		return response.getJsonObject();
	}

	/**
	 * 申请证书
	 * @param sj 手机号
	 * @return
	 * @throws Exception
	 */
	public static JSONObject requestCert(String sj) throws Exception{
		RequestParams params = new RequestParameter();
		//手机号
		params.put("sj", sj);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/cert/certRequest", params);
		return response.getJsonObject();
	}

	/**
	 * Posts to a /wskh/mobile/cert path, unlike the /wskh/flow/cert paths used by the other
	 * current methods.
	 */
	@Deprecated
	public static JSONObject updateCert(String sj) throws Exception{
		RequestParams params = new RequestParameter();
		//手机号
		params.put("sj", sj);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/updateCert", params);
		return response.getJsonObject();
	}
	
	/**
	 * Sends the four values as separate fields. Only reading the response is guarded, so
	 * exceptions from the request itself still escape.
	 */
	public static JSONObject detachedSign(String sn, String dn, String value, String sign) {
		RequestParams params = new RequestParameter();
		params.put("sn", sn);
		params.put("dn", dn);
		params.put("value", value);
		params.put("sign", sign);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/cert/detachedSign", params);
		JSONObject jo;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
			try {
				jo.put("success", false);
                jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * Unlike the other calls, this packs its values into one JSON object sent as the string field
	 * p. BFJG goes in as the number 1 rather than the string, and the caller's values go in as
	 * CKH, AUTHCODE and PKCS.
	 */
	public static JSONObject downCert(String cKH,String sQM,String pKCS) {
		JSONObject p = new JSONObject();
		try {
			p.put("CKH", cKH);
			p.put("AUTHCODE", sQM);
			p.put("LX", "1");
			p.put("PKCS", pKCS);
			p.put("BFJG", 1);
		} catch (JSONException e) {
			// Turns the checked JSONException into an unchecked one so the method needs no throws
			// clause.
			throw new RuntimeException(e);
		}
		RequestParams params = new RequestParameter();
		params.put("p", p.toString());
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/cert/downLoadCert", params);
		JSONObject jo;
		try{
			jo = response.getJsonObject();
		} catch (Exception e){
			jo = new JSONObject();
			try {
				jo.put("success", false);
                jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * 校验身份信息数据
	 * @param zjlb 证件类别
	 * @param zjbh 证件编号
	 * @param khxm 客户姓名
	 * @param bdid 比对id
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static JSONObject checkDn(String zjlb,String zjbh,String khxm,String bdid) throws Exception {
		RequestParams params = new RequestParameter();
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("khxm", khxm);
		params.put("bdid", bdid);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/checkDn", params);
		return response.getJsonObject();
	}
	
	/**
	 * 重加载证书
	 * @param sj 手机号
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static JSONObject reloadCert(String sj,String zjlb,String zjbh,String khxm) throws Exception {
		RequestParams params = new RequestParameter();
		//手机号
		params.put("sj", sj);
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("khxm", khxm);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/reloadCert", params);
		return response.getJsonObject();
	}
}
