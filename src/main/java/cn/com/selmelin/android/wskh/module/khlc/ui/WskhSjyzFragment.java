/*
 * Handles phone-number verification at the start of the account-opening flow. Typing a number
 * enables the code button. A click on that button starts a 120-second button countdown and a
 * "getYzm" request on a WskhSjyzThread. dataSave checks the entered code with the server and fills
 * the shared Config fields from the reply. It then either resumes a saved process or jumps to the
 * progress activity. The one countdown thread in yzmBtnThread is interrupted on a new click, a
 * phone edit, hiding and view destruction. The screen also loads FAQs from assets, opens a
 * supported-bank query from a link, and shows account notes in a web dialog.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.widget.dialog.CustomDialog2.DialogCreateListener;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.widget.textview.span.LinkedClickableSpan;
import cn.com.selmelin.android.wskh.common.widget.textview.span.LinkedClickableSpan.Callback;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewKhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSjyzThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 手机验证、输入界面
 * 
 */
public class WskhSjyzFragment extends WskhBaseFragment {

	@InjectView(R.id.btn_yzm)
	Button btnYzm;
	@InjectView(R.id.et_yzm)
	EditText etYzm;
	@InjectView(R.id.et_sjh)
	EditText etSjh;
	@InjectView(R.id.often_question)//常见问题
	Button help;
	@InjectView(R.id.hide_text)
	TextView hideText; 
	@InjectView(R.id.open_account)
	Button openAccount;
	@InjectView(R.id.khxz)/** 开户须知 */
	TextView khxz;
	@InjectView(R.id.sjyzm)
	View sjyzm;
	@InjectView(R.id.yhk_desc)/** 银行卡有关描述 */
	TextView openBank;
	/** 开户三要素 */
	@InjectView(R.id.open_account_sm)
	View openAccountSM;
	/**
	 * ARGB colours used, with focused and unable, to build the ColorStateList for the bank link
	 * below.
	 */
	int normal = 0XFF519EEE;
	int pressed = 0XFF277FDA;
	int focused = Color.BLUE;
	int unable = Color.RED;
	/**
	 * 手机验证码倒计时按钮点击线程
	 */
	private InterruptThread yzmBtnThread;
	/**
	 * Private "temp" preferences that keep the last verified phone number under "sj" so it can be
	 * prefilled next time.
	 */
	SharedPreferences sp;
	
	/**
	 * 验证码按钮事件监听
	 */
	private OnClickListener yzmBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 停止上一次的倒计时
			if (yzmBtnThread != null) {
				yzmBtnThread.interrupt();
			}
			// 执行倒计时
			yzmBtnThread = new YzmBtnChangeThread(mActivity);
			// The method name and arguments match changeYzmBtn(Button, Integer) below: the clicked
			// view is the button and 120 is the number of seconds to count down.
			yzmBtnThread.execute("changeYzmBtn", new Object[] { v, 120 });

			WskhSjyzThread thread = new WskhSjyzThread(getActivity());
			// The request gets the phone text as it is at click time, plus the code field, the
			// countdown thread and the button.
			thread.execute("getYzm", new Object[] { etSjh.getText().toString(), etYzm, yzmBtnThread, btnYzm });
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.wskh_khlc_sjyz_fragment_zt, null, false);
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		btnYzm.setOnClickListener(yzmBtnClickListener);
		// The button starts disabled. The setText below fires sjhTextChangeListener, so a saved
		// number re-enables it at once.
		btnYzm.setEnabled(false);
		etSjh.addTextChangedListener(sjhTextChangeListener);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		iFilter.setPriority(Integer.MAX_VALUE);
		sp = mActivity.getSharedPreferences("temp", Activity.MODE_PRIVATE);
		etSjh.setText(sp.getString("sj", ""));
		
		// When no "BDID" is stored in default preferences, Config.bdid becomes "-1".
		Config.bdid = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication()).getString("BDID", "-1");
		
		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// problems.xml is parsed from assets on every click before the list is handed to
				// the "queryCjwt" request.
				List<Map<String, String>> problems = getHelp("problems.xml");//读取问题
				WskhSjyzThread t = new WskhSjyzThread(mActivity);
				t.setShowProgress(true);
				t.execute("queryCjwt", new Object[] { problems });
			}
		});
		String hq = openBank.getText().toString();
		String gdxyyh = getResources().getString(R.string.yhk_support);
		SpannableString ss = new SpannableString(hq + "\n" + gdxyyh);
		Callback cb = new Callback() {
			
			@Override
			public void onClick(final View view, String content) {
				WskhSjyzThread t = new WskhSjyzThread(mActivity);
				t.setShowProgress(true);
				t.execute("queryZcyh", new Object[] { });
			}
		};
		
		final LinkedClickableSpan ls = new LinkedClickableSpan(gdxyyh, cb);
		// The span covers only the appended support text, skipping hq and the newline. With hq
		// "abc" (length 3) and gdxyyh "xy" (length 2), the text is "abc\nxy" and the span runs
		// from 4 to 6.
		ss.setSpan(ls, hq.length() + 1, hq.length() + gdxyyh.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		openBank.setText(ss);
		// Colours pair with state sets by index. ColorStateList uses the first set the link's
		// state matches: pressed+enabled gives pressed, enabled+focused gives blue, enabled alone
		// gives normal, focused gives blue, and window-focused gives red. The empty set matches
		// anything and acts as the fallback to normal.
		int[] colors = new int[] {pressed,focused,normal,focused,unable,normal};
		int[][] states = new int[][] {
			    new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled },
			    new int[] { android.R.attr.state_enabled,android.R.attr.state_focused },
			    new int[] { android.R.attr.state_enabled },
			    new int[] { android.R.attr.state_focused },
			    new int[] { android.R.attr.state_window_focused},
			    new int[] {}
			};
			ColorStateList color = new ColorStateList(states, colors);  
		openBank.setLinkTextColor(color);
		// Without LinkMovementMethod, the clickable span would not receive taps.
		openBank.setMovementMethod(LinkMovementMethod.getInstance());
		
		openAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the introduction area for the phone-verification area.
				openAccountSM.setVisibility(View.GONE);
				hideText.setVisibility(View.INVISIBLE);
				sjyzm.setVisibility(View.VISIBLE);
			}
		});
		
		// The notes link is wired only when the injected view exists in this layout.
		if(khxz != null) {
			khxz.setVisibility(View.VISIBLE);
			khxz.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("SetJavaScriptEnabled") 
				@Override
				public void onClick(View v) {
					CustomDialog2 customDialog = new CustomDialog2(mActivity, R.layout.wskh_index_webview, new DialogCreateListener() {
						@Override
						public void onCreate(LinearLayout contentRootView) {
							WebView webView = (WebView)contentRootView.findViewById(R.id.web);
							webView.setWebViewClient(new WebViewClient());
							webView.getSettings().setJavaScriptEnabled(true);
							webView.loadUrl("file:///android_asset/khxz.html");
						}
					}, R.style.zt_dialog);
					// The dialog takes Config.dialogWidth of the width and 70% of the height.
					customDialog.setSizePercent(Config.dialogWidth, 0.7f);
					customDialog.setTitleText("开户需知");
					customDialog.setTitleIcon(R.drawable.text_icon);
					customDialog.show();
				}
			});
		}
	}

	@Override
	public void dataInitialize(JSONObject initData) {

	}

	@Override
	public void loadStepData(JSONObject stepData) {

	}

	@Override
	public boolean validation() {
		// Both fields are required. merge folds the code result into the phone result, and success
		// is read from the combined result.
		ValidationResult vResult = SimpleValidation.validation(etSjh, true, getString(R.string.txt_sjh),
				SimpleValidationType.REQUIRED);
		vResult.merge(SimpleValidation.validation(etYzm, true, getString(R.string.txt_yzm),
				SimpleValidationType.REQUIRED));
		return vResult.success;
	}

	/**
	 * 验证码按钮倒计时
	 */
	class YzmBtnChangeThread extends InterruptThread {

		public YzmBtnChangeThread(Context context) {
			super(context);
		}

		/**
		 * With time 120, the button shows the retry label with (120) down to (1), one second
		 * apart, and stays disabled. The loop ends early when isStoped() is true or the sleep is
		 * interrupted.
		 */
		public void changeYzmBtn(final Button btn, Integer time) {
			while (time > 0) {
				// A final copy is needed because time keeps changing while the posted Runnable
				// runs later.
				final int t = time;
				uiHandler.post(new Runnable() {
					public void run() {
						btn.setText(mActivity.getString(R.string.txt_cxhqyzm) + "(" + t + ")");
						btn.setEnabled(false);
					}
				});
				time--;
				try {
					if (this.isStoped()) {
						break;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtils.d("验证码计时线程已经中断");
					break;
				}
			}
			// This runs however the loop ended, so any interrupt also restores the plain label and
			// re-enables the button.
			uiHandler.post(new Runnable() {
				public void run() {
					btn.setEnabled(true);
					btn.setText(R.string.txt_cxhqyzm);
				}
			});
		}
	}

	/**
	 * 手机号发生变化时验证码按钮的可用性
	 */
	private TextWatcher sjhTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only when the typed number passes the REQUIRED check.
			ValidationResult vResult = SimpleValidation.validation(s.toString(), "", SimpleValidationType.REQUIRED);
			if (vResult.success) {
				btnYzm.setEnabled(true);
			} else {
				btnYzm.setEnabled(false);
			}
			// Any edit to the number stops a running countdown.
			if (yzmBtnThread != null) {
				yzmBtnThread.interrupt();
			}

		}
	};

	/**
	 * Checks the code with the server synchronously, so this is expected to run on the passed
	 * InterruptThread, whose progress text is set first. It returns true only when the reply has
	 * no khbdinfo and no saved currentStep. Every other outcome returns false, and errors are sent
	 * to uiHandler as message 5 with the exception text.
	 */
	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		thread.updateProgress(getString(R.string.txt_jyyzm));
		JsonHttpResponse result = WskhSjyzData.checkYzm(etSjh.getText().toString(), etYzm.getText().toString());
		try {
			String actionId = "";
			String mobileNo = "";
			JSONObject systemParam = null;

			// Config is cleared to empty strings and null before reading the reply, so a failed
			// check leaves no earlier actionId, mobileNo or systemParam behind.
			Config.actionId = actionId;
			Config.mobileNo = mobileNo;
			Config.systemParam = systemParam;

			JSONObject jo = result.getJsonObject();
			if (jo.optBoolean("success")) {
				// The number is remembered only after a successful check.
				sp.edit().putString("sj", etSjh.getText().toString()).commit();
				actionId = jo.optString("actionid");
				mobileNo = etSjh.getText().toString();
				systemParam = jo.optJSONObject("SystemParam");
				Config.actionId = actionId;
				Config.mobileNo = mobileNo;
				Config.systemParam = systemParam;
				if (systemParam != null) {
					// SKIP_CERT true turns certificates off. When SystemParam is absent,
					// Config.isCert keeps its earlier value.
					Config.isCert = !systemParam.optBoolean("SKIP_CERT", false);
				}
				// With no khbdinfo, the saved process data is keyed by the phone number itself and
				// reloaded into the activity.
				if (jo.optJSONObject("khbdinfo") == null) {
					JSONObject data = jo.optJSONObject(etSjh.getText().toString());
					mActivity.reNewStepData(data.optJSONObject("stepData"), etSjh.getText().toString());
					if (Config.isCert) {
						String currentStepName = data.optString("currentStep");
						boolean isCert = false;
						if (!TextUtils.isEmpty(currentStepName)) {
							String StepName = "";
							int len = mActivity.stepManager.stepNames.length;
							// isCert becomes true when the saved step name matches a step at index
							// 5 or later. If currentStep equals stepNames[6], it is true; if it
							// equals stepNames[3], it stays false.
							for (int i = 0; i < len; i++) {
								StepName = mActivity.stepManager.stepNames[i];
								if (StepName.equals(currentStepName) && i > 4) {
									isCert = true;
								}
							}
						}
						// A certificate check runs when a DN is already stored, or when the saved
						// step is past index 4. A failed check keeps the user on this step.
						if (!TextUtils.isEmpty(mActivity.khlcData.DN) ? true : (Config.isCert && isCert)) {
							if (Config.isCert) {
								boolean zsazjg = new WskhZssqThread(mActivity).checkCertAndUpdate(mActivity.khlcData.sjh, mActivity.khlcData.khxm,
										mActivity.khlcData.SN, mActivity.khlcData.DN, null, true, mActivity);
								if (!zsazjg) {
									return false;
								}
							}
						}
					}
					// Jumps straight to the saved step and returns false.
					if (!TextUtils.isEmpty(data.optString("currentStep"))) {
						mActivity.goStep(data.optString("currentStep"));
						return false;
					}
					return true;
				} else {
					// An existing bound record only needs its certificate checked from khbdinfo's
					// SJ, KHXM, SN and DN. The user is then sent to the progress activity, and
					// this activity is finished.
					JSONObject khbdinfo = jo.optJSONObject("khbdinfo");
					if (Config.isCert) {
						boolean zsazjg = new WskhZssqThread(mActivity).checkCertAndUpdate(khbdinfo.optString("SJ"),
								khbdinfo.optString("KHXM"), khbdinfo.optString("SN"), khbdinfo.optString("DN"), null, false, mActivity);
						if (!zsazjg) {
							return false;
						}
					}
					Intent intent = new Intent(mActivity, NewKhjdActivity.class);
					intent.putExtra("DN", mActivity.khlcData.DN);
					intent.putExtra("SN", mActivity.khlcData.SN);
					intent.putExtra("sj", etSjh.getText().toString());
					AnimationsUtil.startAnimActivity(mActivity, intent);
					mActivity.finish();
				}

			} else {
				// A server failure turns its "note" into the message shown through uiHandler.
				throw new Exception(jo.optString("note"));
			}

		} catch (Exception e) {
			MsgBuilder.sendMsg(uiHandler, 5, e.getMessage());
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown so it does not keep posting to a button whose view is gone.
		if (yzmBtnThread != null) {
			yzmBtnThread.interrupt();
		}
		super.onDestroyView();
	}

	@Override
	public void hided() {
		// Leaving this step also stops the countdown.
		if (yzmBtnThread != null) {
			yzmBtnThread.interrupt();
		}
	}
	
	/**
	 * 从本地xml文件读取常见问题
	 */
	private List<Map<String, String>> getHelp(String fileName) {
		// 解析本地xml文件的DOM工厂
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Document对象，加载xml文件使用
		Document document;
		// 每个问题的映射
		List<Map<String, String>> problems = new ArrayList<Map<String, String>>();
		// Each problem element becomes a map with "problem", the integer id plus "、" plus the
		// trimmed title text, and "answer", the trimmed answer text. For example, id="3" with
		// title " How? " gives "3、How?". Parse and IO errors are only printed, so the list may be
		// partial or empty.
		InputStream is = null;
		try {
			// 得到解析xml的DOM对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			is = this.mActivity.getResources().getAssets().open(fileName);
			// 解析xml文档
			document = builder.parse(is);
			// 得到根节点
			Element root = document.getDocumentElement();

			NodeList nodeList = root.getElementsByTagName("problem");
			Map<String, String> map;
			Element e;
			Element e2;
			for (int i = 0; i < nodeList.getLength(); i++) {
				map = new HashMap<String, String>();
				e = (Element) nodeList.item(i);
				e2 = (Element) e.getElementsByTagName("title").item(0);
				map.put("problem", Integer.parseInt(e.getAttribute("id")) + "、"
						+ e2.getFirstChild().getNodeValue().trim());
				e2 = (Element) e.getElementsByTagName("answer").item(0);
				map.put("answer", e2.getFirstChild().getNodeValue().trim());
				problems.add(map);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return problems;
	}
	
}
