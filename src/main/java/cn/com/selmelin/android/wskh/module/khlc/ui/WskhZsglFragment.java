/*
 * Runs the certificate step of the flow. When Config.isCert is on, the next button stays hidden
 * until a certificate for the applicant's SN is found, and the install button starts a download
 * through WskhZssqThread. Otherwise the step shows as already installed. Saving sends the
 * certificate fields, or empty strings, stores BDID in default preferences and caches the step on
 * success.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书管理流程Fragment
 */
public class WskhZsglFragment extends WskhBaseFragment {

	@InjectView(R.id.zsaz)
	Button btnZsaz;
	@InjectView(R.id.tv_zsgl)
	TextView tvZsgl;
	@InjectView(R.id.tv_dh)
	TextView tvDh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wskh_khlc_zsgl_fragment_zt, null, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		// Next stays hidden unless AndroidSecurity already holds a certificate ID for the SN, in
		// which case the install button is hidden instead.
		if (Config.isCert) {
			nextBtn.setVisibility(Button.GONE);

			AndroidSecurity androidSecurity = AndroidSecurity.getInstance(mActivity);
			String id = androidSecurity.getCertId(mActivity.khlcData.SN);
			
			if(id != null) {
				btnZsaz.setVisibility(Button.GONE);
				tvZsgl.setText(R.string.txt_zsyaz);
				nextBtn.setVisibility(Button.VISIBLE);
			}

			btnZsaz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterruptThread t = new WskhZssqThread(mActivity);
					// The download thread receives the flow data, the activity and both buttons.
					t.execute("downloadCert", new Object[]{mActivity.khlcData, mActivity, btnZsaz, nextBtn});
				}
			});
		} else {
			tvZsgl.setText(R.string.txt_zsyaz); // 证书已安装
			nextBtn.setVisibility(Button.VISIBLE);
			btnZsaz.setVisibility(Button.GONE);
		}
		tvDh.setText(Html.fromHtml(getResources().getString(R.string.spjz_dh)));
	}

	/**
	 * This step has no inputs to initialise or restore.
	 */
	@Override
	public void dataInitialize(JSONObject initData) {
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
		boolean success = true;
		JSONObject formJson = new JSONObject();
		try {
			// Without certificates the same four keys are saved with empty values.
			if (Config.isCert) {
				formJson.put("DN", mActivity.khlcData.DN);
				formJson.put("SN", mActivity.khlcData.SN);
				formJson.put("CKH", mActivity.khlcData.CKH);
				formJson.put("SQM", mActivity.khlcData.SQM);
			} else {
				formJson.put("DN", "");
				formJson.put("SN", "");
				formJson.put("CKH", "");
				formJson.put("SQM", "");
			}

			Context context = InjectApplication.getApplication();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// commit writes synchronously, so BDID is stored before the step save is sent.
			sp.edit().putString("BDID", Config.bdid).commit();

			JSONObject result = WskhStepData.saveStepData(stepName, formJson,
					mActivity.khlcData.sjh);
			if (result.optBoolean("success")) {
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);
			} else {
				MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
				success = false;
			}
		} catch (JSONException e) {
			// Unlike a failed save, which shows the server note, a JSON error is rethrown.
			throw new RuntimeException(e);
		}
		return success;
	}

}
