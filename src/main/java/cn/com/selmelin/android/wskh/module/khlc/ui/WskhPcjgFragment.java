/*
 * Shows the assessment result text and offers a button that returns to the previous step.
 * onViewCreated loads a string template into pcStr. dataInitialize later fills that template's
 * ${fxdj} placeholder from the activity's khlcData, so it must run after the view is created.
 * Validation and saving always return true, so this step never blocks moving on.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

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
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;

import org.json.JSONObject;

public class WskhPcjgFragment extends WskhBaseFragment {
	@InjectView(R.id.fxpc)
	TextView tvPfbz;

	@InjectView(R.id.cxcs)
	Button btnCxcs;
	String pcStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.wskh_khlc_pcjg_fragment, null, false);
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		btnCxcs.setOnClickListener(cxcsListener);
		// The template is only read here, and dataInitialize dereferences pcStr, so calling
		// dataInitialize before onViewCreated would fail.
		pcStr = getString(R.string.txt_pcjg);
	}

	/**
	 * Every ${fxdj} in the template is replaced by FXCSNLMC wrapped in a #FFBB33 font tag, and the
	 * result is rendered as HTML. For example, a template "Level: ${fxdj}" with FXCSNLMC "X"
	 * becomes "Level: <font color=#FFBB33>X</font>", which shows X in orange.
	 */
	@Override
	public void dataInitialize(JSONObject initData) {
		//get评测结果
		tvPfbz.setText(Html.fromHtml(pcStr.replace("${fxdj}", "<font color=#FFBB33>"+mActivity.khlcData.FXCSNLMC+"</font>")));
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
	
	private OnClickListener cxcsListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sends the user back one step, with no data passed to prevStep.
			mActivity.prevStep(null);
		}
	};
}
