/*
 * Builds, fills, validates and reads back the bank entry views of the account-opening flow, and
 * fetches a bank's agreement from the server. Both addCgyhView variants inflate an item layout,
 * store its widgets in a Cgyh holder, show or hide the account and password fields from the config
 * strings CGZDFS and MMSR, and tag the item view with that holder. setData, checkCgyh and
 * getFormJson then work through the widget fields of the holder, so addCgyhView must run on a Cgyh
 * before any of them is called. loadCgxy is independent of the views and returns a JSON result
 * even when the request fails.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.StringUtil;
import cn.com.selmelin.android.view.DictEditText2;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhCgyhData {
	/**
	 * 添加银行view
	 * @param context 上下文
	 * @param jo 添加该银行的默认对象，没有默认值时该参数传入null
	 * @param yhConfigObj 银行配置
	 * @param llCgyh 银行卡父布局layout
	 * @param isBlack 未使用
	 * @param zdfs 未使用
     */
	public static void addCgyhView(final Context context,JSONObject jo,final JSONObject yhConfigObj,final LinearLayout llCgyh,
								   boolean isBlack,String zdfs) {
		// Inflated with a null parent, so the view has no layout params until addView below gives
		// it LinearLayout params; the margin cast after addView depends on that order.
		final LinearLayout view= (LinearLayout) LayoutInflater.from(context).inflate( R.layout.wskh_khlc_cgyh_item2, null );
		final Cgyh cgyh = new Cgyh();
		ImageView tvYhmc=view.findViewById(R.id.yhmc);
		cgyh.etYhzh=view.findViewById(R.id.et_yhzh);
		cgyh.etYhmm=view.findViewById(R.id.et_yhmm);
		cgyh.tvCgxy=view.findViewById(R.id.sfcgxy);
		cgyh.tvCgxyTxt=view.findViewById(R.id.sfcgxytxt);
		cgyh.tvKhts=view.findViewById(R.id.khts);
		Button button=view.findViewById(R.id.cgyh_btn);
		TextView xybt = view.findViewById(R.id.sfcgxytxt);
		xybt.setText(yhConfigObj.optString("XYBT"));
		cgyh.XYBT=yhConfigObj.optString("XYBT");
		View vYhzh = view.findViewById(R.id.yhzh);
		// optString returns "" for a missing key, so equals never sees null; only the exact value
		// "phone" changes the password hint and sets DHYH.
		String dhyh=yhConfigObj.optString("DHYHPARAM");
		// optInt yields 0 when BZ or CGBZ is absent.
		cgyh.BZ=yhConfigObj.optInt("BZ");
		cgyh.CGBZ=yhConfigObj.optInt("CGBZ");
		cgyh.CGZDFS=yhConfigObj.optString("CGZDFS");
		cgyh.KHFS=yhConfigObj.optString("KHFS");
		cgyh.KHTS=yhConfigObj.optString("KHTS");
		cgyh.MMSR=yhConfigObj.optString("MMSR");
		cgyh.XYID=yhConfigObj.optString("XYID");
		cgyh.YHDM=yhConfigObj.optString("YHDM");
		cgyh.YHMC=yhConfigObj.optString("YHMC");
		cgyh.YYBFW=yhConfigObj.optString("YYBFW");
		if(dhyh.equals("phone")){
			cgyh.etYhmm.setHint(R.string.txt_dhyhmm);
			cgyh.DHYH=true;
		}
		//添加logo
		int id = context.getResources().getIdentifier("icon_" + cgyh.YHDM.toLowerCase(), "drawable", context.getPackageName());
		if(id != 0){
			tvYhmc.setImageResource(id);
		}
		//银行账号输入框
		if(cgyh.CGZDFS.indexOf("1") >= 0) {
			vYhzh.setVisibility(View.VISIBLE);
			View yhmmLayout = view.findViewById(R.id.yhmmLayout);
			View yhmmFGX = view.findViewById(R.id.yhmmFGX);
			//银行密码输入框
			if (cgyh.MMSR.indexOf("1") >= 0) {
				cgyh.etYhmm.setVisibility(View.VISIBLE);
				yhmmLayout.setVisibility(View.VISIBLE);
				yhmmFGX.setVisibility(View.VISIBLE);
			} else {
				cgyh.etYhmm.setVisibility(View.GONE);
				yhmmLayout.setVisibility(View.GONE);
				yhmmFGX.setVisibility(View.GONE);
			}
		}else{
			vYhzh.setVisibility(View.GONE);
		}
		cgyh.tvCgxy.setTag(cgyh.XYID);
		//添加开户提示
		if(TextUtils.isEmpty(cgyh.KHTS)){
			cgyh.tvKhts.setVisibility(View.GONE);
		} else {
			cgyh.tvKhts.setText("友情提醒:"+cgyh.KHTS);
		}
		// The tag lets code holding only the item view recover its Cgyh and widgets.
		view.setTag(cgyh);
		llCgyh.setVisibility(View.VISIBLE);
		// Clearing first keeps at most one item in llCgyh, so the insert index is always 0 here.
		llCgyh.removeAllViews();
		llCgyh.addView(view, llCgyh.getChildCount());
		((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(5, 25, 5, 5);
		//编辑状态
		if(jo != null){
			// Prefills the account and ticks the agreement only when the saved bank code equals
			// this config's YHDM; otherwise the item stays blank.
			if(cgyh.YHDM.equals(jo.optString("YHDM"))){
				cgyh.etYhzh.setText(jo.optString("YHZH"));
				cgyh.tvCgxy.setChecked(true);
			}
		}
	}

	/**
	 * 添加银行views
	 */
	public static void addCgyhView(final Context context, final Cgyh cgyh, final LinearLayout llCgyh){
		// Takes a Cgyh whose config fields are already set and appends without clearing, so llCgyh
		// can hold several items.
		final LinearLayout view= (LinearLayout) LayoutInflater.from(context).inflate( R.layout.wskh_khlc_cgyh_item, null );
		ImageView tvYhmc=view.findViewById(R.id.yhmc);
		cgyh.etYhzh=view.findViewById(R.id.et_yhzh);
		cgyh.etYhmm=view.findViewById(R.id.et_yhmm);
		cgyh.tvCgxy=view.findViewById(R.id.sfcgxy);
		cgyh.tvCgxyTxt=view.findViewById(R.id.sfcgxytxt);
		cgyh.tvKhts=view.findViewById(R.id.khts);
		Button btnSc=view.findViewById(R.id.cgyh_btn);
		View vYhzh = view.findViewById(R.id.yhzh);
		//添加logo
		if(cgyh.YHDM.equals("GSYH")){
			int id = context.getResources().getIdentifier("icon_" + cgyh.YHDM.toLowerCase() + "_small", "drawable", context.getPackageName());
			if(id != 0){
				tvYhmc.setImageResource(id);
			}
		}else{
			int id = context.getResources().getIdentifier("icon_" + cgyh.YHDM.toLowerCase(), "drawable", context.getPackageName());
			if(id != 0){
				tvYhmc.setImageResource(id);
			}
		}
		if(cgyh.DHYH){
			cgyh.etYhmm.setHint(R.string.txt_dhyhmm);
		}
		// Same CGZDFS/MMSR rule as the other variant, but here only the password EditText is
		// hidden, not its surrounding layout.
		if(cgyh.CGZDFS.indexOf("1") >= 0){
			vYhzh.setVisibility(View.VISIBLE);
			//银行密码输入框
			if(cgyh.MMSR.indexOf("1") >= 0){
				cgyh.etYhmm.setVisibility(View.VISIBLE);
            } else {
				cgyh.etYhmm.setVisibility(View.GONE);
			}
		}else{
			vYhzh.setVisibility(View.GONE);
		}
		cgyh.tvCgxy.setTag(cgyh.XYID);
		// The click clears every item in llCgyh, not just this one; llCgyhArea and tvCgyhMore are
		// not set in this method and must already be non-null.
		btnSc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cgyh.llCgyhArea.setVisibility(View.VISIBLE);
				cgyh.tvCgyhMore.setVisibility(View.VISIBLE);
				llCgyh.removeAllViews();
			}
		});
		//添加开户提示
		if(TextUtils.isEmpty(cgyh.KHTS)){
			cgyh.tvKhts.setVisibility(View.GONE);
		} else {
			cgyh.tvKhts.setText("友情提醒:"+cgyh.KHTS);
		}
		view.setTag(cgyh);
          llCgyh.addView(view, llCgyh.getChildCount());
		((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(5, 25, 5, 5);
	}

	/**
	 * 赋值
	 */
	public static void setData(JSONObject cgyhObj, List<Cgyh> cgyhList, Context context, LinearLayout llCgyh) {
		// A missing YHDM gives "", which matches a list entry only if its own YHDM is empty.
		String yhdm = cgyhObj.optString("YHDM");
		for(Cgyh cgyh:cgyhList){
			if(cgyh.YHDM.equals(yhdm)){
				// Must come before the lines below because it assigns etYhzh and tvCgxy; each list
				// entry with a matching code gets its own view.
				addCgyhView(context,cgyh,llCgyh);
				// Finds the area item whose tag equals this same Cgyh and marks it with the red
				// background; llCgyhArea must be non-null.
				View cgyhAreaItem = cgyh.llCgyhArea.findViewWithTag(cgyh);
				if(cgyhAreaItem != null){
					cgyhAreaItem.setBackgroundResource(R.drawable.red_cor_bg);
				}
				cgyh.etYhzh.setText(cgyhObj.optString("YHZH"));
				cgyh.tvCgxy.setChecked(true);
			}
		}

	}

	public static void setData(final List<Cgyh> cgyhs,JSONObject cgyhObj, JSONObject yhConfigObj,Context context, LinearLayout llCgyh,DictEditText2 yzdDictView,DictEditText2 zjzdDictView) {
		// Shows the saved bank name and code in zjzdDictView before filling the account.
		String yhdm = cgyhObj.optString("YHDM");
		String yhmc = cgyhObj.optString("YHMC");
		cgyhObj.optString("ZDFS");
		zjzdDictView.setText(yhmc);
		zjzdDictView.setCode(yhdm);
		//银行账号初始化
		int count = 0;
		// Only direct children of llCgyh are inspected; count limits the account text to the first
		// EditText, while every CheckBox child is ticked.
		for(int i = 0;i < llCgyh.getChildCount(); i++){
			View view = llCgyh.getChildAt(i);
			if(view instanceof EditText && count == 0){
				((EditText)view).setText(cgyhObj.optString("YHZH"));
				count++;
			}
			if(view instanceof CheckBox){
				((CheckBox)view).setChecked(true);
			}
		}
	}

	/**
	 * 校验一个银行是否正确
	 */
	public static ValidationResult checkCgyh(Context context,Cgyh cgyh){
		// Each failed check merges one more failure into vr and also marks the widget, so several
		// errors can be reported in one pass.
		ValidationResult vr=new ValidationResult();
		// context is cast to Activity to send message type 5, so a non-Activity context throws
		// ClassCastException here.
		if(!cgyh.tvCgxy.isChecked()){
			vr.merge(new ValidationResult(false, "请认真阅读并勾选三方存管协议"));
			MsgBuilder.sendMsg((Activity) context, 5,"请认真阅读并勾选存管协议");
		}
		// isShown is false when the field or any ancestor is hidden, so an account hidden by
		// CGZDFS is never required.
		if(cgyh.etYhzh.isShown() && TextUtils.isEmpty(cgyh.etYhzh.getTextValue())){
			vr.merge(new ValidationResult(false, cgyh.YHMC+"银行账户不能为空"));
			ErrorTipUtil.setError(cgyh.etYhzh, "银行账户不能为空");
		}else{
			cgyh.etYhzh.setError(null);
		}

		if(cgyh.etYhmm.isShown() && TextUtils.isEmpty(cgyh.etYhmm.getText())){
            vr.merge(new ValidationResult(false, cgyh.YHMC + "银行账户密码不能为空"));
            ErrorTipUtil.setError(cgyh.etYhmm, "银行账户密码不能为空");
		}else if(cgyh.etYhmm.isShown() && !cgyh.etYhmm.getText().toString().matches("^\\d{6}$")){
			vr.merge(new ValidationResult(false, cgyh.YHMC + "银行账户密码必须为6位数字"));
			ErrorTipUtil.setError(cgyh.etYhmm, "银行账户密码必须为6位数字");
		} else {
			// Clears a stale error when the field is hidden or valid.
			cgyh.etYhmm.setError(null);
		}
		return vr;
	}

	/**
	 * 获取form的json
	 */
	public static JSONObject getFormJson(Cgyh cgyh) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("YHDM", cgyh.YHDM);
			// A shown account field gives ZDFS "1" with YHZH; a hidden one gives ZDFS "2" and no
			// YHZH key.
			if(cgyh.etYhzh.isShown()){
				jo.put("YHZH", cgyh.etYhzh.getTextValue());
				jo.put("ZDFS", "1");
				jo.put("ZDFSMC", "直接指定");
			}
			else{
				jo.put("ZDFS", "2");
				jo.put("ZDFSMC", "预指定");
			}
			if(cgyh.etYhmm.isShown()){
				// The password is sent only when its field is shown, and then in the form
				// StringUtil.stringToAscii returns.
				jo.put("YHMM", StringUtil.stringToAscii(cgyh.etYhmm.getText().toString()));
			}
			jo.put("YHMC", cgyh.YHMC);
			jo.put("BZ", cgyh.BZ);
			jo.put("ZZHBZ", "1");
		}catch(JSONException e) {
			// Any JSONException is rethrown unchecked, so callers never receive a partly built
			// object.
			throw new RuntimeException(e);
		}
		return jo;
	}
	/**
	 * 查询存管银行协议
	 */
	public static JSONObject loadCgxy(final String yhdm){
		RequestParams params = new RequestParameter();
		JSONObject jo=null;
		// yhdm is appended unescaped to the query string; the request itself carries empty params.
		JsonHttpResponse response = EasyHttpEngine.get("/wskh/flow/query/queryCgxy"+"?yhdm="+yhdm,params,true);
		try {
			jo = response.getJsonObject();
			// optBoolean gives false when "success" is missing, so such a response also clears the
			// cached entry for this URL and the next call does not reuse it.
			if(!jo.optBoolean("success")){
				EasyHttpEngine.clearCache("/wskh/flow/query/queryCgxy"+"?yhdm="+yhdm);
			}
		} catch (Exception e) {
			// Any failure, including a null JSON body, becomes {"success":false,"note":message};
			// org.json drops the note key when the message is null.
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
}
