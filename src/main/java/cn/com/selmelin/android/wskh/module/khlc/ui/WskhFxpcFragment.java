/*
 * Shows a risk questionnaire built from init data, scores it when the next button is pressed, and
 * saves the answers with the matched level. dataInitialize must run first, because it sets
 * bzRecords, wjid and tmList, and the click listener and loadStepData read them. A click scores
 * tmList, picks the band in bzRecords whose range holds the score, and asks for confirmation
 * before moving on. dataSave then posts the answer string, the questionnaire id, the score and the
 * band's fields, and on success hands them to the activity as this step's data. loadStepData
 * restores the answers and the band from a saved step.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.NewWskhFxpcData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风险评测问卷数据填报
 */
public class WskhFxpcFragment extends WskhBaseFragment{

	/**
	 * The button scores the answers rather than moving on; the step only advances through the
	 * confirm button of the dialog it opens.
	 */
	@InjectView(R.id.tm_next_btn) Button btnNext;

	@InjectView(R.id.fxpc_wj) LinearLayout vFxpcWj;

	/**
	 * Set by each scoring click or by loadStepData; dataSave sends it as SCORE.
	 */
	int score = 0;			//得分
	String tmdac = "";		//题目答案串
	/**
	 * Questionnaire id, read from the WJID of the first question record in dataInitialize or from
	 * saved step data.
	 */
	String wjid = "";

	/**
	 * Score bands from the init data. Each object carries a lower bound PFXX and an upper bound
	 * PFSX, plus the name and description fields that are shown and saved. It stays null unless
	 * dataInitialize finds fxpcJson.
	 */
	JSONArray bzRecords;
	JSONObject dfBz;		//得分对应标注

	/**
	 * Question entities built by buildFxpcTm into vFxpcWj; scoring, default filling and restoring
	 * all work on this list.
	 */
	List<TmEntity> tmList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_fxpc_fragment_zt, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnNext.setOnClickListener(jsdfListener);
	}

	private View.OnClickListener jsdfListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getScore returns a three-element array: the score, the answer string and a flag, and
			// only a true flag lets scoring continue.
			Object[] result = NewWskhFxpcData.getScore(tmList, true, true);

			score = (Integer)result[0];
			tmdac = (String)result[1];
			boolean flag = (Boolean)result[2];
			// On a false flag no dialog is shown, and score and tmdac keep the values just
			// returned.
			if (!flag) return;

			LogUtils.d("得分:" + score);
			int len = bzRecords.length();

			// A score outside every range keeps no level from an earlier click.
			dfBz = null;
			JSONObject jo;
			for (int i = 0; i < len; i++) {
				try {
					jo = bzRecords.getJSONObject(i);
					// The lower bound is inclusive and the upper bound exclusive. With a band of
					// PFXX 20 and PFSX 40, a score of 20 matches it and a score of 40 does not.
					// The first matching band wins.
					if (score >= jo.optInt("PFXX") && score < jo.optInt("PFSX")){
						dfBz = jo;
						break;
					}
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

			AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
			String msgTemplate = "您已经完成《风险承受能力评测》问卷，<br/>您的得分：%s;<br/>属于：%s;<br/>等级描述：%s";
			// Html.fromHtml turns the br tags into line breaks; with no band the level reads 未设定
			// and the description is empty.
			Spanned msg = Html.fromHtml(String.format(msgTemplate, score + "", dfBz == null ? "未设定" : dfBz.optString("FXCSNLMC"), dfBz == null ? "" : dfBz.optString("TZMS")));
			builder.setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Only the confirm button advances. Cancel leaves the score
									// and band in the fields, and a later click recomputes them.
									mActivity.nextStep(null);
								}
							});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	};

	@Override
	public boolean validation() {
		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		// Stays false on a rejected save or a JSON error; both failures are reported through
		// uiHandler with message code 5.
		boolean flag = false;
		JSONObject formJson = new JSONObject();
		try {
			formJson.put("TMDAC", tmdac);
			formJson.put("WJID", wjid);
			//未匹配到得分对应标注时使用空标注
			if (dfBz == null) {
				// The placeholder is stored in dfBz, so later saves reuse it; TZMS comes out as an
				// empty string because the placeholder has no such key.
				dfBz = new JSONObject();
				dfBz.put("FXCSNLMC", "未设定");
				dfBz.put("FXCSNL", "");
			}
			formJson.put("FXCSNLMC", dfBz.optString("FXCSNLMC"));
			formJson.put("FXCSNL", dfBz.optString("FXCSNL"));
			formJson.put("TZMS", dfBz.optString("TZMS"));
			formJson.put("SCORE", score);

			// Saved under stepName along with the activity's sjh value; only a success reply
			// caches formJson in the activity under stepName.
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

	@Override
	public void dataInitialize(JSONObject initData) {
		// Without fxpcJson nothing is built and bzRecords and tmList stay null, so a later click
		// or loadStepData would fail on them.
		JSONObject fxpcJson = initData.optJSONObject("fxpcJson");
		
		if(fxpcJson != null){
			bzRecords = fxpcJson.optJSONArray("bzRecords");
			JSONArray tmRecords = fxpcJson.optJSONArray("tmRecords");
			try {
				// The first question record must exist; a missing or empty tmRecords array throws
				// here.
				wjid = tmRecords.getJSONObject(0).optString("WJID");
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}

			tmList = NewWskhFxpcData.buildFxpcTm(vFxpcWj, tmRecords, 1, mActivity.findViewById(R.id.scrollView));

			// stepData is held by the base fragment; a saved answer string here blocks the default
			// filling below.
			if (stepData != null)
				tmdac = stepData.optString("TMDAC");

			//设置默认值功能
			if (Config.systemParam.optBoolean("FXPC_DEFAULT", false) && TextUtils.isEmpty(tmdac)) {
				// Defaults go in first, then the age and education answers are overridden from the
				// identity number and the education code.
				NewWskhFxpcData.setDefaultTmdac(tmList);
				setAgeAndWork(tmList, mActivity.khlcData.zjbh, mActivity.khlcData.xl);
			}
		}
	}

	//填充年龄和教育程度
	private void setAgeAndWork(List<TmEntity> tmList, String sfzh, String xl) {
		TmEntity t;
		for (int i = 0; i < tmList.size(); i++) {
			t = tmList.get(i);
			if (t.qdescribe.indexOf("您的年龄") >= 0) {
				// Characters 6 to 9 of the identity number are read as the birth year, and the age
				// is the difference of years only. If those digits are 40 less than the current
				// year, year is 40, which is under 45, so answerBcArr[2] is checked.
				int csrq = Integer.valueOf(sfzh.substring(6, 10));
				int nowrq = Calendar.getInstance().get(Calendar.YEAR);
				int year = nowrq - csrq;
				// Bands run from index 3 for under 30 down to index 0 for 55 and over.
				if (year < 30) {
					t.answerBcArr[3].setChecked(true);
				} else if (year < 45) {
					t.answerBcArr[2].setChecked(true);
				} else if (year < 55) {
					t.answerBcArr[1].setChecked(true);
				} else {
					t.answerBcArr[0].setChecked(true);
				}
			} else if (t.qdescribe.indexOf("接受的最高教育程度") >= 0 && !TextUtils.isEmpty(xl)) {
				// Matching is by substring of the listed codes. xl "5" is not in "6,7,8" but is in
				// "4,5", so answerBcArr[1] is checked; a code found in no list takes index 3.
				if ("6,7,8".indexOf(xl) >= 0) {
					t.answerBcArr[0].setChecked(true);
				} else if ("4,5".indexOf(xl) >= 0) {
					t.answerBcArr[1].setChecked(true);
				} else if ("3".indexOf(xl) >= 0) {
					t.answerBcArr[2].setChecked(true);
				} else {
					t.answerBcArr[3].setChecked(true);
				}
			}
		}
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		// Needs dataInitialize to have set bzRecords and tmList.
		tmdac = stepData.optString("TMDAC");
		wjid = stepData.optString("WJID");
		score = stepData.optInt("SCORE");
		LogUtils.d("得分:" + score);
		int len = bzRecords.length();

		JSONObject jo;
		// Same band search as the click listener; if no band matches, dfBz keeps whatever it held
		// before.
		for (int i = 0; i < len; i++) {
			try {
				jo = bzRecords.getJSONObject(i);
				if (score >= jo.optInt("PFXX") && score < jo.optInt("PFSX")){
					dfBz = jo;
					break;
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}

		}

		// Pushes the saved answer string back into the question widgets.
		NewWskhFxpcData.setTmdac(tmList, tmdac);
	}
}
