/*
 * Collects the passwords for one step of a multi-step flow, checks them and saves them to the
 * server. dataInitialize fills rmmList from the rmmArray entries in the init data and, when that
 * array exists, ticks cbMmtb. While cbMmtb is ticked, mmtbChangeListener hides and clears the
 * etZjmm/etZjmmQr pair. validation() is run before dataSave(), which builds the JYMM/ZJMM/SFTB
 * form, posts it with WskhStepData.saveStepData and, on success, caches it in the activity under
 * this step's name.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.util.StringUtil;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 设置密码
public class NewWskhMmszFragment extends WskhBaseFragment{
    @InjectView(R.id.et_jymm)
    EditText etJymm;
    @InjectView(R.id.et_jymm_qr)
    EditText etJymmQr;
    @InjectView(R.id.et_zjmm)
    EditText etZjmm;
    @InjectView(R.id.et_zjmm_qr)
    EditText etZjmmQr;
    @InjectView(R.id.cb_mmtb)
    CheckBox cbMmtb;
    @InjectView(R.id.zjmm_area)
    View vZjmmArea;
    
    /**
     * Strings that are refused as passwords. Only dataInitialize fills it, from each rmmArray
     * element's "MM" value; an element without "MM" adds an empty string because optString falls
     * back to "".
     */
    List<String> rmmList = new ArrayList<String>();

    private boolean resultJymm = true;// 交易密码是否通过验证
    private boolean resultZjmm = true;// 资金密码是否通过验证
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_mmsz,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFirstStep();
        cbMmtb.setOnCheckedChangeListener(mmtbChangeListener);
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        // If rmmArray is missing or is not an array, rmmList stays empty and cbMmtb is left as it
        // is.
        JSONArray rmmArr = initData.optJSONArray("rmmArray");
        if (rmmArr != null) {
            for (int i =0 ; i < rmmArr.length(); i++) {
                try {
                    rmmList.add(rmmArr.getJSONObject(i).optString("MM"));
                } catch (JSONException e) {
                    // An element that is not a JSON object aborts initialization with an unchecked
                    // exception instead of being skipped.
                    throw new RuntimeException(e);
                }
            }
            // The array being present ticks cbMmtb, even when it is empty.
            cbMmtb.setChecked(true);
        }
    }
    
    @Override
    public void loadStepData(JSONObject stepData) {
    }

    @Override
    public boolean validation() {
        resultJymm = true;// 交易密码是否通过验证
        resultZjmm = true;// 资金密码是否通过验证
        
        ValidationResult vr = new ValidationResult();
        
        //交易密码
        vr.merge(SimpleValidation.validation(etJymm,false,"交易密码",SimpleValidationType.REQUIRED));
        vr.merge(SimpleValidation.validation(etJymmQr,false,"确认密码",SimpleValidationType.REQUIRED));
        // EQUALS runs only when both required checks have passed. An empty field therefore reports
        // only the required-field note, not a mismatch as well.
        if (vr.success) {
            vr.merge(SimpleValidation.validation(etJymm,etJymmQr,false,"交易密码",SimpleValidationType.EQUALS));
        }
        
        //资金密码
        if (!cbMmtb.isChecked()) {
            // With cbMmtb ticked, the second pair is hidden and cleared, so it is not checked at
            // all.
            vr.merge(SimpleValidation.validation(etZjmm,false,"资金密码",SimpleValidationType.REQUIRED));
            vr.merge(SimpleValidation.validation(etZjmmQr,false,"确认密码",SimpleValidationType.REQUIRED));
            // vr.success here also covers the first pair, so a failure there skips this EQUALS
            // comparison. The REQUIRED checks above still run and add their notes.
            if (vr.success) {
                vr.merge(SimpleValidation.validation(etZjmm,etZjmmQr,false,"资金密码",SimpleValidationType.EQUALS));
            }
        }
        
        // The remaining checks run in order and stop at the first failure, each sending its own
        // message: etJymm has length 6, then etJymm is not in rmmList, then the same two checks
        // for etZjmm, only when cbMmtb is unticked. For example, "12345" fails the length check,
        // and a 6-character value listed in rmmList fails the next one.
        if (!vr.success) {
            MsgBuilder.sendMsg(mActivity, 5, vr.note);
            return false;
        } else if (etJymm.getText().length() != 6) {
            MsgBuilder.sendMsg(mActivity, 5, "交易密码需为6位数字");
            return false;
        } else if (rmmList.contains(etJymm.getText().toString())) {
            MsgBuilder.sendMsg(mActivity, 5, "交易密码过于简单,请重新设置");
            return false;
        } else if (!cbMmtb.isChecked()
                && etZjmm.getText().length()!=6) {
            MsgBuilder.sendMsg(mActivity, 5, "资金密码需为6位数字");
            return false;
        } else if (!cbMmtb.isChecked()
                && rmmList.contains(etZjmm.getText().toString())) {
            MsgBuilder.sendMsg(mActivity, 5, "资金密码过于简单,请重新设置");
            return false;
        }
        // Reached only when vr.success is true.
        return vr.success;
    }

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        boolean result = false;
        try {
            JSONObject formJson = new JSONObject();
            formJson.put("JYMM", StringUtil.stringToAscii(etJymm.getText().toString()));
            // Ticked: the etJymm text is also sent as ZJMM, with SFTB "1". Unticked: the etZjmm
            // text is sent, with SFTB "0". Both values go through StringUtil.stringToAscii.
            if (cbMmtb.isChecked()) {
                formJson.put("ZJMM", StringUtil.stringToAscii(etJymm.getText().toString()));
                formJson.put("SFTB", "1");
            }
            else{
            	formJson.put("ZJMM", StringUtil.stringToAscii(etZjmm.getText().toString()));
            	 formJson.put("SFTB", "0");
            }
            //保存界面输入数据至服务端，并且在服务端保存
            JSONObject jo = WskhStepData.saveStepData(super.stepName, formJson,mActivity.khlcData.sjh);
            // The server reply carries a "success" flag and, on failure, a "note" that is shown to
            // the user.
            if (jo.optBoolean("success")) {
                //保留当前步骤数据
                JSONObject bzhcJson = new JSONObject();
                // Wrapped under stepName, so the activity holds this step's submitted form once
                // the server has accepted it.
                bzhcJson.put(super.stepName, formJson);
                mActivity.setStepData(bzhcJson);
                result = true;
            }
            else{
                MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
                result = false;
            }
        } catch (JSONException e) {
            // A JSONException leaves result false and reports R.string.txt_bcyc followed by the
            // exception message in brackets.
            e.printStackTrace();
            MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
        }
        return result;
    }

    private CompoundButton.OnCheckedChangeListener mmtbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Clearing both fields on tick means they reappear empty when unticked, and hidden
            // fields cannot keep earlier input.
            if (isChecked) {
                vZjmmArea.setVisibility(View.GONE);
                etZjmm.setText("");
                etZjmmQr.setText("");
            }
            else{
                vZjmmArea.setVisibility(View.VISIBLE);
            }
        }
    };

}
