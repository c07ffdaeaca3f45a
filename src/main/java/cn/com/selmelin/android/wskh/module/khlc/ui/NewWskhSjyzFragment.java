/*
 * Runs the phone-verification entry page of the multi-step flow. An index panel (ll_index) slides
 * away to a verification panel (ll_sjjy) when openAccount is tapped; there is a code-request
 * button with a countdown, and help links that parse asset XML and hand it to WskhSjyzThread. The
 * countdown runs in YzmBtnChangeThread, held in yzmBtnThread, and is interrupted by a new request,
 * by edits to the phone number, by hided() and by onDestroyView(). After validation(), dataSave()
 * checks the code with WskhSjyzData.checkYzm, publishes the results through Config, and then
 * either opens NewKhjdActivity or resumes the step data the server returned.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewKhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSjyzThread;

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
 * 手机验证页
 *
 */
public class NewWskhSjyzFragment extends WskhBaseFragment {
    @InjectView(R.id.et_sjh)
    EditText etSjh;
    @InjectView(R.id.btn_yzm)
    Button btnYzm;
    @InjectView(R.id.et_yzm)
    EditText etYzm;
    @InjectView(R.id.open_account)
    Button openAccount;
    @InjectView(R.id.yhk_desc)
    TextView openBank;
    @InjectView(R.id.khxz)
    TextView khxz;
    @InjectView(R.id.index)
    LinearLayout ll_index;
    @InjectView(R.id.sjjy)
    LinearLayout ll_sjjy;
    @InjectView(R.id.often_question)
    TextView help;
    /**
     * The countdown that is currently running, if any. Each new code request replaces it after
     * interrupting the old one.
     */
    private InterruptThread yzmBtnThread;
    /**
     * The "temp" preferences, where the last successfully verified phone number is kept under
     * "sj".
     */
    SharedPreferences sp;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_index,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFirstStep();
        btnYzm.setOnClickListener(yzmBtnClickListener);
        // The button stays disabled until the phone field has text. The watcher is attached before
        // the saved number is restored, so a restored non-empty number enables the button through
        // afterTextChanged.
        btnYzm.setEnabled(false);
        etSjh.addTextChangedListener(sjhTextChangeListener);
        sp=mActivity.getSharedPreferences("temp", Context.MODE_PRIVATE);
        etSjh.setText(sp.getString("sj", ""));
        // Reads the default preferences' "BDID" into Config.bdid, falling back to "-1" when it is
        // absent.
        Config.bdid = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication()).getString("BDID", "-1");
      
        initHelp();
        openAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePageStatus(true);
            }
        });
    }

    @Override
    public void loadStepData(JSONObject stepData) {
    }

    @Override
    public void dataInitialize(JSONObject initData) {
    }

    /**
     * Returns true only while the index panel is showing. From the verification panel it slides
     * back to the index and returns false, so leaving takes one more call.
     */
    public boolean canExit() {
      boolean isShown=ll_index.isShown();
      if (isShown) {
        return true;
      }else{
        changePageStatus(false);
      }
        return false;
    }
    /**
     * true swaps the index panel out for the verification panel; false reverses it. Each panel is
     * animated before its visibility is changed.
     */
    private void changePageStatus (boolean startWskh) {
        if (startWskh) {
            ll_index.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_hide));
            ll_index.setVisibility(View.GONE);
            ll_sjjy.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_show_up));
            ll_sjjy.setVisibility(View.VISIBLE);
        } else {
            ll_index.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_show_down));
            ll_index.setVisibility(View.VISIBLE);
            ll_sjjy.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_hide));
            ll_sjjy.setVisibility(View.GONE);
        }

    }
    /**
     * All three links start a new WskhSjyzThread with a progress indicator. The two question links
     * first load their lists from the named asset files through getHelp; the bank link passes
     * nothing extra.
     */
    private void initHelp(){
        openBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WskhSjyzThread t = new WskhSjyzThread(mActivity);
                t.setShowProgress(true);
                t.execute("queryZcyh");
            }
        });

        khxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Map<String,String>> problems = getHelp("khxz.xml");
                WskhSjyzThread t = new WskhSjyzThread(mActivity);
                t.setShowProgress(true);
                t.execute("queryKhxz",problems);
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Map<String,String>> problems = getHelp("problems.xml");
                WskhSjyzThread t = new WskhSjyzThread(mActivity);
                t.setShowProgress(true);
                t.execute("queryCjwt",problems);
            }
        });
    }
    private View.OnClickListener yzmBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops any countdown still running, so two countdowns never update the same button.
            if (yzmBtnThread != null){
                yzmBtnThread.interrupt();
            }
            yzmBtnThread = new YzmBtnChangeThread(mActivity);
            // "changeYzmBtn" names the method of YzmBtnChangeThread whose parameters (Button,
            // Integer) match v and 120. The countdown therefore shows 120s, 119s and so on down to
            // 1s.
            yzmBtnThread.execute("changeYzmBtn",v,120);
            WskhSjyzThread thread = new WskhSjyzThread(getActivity());
            // The code request is given the phone number, the client type string, the code field,
            // the countdown thread and the button.
            thread.execute("getYzm",etSjh.getText().toString(),mActivity.getString(R.string.client_type),(View)etYzm,yzmBtnThread,btnYzm);
        }
    };
    @Override
    public boolean validation() {
        ValidationResult vr = new ValidationResult();
        // Only emptiness is checked here. The phone number's format and the code's correctness are
        // left to the server check in dataSave.
        if (TextUtils.isEmpty(etSjh.getText())) { 
            vr.merge(new ValidationResult(false,"手机号不能为空"));
        }
        if (TextUtils.isEmpty(etYzm.getText())) {
            vr.merge(new ValidationResult(false,"验证码不能为空"));
        }
        // Both notes are merged before sending, so when both fields are empty one message carries
        // both.
        if (!vr.success) {
            MsgBuilder.sendMsg(mActivity, 5, vr.note);
        }
        return vr.success;
    }
    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        boolean result = false;
        //验证验证码是否正确
        thread.updateProgress(getString(R.string.txt_jyyzm));
        // dataSave receives the progress thread, and the server check is made from here after the
        // progress text is updated.
        JsonHttpResponse jr = WskhSjyzData.checkYzm(etSjh.getText().toString(),etYzm.getText().toString());
       try {
            // The shared Config values are cleared before the reply is read, so a failed or broken
            // reply leaves them empty rather than holding a previous number's values.
            Config.actionId = "";
            Config.mobileNo = "";
            Config.systemParam = null ;
            JSONObject jo = jr.getJsonObject();

            if (!jo.optBoolean("success")) {
                // A server refusal is turned into an exception so that it reaches the same message
                // path as parsing errors; result stays false.
                throw new Exception(jo.optString("note"));
            }
            // The number is remembered for the next launch only after the server accepts the code.
            sp.edit().putString("sj", etSjh.getText().toString()).commit();
            Config.actionId = jo.optString("actionid");
            Config.mobileNo = etSjh.getText().toString();
            Config.systemParam = jo.optJSONObject("SystemParam");
            // 如果对象不为空，证明该用户已经存在开户数据
            if (jo.optJSONObject("khbdinfo") != null){
                Intent intent = new Intent(mActivity,NewKhjdActivity.class);
                intent.putExtra("sj",etSjh.getText().toString());
                AnimationsUtil.startAnimActivity(mActivity,intent);
                mActivity.finish();
            } else {
                // The reply holds this user's data under the phone number itself. If that key is
                // missing, data is null, and the exception it raises is reported through the catch
                // below.
                JSONObject data = jo.optJSONObject(etSjh.getText().toString());
                mActivity.reNewStepData(data.optJSONObject("stepData"), etSjh.getText().toString());
                // An empty currentStep returns true, so the caller moves on from this step.
                // Otherwise the activity jumps to that step and false is returned.
                if ( TextUtils.isEmpty(data.optString("currentStep"))) {
                    return true;
                }
                mActivity.goStep(data.optString("currentStep"));
            }
        } catch (Exception e) {
                MsgBuilder.sendMsg(uiHandler, 5, e.getMessage());
        }
        return result;
    }


    /**
     * An inner class, so it reads etSjh and mActivity from the enclosing fragment. All button
     * changes are posted through uiHandler rather than made on the counting thread.
     */
    class YzmBtnChangeThread extends InterruptThread {
        public YzmBtnChangeThread(Context context) {
            super(context);
        }

        public void changeYzmBtn(final Button btn,Integer time) {
            // Each pass posts the label for the current second, then checks isStoped() and sleeps
            // one second. A stop or an InterruptedException breaks out early; with 120 the loop
            // takes about 120 seconds.
            for (;time > 0;time --) {
                final int t = time;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn.setText(mActivity.getString(R.string.txt_cxhqyzm) + "(" + t + "s)");
                        btn.setEnabled(false);
                    }
                });
                try {
                    if (isStoped()) break;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.d("验证码计时线程已经中断");
                    break;
                }
            }
            // This runs after every exit from the loop, including interrupts, so the label is
            // reset and the button re-enabled while a phone number is entered.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    btn.setEnabled(etSjh.getText().length() > 0);
                    btn.setText(R.string.txt_cxhqyzm);
                }
            });
        }
    }


    private TextWatcher sjhTextChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            //手机号是否已输入
            ValidationResult result = SimpleValidation.validation(s.toString(),"",SimpleValidationType.REQUIRED);
            if (result.success) {
                btnYzm.setEnabled(true);
            } else {
                btnYzm.setEnabled(false);
            }
            
            // Editing the number cancels a running countdown. Its final post then restores the
            // label and enables the button according to the new text.
            if (yzmBtnThread != null)
                yzmBtnThread.interrupt();
        }
    };
    
    @Override
    public void onDestroyView() {
        // Interrupted before the view is torn down, so the countdown stops updating a button that
        // is going away.
        if (yzmBtnThread != null) {
            yzmBtnThread.interrupt();
        }
        super.onDestroyView();
    }

	@Override
	public void hided() {
		// The countdown is also stopped when the page is hidden.
		if (yzmBtnThread != null) {
            yzmBtnThread.interrupt();
        }
		
	}
	
	  /**
     * 获取帮助数据
     */
    private List<Map<String,String>> getHelp(String xmlName) {
        // Each <problem> element becomes a map: "problem" holds its integer id attribute joined
        // with "、" and the trimmed text of its first <title>, and "answer" holds the trimmed text
        // of its first <answer>. For example, id="03" gives the prefix "3、".
        InputStream inputStream = null;
    	List<Map<String, String>> problems = new ArrayList<Map<String, String>>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// 根据xml文档，从assets目录获取输入流
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputStream = mActivity.getResources().getAssets()
					.open(xmlName);
			// 解析
			Document document = builder.parse(inputStream);
			Element root = document.getDocumentElement();
			// 获取所有问题节点
			NodeList problemList = root.getElementsByTagName("problem");// 根据节点名字在文档中查找
			for (int i = 0; i < problemList.getLength(); i++) {
				Map<String, String> problem = new HashMap<String, String>(); // problem,answer
				Element problemUnit = (Element) problemList.item(i);
				Element title = (Element) problemUnit
						.getElementsByTagName("title").item(0);
				// Integer.parseInt throws NumberFormatException for a non-numeric id, and none of
				// the catch clauses below handle that type.
				problem.put("problem",Integer.parseInt(problemUnit.getAttribute("id"))
						+ "、" + title.getFirstChild().getNodeValue().trim());
				Element answer = (Element) problemUnit
						.getElementsByTagName("answer").item(0);
				problem.put("answer", answer.getFirstChild().getNodeValue().trim());
				problems.add(problem);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// The asset stream is closed on every path through the method, including after errors.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return problems;
    }

}
