/*
 * Builds one fragment per configured step from resource arrays and switches the visible fragment
 * inside the activity. Every move starts a DataSubmitThread with an action name matching one of
 * its methods: it loads the target step's data with initStep, or saves through the current
 * fragment's dataSave. Only after that succeeds does it post a runnable to uiHandler that changes
 * index and calls go. go hides the old fragment, adds or shows the new one and calls
 * KhlcActivity.updateStep. index and currentFragment are shared with the activity, which reads and
 * sets them directly.
 */
package cn.com.selmelin.android.wskh.module.khlc;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;

import org.json.JSONObject;

/**
 * 开户步骤管理
 */
public class StepManager {
	/**
	 * Holds one fragment per step. The steps, stepNames and stepTitles arrays are all indexed
	 * by the same step index.
	 */
	private KhlcActivity wskhActivity = null;	
	public WskhBaseFragment currentFragment = null;			//--当前显示的Fragment
	public WskhBaseFragment[] fragments;	//--步骤界面
	/**
	 * English step names serve as server step keys and as keys into khlcData.stepData; stepTitles
	 * are display names, and steps entries select class-name resources.
	 */
	public String[] stepNames;
	public String[] steps;
	public String[] stepTitles;
	public int index = 0;				//--当前步骤
	/**
	 * The most recently started thread; only nextStep checks whether it is still running.
	 */
	private DataSubmitThread thread;
	
	public StepManager(KhlcActivity wskhActivity) {
		this.wskhActivity = wskhActivity;
		initFragment();
	}
	
	/**创建显示界面（Fragment）*/
	private void initFragment() {
		// All three arrays are indexed together, and fragments is sized by steps.
		stepTitles = wskhActivity.getResources().getStringArray(R.array.step_names);
		stepNames = wskhActivity.getResources().getStringArray(R.array.step_names_en);
		steps = wskhActivity.getResources().getStringArray(R.array.steps);
		fragments = new WskhBaseFragment[steps.length];
		
		for (int i = 0; i < steps.length; i++) {
			// Each entry X needs a string resource "step_X" holding a fully qualified fragment
			// class name. A class that cannot be loaded or instantiated is logged and leaves its
			// slot null.
			int id = wskhActivity.getResources().getIdentifier("step_" + steps[i], "string", wskhActivity.getPackageName());
			String stepClass = wskhActivity.getString(id);
			
			try {
				fragments[i] = (WskhBaseFragment)Class.forName(stepClass).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	//--显示第一步
	public void showFirstStep() {
		//--第一步无需加载数据
		index = 0;
		// The first step sets only its name, without a server load through initStep.
		fragments[0].stepName = stepNames[0];
		//--显示第一步界面
		go(1);
	}
	
	//--前一步
	public void prevStep() {
		//--前一步框架准备：1-读取step数据；2-显示界面
		thread = new DataSubmitThread(wskhActivity);
		thread.execute("preStep");
	}
	
	//---下一步
	public synchronized void nextStep() {
		//--下一步：1-校验数据；2-保存数据；3-读取step数据；4-显示界面
		if (businessAct() && (thread==null || !thread.isRunning())) {
			// Validation runs first; the synchronized method plus the isRunning check keep a
			// double tap from starting two submissions.
			thread = new DataSubmitThread(wskhActivity);
			thread.execute("nextStep");
		}
	}

	//--完成
	public void finishStep() {
		// Validates, then starts the final save and commit without checking for a thread that is
		// still running.
		if (businessAct()) {
			thread = new DataSubmitThread(wskhActivity);
			thread.execute("finishSubmit");
		}
	}

	protected void goStep(String stepname) {
		// An unknown name leaves -1, which goStep(int) ignores silently.
		int _index = -1;
		for (int i=0;i<stepNames.length;i++) {
			if (stepname.equals(stepNames[i])) {
				_index = i;
				break;
			}
		}
		//---步骤跳转
		goStep(_index);
	}
	
	//---步骤跳转
	protected void goStep(int _index) {
		if (_index != -1) {
			thread = new DataSubmitThread(wskhActivity);
			thread.execute("goStep",_index);
		}
	}

	/**显示Fragment*/
	private void go(int animStatus) {
		// An out-of-range index is ignored. animStatus 1 plays forward animations, -1 plays back
		// animations, and any other value plays none. commitAllowingStateLoss lets the switch
		// commit even after state has been saved.
		if (index >= 0 && index < fragments.length) {
			FragmentTransaction ft = wskhActivity.getSupportFragmentManager().beginTransaction();
			if (animStatus == 1)
				ft.setCustomAnimations(R.anim.activity_enter_in, R.anim.activity_enter_out);
			else if (animStatus == -1)
				ft.setCustomAnimations(R.anim.activity_exit_in, R.anim.activity_exit_out);
			
			if (currentFragment != null) {
				currentFragment.hided();
				ft.hide(currentFragment);
			}
			currentFragment = fragments[index];
			//--尚未添加的Fragment才加入容器
			if (!currentFragment.isAdded) {
				ft.add(R.id.wskh_frame, currentFragment);
			}
			ft.show(currentFragment);
			currentFragment.showed();
			wskhActivity.updateStep(stepTitles[index], index);
			ft.commitAllowingStateLoss();
			
			//---把滚动条拉到顶部
			wskhActivity.findViewById(R.id.scrollView).scrollTo(0, 0);
		}
	}
	
	/**数据校验：在向后走时检验输入数据的合法性*/
	private boolean businessAct() {
		// Delegates to the current fragment's validation; currentFragment must already be set by a
		// previous go.
		return currentFragment.validation();
	}
	
	/**线程处理*/
	class DataSubmitThread extends InterruptThread {
		/**
		 * Shows a progress display that the user cannot cancel while the step work runs.
		 */
		public DataSubmitThread(Context context) {
			super(context);
			setShowProgress(true);
			setCancelable(false);
		}
		
		//---步骤跳转
		public void goStep(Integer _index) {
			// index changes only inside the posted runnable, after initStep succeeds, so a failed
			// load leaves the current step shown.
			if (initStep(_index)) {
				uiHandler.post(new Runnable() {
					public void run() {
						index = _index;
						go(1);
					}
				});
			}
		}
		
		//---上一步
		public void preStep() {
			// The target data is loaded first; the index is decremented only when that succeeds.
			if (initStep(index-1))
			uiHandler.post(new Runnable() {
				public void run() {
					index--;
					go(-1);
				}
			});
		}
				
		//--下一步-----------------------------------------------------------------------------
		public void nextStep() {
			// A true result from dataSave moves on through goStep(index+1), which loads the next
			// step's data before showing it.
			updateProgress(wskhActivity.getString(R.string.txt_save_tip));
			//--当前Fragment调用saveData，返回true则进行步骤跳转
			if (currentFragment.dataSave(uiHandler,this))
				goStep(index+1);
		}
		
		//--完成提交
		public void finishSubmit() {
			// After a successful save the flow is committed for sjh; on success it advances one
			// step forward, otherwise it shows the server's note.
			if (currentFragment.dataSave(uiHandler,this)) {
				JSONObject jo = WskhStepData.commitStep(wskhActivity.khlcData.sjh);
				if (jo.optBoolean("success")) {
			   		uiHandler.post(new Runnable() {
						public void run() {
							index++;
							go(1);
						}
			    	});
				} else {
					MsgBuilder.sendMsg(wskhActivity, 5, jo.optString("note"));
				}
			}
		}
		
		//--初始化步骤数据---------------------------------------------------------------------------------------------------
		private boolean initStep(int cIndex) {
			// Data is fetched only for a fragment not yet added, so revisiting a step reuses its
			// earlier data. On failure it shows the note and returns false. stepData is null when
			// khlcData has no entry under the step's English name.
			if (!fragments[cIndex].isAdded) {
				updateProgress(wskhActivity.getString(R.string.txt_pre_tip));
				JSONObject initData = WskhStepData.loadStep(stepNames[cIndex],wskhActivity.khlcData.sjh);
				if (!initData.optBoolean("success")) {
					MsgBuilder.sendMsg(uiHandler, 5, wskhActivity.getString(R.string.txt_bcyc) + "\n[" + initData.optString("note") + "]");
					return false;
				}
				fragments[cIndex].initData = initData.optJSONObject("stepInitData");
				fragments[cIndex].stepData = wskhActivity.khlcData.stepData.optJSONObject(stepNames[cIndex]);
				fragments[cIndex].stepName = stepNames[cIndex];
			}
			return true;
		}
	}
}
