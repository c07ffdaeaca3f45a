/*
 * Base class for the step screens hosted by KhlcActivity. Subclasses supply dataInitialize,
 * loadStepData, validation and dataSave, and this class feeds them the JSON in initData and
 * stepData. That JSON is applied once the activity is created, written to the saved-state bundle
 * as text, and parsed and applied again when view state is restored. A restored fragment whose
 * canRecovery flag was false removes itself instead.
 */
package cn.com.selmelin.android.wskh.module.khlc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.selmelin.android.app.InjectV4Fragment;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WskhBaseFragment extends InjectV4Fragment {

	@InjectView(R.id.pre_btn)
	protected View preBtn;

	@InjectView(R.id.next_btn)
	protected View nextBtn;

	@InjectView(R.id.submit_btn)
	protected View submitBtn;

	protected JSONObject initData;

	protected JSONObject stepData;

	protected KhlcActivity mActivity;

	protected String stepName;

	/**
	 * Becomes true once onActivityCreated has run; nothing in this class sets it back to false.
	 */
	volatile boolean isAdded = false;

	/**
	 * Saved with the state; unless it is true at save time, the restored fragment removes itself
	 * rather than reloading its data.
	 */
	protected boolean canRecovery = false;

	public WskhBaseFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a KhlcActivity or this cast throws ClassCastException;
		// onViewStateRestored uses mActivity for its fragment manager.
		mActivity = (KhlcActivity) activity;
	}
	
	public void showed() {
		
	}
	
	public void hided() {
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		isAdded = true;
		// initData is applied before stepData, so loadStepData runs after dataInitialize; each is
		// skipped while still null.
		if (initData != null) {
			LogUtils.d("do dataInitialize:" + initData.toString());
			dataInitialize(initData);
		}
		if (stepData != null) {
			LogUtils.d("do loadStepData" + stepData.toString());
			loadStepData(stepData);
		}
	}

	/**
	 * 第一步视图初始化
	 */
	protected void initFirstStep() {
		this.preBtn.setVisibility(View.GONE);
		this.nextBtn.setVisibility(View.VISIBLE);
		this.submitBtn.setVisibility(View.GONE);
	}

	/**
	 * 最后一步视图初始化
	 */
	protected void initLastStep() {
		this.preBtn.setVisibility(View.VISIBLE);
		this.nextBtn.setVisibility(View.GONE);
		this.submitBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 最后一步视图初始化（无上一步按钮）
	 */
	protected void initLastNoPreStep() {
		this.preBtn.setVisibility(View.GONE);
		this.nextBtn.setVisibility(View.GONE);
		this.submitBtn.setVisibility(View.VISIBLE);
	}

	public abstract void dataInitialize(JSONObject initObj);

	/**
	 * 加载对应当前视图的信息
	 * 
	 * @param stepObj
	 */
	public abstract void loadStepData(JSONObject stepObj);

	/**
	 * 数据校验
	 */
	public abstract boolean validation();

	/**
	 * 数据保存
	 */
	public abstract boolean dataSave(IHandler handler, InterruptThread jdt);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.d(this.getClass().getName() + "-->onSaveInstanceState");
		
		outState.putString("initData", initData == null ? null : initData.toString());
		outState.putString("stepData", stepData == null ? null : stepData.toString());
		outState.putString("stepName", stepName);
		outState.putBoolean("canRecovery", canRecovery);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		LogUtils.d(this.getClass().getName() + "-->onViewStateRestored");
		LogUtils.d(this.getClass().getName() + "-->savedInstanceState IS NULL:" + (savedInstanceState == null));

		if (savedInstanceState != null) {

			canRecovery = savedInstanceState.getBoolean("canRecovery", false);

			// Removes this fragment and returns before any data is parsed, so neither
			// dataInitialize nor loadStepData is called for it.
			if (!canRecovery) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.remove(this);
				ft.commit();
				return;
			}

			// A recreated fragment is built by the no-argument constructor with null fields, so
			// onActivityCreated had nothing to apply and the data is rebuilt from the bundle here.
			try {
				if (savedInstanceState.getString("initData") != null) {
					initData = new JSONObject(savedInstanceState.getString("initData"));
					dataInitialize(initData);
				}
			} catch (JSONException e) {

			}

			try {
				if (savedInstanceState.getString("stepData") != null) {
					stepData = new JSONObject(savedInstanceState.getString("stepData"));
					loadStepData(stepData);
				}
			} catch (JSONException e) {

			}

			// stepName is restored only after both callbacks, so it is not yet set while
			// dataInitialize and loadStepData run.
			stepName = savedInstanceState.getString("stepName");

		}
	}
}
