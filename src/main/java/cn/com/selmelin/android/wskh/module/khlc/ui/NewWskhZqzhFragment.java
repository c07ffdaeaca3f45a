/*
 * Runs one step of an account-opening flow. The user picks whether to open a Shanghai and a
 * Shenzhen A-share account (cb_ha, cb_sa; named so in the validation messages) as new or as
 * transferred in, along with fund accounts, entries from the det_cwjj picker, optional OTC rows
 * and the agreements to accept. dataInitialize builds the agreement rows, the det_cwjj list and
 * the OTC rows, so it has to run before loadStepData, validation and dataSave, which read htxyArr,
 * otcArr and those rows. loadStepData puts a saved step back onto the views, validation checks the
 * choices, and dataSave turns the view state into the step's form JSON, signs the agreement list
 * when Config.isCert is set, and saves it through WskhStepData. setHa and setSa keep each market's
 * checkbox, radio pair, account-number field and visibility in step, and the click listener and
 * loadStepData both go through them.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dict.DataAdapter3;
import cn.com.selmelin.android.wskh.common.dict.DictEditText3;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZqzhThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWskhZqzhFragment extends WskhBaseFragment {
    /**
     * Account status codes written to GDKH_SH/GDKH_SZ by dataSave and read back by loadStepData:
     * "0" is no account, "1" is a new account, and "9" is an existing account transferred in,
     * whose number travels in GDDJ_SH/GDDJ_SZ.
     */
    private static final String ZHBK = "0";// 账户不开通
    private static final String ZHXK = "1";// 账户新开
    private static final String ZHYK = "9";// 账户已开
    // 基金账户类型
    private static final String JJZHXK = "2";

    @InjectView(R.id.ha)
    CheckBox cb_ha;
    @InjectView(R.id.sa)
    CheckBox cb_sa;
    @InjectView(R.id.hsjj)
    CheckBox cb_hsjj;
    @InjectView(R.id.cybzq)
    CheckBox cb_cybzq;
    @InjectView(R.id.cb_ydxy)
    CheckBox cb_ydxy;
    @InjectView(R.id.haxk)
    RadioButton rb_haxk;
    @InjectView(R.id.hazr)
    RadioButton rb_hazr;
    @InjectView(R.id.saxk)
    RadioButton rb_saxk;
    @InjectView(R.id.sazr)
    RadioButton rb_sazr;
    @InjectView(R.id.ll_xy)
    LinearLayout ll_xy;
    @InjectView(R.id.ll_oct)
    LinearLayout ll_oct;
    @InjectView(R.id.rg_ha)
    RadioGroup rg_ha;
    @InjectView(R.id.rg_sa)
    RadioGroup rg_sa;
    @InjectView(R.id.ll_srgdh)
    LinearLayout ll_srgdh;
    @InjectView(R.id.ll_sagdh)
    LinearLayout ll_sagdh;
    @InjectView(R.id.otc_tip)
    TextView tv_otc_tip;
    @InjectView(R.id.et_cwjj)
    DictEditText3 det_cwjj;
    @InjectView(R.id.hagdh)
    EditText et_hagdh;
    @InjectView(R.id.sagdh)
    EditText et_sagdh;
    @InjectView(R.id.cybzq_line)
    LinearLayout ll_cybzq;
    /**
     * Holds one entry per agreement row, built in dataInitialize in khxyArr order: HTXY (the
     * agreement ID as a string), XYBH and QMLSH, which dataSave fills after signing.
     */
    JSONArray htxyArr;
    /**
     * The agreement row views, indexed like khxyArr and handed to the showHtxy task when a title
     * is tapped.
     */
    private LinearLayout[] htxys;
    /**
     * Account status codes that dataSave computes from the checkboxes and radios just before it
     * writes them into the form.
     */
    private String gdkhSh;
    private String jjkhSh;
    private String gdkhSz;
    private String jjkhSz;

    /**
     * Agreement definitions from KhxyArr, with the cwjjxyArr entries added to the end so they are
     * shown and signed like the rest.
     */
    private JSONArray khxyArr = null;
    private JSONArray jjgsArr = null;
    private JSONArray otcArr = null;
    /**
     * Reassigned only while OTC is shown, so with HIDE_OTC set, LCKHSTR goes out as this empty
     * array.
     */
    private JSONArray lckhstrArray = new JSONArray();
    /**
     * The row of the agreement whose XYLX is 7, tagged with its Integer ID; dataSave leaves that
     * agreement out when no det_cwjj entry is chosen.
     */
    private LinearLayout jjxyll = null;
    /**
     * Set by initOtcView; while true, otcArr is never filled and every OTC loop is skipped.
     */
    private boolean hideOtc = false;
    /**
     * Filled once in dataInitialize and handed to det_cwjj by the adapter set in onViewCreated.
     */
    private List<DictData> jjgsList = new ArrayList<DictData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment machinery attaches the returned
        // view.
        return inflater.inflate(R.layout.wskh_wxktzh, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFirstStep();
        // cfa is needed by dataSave to sign the agreement text, so it has to be set here before
        // any save.
        cfa = AndroidSecurity.getInstance(mActivity);
        rb_hazr.setOnClickListener(checkedChangeListener);
        rb_sazr.setOnClickListener(checkedChangeListener);
        rb_haxk.setOnClickListener(checkedChangeListener);
        rb_saxk.setOnClickListener(checkedChangeListener);
        cb_ha.setOnClickListener(checkedChangeListener);
        cb_sa.setOnClickListener(checkedChangeListener);
        // callOnClick runs the listener without toggling the box. The listener therefore sees it
        // checked and calls setHa(true, true, ""), which shows the radio group and selects the
        // new-account option, so both markets default to new accounts.
        cb_ha.setChecked(true);
        cb_ha.callOnClick();
        cb_sa.setChecked(true);
        cb_sa.callOnClick();
        // Each time the picker asks for data, the adapter copies jjgsList in. Until dataInitialize
        // fills that list the picker is empty; the adapter returns false only if addAll throws.
        det_cwjj.setDataAdapter(new DataAdapter3(mActivity) {
            @Override
            public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                boolean result = false;
                try {
                    list.addAll(jjgsList);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        khxyArr = initData.optJSONArray("KhxyArr");
        // Without KhxyArr the method stops here, so no agreement rows, det_cwjj entries or OTC
        // rows are built and htxyArr stays null.
        if (khxyArr == null) {
            return;
        }
        htxyArr = new JSONArray();
        jjgsArr = initData.optJSONArray("JjgsArr");
        // Each JjgsArr entry becomes a picker item with ID as its code and JJGSJC as its text.
        if (jjgsArr != null) {
            int len = jjgsArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject jjgs = jjgsArr.optJSONObject(i);
                DictData dictData = new SimpleDictData(jjgs.optString("ID"),
                        jjgs.optString("JJGSJC"), "");
                jjgsList.add(dictData);
            }
        }
        // Preselects every entry by joining the codes with commas. For IDs 11 and 12 the loop
        // gives "11,12," and the trim gives "11,12"; an empty list leaves "".
        if (Config.systemParam != null && Config.systemParam.optBoolean("CWJJ_SELECT_ALL", false)) {
            String code = "";
            for (DictData dd : jjgsList) {
                code += dd.getCode() + ",";
            }
            if (code.endsWith(",")) {
                code = code.substring(0, code.length() - 1);
            }
            det_cwjj.setCode(code);
        }
        JSONArray cwjjxyArr = initData.optJSONArray("cwjjxyArr");
        // If any element can't be read, the method stops before building agreement rows, and the
        // user is shown a message.
        if (cwjjxyArr != null) {
            try {
                for (int i = 0; i < cwjjxyArr.length(); i++) {
                    khxyArr.put(cwjjxyArr.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MsgBuilder.sendMsg(mActivity, 5, "解析基金协议错误");
                return;
            }
        }
        // Sized after the cwjjxyArr entries are added, so every agreement has a slot.
        htxys = new LinearLayout[khxyArr.length()];
        for (int i = 0; i < khxyArr.length(); i++) {
            JSONObject jo = new JSONObject();
            try {
                final JSONObject khxyJo = khxyArr.getJSONObject(i);
                jo.put("HTXY", khxyJo.optString("ID"));
                // XYBH is today's date as yyyyMMdd followed by a number from
                // RandomUtils.getRandom(10000).
                jo.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date()) + RandomUtils.getRandom(10000));
                // Empty until dataSave stamps the signing record ID into every entry it keeps.
                jo.put("QMLSH", "");

                LinearLayout htxy = (LinearLayout) LayoutInflater.from(
                        mActivity).inflate(R.layout.new_xy_item, null);
                final TextView tvHtxy = (TextView) htxy.findViewById(R.id.tv_xy);
                final CheckBox ckHtxy = (CheckBox) htxy.findViewById(R.id.cb);
                // Html.fromHtml reads any markup in XYBT, but adding it to a String keeps only the
                // plain text.
                tvHtxy.setText("《" + Html.fromHtml(khxyJo.optString("XYBT") + "》"));

                // Added at the end, so rows appear in khxyArr order.
                ll_xy.addView(htxy, ll_xy.getChildCount());

                // If several agreements have XYLX 7, the last one wins. The tag is an Integer so
                // that dataSave can compare it with optInt("HTXY").
                if (khxyJo.optInt("XYLX", 0) == 7) {
                    jjxyll = htxy;
                    jjxyll.setTag(Integer.valueOf(khxyJo.getInt("ID")));
                }

                // Tapping a title runs the showHtxy task on WskhZqzhThread with a progress display
                // the user can't cancel. The agreement's row checkbox and title view are passed to
                // the task.
                tvHtxy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WskhZqzhThread zqzhThread = new WskhZqzhThread(mActivity);
                        zqzhThread.setShowProgress(true);
                        zqzhThread.setCancelable(false);
                        zqzhThread.execute("showHtxy", new Object[]{khxyJo.optString("ID"),
                                htxys, khxyJo.optString("XYBT"), ckHtxy, tvHtxy});
                    }
                });

                htxyArr.put(jo);
                htxys[i] = htxy;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The OTC rows are built last, after all agreement rows.
        initOtcView();
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        stepData.optString("IBY1", "");
        String cby2 = stepData.optString("CBY2", "");
        String shkhlx = stepData.optString("GDKH_SH", "");
        String szkhlx = stepData.optString("GDKH_SZ", "");
        String shgdh = stepData.optString("GDDJ_SH", "");
        String sagdh = stepData.optString("GDDJ_SZ", "");
        JSONArray lcArr = stepData.optJSONArray("LCKHSTR");
        // The saved list uses ";" and the picker uses ",": "11;12" comes back as "11,12", the
        // reverse of what dataSave does.
        det_cwjj.setCode(stepData.optString("SQJJZH", "").replaceAll(";", ","));
        if (lcArr != null && !hideOtc) {
            // Finds each OTC row by the id 30000 + index that initOtcView gave it, and checks it
            // if its tadm matches any saved FXJG. Boxes are never unchecked here.
            for (int i = 0; i < otcArr.length(); i++) {
                CheckBox checkBox = (CheckBox) mActivity.findViewById(30000 + i).findViewById(R.id.cb_otc);
                JSONObject obj = (JSONObject) checkBox.getTag();
                String tadm = obj.optString("tadm", "");
                for (int j = 0; j < lcArr.length(); j++) {
                    try {
                        JSONObject lcObj = lcArr.getJSONObject(j);
                        if (tadm.equals(lcObj.optString("FXJG"))) {
                            checkBox.setChecked(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // GDKH_SH,GDKH_HJ,GDKH_SZ,GDKH_SJ账户开立状态标识(0-不开立，1-新开并指定，2-新开不指定，9-
        // 已开立并指定股东代码)
        if (!"".equals(cby2)) {
            // dataSave writes CBY2 as "13;23" when fund accounts were chosen and "" otherwise, so
            // any non-empty value means chosen.
            cb_hsjj.setChecked(true);
        }

        // A new account restores the new-account option. An existing account restores the transfer
        // option with the saved number. Any other code turns the market off and clears its number
        // field.
        if (shkhlx.equals(ZHXK)) {
            setHa(true, true, null);
        } else if (shkhlx.equals(ZHYK)) {
            setHa(true, false, shgdh);
        } else {
            setHa(false, false, null);
        }
        if (szkhlx.equals(ZHXK)) {
            setSa(true, true, null);
        } else if (szkhlx.equals(ZHYK)) {
            setSa(true, false, sagdh);
        } else {
            setSa(false, false, null);
        }

        // This runs after setSa, because setSa's new-account path unchecks cb_cybzq. HIDE_CYB
        // counts as true when absent, so without the key this box is left alone.
        if (Config.systemParam != null && !Config.systemParam.optBoolean("HIDE_CYB", true)) {
            if (stepData.optInt("CYBKT", 0) == 1) {
                cb_cybzq.setChecked(true);
            }
        }
        // A saved step was accepted under the agreements, so the consent box is checked again.
        cb_ydxy.setChecked(true);
    }

    @Override
    public boolean validation() {
        boolean result = false;
        boolean hasOtc = false;
        // Counts as a choice if any OTC row is checked; otcArr is only read while OTC is shown.
        if (!hideOtc) {
            for (int i = 0; i < otcArr.length(); i++) {
                CheckBox box = (CheckBox) mActivity.findViewById(30000 + i).findViewById(R.id.cb_otc);
                if (box.isChecked()) {
                    hasOtc = true;
                }
            }
        }
        // At least one of the two markets, fund accounts, an OTC row or a det_cwjj entry has to be
        // chosen; cb_cybzq alone is not enough.
        if (!cb_sa.isChecked() && !cb_ha.isChecked() && !cb_hsjj.isChecked() && !hasOtc && TextUtils.isEmpty(det_cwjj.getCode())) {
            MsgBuilder.sendMsg(mActivity, 5, "请至少选择一种账户类型进行开通");
        } else if (cb_ha.isChecked() && !rb_haxk.isChecked()
                && !rb_hazr.isChecked()) {
            MsgBuilder.sendMsg(mActivity, 5, "上海A股账户请选择新开或者其它券商转入");
        } else if (cb_sa.isChecked() && !rb_saxk.isChecked()
                && !rb_sazr.isChecked()) {
            MsgBuilder.sendMsg(mActivity, 5, "深圳A股账户请选择新开或者其它券商转入");
        } else {
            boolean shzrresult = false;
            boolean szzrresult = false;
            if (cb_ha.isChecked() && rb_hazr.isChecked()) {
                if (TextUtils.isEmpty(et_hagdh.getText())) {
                    MsgBuilder.sendMsg(mActivity, 5, "请输入已开上海A股股东账户");
                    return result;
                }
                // matches() tests the whole text: "A123456789" passes, but "A12345678" (too short)
                // and "a123456789" (lower case) fail.
                shzrresult = dataValidation("^(A)\\d{9}", et_hagdh.getText().toString());
                if (!shzrresult) {
                    MsgBuilder.sendMsg(mActivity, 5,
                            "上海A股账户必须以A开头，后面9位数字结束");
                    return result;
                }
            }
            if (cb_sa.isChecked() && rb_sazr.isChecked()) {
                if (TextUtils.isEmpty(et_sagdh.getText())) {
                    MsgBuilder.sendMsg(mActivity, 5, "请输入已开深圳A股股东账户");
                    return result;
                }
                // The whole text must be "0" followed by nine digits, for example "0123456789".
                szzrresult = dataValidation("^(0)\\d{9}", et_sagdh.getText().toString());
                if (!szzrresult) {
                    MsgBuilder.sendMsg(mActivity, 5,
                            "深圳A股账户必须以0开头，后面9位数字结束");
                    return result;
                }
            }
            // The consent box is checked last, so the account-choice messages come first.
            if (!cb_ydxy.isChecked()) {
                MsgBuilder.sendMsg(mActivity, 5, "请认真阅读并同意以上合同协议");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Set in onViewCreated and used only to sign the agreement text in dataSave.
     */
    private AndroidSecurity cfa;
    private String gddjSh = "";
    private String gddjSz = "";
    /**
     * Nothing in this class changes these, so GDDJ_HJ and GDDJ_SJ are always sent as "".
     */
    private String jjdjSh = "";
    private String jjdjSz = "";
    /**
     * Result of the last certificate check and update in dataSave.
     */
    boolean certResult = false;

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        boolean result = false;
        JSONObject formJson = new JSONObject();
        String SQJJZH = "";
        String SQJJZHMC = "";
        if (!TextUtils.isEmpty(det_cwjj.getCode())) {
            // Turns the picker's commas into ";" for the server, for example "11,12" becomes
            // "11;12"; the display text is converted the same way.
            SQJJZH = det_cwjj.getCode().replaceAll(",", ";");
            SQJJZHMC = det_cwjj.getText().toString().replaceAll(",", ";");
        }
        JSONArray htxyTempArray = new JSONArray();
        // Chooses which agreements go into XYSTR. optInt reads the string HTXY as a number so it
        // can be compared with the Integer tag on jjxyll. When a det_cwjj entry is chosen, every
        // agreement is kept. When none is, the XYLX 7 agreement is left out, and if no such row
        // exists, all are kept.
        for (int i = 0; i < htxyArr.length(); i++) {
            JSONObject khxyJo = null;
            try {
                khxyJo = htxyArr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(det_cwjj.getCode())) {
                if (jjxyll != null && jjxyll.getTag().equals(khxyJo.optInt("HTXY"))) {
                    htxyTempArray.put(khxyJo);
                } else {
                    htxyTempArray.put(khxyJo);
                }
            } else {
                if (jjxyll == null || !jjxyll.getTag().equals(khxyJo.optInt("HTXY"))) {
                    htxyTempArray.put(khxyJo);
                }
            }
        }

        // IBY1 describes the market choice: "3" both, "1" Shanghai only, "2" Shenzhen only, "0"
        // neither.
        String iby1 = "0", cby2;
        if (cb_ha.isChecked() && cb_sa.isChecked()) {
            iby1 = "3";
        } else if (cb_ha.isChecked()) {
            iby1 = "1";
        } else if (cb_sa.isChecked()) {
            iby1 = "2";
        }
        // Fund accounts are opened on both markets together, with status "2" for each and CBY2
        // "13;23", or all set to "0" with an empty CBY2.
        if (cb_hsjj.isChecked()) {
            jjkhSh = JJZHXK;
            jjkhSz = JJZHXK;
            cby2 = "13;23";
        } else {
            jjkhSh = ZHBK;
            jjkhSz = ZHBK;
            cby2 = "";
        }
        // 沪A账户类型
        if (cb_ha.isChecked()) {
            // A checked market is new ("1") unless the transfer option is selected ("9").
            // validation has already required one of the two radios.
            if (rb_haxk.isChecked()) {
                gdkhSh = ZHXK;
            } else {
                gdkhSh = ZHYK;
            }
        } else {
            gdkhSh = ZHBK;
        }
        // 深A账户类型：
        if (cb_sa.isChecked()) {
            if (rb_saxk.isChecked()) {
                gdkhSz = ZHXK;
            } else {
                gdkhSz = ZHYK;
            }
        } else {
            gdkhSz = ZHBK;
        }

        try {
            // 服务端账户类型 区分沪A、深A、沪基金、深基金
            formJson.put("GDKH_SH", gdkhSh);
            // The account-number fields hold text only for markets in transfer mode, because setHa
            // and setSa clear them in every other state.
            formJson.put("GDDJ_SH", et_hagdh.getText());
            formJson.put("GDKH_HJ", jjkhSh);
            formJson.put("GDDJ_HJ", jjdjSh);
            formJson.put("GDKH_SZ", gdkhSz);
            formJson.put("GDDJ_SZ", et_sagdh.getText());
            formJson.put("GDKH_SJ", jjkhSz);
            formJson.put("GDDJ_SJ", jjdjSz);
            formJson.put("IBY1", iby1);
            formJson.put("CBY2", cby2);
            formJson.put("XYSTR", htxyTempArray);
            formJson.put("SQJJZH", SQJJZH);
            formJson.put("SQJJZHMC", SQJJZHMC);

            if (!hideOtc) {
                // start from an empty list so repeated saves do not duplicate entries
                lckhstrArray = new JSONArray();
                for (int i = 0; i < otcArr.length(); i++) {
                    View view = mActivity.findViewById(30000 + i);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_otc);
                    if (checkBox.isChecked()) {
                        JSONObject temp = new JSONObject();
                        JSONObject obj = (JSONObject) checkBox.getTag();
                        temp.put("FXJG", obj.optString("tadm", ""));
                        temp.put("TMDAC", "");
                        lckhstrArray.put(temp);
                    }
                }
                formJson.put("LCKHSTR", lckhstrArray);
            } else {
                formJson.put("LCKHSTR", lckhstrArray);
            }

            String tip = "";
            // The signing text is built only when at least one agreement is kept. It covers every
            // khxyArr entry, each as "title(ID=5,版本号=2);".
            if (htxyTempArray.length() > 0) {
                for (int i = 0; i < khxyArr.length(); i++) {
                    try {
                        final JSONObject khxyJo = khxyArr.getJSONObject(i);
                        tip += khxyJo.optString("XYBT") + "(ID=" + khxyJo.optString("ID") + ",版本号=" + khxyJo.optString("XYBB") + ");";
                    } catch (JSONException e1) {
                        // Rethrown as unchecked, so it is not caught by the JSONException handler
                        // below and leaves dataSave.
                        throw new RuntimeException(e1);
                    }
                }
                JSONObject result1;
                // In certificate mode the certificate is checked and updated first; if that fails,
                // the save stops and the user is shown a message.
                if (Config.isCert) {
                    WskhZssqThread zssqThread = new WskhZssqThread(mActivity);
                    certResult = zssqThread.checkCertAndUpdate(mActivity.khlcData.sjh,
                            mActivity.khlcData.khxm, mActivity.khlcData.SN, mActivity.khlcData.DN,
                            null, true, mActivity);
                    if (!certResult) {
                        MsgBuilder.sendMsg(mActivity, 5, "证书安装失败");
                        return result;
                    }

                    LogUtils.d("签名原文:" + tip);
                    String sign;
                    try {
                        // Only the first 80 characters are signed, and the same cut text is passed
                        // to detachedSign with the signature.
                        if (tip.length() > 80) {
                            tip = tip.substring(0, 80);
                        }
                        sign = WskhCertData.signMessage(cfa, mActivity.khlcData.SN, tip);
                    } catch (WskhCertData.CertFailException e) {
                        e.printStackTrace();
                        return result;
                    }
                    // The reply carries success, recordid and, on failure, note.
                    result1 = WskhZssqData.detachedSign(mActivity.khlcData.SN, mActivity.khlcData.DN, tip, sign);
                } else {
                    // Without certificates a local success is built with an empty recordid, so
                    // QMLSH ends up "".
                    result1 = new JSONObject();
                    result1.put("success", true);
                    result1.put("recordid", "");
                }
                if (!result1.optBoolean("success")) {
                    MsgBuilder.sendMsg(uiHandler, 5, result1.optString("note"));
                    return false;
                } else {
                    String qmlsh = result1.optString("recordid");
                    LogUtils.d("证书签名流水" + qmlsh);
                    // The one signing record ID is written into every agreement entry sent in
                    // XYSTR.
                    for (int j = 0; j < htxyTempArray.length(); j++) {
                        JSONObject jo = htxyTempArray.getJSONObject(j);
                        jo.put("QMLSH", qmlsh);
                    }
                }
            }

            if (Config.systemParam != null && !Config.systemParam.optBoolean("HIDE_CYB", true)) {
                // CYBKT is "1" when the box is checked and "" otherwise, and is sent only when
                // HIDE_CYB is explicitly false.
                formJson.put("CYBKT", cb_cybzq.isChecked() ? "1" : "");
            }
            // Only after the server accepts the form is it passed to the activity under stepName
            // and true returned; otherwise the server's note is shown.
            JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
            if (jo.optBoolean("success")) {
                JSONObject bzhcJson = new JSONObject();
                bzhcJson.put(stepName, formJson);
                mActivity.setStepData(bzhcJson);
                result = true;
            } else {
                MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
            }
        } catch (JSONException e) {
            // Any other JSON error shows the txt_bcyc text with the exception message in brackets,
            // and the method returns false.
            e.printStackTrace();
            MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc)
                    + "[" + e.getMessage() + "]");
        }
        return result;
    }

    /**
     * Handles clicks on the two market checkboxes and their radio buttons, passing each new state
     * to setHa or setSa.
     */
    private View.OnClickListener checkedChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ha:
                    boolean ktzh = ((CompoundButton) v).isChecked();
                    // Checking a market always resets it to a new account with an empty number
                    // field; unchecking hides its options.
                    if (ktzh) {
                        setHa(true, true, "");
                    } else {
                        setHa(false, false, null);
                    }
                    break;
                case R.id.sa:
                    ktzh = ((CompoundButton) v).isChecked();
                    if (ktzh) {
                        setSa(true, true, "");
                    } else {
                        setSa(false, false, null);
                    }
                    break;
                case R.id.haxk:
                    // Radio clicks act only when the button ends up checked.
                    ktzh = ((CompoundButton) v).isChecked();
                    if (ktzh) {
                        setHa(true, true, "");
                    }
                    break;
                case R.id.hazr:
                    ktzh = ((CompoundButton) v).isChecked();
                    if (ktzh) {
                        // null keeps whatever account number is already in the field while the
                        // input row is shown.
                        setHa(true, false, null);
                    }
                    break;
                case R.id.saxk:
                    ktzh = ((CompoundButton) v).isChecked();
                    if (ktzh) {
                        setSa(true, true, "");
                    }
                    break;
                case R.id.sazr:
                    ktzh = ((CompoundButton) v).isChecked();
                    if (ktzh) {
                        setSa(true, false, null);
                    }
                    break;
            }
        }
    };

    /**
     * ktzh turns the market on or off, and xk picks new (true) or transfer (false). gdzh is used
     * only in transfer mode: null keeps the field's text, anything else replaces it.
     */
    private void setHa(boolean ktzh, boolean xk, String gdzh) {
        if (ktzh) {
            cb_ha.setChecked(true);
            rg_ha.setVisibility(View.VISIBLE);
            // Both radios are set by hand so that the pair and the number row stay in step when
            // this is called from code.
            if (xk) {
                ll_srgdh.setVisibility(View.GONE);
                rb_haxk.setChecked(true);
                rb_hazr.setChecked(false);
                et_hagdh.setText("");
            } else {
                ll_srgdh.setVisibility(View.VISIBLE);
                rb_haxk.setChecked(false);
                rb_hazr.setChecked(true);
                if (gdzh != null) {
                    et_hagdh.setText(gdzh);
                }
            }
        } else {
            cb_ha.setChecked(false);
            rg_ha.setVisibility(View.GONE);
            ll_srgdh.setVisibility(View.GONE);
            et_hagdh.setText("");
        }
    }

    private void setSa(boolean ktzh, boolean xk, String gdzh) {
        if (ktzh) {
            cb_sa.setChecked(true);
            rg_sa.setVisibility(View.VISIBLE);
            if (xk) {
                ll_sagdh.setVisibility(View.GONE);
                rb_saxk.setChecked(true);
                rb_sazr.setChecked(false);
                et_sagdh.setText("");
                // cb_cybzq's row is shown only while Shenzhen is in transfer mode and HIDE_CYB is
                // explicitly false. The new-account and off states hide the row and clear the box.
                if (Config.systemParam != null && !Config.systemParam.optBoolean("HIDE_CYB", true)) {
                    ll_cybzq.setVisibility(View.GONE);
                    cb_cybzq.setChecked(false);
                }
            } else {
                ll_sagdh.setVisibility(View.VISIBLE);
                rb_saxk.setChecked(false);
                rb_sazr.setChecked(true);
                if (gdzh != null) {
                    et_sagdh.setText(gdzh);
                }
                if (Config.systemParam != null && !Config.systemParam.optBoolean("HIDE_CYB", true)) {
                    ll_cybzq.setVisibility(View.VISIBLE);
                }
            }
        } else {
            cb_sa.setChecked(false);
            rg_sa.setVisibility(View.GONE);
            ll_sagdh.setVisibility(View.GONE);
            et_sagdh.setText("");
            if (Config.systemParam != null && !Config.systemParam.optBoolean("HIDE_CYB", true)) {
                ll_cybzq.setVisibility(View.GONE);
                cb_cybzq.setChecked(false);
            }
        }
    }

    /**
     * matches() needs the whole text to fit, so an anchor or trailing characters in the pattern
     * never allow extra text.
     */
    private boolean dataValidation(String expr, String text) {
        Pattern p = Pattern.compile(expr);
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * Reads HIDE_OTC and cpfxjgArr from the inherited initData field, not from the argument given
     * to dataInitialize.
     */
    private void initOtcView() {
        hideOtc = initData.optBoolean("HIDE_OTC");
        if (!hideOtc) {
            otcArr = initData.optJSONArray("cpfxjgArr");
            // Without an OTC list there are no rows, and the OTC loops elsewhere run over none.
            if (otcArr == null) {
                otcArr = new JSONArray();
            }
            if (otcArr != null && otcArr.length() > 0) {
                // Existing rows are removed first, so building again does not add duplicates.
                ll_oct.removeAllViews();
                for (int i = 0; i < otcArr.length(); i++) {
                    JSONObject otc = otcArr.optJSONObject(i);
                    View view = mActivity.getLayoutInflater().inflate(R.layout.wskh_otc_item, null);
                    // Other methods find the row again through mActivity.findViewById(30000 + i),
                    // so these ids have to be unique in the activity.
                    view.setId(30000 + i);
                    CheckBox otcCheck = (CheckBox) view.findViewById(R.id.cb_otc);
                    // The row's JSON is kept on its checkbox; loadStepData and dataSave read tadm
                    // from it.
                    otcCheck.setTag(otc);
                    // Uses jgmc, falling back to jgjc when jgmc is absent.
                    otcCheck.setText(otc.optString("jgmc", otc.optString("jgjc")));
                    ll_oct.addView(view);
                }
            }
        } else {
            // When hidden, the tip and the row container are both removed from the layout.
            tv_otc_tip.setVisibility(View.GONE);
            ll_oct.setVisibility(View.GONE);
        }
    }
}
