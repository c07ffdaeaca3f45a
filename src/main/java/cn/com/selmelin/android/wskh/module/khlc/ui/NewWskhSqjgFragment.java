/*
 * Shows a step flow's final result screen. It shows a service phone number and two buttons: one
 * opens a URL from Config.systemParam, the other moves to NewKhjdActivity. After the first layout
 * pass, the root layout is stretched to fill the visible window below the activity's topHeight.
 * The step hooks do no work, so this step always passes.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewKhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;

import org.json.JSONObject;

public class NewWskhSqjgFragment extends WskhBaseFragment{
	
	public NewWskhSqjgFragment() {
		
	}
	
	@InjectView(R.id.fhsy)
	private Button btnFhsy;
	@InjectView(R.id.ckjd)
	private Button btnCkjd;
	@InjectView(R.id.layout)
	LinearLayout layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root gets no layout params from container; the stretch
		// in onViewCreated sets them later.
		View view = inflater.inflate(R.layout.wskh_tjsq, null,false);
		
		
		return view;
	}
	
	@InjectView(R.id.tv_kfdh)
	TextView tv_kfdh;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The dial listener reads this label back, so the shown number and the dialled number
		// always match.
		tv_kfdh.setText(Config.systemParam.optString("SYSTEM_PHONE"));
		tv_kfdh.setOnClickListener(phoneCliskListener);
		
		btnFhsy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// ACTION_VIEW lets the system choose which app handles TRADEAPP_URL.
				Uri uri = Uri.parse(Config.systemParam.optString("TRADEAPP_URL"));
             	Intent it = new Intent(Intent.ACTION_VIEW,uri);
            	startActivity(it);
			}
		});
		
		btnCkjd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/* 开户进度 */
				Intent intent = new Intent(mActivity, NewKhjdActivity.class);
				// The three ids are copied from the host activity's khlcData. The host is then
				// finished, so going back does not return to this result screen.
				intent.putExtra("DN", mActivity.khlcData.DN);
				intent.putExtra("SN", mActivity.khlcData.SN);
				intent.putExtra("sj", mActivity.khlcData.sjh);
				AnimationsUtil.startAnimActivity(mActivity, intent);
				mActivity.finish();
			}
		});
		ViewTreeObserver vto2 = layout.getViewTreeObserver(); 
	    vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
	    	@SuppressWarnings("deprecation") 
	        @Override 
	        public void onGlobalLayout() { 
	    		int height = layout.getHeight();
	    		Rect outRect = new Rect();  
		        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);  
		        FrameLayout.LayoutParams imagebtn_params = new FrameLayout.LayoutParams(  
		                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);  
		        // Example: a visible frame 1800 px tall and a topHeight of 200 give a target of
		        // 1600. A 1200 px layout is set to 1600, and a 1700 px one is left alone.
		        imagebtn_params.height = outRect.height()-mActivity.topHeight;  
		        // The layout is stretched only when it is shorter than that target height. Longer
		        // content keeps its own height.
		        if(height<imagebtn_params.height){
		        	layout.setLayoutParams(imagebtn_params);  
		        }
	            // Removed after the first call so the params are set only once; otherwise
	            // setLayoutParams would start another layout pass and the listener would run
	            // again.
	            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	    	}
	    });	
	}
	
	private View.OnClickListener phoneCliskListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			String s = tv_kfdh.getText().toString().trim();
			Intent myIntentDial =new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ s));
			startActivity(myIntentDial);
		}
	};

	@Override
	public void dataInitialize(JSONObject initData) {
		initData.optJSONObject("systemParam");
	}
	
	@Override
	public void loadStepData(JSONObject stepData) {
		
	}

	@Override
	public boolean validation() {
		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		return true;
	}
	
}
