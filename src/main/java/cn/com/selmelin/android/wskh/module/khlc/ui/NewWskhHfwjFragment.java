/*
 * Runs the return-visit questionnaire step: `dataInitialize` builds radio-group questions from
 * `hfwjJson.tmRecords` and takes the questionnaire id from the first record. It optionally
 * preselects defaults and, under HFWJCHECK, rescores each question as its answer changes.
 * `validation` collects the answers into `tmdac` and rejects an incomplete form; with HFWJCHECK
 * on, it also compares every answer to the question's expected one. `dataSave` then posts the
 * answers with a fixed result code and caches them in the activity under this step's name.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.NewWskhFxpcData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户流程-回访问卷
 */
public class NewWskhHfwjFragment extends WskhBaseFragment {

	@InjectView(value = R.id.hfwj_wj)
	LinearLayout vHfwjWj;
	JSONArray bzRecords;
	List<TmEntity> tmList;
	int score=0;
	String tmdac = "";
	String wjid = "";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_hfwj, null,false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLastNoPreStep();
	}


	@Override
	public void dataInitialize(JSONObject initData) {
		// A missing `hfwjJson` object makes `optJSONObject` return null, and this chained call
		// then throws.
		JSONArray tmRecords = initData.optJSONObject("hfwjJson").optJSONArray("tmRecords");
		try {
			wjid = tmRecords.getJSONObject(0).optString("WJID");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		tmList= NewWskhFxpcData.buildHfwjTm(vHfwjWj, tmRecords, mActivity.findViewById(R.id.scrollView));

		if (Config.systemParam.optBoolean("HFWJ_DEFAULT", false)) {
			NewWskhFxpcData.setHfwjDefaultTmdac(tmList);
		}
		// Each listener passes only the changed question to `getScore`, with false as the third
		// argument, unlike the full check in `validation`.
		if (Config.systemParam.optBoolean("HFWJCHECK",false) && tmList!=null){
			for (TmEntity t:tmList) {
				final TmEntity tmpT=t;
				t.llDa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						List<TmEntity> lt=new ArrayList<>();
						lt.add(tmpT);
						NewWskhFxpcData.getScore(lt, true, false);
					}
				});
			}
		}
	}
	
	@Override
	public void loadStepData(JSONObject stepData) {
		// Uses the same HFTMDAC key that `dataSave` writes.
		tmdac = stepData.optString("HFTMDAC");
		NewWskhFxpcData.setTmdac(tmList,tmdac);
	}
	
	
	@Override
	public boolean validation() {
		// Recomputes `tmdac` from the widgets on every validation, so `dataSave` always posts the
		// answers just checked.
		Object [] result=NewWskhFxpcData.getScore(tmList,true, true);
		tmdac=(String)result[0];
		boolean flag=(Boolean)result[1];
		boolean checked = false;
		if (!flag){
			return checked;
		}
		LogUtils.d("得分:"+score);
		if (Config.systemParam.optBoolean("HFWJCHECK", false)){
			return checkResult(tmdac);
		}else {
			checked = true;
		}
		return checked;
	}

	//回访问卷检查
	private boolean checkResult(String tmdac) {
		// The answer string holds one `;`-separated segment per question, in `tmList` order. A
		// question fails when its expected `answer` does not occur in its segment.
		String [] tmdacAry=tmdac.split(";");
		String tip="";
		int size=tmList.size();
		for (int i = 0; i < size; i++) {
			TmEntity entity = tmList.get(i);
			if (tmdacAry[i].indexOf(entity.answer)<0){
				// Looks up the string resource `txt_hfwj_<index>`. A mismatch counts toward
				// rejection only when that resource exists, so questions without one never block.
				int tipId=getResources().getIdentifier("txt_hfwj_"+i, "string", mActivity.getPackageName());
				if (tipId!=0) {
					tip+=getString(tipId)+"\n";
				}
			}
		}
		if (!TextUtils.isEmpty(tip)) {
			MsgBuilder.sendMsg(mActivity, 5, "请您仔细阅读并认真完成回访问卷，谢谢您的合作");
			return false;
		}else {
			return true;
		}
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		boolean succ=false;
		JSONObject formJson=new JSONObject();
		try {
			formJson.put("HFTMDAC", tmdac);
			formJson.put("HFWJID", wjid);
			// The visit result is always sent as "1"; rejection happens earlier in `validation`.
			formJson.put("HFJG", "1");
			JSONObject jo= WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
			if (jo.optBoolean("success")) {
				JSONObject bzhcJson=new JSONObject();
				bzhcJson.put(stepName,formJson);
				mActivity.setStepData(bzhcJson);
				succ=true;
			} else {
				MsgBuilder.sendMsg(uiHandler,5,jo.optString("note"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MsgBuilder.sendMsg(uiHandler,5,getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
		}
		return succ;
	}
}
