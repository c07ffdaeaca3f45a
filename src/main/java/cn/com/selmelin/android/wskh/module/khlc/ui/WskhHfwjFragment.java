/*
 * Shows a follow-up questionnaire built from init data, checks the answers when the step is
 * validated, and saves the answer string. dataInitialize builds tmList and reads wjid, so it must
 * come before loadStepData and validation. validation scores the answers and, when the HFWJCHECK
 * parameter is on, also compares each answer with that question's answer field. dataSave then
 * posts the answer string, the questionnaire id and a fixed result flag, and caches them in the
 * activity on success.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.NewWskhFxpcData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回访问卷
 */

public class WskhHfwjFragment extends WskhBaseFragment{

	@InjectView(R.id.hfwj_wj) LinearLayout vHfwjWj;

	int score = 0;			//得分
	String tmdac = "";		//题目答案串
	String wjid = "";

	JSONArray bzRecords;

	List<TmEntity> tmList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_hfwj_fragment_zt, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLastNoPreStep();
	}
	
	@Override
	public void dataInitialize(JSONObject initData) {
		// hfwjJson and a non-empty tmRecords are required; a missing object or an empty array
		// throws.
		JSONArray tmRecords = initData.optJSONObject("hfwjJson").optJSONArray("tmRecords");
		try {
			wjid = tmRecords.getJSONObject(0).optString("WJID");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		// Unlike the risk questionnaire, defaults are applied whenever HFWJ_DEFAULT is on, whether
		// or not saved answers exist.
		tmList = NewWskhFxpcData.buildHfwjTm(vHfwjWj, tmRecords, mActivity.findViewById(R.id.scrollView));

		//设置默认值功能
		if (Config.systemParam.optBoolean("HFWJ_DEFAULT", false))
			NewWskhFxpcData.setHfwjDefaultTmdac(tmList);
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		// Reads the HFTMDAC key that dataSave writes; only the answers are restored, not the score
		// or the id.
		tmdac = stepData.optString("HFTMDAC");
		NewWskhFxpcData.setTmdac(tmList, tmdac);
	}

	@Override
	public boolean validation() {

		// Element 0 is the score, element 1 the answer string, and element 2 whether scoring may
		// proceed.
		Object[] result = NewWskhFxpcData.getScore(tmList, true, true);

		score = (Integer)result[0];
		tmdac = (String)result[1];
		boolean flag = (Boolean)result[2];
		if (!flag)
			return false;
		else {
			LogUtils.d("得分:" + score);
			if (Config.systemParam.optBoolean("HFWJCHECK", false))
				return checkResult(tmdac);
			else
				return true;
		}
	}

	private boolean checkResult(String tmdac) {

		// The answer string is split on semicolons and indexed by question position, so it needs
		// at least as many parts as tmList has entries.
		String[] tmdacAry = tmdac.split(";");
		int size = tmList.size();
		TmEntity entity;
		String tip = "";
		for (int i = 0; i < size; i++) {
			entity = tmList.get(i);
			// An answer passes when the question's answer field occurs anywhere inside its part of
			// the string.
			int pos = tmdacAry[i].indexOf(entity.answer);
			if (pos < 0) {
				// A failing question at index 2 looks up the string resource txt_hfwj_2. A failure
				// with no such resource adds nothing to tip, so it does not block the step.
				int id =  getResources().getIdentifier("txt_hfwj_" + i, "string", mActivity.getPackageName());
				if (id  != 0)
					tip += getString(id) + "\n";
			}
		}

		if (TextUtils.isEmpty(tip)) {
			return true;
		} else {
			// The user sees one fixed message, not the collected tip text.
			MsgBuilder.sendMsg(mActivity, 5, "请您仔细阅读并认真完成回访问卷，谢谢您的合作！");
			return false;
		}
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		boolean flag = false;
		JSONObject formJson = new JSONObject();
		try {
			formJson.put("HFTMDAC", tmdac);
			formJson.put("HFWJID", wjid);
			// HFJG is always sent as 1.
			formJson.put("HFJG", "1");

			// Saved under stepName along with the activity's sjh value; a success reply caches
			// formJson in the activity.
			JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);

			if (jo.optBoolean("success")) {
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);
				flag = true;
			} else {
				MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");
		}
		return flag;
	}
}
