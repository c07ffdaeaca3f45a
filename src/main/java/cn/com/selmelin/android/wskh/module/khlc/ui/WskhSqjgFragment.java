/*
 * Shows the final application-result page. It has two buttons: one restarts the process activity,
 * and one opens the progress activity using DN, SN and phone from khlcData. Both buttons close the
 * current activity. It also renders an HTML text resource. Validation and saving always return
 * true.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewKhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;

import org.json.JSONObject;

/**
 * 申请结果
 * 
 */
public class WskhSqjgFragment extends WskhBaseFragment {

	@InjectView(R.id.ckjd)
	private Button btnCkjd;

	@InjectView(R.id.fhsy)
	private Button btnFhsy;

	@InjectView(R.id.tv_dh)
	private TextView tvDh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.wskh_khlc_sqjg_fragment_zt, null, false);
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnFhsy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new KhlcActivity and finishes this one, each with its transition
				// animation.
				Intent intent = new Intent(mActivity, KhlcActivity.class);
				AnimationsUtil.startAnimActivity(mActivity, intent);
				AnimationsUtil.finishAnimActivity(mActivity);
			}
		});
		tvDh.setText(Html.fromHtml(getResources().getString(R.string.sqjg_dh)));
		btnCkjd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes DN, SN and the phone number under "sj" so the progress screen can look up
				// this application, then finishes the current activity.
				Intent intent = new Intent(mActivity, NewKhjdActivity.class);
				intent.putExtra("DN", mActivity.khlcData.DN);
				intent.putExtra("SN", mActivity.khlcData.SN);
				intent.putExtra("sj", mActivity.khlcData.sjh);
				AnimationsUtil.startAnimActivity(mActivity, intent);
				mActivity.finish();
			}
		});
	}

	@Override
	public void dataInitialize(JSONObject initData) {

	}

	@Override
	public void loadStepData(JSONObject stepData) {

	}

	/**
	 * This result page has no input, so it always passes validation and saving.
	 */
	@Override
	public boolean validation() {

		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {

		return true;
	}

}
