/*
 * Builds questionnaire screens from server JSON and reads the answers back. The two build methods
 * add one inflated item per question record to a LinearLayout and return a TmEntity for each. Each
 * TmEntity holds the record's fields, its title TextView, its RadioGroup and one CompoundButton
 * per option: a check box when QTYPE is 1, a radio button otherwise. getScore walks those entities
 * and builds an answer string of the form "QID|codes;QID|codes". setTmdac parses that string to
 * restore checks, and getFxpcDjAndScore sends it to the server. The two default methods pre-check
 * options from the ANSWER and SCORE fields.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;
import cn.com.selmelin.android.wskh.util.RequestParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWskhFxpcData {

	/**
	 * 构建风险偏测题目选项
	 * 
	 * @param tmlView
	 *            布局
	 * @param tmRecords
	 *            题目描述数据集
	 * @param orientation
	 *            选项横竖排
	 * @return
	 */
	public static List<TmEntity> buildFxpcTm(final LinearLayout tmlView,
			JSONArray tmRecords, final int orientation, final View scrollView) {
		// SANSWER lists options as "code|label" separated by ';', and SCORE gives their scores in
		// the same order. For SANSWER "A|Yes;B|No" and SCORE "5", button A gets score tag "5" and
		// B, having no score entry, gets "0". Items go after any children tmlView already has, and
		// orientation sets how each RadioGroup lays out its buttons.
		List<TmEntity> tmList = new ArrayList<TmEntity>();
		for (int i = 0; i < tmRecords.length(); i++) {
			JSONObject jo = null;
			try {
				jo = tmRecords.getJSONObject(i);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}

			final TmEntity t = new TmEntity();

			tmList.add(t);
			t.qtype = jo.optInt("QTYPE");
			t.qId = jo.optInt("QID");
			t.jsfs = jo.optInt("JSFS");
			t.score = jo.optString("SCORE");
			t.answer = jo.optString("ANSWER");
			t.qdescribe = jo.optString("QDESCRIBE").trim();
			t.mrAnswer = jo.optString("MRANSWER");

			t.tmView = (LinearLayout) LayoutInflater.from(InjectApplication.getApplication()).inflate(
					R.layout.new_wskh_fxpc_item, null);
			// The item is inflated with no parent, so it has no layout params until addView gives
			// it LinearLayout defaults; the margin cast below works only after this call.
			tmlView.addView(t.tmView, tmlView.getChildCount());

			// The QID text tagged here is what getScore writes as each question's id.
			t.tmView.setTag(R.id.tm_id, jo.optString("QID"));
			((LinearLayout.LayoutParams) t.tmView.getLayoutParams()).setMargins(1, 1, 1, 1);

			t.tvTm = (TextView) t.tmView.findViewById(R.id.tm);

			// QTYPE 1 marks a multiple-choice question: its title gets the "(多选)" suffix and its
			// options become check boxes.
			if (t.qtype == 1) {
				t.tvTm.setText((i + 1) + "、" + jo.optString("QDESCRIBE").trim() + "(多选)");
			} else {
				t.tvTm.setText((i + 1) + "、" + jo.optString("QDESCRIBE").trim());
			}

			t.llDa = (RadioGroup) t.tmView.findViewById(R.id.da);
			t.llDa.setOrientation(orientation);

			String sanswer = jo.optString("SANSWER");
			String score = jo.optString("SCORE");

			String[] answerArr = sanswer.split(";");
			String[] sorceArr = score.split(";");

			t.answerBcArr = new CompoundButton[answerArr.length];
			for (int j = 0; j < answerArr.length; j++) {
				// daArr[0] is the option code and daArr[1] its label, so every SANSWER entry needs
				// a '|' followed by a label.
				String[] daArr = answerArr[j].split("\\|");

				if (t.qtype == 1) {
					t.answerBcArr[j] = (CompoundButton) LayoutInflater.from(InjectApplication.getApplication()).inflate(
							R.layout.wskh_fxpc_da_item_cb, null);

				} else {
					t.answerBcArr[j] = (CompoundButton) LayoutInflater.from(InjectApplication.getApplication()).inflate(
							R.layout.wskh_fxpc_da_item_rb, null);

					// Picking a single-choice option scrolls scrollView to y = bottom of this
					// question's item + 20.
					t.answerBcArr[j].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 单选后滚动到本题下方
							scrollView.scrollTo(0, (t.tmView.getBottom()) + 20);
						}
					});
				}

				t.answerBcArr[j].setText(daArr[1]);
				// The code is tagged twice: under daxx_id for getScore and the default methods,
				// and as the plain tag so setTmdac can find the button with findViewWithTag.
				t.answerBcArr[j].setTag(R.id.daxx_id, daArr[0]);
				t.answerBcArr[j].setTag(daArr[0]);
				if (sorceArr.length > j) {
					t.answerBcArr[j].setTag(R.id.score_id, sorceArr[j]);
				} else {
					t.answerBcArr[j].setTag(R.id.score_id, "0");
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 0, 0);
				t.answerBcArr[j].setLayoutParams(params);

				t.llDa.addView(t.answerBcArr[j], t.llDa.getChildCount());
			}
		}
		return tmList;
	}

	/**
	 * 构建回访问卷题目选项
	 * 
	 * @param tmlView
	 *            布局
	 * @param tmRecords
	 *            题目描述数据集
	 * @return
	 */
	public static List<TmEntity> buildHfwjTm(LinearLayout tmlView, JSONArray tmRecords, final View scrollView) {
		// Same parsing as buildFxpcTm, but no orientation or option margin is set and no option
		// scrolls the view. A '|' in QDESCRIBE splits the shown title from a tip that getScore
		// displays when the expected answer is not chosen.
		List<TmEntity> tmList = new ArrayList<TmEntity>();
		for (int i = 0; i < tmRecords.length(); i++) {
			JSONObject jo = null;
			try {
				jo = tmRecords.getJSONObject(i);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}

			final TmEntity t = new TmEntity();

			tmList.add(t);
			t.qtype = jo.optInt("QTYPE");
			t.qId = jo.optInt("QID");
			t.jsfs = jo.optInt("JSFS");
			t.score = jo.optString("SCORE");
			t.answer = jo.optString("ANSWER");
			t.qdescribe = jo.optString("QDESCRIBE").trim();
			t.mrAnswer = jo.optString("MRANSWER");

			t.tmView = (LinearLayout) LayoutInflater.from(InjectApplication.getApplication()).inflate(
					R.layout.new_wskh_fxpc_item, null);
			tmlView.addView(t.tmView, tmlView.getChildCount());

			t.tmView.setTag(R.id.tm_id, jo.optString("QID"));
			((LinearLayout.LayoutParams) t.tmView.getLayoutParams()).setMargins(1, 1, 1, 1);

			t.tvTm = (TextView) t.tmView.findViewById(R.id.tm);

			// Every '|' gets the question number after it, so for question 3 "Title|Pick X"
			// becomes "Title|第3题,Pick X" and only "3、Title" is shown.
			if (t.qdescribe.indexOf("|") >= 0) {
				t.qdescribe = t.qdescribe.replace("|", "|第" + (i + 1) + "题,");
			}

			String[] tms = t.qdescribe.split("\\|");

			if (tms.length > 1) {
				t.tvTm.setText((i + 1) + "、" + tms[0]);
			} else {
				t.tvTm.setText((i + 1) + "、" + jo.optString("QDESCRIBE").trim());
			}

			t.llDa = (RadioGroup) t.tmView.findViewById(R.id.da);

			String sanswer = jo.optString("SANSWER");
			String score = jo.optString("SCORE");

			String[] answerArr = sanswer.split(";");
			String[] sorceArr = score.split(";");

			t.answerBcArr = new CompoundButton[answerArr.length];
			for (int j = 0; j < t.answerBcArr.length; j++) {
				String[] daArr = answerArr[j].split("\\|");

				if (1 == t.qtype) {
					t.answerBcArr[j] = (CompoundButton) LayoutInflater.from(InjectApplication.getApplication()).inflate(
							R.layout.wskh_fxpc_da_item_cb, null);
				} else {
					t.answerBcArr[j] = (CompoundButton) LayoutInflater.from(InjectApplication.getApplication()).inflate(
							R.layout.wskh_fxpc_da_item_rb, null);
				}

				t.answerBcArr[j].setText(daArr[1]);
				t.answerBcArr[j].setTag(R.id.daxx_id, daArr[0]);
				t.answerBcArr[j].setTag(daArr[0]);
				if (sorceArr.length > j) {
					t.answerBcArr[j].setTag(R.id.score_id, sorceArr[j]);
				} else {
					t.answerBcArr[j].setTag(R.id.score_id, "0");
				}

				// 如果原题目中没有插入提示信息，则插入
				if (daArr[0].equals(t.answer)) {
					String answerCN = daArr[1];
					if (t.qdescribe.indexOf("|") == -1) {
						t.qdescribe = t.qdescribe + "|为了您开户顺利完成,请您在第" + (i + 1) + "题上选择" + "\"" + answerCN
								+ "\"";
					}
				}

				t.answerBcArr[j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				t.answerBcArr[j].setLayoutParams(params);

				t.llDa.addView(t.answerBcArr[j], t.llDa.getChildCount());
			}
		}
		return tmList;
	}

	/**
	 * 校验各题是否已作答并拼接答案串
	 * 
	 * @param tmList
	 *            题目
	 * @param focus
	 *            校验不通过时是否让对应题目获取焦点
	 * @return 答案串和是否通过检查
	 */
	public static Object[] getScore(List<TmEntity> tmList, boolean focus, boolean showIndex) {

		// Builds "QID|codes" per question, joining codes with ',' and questions with ';'. With B
		// checked for QID 7 and A and C for QID 9, the result is "7|B;9|A,C". At the first
		// question that is unanswered or fails its expected-answer check, it shows a message and
		// stops, returning a partial string that ends with that question's "QID|".
		boolean nextFlag = true;// 是否通过检查
		String tmdac = "";
		for (int i = 0; i < tmList.size(); i++) {
			TmEntity o = tmList.get(i);

			if (i != 0) {
				tmdac += ";";
			}

			tmdac += (String) o.tmView.getTag(R.id.tm_id) + "|";
			String tempda = "";
			boolean isFinished = false;
			for (int j = 0; j < o.answerBcArr.length; j++) {
				// Reads the first answerBcArr.length children of the RadioGroup, so those must be
				// the option buttons in build order; several codes follow that order, as in "A,C".
				if (((CompoundButton) o.llDa.getChildAt(j)).isChecked()) {
					tempda += o.llDa.getChildAt(j).getTag(R.id.daxx_id) + ",";
					isFinished = true;
				}
			}

			if (tempda.length() > 0) {
				tempda = tempda.substring(0, tempda.length() - 1);
			}

			if (!isFinished) {
				nextFlag = false;
				if (focus) {
					o.tmView.setFocusable(true);
					o.tmView.setFocusableInTouchMode(true);
					o.tmView.requestFocus();
				}
				MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), 18, "请完成第"
						+ (i + 1) + "题");
				break;
			} else {
				String[] tms = o.qdescribe.split("\\|");

				// 检查是否选的答案是保守
				if (tms.length > 1) {
					// A question whose description holds a tip must be answered with exactly the
					// ANSWER text, so a multi-select ANSWER must list codes in button order,
					// comma-joined.
					if (tempda.equals(o.answer)) {
						tmdac += tempda;
					} else {
						nextFlag = false;
						if (focus) {
							o.tmView.setFocusable(true);
							o.tmView.setFocusableInTouchMode(true);
							o.tmView.requestFocus();
						}
						String tip = tms[1];
						MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), 5, tip);
						break;
					}
				} else {
					tmdac += tempda;
				}
			}
		}

		// Element 0 is the answer String; element 1 is a Boolean that is true only when every
		// question passed.
		return new Object[] { tmdac, nextFlag };
	}

	/**
	 * 设置已选择的选项
	 * 
	 * @param tmList
	 *            题目
	 * @param tmdac
	 *            答案
	 */
	public static void setTmdac(List<TmEntity> tmList, String tmdac) {

		// Entries are matched to questions by position, not by QID, so tmdac needs at least one
		// entry per question, each with codes after a '|'. For "9|A,C" the buttons tagged A and C
		// are checked, and codes with no matching button are skipped.
		String[] tmda = tmdac.split(";");

		for (int i = 0; i < tmList.size(); i++) {
			TmEntity t = tmList.get(i);

			String[] da = tmda[i].split("\\|");
			da = da[1].split(",");

			if (da.length > 1) {
				for (int k = 0; k < da.length; k++) {
					CompoundButton rd = (CompoundButton) t.llDa.findViewWithTag(da[k]);
					if (rd != null)
						rd.setChecked(true);
				}
			} else {
				CompoundButton rd = (CompoundButton) t.llDa.findViewWithTag(tmda[i].split("\\|")[1]);
				if (rd != null) {
					rd.setChecked(true);
				}
			}
		}
	}

	/**
	 * 设置默认选项
	 * 
	 * @param tmList
	 */
	public static void setDefaultTmdac(List<TmEntity> tmList) {

		// For each question, picks the ANSWER entry at the position of the lowest SCORE entry.
		// With SCORE "3;1;2" and ANSWER "A;B;C", the lowest is 1 at index 1, so B is checked. Ties
		// keep the earlier index, every score must parse as an int, and ANSWER needs an entry at
		// that index.
		for (int i = 0; i < tmList.size(); i++) {
			TmEntity t = tmList.get(i);
			String da = null;
			int index = 0;

			String[] answers = t.answer.split(";");
			String[] scores = t.score.split(";");

			for (int j = 0; j < scores.length; j++) {
				if (j == 0) {
					da = scores[j];
				} else if (Integer.parseInt(da) - Integer.parseInt(scores[j]) > 0) {
					da = scores[j];
					index = j;
				}
			}

			if (answers.length == 0) {
				da = "A";
			} else {
				da = answers[index];
				// An empty choice falls back to the option coded "A"; if no button carries the
				// chosen code, nothing is checked.
				if (TextUtils.isEmpty(da)) {
					da = "A";
				}
			}

			CompoundButton defCb = null;

			for (CompoundButton rdbd : t.answerBcArr) {
				if (((String) rdbd.getTag(R.id.daxx_id)).equals(da)) {
					defCb = rdbd;
					break;
				}
			}

			if (defCb != null) {
				defCb.setChecked(true);
			}
		}
	}

	/**
	 * 设置默认选项
	 * 
	 * @param tmList
	 */
	public static void setHfwjDefaultTmdac(List<TmEntity> tmList) {

		// Checks the option whose code equals the whole ANSWER text; a multi-code ANSWER such as
		// "A,C" matches no button and leaves the question unchecked.
		for (int i = 0; i < tmList.size(); i++) {
			TmEntity t = tmList.get(i);

			CompoundButton defCb = null;

			for (CompoundButton rdbd : t.answerBcArr) {
				if (((String) rdbd.getTag(R.id.daxx_id)).equals(t.answer)) {
					defCb = rdbd;
					break;
				}
			}

			if (defCb != null) {
				defCb.setChecked(true);
			}
		}
	}

	/**
	 * 根据答案获取风险承受能力等级和题目分数
	 * 
	 * @param tmda
	 *            用户答案(哪几题选择什么选项)
	 * @return
	 */
	public static JsonHttpResponse getFxpcDjAndScore(String wjid, String tmda) {
		// dac carries the answer string built by getScore, and wjid is passed as given; the result
		// is whatever EasyHttpEngine.request returns for that path.
		RequestParameter params = new RequestParameter();
		params.put("dac", tmda);
		params.put("wjid", wjid);
		return EasyHttpEngine.request("/wskh/flow/main/getFxpcDjAndScore", params);
	}
}
