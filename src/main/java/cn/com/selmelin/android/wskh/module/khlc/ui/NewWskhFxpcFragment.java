/*
 * Drives the risk-assessment step of account opening: `dataInitialize` builds the question views
 * from `fxpcJson.tmRecords`, and the submit button gathers the answers into `tmdac` and sends them
 * with `wjid` to a background `getFxpcDjAndScore` call. That call's callback fills `score`,
 * `cpdj`, `cpdjsm` and the agreement `fxxy`, then swaps the questionnaire for the result panel;
 * the retest link swaps it back. `validation` then requires the agreement checkbox whenever that
 * area is shown, and `dataSave` posts all these fields and mirrors them into the activity's step
 * data. `loadStepData` refills the same fields and re-checks saved answers, so it relies on
 * `tmList` already built by `dataInitialize`.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.NewWskhFxpcData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;
import cn.com.selmelin.android.wskh.module.khlc.process.WskFxpcThread;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户流程-风险评测
 */
public class NewWskhFxpcFragment extends WskhBaseFragment {

	@InjectView(value = R.id.fxpc_wj)
	LinearLayout vFxpcWj;
	JSONArray bzRecords;
	@InjectView(value = R.id.fxpc_btn)
	Button fxpc_btn;
	@InjectView(value = R.id.layout)
	LinearLayout layout;
	@InjectView(value = R.id.ll_pcjg)
	LinearLayout ll_pcjg;
	@InjectView(value = R.id.tv_pcjg)
	TextView tv_pcjg;
	@InjectView(value = R.id.tv_fxpc_tip)
	TextView tv_fxpc_tip;
	/**
	 * Filled by the scoring callback or by `loadStepData`, and saved under SCORE, FXCSNL and
	 * FXCSNLMC respectively.
	 */
	public int score=0;
	public String cpdj;
	public String cpdjsm;
	@InjectView(value = R.id.cxpc)
	TextView tv_cxpc;
	@InjectView(value = R.id.wjxy_area)
	private View wjxy_area;
	@InjectView(value = R.id.cgxy)
	private TextView tv_cgxy;
	@InjectView(value = R.id.cb_wjgzs)
	private CheckBox cb_wjgzs;
	//问卷协议
	JSONObject fxxy;
	List<TmEntity> tmList;
	JSONObject dfBz;
	/**
	 * Answer string built by `NewWskhFxpcData.getScore`, overwritten on every submit attempt and
	 * restored from TMDAC on resume.
	 */
	String tmdac = "";
	String wjid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_fxpc, null, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fxpc_btn.setOnClickListener(pcjgClickListener);
		tv_cxpc.setOnClickListener(cxpcClickListener);

		//查看协议点击事件
		tv_cgxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Renders the agreement's XYNR as HTML in a zoomable `WebView`; with no `fxxy` yet
				// the dialog opens empty and untitled.
				CustomDialog2 customDialog = new CustomDialog2(mActivity,
						R.layout.html_layout,
						new CustomDialog2.DialogCreateListener() {
							@Override
							public void onCreate(LinearLayout contentRootView) {
								WebView webView = (WebView) contentRootView.findViewById(R.id.html_view);
								if (fxxy != null) {
									webView.loadDataWithBaseURL(null, fxxy.optString("XYNR"), "text/html", "UTF-8", null);
								}
								webView.getSettings().setBuiltInZoomControls(true);
								webView.getSettings().setSupportZoom(true);
							}
						},
						R.style.zt_dialog);
				customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
				if (fxxy != null) {
					customDialog.setTitleText(fxxy.optString("XYBT"));
				}
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.show();
			}
		});

	}

	@Override
	public boolean validation() {
		boolean checked = true;
		// The area is only made visible for grades other than "11", so an unticked box blocks only
		// those users.
		if (wjxy_area.isShown() && !cb_wjgzs.isChecked()) {
			MsgBuilder.sendMsg(mActivity, 5, getString(R.string.xy_error) + tv_cgxy.getText());
			checked = false;
		}
		return checked;
	}
	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		boolean succ = false;
		JSONObject formJson = new JSONObject();
		try {
			formJson.put("TMDAC", tmdac);
			formJson.put("WJID", wjid);
			formJson.put("FXCSNLMC", cpdjsm);
			formJson.put("FXCSNL", cpdj);
			formJson.put("SCORE", score);
			// The agreement record is attached only when the checkbox is on screen and an
			// agreement was returned; otherwise FXXY is sent as an empty array so the key is
			// always present.
			if (cb_wjgzs.isShown() && fxxy != null) {
				JSONObject cgxy = new JSONObject();
				cgxy.put("HTXY", fxxy.getString("ID"));
				// Agreement number is today's yyyyMMdd followed by `RandomUtils.getRandom(10000)`.
				cgxy.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date()) + RandomUtils.getRandom(10000));
				cgxy.put("QMLSH", "");
				JSONArray list = new JSONArray();
				list.put(cgxy);
				formJson.put("FXXY", list);
			} else {
				formJson.put("FXXY", new JSONArray());
			}
			// The local step cache is updated only after the server reports success, keyed by this
			// step's name, so a failed save leaves the previous cached data in place.
			JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
			if (jo.optBoolean("success")) {
				JSONObject bzhcJson=new JSONObject();
				bzhcJson.put(stepName,formJson);
				mActivity.setStepData(bzhcJson);
				succ = true;
			} else {
				MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc) + "[" + e1.getMessage() + "]");
		}
		return succ;
	}
	@Override
	public void dataInitialize(JSONObject initData) {
		JSONObject fxpcJson=initData.optJSONObject("fxpcJson");
		if (fxpcJson!=null) {
			bzRecords = fxpcJson.optJSONArray("bzRecords");
			JSONArray tmRecords = fxpcJson.optJSONArray("tmRecords");
			try {
				// The questionnaire id comes from the first question record; an empty or missing
				// array ends in a `RuntimeException`.
				wjid = tmRecords.getJSONObject(0).optString("WJID");
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			tmList = NewWskhFxpcData.buildFxpcTm(vFxpcWj, tmRecords, 1, mActivity.findViewById(R.id.scrollView));

			if (stepData!=null) {
				tmdac=stepData.optString("TMDAC");
			}
            // Defaults are applied only when no answers were restored from `stepData`, so a
            // resumed user's earlier choices are never overwritten.
            if (Config.systemParam.optBoolean("FXPC_DEFAULT", false) && TextUtils.isEmpty(tmdac)) {

                NewWskhFxpcData.setDefaultTmdac(tmList);
                setAgeAndWork(tmList, mActivity.khlcData.zjbh, mActivity.khlcData.xl);
            }
		}
	}

	//按证件号码中的出生年份和学历预选年龄、学历题的答案
	private void setAgeAndWork(List<TmEntity> tmList, String sfzh, String xl) {
		for (int i = 0; i < tmList.size(); i++) {
			TmEntity t = tmList.get(i);
			if (t.qdescribe.indexOf("您的年龄") >= 0) {
				// Characters 6 to 9 of the ID number are read as the birth year, and age is a
				// plain year difference. For example, a difference of 34 fails `<30` but passes
				// `<45`, so option index 2 is checked.
				int csrq = Integer.valueOf(sfzh.substring(6, 10));
				int nowrq = Calendar.getInstance().get(Calendar.YEAR);
				int year = nowrq - csrq;
				if (year < 30) {
					t.answerBcArr[3].setChecked(true);
				} else if (year < 45) {
					t.answerBcArr[2].setChecked(true);
				} else if (year < 55) {
					t.answerBcArr[1].setChecked(true);
				} else {
					t.answerBcArr[0].setChecked(true);
				}
			} else if (t.qdescribe.indexOf("接受的最高教育程度") >= 0 && !TextUtils.isEmpty(xl)){
				// This is a substring test on a literal, so any xl found anywhere in "6,7,8" picks
				// the first option. An unknown (empty) education preselects nothing.
				if ("6,7,8".indexOf(xl)>=0){
					t.answerBcArr[0].setChecked(true);
				}else if ("4,5".indexOf(xl)>=0){
					t.answerBcArr[1].setChecked(true);
				}else if ("3".indexOf(xl)>=0){
					t.answerBcArr[2].setChecked(true);
				}else {
					t.answerBcArr[3].setChecked(true);
				}
			}
		}
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		tmdac = stepData.optString("TMDAC");
		score = stepData.optInt("SCORE");
		cpdj=stepData.optString("FXCSNL");
		cpdjsm=stepData.optString("FXCSNLMC");
		// Re-checks the question widgets from the restored answer string.
		NewWskhFxpcData.setTmdac(tmList, tmdac);
	}

	private View.OnClickListener pcjgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is sent unless `getScore` reports the questionnaire as complete; `tmdac` is
			// refreshed either way.
			if (getScore()){
				WskFxpcThread thread=new WskFxpcThread(mActivity);
				thread.execute("getFxpcDjAndScore",wjid,tmdac, new OnEditViewListener<JSONObject>() {
					@Override
					public void editView(InterruptThread thread, JSONObject data) {
						try {
							score=data.getInt("cpdf");
							cpdj=data.getString("cpdj");
							cpdjsm=data.getString("cpdjsm");
							//问卷协议
							fxxy=data.optJSONObject("fxxy");
						} catch (JSONException e) {
							MsgBuilder.sendMsg(mActivity, 5, e.getMessage());
							return;
						}
						// Grade "11" hides the agreement and shows the warning tip, and it
						// disables the next button, so the flow cannot continue from this result.
						if (cpdj.equals("11")) {
							wjxy_area.setVisibility(View.GONE);
							tv_fxpc_tip.setVisibility(View.VISIBLE);
							nextBtn.setEnabled(false);
						} else {
							wjxy_area.setVisibility(View.VISIBLE);
							tv_fxpc_tip.setVisibility(View.GONE);
							if (fxxy != null) {
								tv_cgxy.setText(fxxy.optString("XYBT"));
							}
							nextBtn.setEnabled(true);
						}
						tv_pcjg.setText(score + "分-" + cpdjsm);
						ll_pcjg.setVisibility(View.VISIBLE);
						vFxpcWj.setVisibility(View.GONE);
						fxpc_btn.setVisibility(View.GONE);
						mActivity.topName.setText("评测结果");
						// After the next layout pass, a result panel shorter than the visible
						// window is stretched to the window height minus the title bar. For
						// example, a visible frame of 1800 px and `topHeight` 150 gives 1650 px.
						// The listener removes itself, so this runs once per result.
						ViewTreeObserver vto2 = layout.getViewTreeObserver();
						vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int height = layout.getHeight();
								Rect outRect = new Rect();
								mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
								FrameLayout.LayoutParams imagebtn_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
								imagebtn_params.height = outRect.height() - mActivity.topHeight;
								if (height < outRect.height()) {
									layout.setLayoutParams(imagebtn_params);
								}
								layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});
					}
				});
			}
		}
	};

	private View.OnClickListener cxpcClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			vFxpcWj.setVisibility(View.VISIBLE);
			fxpc_btn.setVisibility(View.VISIBLE);
			ll_pcjg.setVisibility(View.GONE);
			mActivity.topName.setText("风险评测");
			// Returns the layout to `WRAP_CONTENT` after the stretch applied for the result panel,
			// again for a single layout pass.
			ViewTreeObserver vto2 = layout.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					FrameLayout.LayoutParams imagebtn_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(imagebtn_params);
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	};


	private boolean getScore() {
		// `result[0]` is the answer string and `result[1]` is the completeness flag; the third
		// argument is true here, unlike the per-question check in the return-visit questionnaire.
		Object [] result=NewWskhFxpcData.getScore(tmList,true,true);
		tmdac=(String)result[0];
		return (Boolean)result[1];
	}
}
