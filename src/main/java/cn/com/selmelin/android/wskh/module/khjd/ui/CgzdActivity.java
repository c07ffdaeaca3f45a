/*
 * Lets the user pick a custodian bank for an account and submit it. onCreate reads identifiers and
 * an optional earlier bank result from the intent extras, wires the dictionary field etZjzdyh,
 * then runs WskhKhjdThread "loadCgzdStep" with editView as its callback. editView fills cgyhMaps
 * and zjzdDictDataList, and it may restore an earlier choice. Each selection, whether from the
 * field, a bank view click or a restore, goes through setCgyh, which rebuilds llCgyh with one bank
 * view. The query button validates the views in llCgyh before running "saveCgzd". The listeners
 * share cgyhMaps, userCgyh, isBack, isYzd and the global Config.backCount.
 */
package cn.com.selmelin.android.wskh.module.khjd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.view.DictEditText2;
import cn.com.selmelin.android.widget.dict.DataAdapter2;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.module.khjd.process.WskhKhjdThread;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgzdActivity extends BaseV4Activity{

    /**
     * The values from here to sj come from the intent extras and are passed unchanged to
     * "saveCgzd". They stay null when the intent carries no extras.
     */
    String DN = null;
    String SN = null;
    String bdid = null;
    String gtkhh = null;
    String zjzh = null;
    String sj = null;
    /**
     * Earlier bank result parsed from the "cgyhJson" extra. It stays null if there are no extras
     * or parsing throws JSONException, and then editView restores nothing.
     */
    JSONObject cgyhJson = null;
    @InjectView(R.id.et_zjzdcgyh)
    DictEditText2 etZjzdyh;
    @InjectView(R.id.cgyh)
    LinearLayout llCgyh;

    List<Cgyh> cgyhs;
    @InjectView(R.id.cxzd_btn)
    Button btnCxzd;

    AndroidSecurity security;

    /**
     * Maps bank code plus "1" to a trimmed copy of that bank's data, so code "A" is stored under
     * "A1". A repeated code overwrites the earlier entry.
     */
    private Map<String, JSONObject> cgyhMaps;

    private List<DictData> yzdDictDataList;

    /**
     * Options shown by etZjzdyh, built in editView. If the dictionary opens before loading
     * finishes, the list is still null, addAll throws and the adapter returns false.
     */
    private List<DictData> zjzdDictDataList;

    private final String YZDYH = "2";

    private final String ZJZDYH = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wskh_cgzd3);
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            DN = data.getString("DN");
            SN = data.getString("SN");
            bdid = data.getString("bdid");
            gtkhh = data.getString("gtkhh");
            zjzh = data.getString("zjzh");
            sj = data.getString("sj");
            try {
                cgyhJson = new JSONObject(data.getString("cgyhJson"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        etZjzdyh.setDataAdapter(new DataAdapter2(this) {
            @Override
            public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                boolean z;
                try {
                    list.addAll(zjzdDictDataList);
                    z = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    z = false;
                }
                return z;
            }
        });
        etZjzdyh.addTextChangedListener(new TextWatcher() {
            // The counter is never reset, so each bank click is expected to cause exactly two text
            // changes. An odd count keeps isYzd set and an even count clears it: the first click
            // sees 1 and 2, the next sees 3 and 4.
            int count = 1;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 如果是点击银行进行筛选，则不执行editview操作
                if (isYzd) {
                    // 如果是点第二次点击银行筛选代表，点击银行筛选结束，再点就是对输入信息的筛选
                    if (count % 2 == 0) {
                        isYzd = false;
                    }
                    count ++;
                }else{
                    // 不空的情况下进行数据下啦筛选
                    if (!TextUtils.isEmpty(s)) {
                        // 如果在弹框中选择了银行，则显示该银行
                        if (etZjzdyh.getCode() != null && !"".equals(etZjzdyh.getCode())) {
                            try {
                                // Relies on the chosen code being one loaded into cgyhMaps. The
                                // shared entry is switched to "yzd" display mode before it is
                                // redrawn, so the change persists for later selections of the same
                                // bank.
                                cgyhMaps.get(etZjzdyh.getCode() + "1").put("SHOWZDFS", "yzd");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            llCgyh.removeAllViews();
                            // userCgyh is still null here unless an earlier selection was
                            // restored.
                            setCgyh(cgyhMaps.get(etZjzdyh.getCode() + "1"), userCgyh);
                        }
                    } else {
                        // 为空时，清空控件
                        llCgyh.removeAllViews();
                    }
                }
            }
        });

        security = AndroidSecurity.getInstance(this);
        @SuppressWarnings("unchecked")
        WskhKhjdThread t = new WskhKhjdThread(this);
        t.setCancelable(false);
        t.setShowProgress(true);
        // editView is handed to the thread as its argument and consumes the JSON that the load
        // step returns.
        t.execute("loadCgzdStep", new Object[]{editView});

        btnCxzd.setOnClickListener(cxzdClickListener);
    }

    private View.OnClickListener cxzdClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ValidationResult vr = new ValidationResult();
                    //校验是否已选择存管银行
                    if (llCgyh.getChildCount() == 0) {
                        vr.merge(new ValidationResult(false, getString(R.string.txt_cgyh_tip)));
                    }
                    if (!vr.success) {
                        MsgBuilder.sendMsg(CgzdActivity.this, 5, vr.note);
                    }
                    //校验存管银行
                    int len = llCgyh.getChildCount();
                    for (int i = 0; i < len; i++) {
                        // Each child of llCgyh must carry a Cgyh as its tag. merge keeps the
                        // result failed once any bank fails its check.
                        Cgyh cgyh = (Cgyh) llCgyh.getChildAt(i).getTag();
                        vr.merge(WskhCgyhData.checkCgyh(CgzdActivity.this, cgyh));
                    }
                    if (vr.success) {
                        @SuppressWarnings("unchecked")
                        WskhKhjdThread t = new WskhKhjdThread(CgzdActivity.this);
                        t.setCancelable(false);
                        t.setShowProgress(true);
                        // The step reads these arguments by position, so their order matters.
                        t.execute("saveCgzd",
                                new Object[]{
                                bdid, llCgyh, security, SN, DN, gtkhh, zjzh, sj
                        });

                    }
                }
            };

    @Override
    protected ProgressDialog constructProgressDialog() {
        return new ProgressDailogv1(this);
    }

    @Override
    protected AlertDialog constructAlertDialog() {
        return new AlertDialogv1(this);
    }

    /**
     * First entry of the earlier result's CGYHSTR array, or null when there is none.
     */
    private JSONObject userCgyh;

    /**
     * Set once an earlier selection is restored, and passed to addCgyhView for every view built
     * afterwards.
     */
    private boolean isBack = false;

    private OnEditViewListener<JSONObject> editView = new OnEditViewListener<JSONObject>() {
        @Override
        public void editView(InterruptThread thread, JSONObject data) {
            JSONArray cgyhArr = data.optJSONArray("cgyhArray");
            // 获取大额支付银行
            JSONObject system = Config.systemParam;
            // Codes of large-payment banks, separated by semicolons. A missing parameter gives "",
            // and splitting "" yields one empty code.
            String dhyhParams = system.optString("CGYH_DHYH");
            llCgyh.removeAllViews();
            cgyhMaps = new HashMap<>();
            String[] dhyhParamsArr = dhyhParams.split(";");
            yzdDictDataList = new ArrayList<>();
            zjzdDictDataList = new ArrayList<>();
            //处理银行数据
            JSONArray zjzdyhArr = new JSONArray();
            try {
                int size = cgyhArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject cgyhObj = cgyhArr.getJSONObject(i);
                    String yhCode = cgyhObj.optString("YHDM");
                    String yhName = cgyhObj.optString("YHMC");
                    // 循环查找是大额银行
                    for (int k = 0, arrSize = dhyhParamsArr.length; k < arrSize; k++) {
                        if (yhCode.equals(dhyhParamsArr[k])) {
                            cgyhObj.put("DHYHPARAM", "phone");
                            break;
                        }
                        cgyhObj.put("DHYHPARAM", "card");
                    }
                    // 产生一个临时存管银行对象
                    JSONObject tempCgyhObj2 = new JSONObject();
                    tempCgyhObj2.put("DHYHPARAM", cgyhObj.optString("DHYHPARAM"));
                    tempCgyhObj2.put("KHTS", cgyhObj.optString("KHTS"));
                    tempCgyhObj2.put("XYBB", cgyhObj.optString("XYBB"));
                    tempCgyhObj2.put("YHMC", cgyhObj.optString("YHMC"));
                    tempCgyhObj2.put("YHDM", cgyhObj.optString("YHDM"));
                    tempCgyhObj2.put("XYID", cgyhObj.optString("XYID"));
                    tempCgyhObj2.put("MMSR", cgyhObj.optString("MMSR"));
                    tempCgyhObj2.put("CGBZ", cgyhObj.optString("CGBZ"));
                    tempCgyhObj2.put("KHFS", cgyhObj.optString("KHFS"));
                    tempCgyhObj2.put("BZ", cgyhObj.optString("BZ"));
                    tempCgyhObj2.put("CGZDFS", cgyhObj.optString("CGZDFS"));
                    SimpleDictData zjzdData = new SimpleDictData(yhCode, yhName, "");
                    zjzdDictDataList.add(zjzdData);
                    tempCgyhObj2.put("SHOWZDFS", "zjzd");
                    zjzdyhArr.put(zjzdyhArr.length(), tempCgyhObj2);
                    cgyhMaps.put(yhCode+"1", tempCgyhObj2);
                }
            } catch (JSONException e) {
                // On a parse error the user sees a message and loading stops, leaving the maps
                // only partly filled.
                e.printStackTrace();
                MsgBuilder.sendMsg(CgzdActivity.this, 5, "存管银行初始化数据解析错误");
                return;
            }
            // 处理返回的存管结果
            if (cgyhJson != null) {
                JSONArray cgyhJsonArr = cgyhJson.optJSONArray("CGYHSTR");
                if (cgyhJsonArr != null && cgyhJsonArr.length() > 0) {
                    try {
                        userCgyh = cgyhJsonArr.getJSONObject(0);
                        // 已经存管过的情况，backCount加1；setCgyh中执行完addCgyhView后会将其置为0
                        Config.backCount ++;
                        isBack = true;
                        // The lookup key is YHDM plus ZDFS, which matches a map key only when ZDFS
                        // is "1". Otherwise setData gets null for the bank data.
                        WskhCgyhData.setData(cgyhs, cgyhJsonArr.getJSONObject(0), cgyhMaps.get(cgyhJsonArr.getJSONObject(0).optString("YHDM") + cgyhJsonArr.getJSONObject(0).optString("ZDFS")), CgzdActivity.this, llCgyh, null, etZjzdyh);
                        // 存管要自动选上的银行
                        if ("1".equals(userCgyh.optString("ZDFS"))) {
                            setCgyh(cgyhMaps.get(userCgyh.optString("YHDM") + "1"), userCgyh);
                        }
                    } catch (JSONException e) {
                        // Unlike the bank-list parse above, a malformed restored result is not
                        // reported to the user but thrown.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    };

    /**
     * cgyh must be a map entry, not null. The layout is cleared first, so it never holds more than
     * the one bank added here.
     */
    private void setCgyh(final JSONObject cgyh, final JSONObject userCgyh) {
        llCgyh.removeAllViews();
        if (TextUtils.isEmpty(cgyh.optString("KHTS"))) {
            WskhCgyhData.addCgyhView(CgzdActivity.this, userCgyh, cgyh, llCgyh, isBack, null);
        } else {
            // With backCount at 0 the bank's KHTS notice is shown first, and the view is added
            // only when the positive button is pressed. A restore raises backCount to 1, so the
            // view is added at once and the count returns to 0, which makes the next choice show
            // the notice.
            if (Config.backCount == 0) {
                AlertDialogv2.Builder builder = new AlertDialogv2.Builder(this);
                builder.setMessage(cgyh.optString("KHTS")).setPositiveButton(R.string.txt_zzkhsq_s,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                WskhCgyhData.addCgyhView(CgzdActivity.this, userCgyh, cgyh, llCgyh, isBack, null);
                            }
                        }).create().show();
            } else {
                WskhCgyhData.addCgyhView(CgzdActivity.this, userCgyh, cgyh, llCgyh, isBack, null);
                Config.backCount = 0;
            }
        }
    }

    /**
     * Set by a bank click so that the text reset it causes does not redraw llCgyh through the text
     * watcher.
     */
    private boolean isYzd = false;

    private View.OnClickListener cgyhClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isYzd = true;
            // Clearing the code and text first keeps the dictionary field from showing a different
            // bank than the one picked by the click.
            etZjzdyh.setCode("");
            etZjzdyh.setText("");
            Cgyh cgyh = (Cgyh) v.getTag();
            // The view's tag must be a Cgyh whose YHDM was loaded, since the map key is that code
            // plus "1".
            setCgyh(cgyhMaps.get(cgyh.YHDM + "1"), userCgyh);
        }
    };
}
