/*
 * Shows status data fetched for the number in the "sj" extra, and offers a retry button when that
 * data reports a failed bank link. Each onStart calls refresh, which runs "getKhxx" on
 * WskhKhjdThread and passes a successful reply to setData. setData fills the views and stores
 * bdid, gtkhh, zjzh, khxm, sjh and cgyhJson in fields. The retry button later forwards those
 * fields once "loadCgzdStep" succeeds, opening NewCgzdActivity. Leaving through the back button or
 * the back key returns to KhlcActivity.
 */
package cn.com.selmelin.android.wskh.module.khjd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.module.khjd.process.WskhKhjdThread;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewKhjdActivity extends BaseV4Activity {

	/**
	 * Visible only when setData sees a negative "cgyhzdjg" while both zjzh and gtkhh are
	 * non-empty; otherwise setData hides it.
	 */
	@InjectView(R.id.cgzd)
	TextView btnCgzd;
	@InjectView(R.id.et_khxm)
	TextView etKhxm;
	@InjectView(R.id.et_zjbh)
	TextView etZjbh;
	@InjectView(R.id.et_khh)
	TextView etKhh;
	@InjectView(R.id.et_cgyh)
	TextView etCgyh;
	@InjectView(R.id.et_khzt)
	TextView etKhzt;
	
	@InjectView(R.id.et_zjzh)
	TextView etZjzh;
	/**
	 * sjh starts as the "sj" extra and is overwritten by each setData; the other four stay null
	 * until the first successful refresh, and the retry callback forwards them as they are.
	 */
	String sjh = null;
	String bdid = null;
	String gtkhh = null;
	String zjzh = null;
	String khxm = null;
	
	@InjectView(R.id.cgsb)
	TextView tv_cgsb;
	
	@InjectView(R.id.tv_shag)
	TextView tv_shag;
	@InjectView(R.id.tv_szag)
	TextView tv_szag;
	
	/**
	 * Holds "{}" until setData replaces it with the reply's "cgyhJson", which becomes "" when that
	 * key is absent, since optString returns "" for a missing key.
	 */
	String cgyhJson = "{}";
	
	@InjectView(R.id.phone)
	TextView tv_kfdh;
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, so Android requires the
	 * CALL_PHONE permission for it.
	 */
	private View.OnClickListener phoneCliskListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = tv_kfdh.getText().toString().trim();
			// 用intent启动拨打电话  
			Intent myIntentDial = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:"+phone));  
			startActivity(myIntentDial);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wskh_khjd);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			sjh = data.getString("sj");
		}
		// optString gives "" when SYSTEM_PHONE is missing, and tapping then dials an empty "tel:"
		// URI.
		tv_kfdh.setText(Config.systemParam.optString("SYSTEM_PHONE"));
		tv_kfdh.setOnClickListener(phoneCliskListener);
		btnCgzd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WskhKhjdThread t = new WskhKhjdThread(NewKhjdActivity.this);
				t.setCancelable(false);
				t.setShowProgress(true);
				// The reply is checked in order: the success flag, then non-empty SN and DN, then
				// a non-empty cgyhArray. Only when all three pass does NewCgzdActivity open; each
				// failed step shows its own type-5 message. bdid is taken from this reply, while
				// gtkhh, zjzh and khxm come from the fields.
				t.execute("loadCgzdStep",new Object[]{new OnEditViewListener<JSONObject>() {

					@Override
					public void editView(InterruptThread thread, JSONObject data) {
						if(data.optBoolean("success")){
							
						 if(!TextUtils.isEmpty(data.optString("SN"))&&!TextUtils.isEmpty(data.optString("DN"))){
							 JSONArray cgyhArray = data.optJSONArray("cgyhArray");
							 if(cgyhArray!=null&&cgyhArray.length()!=0){
								Intent intent = new Intent(NewKhjdActivity.this,NewCgzdActivity.class);
								intent.putExtra("bdid",data.optString("bdid"));
								intent.putExtra("gtkhh",gtkhh);
								intent.putExtra("zjzh",zjzh);
								intent.putExtra("DN",data.optString("DN"));
								intent.putExtra("SN",data.optString("SN"));
								intent.putExtra("sj",sjh);
								intent.putExtra("khxm",khxm);
								intent.putExtra("cgyhJson",cgyhJson);
								// The array travels as a JSON string, so the receiving activity
								// must parse it again.
								intent.putExtra("cgyhArray",cgyhArray.toString());
								startActivity(intent);
							 }
							 else{
								 MsgBuilder.sendMsg(NewKhjdActivity.this, 5, "银行配置参数加载失败");
							 }
						}
						else{
							MsgBuilder.sendMsg(NewKhjdActivity.this, 5, "证书查询失败");
						}
						}
						else{
							MsgBuilder.sendMsg(NewKhjdActivity.this, 5, data.optString("note"));
						}
					}
				}});
				
			}
		});
	}

	/**
	 * Copies one "getKhxx" reply into the views and fields. Keys missing from the reply become ""
	 * in the views, and the stored fields are replaced rather than merged.
	 */
	private void setData(JSONObject khdata) {
		JSONObject lckhjson = khdata.optJSONObject("lckhJson");
		if(lckhjson!=null&&lckhjson.optBoolean("hasLckh",false)){
			
		}
		
		bdid = khdata.optString("bdid");
		etKhxm.setText(khdata.optString("khxm"));
		khxm = khdata.optString("khxm");
		etZjbh.setText(khdata.optString("zjbh"));
		sjh = khdata.optString("sj");
		etKhh.setText("");
		etZjzh.setText("");
		etCgyh.setText("");
		gtkhh = khdata.optString("gtkhh");
		etKhzt.setText(khdata.optString("statename"));
		// State "6" is shown in green; every other value, including a missing state, is shown in
		// orange.
		if("6".equals(khdata.optString("state"))){
			etKhzt.setTextColor(getResources().getColor(R.color.green_color));
		}
		else{
			etKhzt.setTextColor(getResources().getColor(R.color.orange_color));
		}
		etKhh.setText(khdata.optString("gtkhh"));
		zjzh = khdata.optString("zjzh");
		etZjzh.setText(khdata.optString("zjzh"));
		
		cgyhJson = khdata.optString("cgyhJson");
		
		
		// optInt defaults to -1, so a missing GDKH_SH falls to GDDJ_SH. Only an explicit 0 selects
		// GDKH_SHSH; the Shenzhen pair below follows the same rule.
		if(khdata.optInt("GDKH_SH", -1)==0){
			tv_shag.setText(khdata.optString("GDKH_SHSH"));
		}
		else{
			tv_shag.setText(khdata.optString("GDDJ_SH"));
		}
		
		if(khdata.optInt("GDKH_SZ", -1)==0){
			tv_szag.setText(khdata.optString("GDKH_SZSZ"));
		}
		else{
			tv_szag.setText(khdata.optString("GDDJ_SZ"));
		}
		
		//银行显示信息
		if(!TextUtils.isEmpty(zjzh)&&!TextUtils.isEmpty(gtkhh)){
			
			// A negative result, for example -1, shows the status text in tv_cgsb and reveals the
			// retry button. A value of 0 or more, or a missing key (which defaults to 0), puts the
			// text in etCgyh and hides both.
			if(khdata.optInt("cgyhzdjg", 0)<0){
				btnCgzd.setVisibility(View.VISIBLE);
				tv_cgsb.setVisibility(View.VISIBLE);
				tv_cgsb.setText(khdata.optString("cgyhzdztsm"));
			}
			else{
				etCgyh.setText(khdata.optString("cgyhzdztsm"));
				etCgyh.setVisibility(View.VISIBLE);
				tv_cgsb.setVisibility(View.GONE);
				btnCgzd.setVisibility(View.GONE);
			}
			
		}
		else{
			
			// When zjzh or gtkhh is empty, the retry button stays hidden whatever cgyhzdjg holds.
			etCgyh.setText(khdata.optString("cgyhzdztsm"));
			etCgyh.setVisibility(View.VISIBLE);
			tv_cgsb.setVisibility(View.GONE);
			btnCgzd.setVisibility(View.GONE);
			
		}
		
		
		khdata.optString("zdsx_sh");
		
		//订购基金展示
		JSONObject cwjjztjson = khdata.optJSONObject("cwjjztjson");
		if(cwjjztjson!=null){
			JSONArray jjgsArrays = cwjjztjson.optJSONArray("records");
			
			if(jjgsArrays!=null){
				StringBuffer buffer = new StringBuffer();
				try {
					JSONObject obj;
					int len = jjgsArrays.length();
					
					for (int i = 0; i < len; i++) {
						obj = jjgsArrays.getJSONObject(i);
						// A ";" is appended after every name except the last, so three records
						// give "A;B;C".
						if(i!=len-1){
							buffer.append(obj.optString("JJMC")).append(";");
						}
						else{
							buffer.append(obj.optString("JJMC"));
						}
					}
					
					buffer.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
					
			
		}
		
	}
	/**
	 * Takes a View so a layout onClick can call it; onStart passes null. Because it queries with
	 * the current sjh, later refreshes use the "sj" stored by setData.
	 */
	public void refresh(View view) {
		WskhKhjdThread t = new WskhKhjdThread(this);
		t.setCancelable(false);
		t.setShowProgress(true);
		t.execute("getKhxx", new Object[] { sjh, new OnEditViewListener<JSONObject>() {

			@Override
			public void editView(InterruptThread thread, JSONObject data) {
				if (data.optBoolean("success")) {
					setData(data);
				} else {
					MsgBuilder.sendMsg(NewKhjdActivity.this, 5, data.optString("note"));
				}
			}
		} });
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, so coming back from NewCgzdActivity reloads
		// the status.
		refresh(null);
	}
	@Override
	public void back(View view) {
		// Opens KhlcActivity and then finishes this screen, so back does not return here.
		Intent intent = new Intent(this, KhlcActivity.class);
		AnimationsUtil.startAnimActivity(this, intent);
		AnimationsUtil.finishAnimActivity(this);
	}

	@Override
	protected ProgressDialog constructProgressDialog() {
		return new ProgressDailogv1(this);
	}

	@Override
	protected AlertDialog constructAlertDialog() {
		return new AlertDialogv1(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super, so the activity finishes only through the dialog's positive
		// button; every other key is delegated to super.
		boolean reValue = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				AlertDialogv2.Builder dialog = new AlertDialogv2.Builder(this);
				dialog.setMessage(R.string.txt_fhkh);
				dialog.setPositiveButton(R.string.txt_zzkhsq_s, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(NewKhjdActivity.this, KhlcActivity.class);
						AnimationsUtil.startAnimActivity(NewKhjdActivity.this, intent);
						AnimationsUtil.finishAnimActivity(NewKhjdActivity.this);
					}
				});
				dialog.setNegativeButton(R.string.txt_zzkhsq_f, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				reValue = false;
			break;
			default :
				reValue = super.onKeyDown(keyCode, event);
			break;
		}
		return reValue;
	}
	
}
