/*
 * Runs a multi-step account-opening flow. StepManager owns the step fragments and the current
 * index. This activity forwards button clicks to it, and StepManager calls back into updateStep
 * after each fragment switch to refresh the header, back button and progress bar. Server step data
 * is merged into khlcData by setStepData, which also copies selected fields out of it. Back
 * handling depends on the current fragment's type, and the saved state (stepData, sjh, index) is
 * used to rebuild the data and re-show the step after recreation.
 */
package cn.com.selmelin.android.wskh.module.khlc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.HeadsetReceiver;
import cn.com.selmelin.android.wskh.common.app.WskhApplication;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.common.widget.MyProgress;
import cn.com.selmelin.android.wskh.module.khlc.om.KhlcData;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSjyzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSpjzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSqjgFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhYxcjFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhZqzhFragment;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户流程界面.
 */
public class KhlcActivity extends BaseV4Activity{
	/**
	 * Maximum gap in milliseconds between two back presses for callQuit to exit rather than
	 * restart its timing window.
	 */
	private static long exitInterval = 1000;

	public StepManager stepManager;
	public KhlcData khlcData = new KhlcData();
	/**
	 * Starts true and becomes false once setStepData sees a "jbzl" object; reNewStepData does not
	 * reset it.
	 */
	public boolean newYx = true;

	@InjectView(R.id.flow_bar)
	public LinearLayout flow_bar;
	@InjectView(R.id.headerRelative)
	View topViewBar;
	@InjectView(R.id.topName)
	public TextView topName;
	@InjectView(R.id.stepProgressBar)
	MyProgress stepProgressBar;
	@InjectView(R.id.btn_wskh_back)
	View btnBack;

	/**
	 * Height in pixels of flow_bar; stays 0 until the first layout pass, then the listener
	 * refreshes it on every later pass.
	 */
	public int topHeight = 0;

	HeadsetReceiver headsetReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 设置保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.wskh_khlc_activity_zt);

		// StepManager instantiates every step fragment in its constructor, so it must exist before
		// showFirstStep or any button callback runs.
		stepManager = new StepManager(this);
		AndroidSecurity.getInstance(this);

		// On recreation the step is re-shown by onRestoreInstanceState instead, so the first step
		// is only pushed on a fresh start.
		if (savedInstanceState == null) {
			stepManager.showFirstStep();
		}
		// A long press on the header opens the menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.headerRelative));

		// Headset plug broadcasts go to headsetReceiver until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new HeadsetReceiver();
		// 注册广播   
		registerReceiver(headsetReceiver, filter);

		ViewTreeObserver vto = flow_bar.getViewTreeObserver();
        // The listener is never removed, so topHeight follows every later resize of flow_bar.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				topHeight = flow_bar.getHeight();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("设置");
		// Item id 1 is the only id onContextItemSelected handles itself.
		menu.add(0,1,0,"环境设置");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 1 opens the config preference screen and reports the event consumed; any other id is
		// left to the superclass.
		boolean returnValue=true;
		switch (item.getItemId()) {
			case 1:
				Intent intent=new Intent(this,ConfigPrefenceActivity.class);
				AnimationsUtil.startAnimActivity(this, intent);
				break;
			default:
				returnValue=super.onContextItemSelected(item);
			}
		return returnValue;
	}

	//--前一步
	public void prevStep(View view) {
		stepManager.prevStep();
	}

	//---下一步
	public void nextStep(View view) {
		stepManager.nextStep();
	}

	//--前往步骤
	public void goStep(String stepName) {
		stepManager.goStep(stepName);
	}

	//--完成
	public void finishStep(View view) {
		stepManager.finishStep();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the step array.
	 */
	public WskhBaseFragment getStepFragment(int index) {
		return stepManager.fragments[index];
	}

	/**
	 * Makes fragment current for the step whose English name matches, updating index as well; no
	 * transaction runs, so the screen changes only on the next go. The loop bound uses stepTitles,
	 * so both arrays are taken to have the same length.
	 */
	public void setStepFragment(String stepName, WskhBaseFragment fragment) {
		for (int i=0;i<stepManager.stepTitles.length;i++) {
			if (stepName.equals(stepManager.stepNames[i])) {
				stepManager.index = i;
				stepManager.currentFragment = fragment;
				stepManager.fragments[i] = fragment;
			}
		}
	}

	/**
	 * Discards every cached field and starts from an empty stepData for sjh. bzhcJson must be
	 * non-null because setStepData iterates its keys.
	 */
	public void reNewStepData(JSONObject bzhcJson,String sjh) {
		khlcData = new KhlcData();
		khlcData.sjh = sjh;
		khlcData.stepData = new JSONObject();
		setStepData(bzhcJson);
	}

	/**
	 * Copies each top-level key into stepData, replacing existing keys, so stepData must already
	 * be non-null. Then, for each known step object present, it copies named fields; an absent
	 * object leaves earlier values as they were.
	 */
	public void setStepData(JSONObject bzhcJson) {
		Iterator<String> it = bzhcJson.keys();
		while(it.hasNext()) {
			String key = it.next();

			try {
				// A failing put is logged and skipped, so the remaining keys are still copied.
				khlcData.stepData.put(key,bzhcJson.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//--缓存一些重要参数
		JSONObject jsonObjec = bzhcJson.optJSONObject("yxcj");
		if (jsonObjec != null) {
			khlcData.YXSTR = jsonObjec.optJSONArray("YXSTR");
		}
		// optString yields an empty string for a missing field, so every listed field is
		// overwritten once "jbzl" exists.
		jsonObjec = bzhcJson.optJSONObject("jbzl");
		if (jsonObjec != null) {
			khlcData.khxm = jsonObjec.optString("KHXM");
			khlcData.zjbh = jsonObjec.optString("ZJBH");
			khlcData.zjdz = jsonObjec.optString("ZJDZ");
			khlcData.xb = jsonObjec.optString("XB");
			khlcData.zjyxq = jsonObjec.optString("ZJYXQ");
			khlcData.csrq = jsonObjec.optString("CSRQ");
			khlcData.mzdm = jsonObjec.optString("MZDM");
			khlcData.csrq = jsonObjec.optString("CSRQ");
			khlcData.zjfzjg = jsonObjec.optString("ZJFZJG");
			khlcData.xl = jsonObjec.optString("XL");
			khlcData.yyb = jsonObjec.optString("YYB");
			khlcData.yybmc = jsonObjec.optString("YYBMC");
			//--判断是否已有
			newYx = false;
		}
		jsonObjec = bzhcJson.optJSONObject("spjz");
		if (jsonObjec != null) {
			khlcData.khsp = jsonObjec.optString("KHSP");
			khlcData.userid = jsonObjec.optString("JZR");
			// sptg later hides the back button on steps 3 and 4 in updateStep and blocks back on
			// the video step in back.
			khlcData.sptg = true;
		}
		jsonObjec = bzhcJson.optJSONObject("zsgl");
		if (jsonObjec != null) {
			khlcData.SN = jsonObjec.optString("SN");
			khlcData.DN = jsonObjec.optString("DN");
			khlcData.CKH = jsonObjec.optString("CKH");
			khlcData.SQM = jsonObjec.optString("SQM");
		}
		jsonObjec = bzhcJson.optJSONObject("fxpc");
		if (jsonObjec != null) {
			khlcData.FXCSNLMC = jsonObjec.optString("FXCSNLMC");
		}
	}

	/**
	 * The back-button checks run in order and the first match wins. Step 5 is hidden unless
	 * allowZqzhBack; step 3 is hidden when sptg is set and allowSpjzBack is off; step 4 is hidden
	 * whenever sptg is set; the "sqjg" step and the step named like the last title are also
	 * hidden. Callers pass a title as stepName.
	 */
	public void updateStep(String stepName,int index) {
		//---是否显示返回键---------------------------------------------------------------------------------------------------
		if (index == 5 && !Config.allowZqzhBack) {
			btnBack.setVisibility(View.INVISIBLE);
		} else if (index == 3 && !Config.allowSpjzBack && khlcData.sptg) {
			btnBack.setVisibility(View.INVISIBLE);
		} else if (index == 4 && khlcData.sptg) {
			btnBack.setVisibility(View.INVISIBLE);
		}	else if ("sqjg".equals(stepName) || stepManager.stepTitles[stepManager.stepTitles.length-1].equals(stepName)) {
			btnBack.setVisibility(View.INVISIBLE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
		//--重新加载sharebar
		if (index == 0) {
			topViewBar.setVisibility(View.GONE);
			stepProgressBar.setVisibility(View.GONE);
		} else {
			topViewBar.setVisibility(View.VISIBLE);
			//---获取显示名称---------------------------------------------------------------------------------------------------
			String[] stepCHName = getResources().getStringArray(R.array.step_names);
			// step_names must have an entry at index, or this throws.
			topName.setText(stepCHName[index]);
			//---step 数组长度 --------------------------------------------------------------------------------------------------
			if (index == stepManager.stepTitles.length-1) {
				stepProgressBar.setVisibility(View.GONE);
			} else {
				stepProgressBar.setVisibility(View.VISIBLE);
			}
			//---更新进度条---------------------------------------------------------------------------------------------------
			String[] stepNames = getResources().getStringArray(R.array.step_names_en);
			int size = stepNames.length-1;
			// Integer division keeps index/size at 0 except on the last step. With 8 English
			// names, size is 7: index 3 gives (0+7)*3 = 21, and index 7 gives (1+7)*7 = 56. Values
			// over 100 are capped.
			int finishProgress = (index/size+size)*index;
			if (finishProgress > 100) {
				stepProgressBar.setProgress(100);
			} else {
				stepProgressBar.setProgress(finishProgress);
			}
		}

	}

	/**
	 * Re-applies header state for the stored index, passing its title as the step name.
	 */
	public void updateCurrentStep() {
		updateStep(stepManager.stepTitles[stepManager.index], stepManager.index);
	}

	private long firstTime = 0;
	/**连按两次返回键退出应用*/
	public void callQuit() {
		// The first press, or a press more than exitInterval after the stored one, records the
		// time and shows the hint. Presses at 0 ms and 800 ms exit; at 0 ms and 1500 ms the second
		// press only restarts the window.
		if(firstTime==0 || (System.currentTimeMillis() - firstTime) > exitInterval)
		{
			firstTime = System.currentTimeMillis();
			//--toast提示再按一次就退出------------------------------------------------------------------------------------
			MsgBuilder.sendMsg(this, 3, "再按一次退出应用");
		} else {
			//--- exit
			WskhApplication.exitApp();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always leaves this false after handling; every other key goes to the
		// superclass.
		boolean returnValue = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// On the sjyz step, quitting is gated by canExit. Everywhere else a confirmation
				// dialog appears, whose positive button starts a fresh KhlcActivity and finishes
				// this one, dropping all progress.
				if(stepManager.currentFragment instanceof NewWskhSjyzFragment) {
					NewWskhSjyzFragment sjyz = (NewWskhSjyzFragment)stepManager.currentFragment;
					if (sjyz.canExit()) {
						callQuit();
					}
				}  else {
					// 自定义Builder
					AlertDialogv2.Builder builder=new AlertDialogv2.Builder(this);
					builder.setMessage(R.string.txt_zzkhsq)
					.setPositiveButton(R.string.txt_zzkhsq_s,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							//--重新开始开户页面
							Intent intent = new Intent(KhlcActivity.this,KhlcActivity.class);
							AnimationsUtil.startAnimActivity(KhlcActivity.this, intent);
							AnimationsUtil.finishAnimActivity(KhlcActivity.this);
						}
					})
					.setNegativeButton(R.string.txt_zzkhsq_f,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				break;
			default:
				returnValue = super.onKeyDown(keyCode,event);
				break;
		}
		return returnValue;
	}

	/**
	 * The fragment-type checks run in order and the first match wins. The zqzh and spjz branches
	 * do nothing under the same conditions that make updateStep hide the back button; any other
	 * step goes one step back.
	 */
	@Override
	public void back(View view) {
		//--点击返回键-----------------------------------------------
		if(stepManager.currentFragment instanceof NewWskhSjyzFragment) {	//--第一步验证码返回键调用退出方法
			NewWskhSjyzFragment sjyz = (NewWskhSjyzFragment)stepManager.currentFragment;
			if (sjyz.canExit()) {
				callQuit();
			}
		} else if(stepManager.currentFragment instanceof NewWskhYxcjFragment) {
			// The null event is never read, because the back-key branch does not use it.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else if(stepManager.currentFragment instanceof NewWskhSqjgFragment) {
			Intent intent = new Intent(this,KhlcActivity.class);
			AnimationsUtil.startAnimActivity(this, intent);
			finish();
		} else if(stepManager.currentFragment instanceof NewWskhZqzhFragment && !Config.allowZqzhBack) {
		} else if(stepManager.currentFragment instanceof NewWskhSpjzFragment && khlcData.sptg && !Config.allowSpjzBack)
		{
		} else {
			prevStep(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogUtils.d("移除耳机监听");
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(headsetReceiver);
	}
	
	/**
	 * Supplies this module's progress dialog type to the base activity.
	 */
	@Override
	protected ProgressDialog constructProgressDialog() {
		return new ProgressDailogv1(this);
	}

	/**
	 * Supplies this module's alert dialog type to the base activity.
	 */
	@Override
	protected AlertDialog constructAlertDialog() {
		return new AlertDialogv1(this);
	}
	
	/**
	 * bzhcJson stays null when the key is absent or cannot be parsed, and khlcData is rebuilt only
	 * when sjh was saved. Index 0 re-shows the first step, any index other than 1 reloads through
	 * goStep(int), and index 1 is left without a transaction.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.d(this.getClass().getName()+"-->onRestoreInstanceState");
		if (savedInstanceState!= null) {			
			String strBzhcJson = savedInstanceState.getString("bzhcJson");
			JSONObject bzhcJson = null;
			if(strBzhcJson!=null) try {
				bzhcJson = new JSONObject(strBzhcJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String sjh = savedInstanceState.getString("sjh");
			if (sjh != null)
				reNewStepData(bzhcJson, sjh);
			// getInt returns 0 when the key is absent.
			stepManager.index = savedInstanceState.getInt("index");
			//--恢复之后重新加载界面 
			if (stepManager.index != 1) {
				if (stepManager.index == 0) {
					stepManager.showFirstStep();
				} else
					stepManager.goStep(stepManager.index);
			}
			
		}
	}
	
	/**
	 * stepData is saved only when non-null; a null sjh makes restore skip the data rebuild.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.d(this.getClass().getName()+"-->onSaveInstanceState");
		if (khlcData.stepData != null)
			outState.putString("bzhcJson", khlcData.stepData.toString());
		outState.putString("sjh", khlcData.sjh);
		outState.putInt("index", stepManager.index);
	}

	/**
	 * Shows the html_layout dialog, with built-in and pinch zoom enabled on its WebView before it
	 * is shown.
	 */
	public void help(View view)
	{
		CustomDialog htmlDialog = new CustomDialog(this,
			R.layout.html_layout, new CustomDialog.DialogCreateListener()
			{
				@Override
				public void onCreate(LinearLayout contentRootView)
				{
					WebView html = (WebView)contentRootView.findViewById(R.id.html_view);
					html.getSettings().setBuiltInZoomControls(true);//设置是否使用其内置的变焦API
					html.getSettings().setSupportZoom(true);
				}
		});
		htmlDialog.setSizePercent(1, 0.80f);
		htmlDialog.setTitleText("帮助");
		htmlDialog.show();
	}
}
