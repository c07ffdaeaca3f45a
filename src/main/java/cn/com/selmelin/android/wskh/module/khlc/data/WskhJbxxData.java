/*
 * Wraps the server queries for identity checks, agreement text, an older certificate check and OCR
 * data, and builds the province/city/branch tree. Each query builds RequestParameter params and
 * calls EasyHttpEngine.request; all but checkDn turn any failure into a JSON with success false
 * and the exception message as note, so callers test "success" rather than catching. getTree works
 * only on the JSON arrays it is given and links nodes by matching code prefixes.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.common.Tree;
import cn.com.selmelin.android.wskh.common.TreeNode;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhJbxxData {

	/**
	 * 身份信息核查
	 */
	public static JSONObject checkSf(String zjlb, String zjbh, String yyb){
		// zjlb, zjbh and yyb are sent unchanged under the same key names.
		RequestParams params = new RequestParameter();
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("yyb", yyb);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/query/sfxxhc", params);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			jo = new JSONObject();
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			}catch(JSONException e1){
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * Fetches the agreement text by id, with the same fallback JSON on failure.
	 */
	public static JSONObject loadHtxy(String id){
		RequestParams params = new RequestParameter();
		params.put("id", id);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/query/queryHtxy", params);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			jo = new JSONObject();
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			}catch(JSONException e1){
				e1.printStackTrace();
			}
		}

		return jo;
	}
	/**
	 * 判断是否有电子身份证。
	 * @param khxm		客户姓名
	 * @param zjlb		证件类别
	 * @param zjbh		证件号码
	 * @return			服务端返回的json
	 * @throws Exception
	 */
	@Deprecated
	public static JSONObject checkDn(String khxm, String zjlb, String zjbh) throws Exception{
		// Unlike the other queries, exceptions from getJsonObject reach the caller; bfjg is always
		// sent as "1".
		RequestParams params = new RequestParameter();
		params.put("khxm", khxm);
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/checkDn", params);
		return response.getJsonObject();
	}
	/**
	 *无柜OCR识别数据
	 */
	public static JSONObject getOcrData(String sjh){
		RequestParams params = new RequestParameter();
		// The phone number is sent under the key "sj", not "sjh".
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/flow/query/getOcrInfo", params);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			jo = new JSONObject();
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			}catch(JSONException e1){
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * 组装省市营业部树
	 * @param jsonArrayp		省份
	 * @param jsonArrayc		城市
	 * @param jsonArrayY		营业部
	 * @return					树结构
	 */
	public static Tree getTree(JSONArray jsonArrayp, JSONArray jsonArrayc, JSONArray jsonArrayY){
		// Each province scans every city and each matching city scans every branch, so the cost
		// grows as provinces × cities × branches.
		Tree t = new Tree();
		List<TreeNode> pList = new ArrayList<TreeNode>();
		List<TreeNode> cList = new ArrayList<TreeNode>();
		List<TreeNode> yList = new ArrayList<TreeNode>();
		int p = jsonArrayp.length();
		for(int i=0;i<p;i++){
			JSONObject jsonObject = jsonArrayp.optJSONObject(i);
			TreeNode pTreeNode = new TreeNode();
			// A province matches cities on the first two characters, e.g. PROVINCE "110000" and
			// CITY "110100" share "11"; a value shorter than two characters, including a missing
			// one, makes substring throw.
			String provinceCode = jsonObject.optString("PROVINCE").substring(0, 2);
			pTreeNode.setCode(jsonObject.optString("PROVINCE"));
			pTreeNode.setName(jsonObject.optString("PROVINCEMC"));

			List<TreeNode> cTreeList = new ArrayList<TreeNode>();
			pTreeNode.setChildNodes(cTreeList);


			int c = jsonArrayc.length();
			for(int j = 0;j<c;j++){
				JSONObject jsonObject1 = jsonArrayc.optJSONObject(j);
				String orgcodeCode = jsonObject1.optString("CITY");
				String orgcodeCode11 = orgcodeCode.substring(0, 2);
				if(orgcodeCode11.equals(provinceCode)){
					TreeNode cTreeNode = new TreeNode();
					cTreeNode.setCode(orgcodeCode);
					cTreeNode.setName(jsonObject1.optString("CITYMC"));
					cTreeNode.setParent(pTreeNode);

					List<TreeNode> yTreeList = new ArrayList<TreeNode>();
					cTreeNode.setChildNodes(yTreeList);

					cTreeList.add(cTreeNode);

					int y = jsonArrayY.length();
					for(int k=0;k<y;k++){
						JSONObject jsonObject2 = jsonArrayY.optJSONObject(k);
						String orgcodeCode1 = jsonObject2.optString("CITY");
						// Branches attach to a city by full CITY string equality, not by prefix.
						if(orgcodeCode.equals(orgcodeCode1)){
							TreeNode yTreeNode = new TreeNode();
							yTreeNode.setParent(cTreeNode);
							yTreeNode.setCode(jsonObject2.optString("ORGCODE"));
							yTreeNode.setName(jsonObject2.optString("NAME"));
							// optInt yields 0 when ID is absent.
							yTreeNode.setYybID(jsonObject2.optInt("ID"));
							yTreeList.add(yTreeNode);
							// yList is a flat list of every branch across all provinces, in the
							// order they were attached.
							yList.add(yTreeNode);
						}
					}
				}
			}
			// Provinces are added even with no matching city, and they get no parent.
			pList.add(pTreeNode);
		}

		t.setProvinceList(pList);
		t.setYybList(yList);
		return t;
	}
}
