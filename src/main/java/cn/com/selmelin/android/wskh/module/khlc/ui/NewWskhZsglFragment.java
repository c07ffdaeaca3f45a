/*
 * Fragment for the certificate step. On view creation it hides the next button, shows it at once
 * if AndroidSecurity already holds a certificate id for khlcData.SN, and then always runs the
 * certificate check through the zsaz button. A successful check hides that button, chains into the
 * toNext task through tip1 and reveals next. onResume stretches the main layout to the visible
 * window once, and dataSave stores the certificate fields, BDID and the step result.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWskhZsglFragment extends WskhBaseFragment {
    @InjectView(R.id.layout)
    LinearLayout layout;
    @InjectView(R.id.szzsaz)
    LinearLayout ll_szzsaz;

    @InjectView(R.id.zsaz)
    Button btnZsaz;
    @InjectView(R.id.tip1)
    TextView tip1;
    boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_szzs, null, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFirstStep();
        nextBtn.setVisibility(View.GONE);

        // Runs the "toNext" task with the szzsaz container and the activity. It fires both on a
        // user tap and from clickListener after a successful check.
        tip1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WskhZssqThread t = new WskhZssqThread(mActivity);
                // The task shows progress and cannot be cancelled by the user while it runs.
                t.setShowProgress(true);
                t.setCancelable(false);
                t.execute("toNext", new Object[]{ll_szzsaz, mActivity});
            }
        });
        nextBtn.setVisibility(View.GONE);
        AndroidSecurity security = AndroidSecurity.getInstance(mActivity);
        String id = security.getCertId(mActivity.khlcData.SN);
        // A certificate id already exists for this SN, so the install button is hidden and the
        // user may move on at once.
        if (id != null) {
            btnZsaz.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
        }
        btnZsaz.setOnClickListener(clickListener);
        // The check runs once on every view creation, even when an id was found above.
        btnZsaz.callOnClick();

    }

    /**
     * Starts "checkCertAndUpdate" with the phone number, name, two empty strings, a result
     * callback, true and the activity. The callback posts its view changes to the UI thread
     * whichever thread calls editView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WskhZssqThread t = new WskhZssqThread(mActivity);
            t.setShowProgress(true);
            t.setCancelable(false);
            t.execute("checkCertAndUpdate", new Object[]{mActivity.khlcData.sjh, mActivity.khlcData.khxm, "", "",
                    new OnEditViewListener<Boolean>() {
                        @Override
                        public void editView(final InterruptThread thread, final Boolean data) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a true result changes the views; false leaves the
                                    // install button visible so the user can tap it again.
                                    if (data) {
                                        btnZsaz.setVisibility(View.GONE);
                                        tip1.callOnClick();
                                        nextBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }, true, mActivity});
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // The listener is added again on every resume and removes itself after its first layout
        // pass, so the resize runs once per onResume.
        ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int top = layout.getHeight();
                        Rect rect = new Rect();
                        mActivity.getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(rect);
                        FrameLayout.LayoutParams imagebtn_params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Target height is the visible window height minus the activity's
                        // topHeight, e.g. 1800 − 150 = 1650.
                        imagebtn_params.height = rect.height() - mActivity.topHeight;
                        // Only a layout shorter than the visible frame is stretched: a height of
                        // 1200 becomes 1650, while a height of 2000 keeps its own size.
                        if (top < rect.height()) {
                            layout.setLayoutParams(imagebtn_params);
                        }
                        layout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }

                });
    }

    /**
     * This step has no form fields, so it loads nothing from init or step data and validation
     * always passes.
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
        boolean ret = true;
        JSONObject form = new JSONObject();
        try {
            // The form always carries all four keys; they are empty strings when certificates are
            // turned off in Config.
            if (Config.isCert) {
                form.put("DN", mActivity.khlcData.DN);
                form.put("SN", mActivity.khlcData.SN);
                form.put("CKH", mActivity.khlcData.CKH);
                form.put("SQM", mActivity.khlcData.SQM);
            } else {
                form.put("DN", "");
                form.put("SN", "");
                form.put("CKH", "");
                form.put("SQM", "");
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InjectApplication
                    .getApplication());
            // commit writes BDID synchronously before the step is sent.
            sp.edit().putString("BDID", Config.bdid).commit();
            // Saved under stepName for the phone number sjh. The reply's success flag decides the
            // branch.
            JSONObject result = WskhStepData.saveStepData(stepName, form, mActivity.khlcData.sjh);
            if (result.optBoolean("success")) {
                JSONObject data = new JSONObject();
                data.put(stepName, form);
                // On success the activity records {stepName: form} as this step's data.
                mActivity.setStepData(data);
            } else {
                ret = false;
                // On failure the server's note is sent to the UI handler as message 5, and false
                // is returned.
                MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked instead of being reported as a failed save.
            throw new RuntimeException(e);
        }
        return ret;
    }
}
