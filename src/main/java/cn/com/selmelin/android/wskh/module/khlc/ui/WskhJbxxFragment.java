/*
 * Runs the basic-information step of an account-opening flow. It fills identity fields and offers
 * a province → city → branch picker built from a three-level tree, a switch that replaces the
 * picker with a marketing-center branch, and a manager-number field. showed() builds the tree from
 * initData and, when the activity sets newYx, refetches card data on a worker thread;
 * loadStepData() refills the form from saved JSON. validation() cleans and checks the inputs and
 * keeps its result in vr, which dataSave() needs, so validation must run first. dataSave() blocks
 * its thread on a confirmation dialog, derives fields from the ID number, runs an identity check
 * and saves the step.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.DataTool;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.view.DateEditText;
import cn.com.selmelin.android.view.DictEditText2;
import cn.com.selmelin.android.widget.dict.DataAdapter2;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.Tree;
import cn.com.selmelin.android.wskh.common.TreeNode;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.widget.CheckSwitchButton;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.ZssqKhxx;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhJbxxThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于基本信息录入
 *
 */
public class WskhJbxxFragment extends WskhBaseFragment {


    @InjectView(R.id.et_khxm)
    private EditText etKhxm;

    @InjectView(R.id.et_zjbh)
    private EditText etZjbh;

    @InjectView(R.id.et_zjdz)
    private EditText etZjdz;

    @InjectView(R.id.et_txdz)
    private EditText etTxdz;

    @InjectView(R.id.et_zjyxq)
    private DateEditText etZjyxq;

    /**
     * A button, not an input: tapping it writes the R.string.txt_cq text into the validity-date
     * field.
     */
    @InjectView(R.id.btn_cq)
    private Button etCq;

    @InjectView(R.id.et_zy)
    DictEditText2 etZy;

    @InjectView(R.id.et_xl)
    DictEditText2 etXl;

    @InjectView(R.id.et_yyb)
    DictEditText2 etYyb;

    /**
     * When checked, the listener in onViewCreated hides and clears the branch picker and manager
     * field, and dataSave() uses Config.yx_yyb with the name 营销中心 instead of the picked branch.
     */
    @InjectView(R.id.yxzx)
    private CheckSwitchButton yxzx;

    /**
     * Root of the form section that DataTool maps to and from ZssqKhxx in loadStepData(),
     * validation() and dataSave().
     */
    @InjectView(R.id.zssq_khxx)
    View veZssqKhxx;

    @InjectView(R.id.et_province)
    DictEditText2 etProvince;

    @InjectView(R.id.et_city)
    DictEditText2 etCity;

    /**
     * Its visibility decides whether validation() checks etLxrxxsj and whether dataSave() reads
     * the typed manager number.
     */
    @InjectView(R.id.khjl_layout)
    private LinearLayout khjlLayout;

    @InjectView(R.id.et_lxrxxsj)
    private EditText etLxrxxsj;

    @InjectView(R.id.et_yzbm)
    private EditText etYzbm;

    @InjectView(R.id.yybchange)
    private LinearLayout yybchange;

    /**
     * Set by validation() and passed to DataTool.getEntity in dataSave(), so it is null until
     * validation() has reached the form-wide check.
     */
    ValidationResult vr;

    /**
     * Built in showed(). Every cascading adapter and getProviceCityByYyb read it, so it must exist
     * before a picker list is requested or the branch lookup runs.
     */
    private Tree tree;

    /**
     * 定义线程变量用判断用户操作 0:进行中;1:提交;2:修改
     */
    private volatile int canGoNext = 0;

    /**
     * proviceList gains each province node matched in getProviceCityByYyb; cityList is replaced
     * there by that province's child list.
     */
    List<TreeNode> proviceList = new ArrayList<TreeNode>();
    List<TreeNode> cityList = new ArrayList<TreeNode>();
    List<TreeNode> yybList = new ArrayList<TreeNode>();
    String provider;
    /**
     * provinceCode, dsCodes and dsName are filled by getProviceCityByYyb, provinceName by the
     * province adapter in onViewCreated. loadStepData reuses them to restore the picker; they stay
     * null when no branch code matched.
     */
    String provinceCode = null;
    String provinceName = null;
    String dsCodes = null;
    String dsName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.wskh_khlc_jbxx_fragment_zt, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFirstStep();

        etZy.setDataAdapter(new DataAdapter2(mActivity) {

            @Override
            public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                try {
                    // Passes key GT_ZYDM and initData's zydm array to WskhStepData.getDict along
                    // with the list to fill; an exception is printed and reported as false.
                    WskhStepData.getDict("GT_ZYDM", list, initData.optJSONArray("zydm"));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });

        etXl.setDataAdapter(new DataAdapter2(mActivity) {

            @Override
            public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                try {
                    // Same pattern with key GT_XLDM and the xldm array.
                    WskhStepData.getDict("GT_XLDM", list, initData.optJSONArray("xldm"));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });

        etYyb.setDataAdapter(new DataAdapter2(mActivity) {

            @Override
            public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                // Leaves the list empty: branch entries come only from the adapters that the city
                // watcher installs once a city is chosen.
                return true;
            }
        });

        etCq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etZjyxq.setText(R.string.txt_cq);
            }
        });

        //省市联动
        etProvince.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code is read once per change and captured by the new adapter, so the city
                // list reflects the province chosen at that moment.
                final String proviceCode = etProvince.getCode();
                // Clearing the city fires the city watcher below, which clears the branch, so a
                // province change resets both lower levels.
                etCity.setText("");
                etCity.setDataAdapter(new DataAdapter2(mActivity) {
                    @Override
                    public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                        try {
                            List<TreeNode> provinces = tree.getProvinceList();
                            for (int i = 0; i < provinces.size(); i++) {
                                TreeNode node = provinces.get(i);
                                // Only the province whose code matches adds its children; with no
                                // match the list stays empty and true is still returned. A null
                                // province code makes equals throw, and the catch returns false.
                                if (proviceCode.equals(node.getCode())) {
                                    List<TreeNode> childs = node.getChildNodes();
                                    for (int j = 0; j < childs.size(); j++) {
                                        TreeNode cityNode = childs.get(j);
                                        SimpleDictData sdd = new SimpleDictData(cityNode.getCode(), cityNode.getName(), "");
                                        list.add(sdd);
                                    }
                                }
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
            }
        });

        // Lists every province as a code/name pair. It stays in place only when a branch code
        // exists without a branch name; the other two cases below install their own province
        // adapter.
        etProvince.setDataAdapter(new DataAdapter2(mActivity) {

            @Override
            public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                try {
                    List<TreeNode> provinces = tree.getProvinceList();
                    for (int i = 0; i < provinces.size(); i++) {
                        TreeNode node = provinces.get(i);
                        SimpleDictData sdd = new SimpleDictData(node.getCode(), node.getName(), "");
                        list.add(sdd);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });

        //市区域营业部联动
        etCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both codes are captured now; the adapter walks province → city → branch and uses
                // each branch node's yybID, as text, for the entry code.
                final String proviceCode = etProvince.getCode();
                final String cityCode = etCity.getCode();
                // Because every city change clears the branch, the branch must always be set after
                // the city; the restore sequences below rely on this.
                etYyb.setText("");
                etYyb.setDataAdapter(new DataAdapter2(mActivity) {
                    @Override
                    public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                        try {
                            List<TreeNode> provinces = tree.getProvinceList();
                            for (int i = 0; i < provinces.size(); i++) {
                                TreeNode node = provinces.get(i);
                                if (proviceCode.equals(node.getCode())) {
                                    List<TreeNode> childs = node.getChildNodes();
                                    for (int j = 0; j < childs.size(); j++) {
                                        TreeNode cityNode = childs.get(j);
                                        if (cityNode.getCode().equals(cityCode)) {
                                            List<TreeNode> yybs = cityNode.getChildNodes();
                                            for (int k = 0; k < yybs.size(); k++) {
                                                TreeNode yybNode = yybs.get(k);
                                                // The entry code is String.valueOf(getYybID()), the
                                                // same text form getProviceCityByYyb builds from the
                                                // ID field before comparing.
                                                SimpleDictData sdd = new SimpleDictData(String.valueOf(yybNode.getYybID()), yybNode.getName(), "");
                                                list.add(sdd);
                                            }
                                        }
                                    }
                                }
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
            }
        });
        //营业自讯字段监听
        yxzx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking hides both areas and wipes province, city, branch and manager number;
                // the text resets also fire the cascade watchers. Unchecking only shows the areas
                // again and restores nothing.
                if (isChecked) {
                    khjlLayout.setVisibility(View.GONE);
                    yybchange.setVisibility(View.GONE);
                    etProvince.setCode("");
                    etProvince.setText("");
                    etCity.setCode("");
                    etCity.setText("");
                    etYyb.setCode("");
                    etYyb.setText("");
                    etLxrxxsj.setText("");
                } else {
                    khjlLayout.setVisibility(View.VISIBLE);
                    yybchange.setVisibility(View.VISIBLE);
                }
            }
        });
        //如果有营业部信息，根据此营业部信息初始化省市，否则显示全部，然后再根据营业部中心信息选中营业中心
        if (mActivity.khlcData.yyb != null && !"".equals(mActivity.khlcData.yyb)) {
            if (mActivity.khlcData.yybmc != null && !TextUtils.isEmpty(mActivity.khlcData.yybmc)) {
                // Needs tree already built by showed() and initData holding yybArr; fills
                // provinceCode, dsCodes and dsName.
                getProviceCityByYyb(mActivity.khlcData.yyb);
                etProvince.setDataAdapter(new DataAdapter2(mActivity) {
                    @Override
                    public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                        try {
                            List<TreeNode> provinces = tree.getProvinceList();
                            for (int i = 0; i < provinces.size(); i++) {
                                TreeNode node = provinces.get(i);
                                // Besides listing every province, this adapter stores the name of
                                // the province matching provinceCode into provinceName whenever it
                                // builds its list.
                                if (node.getCode().equals(provinceCode)) {
                                    provinceName = node.getName();
                                }
                                SimpleDictData sdd = new SimpleDictData(node.getCode(), node.getName(), "");
                                list.add(sdd);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
                // Order matters: setting the province fires its watcher and clears the city, and
                // each city change clears the branch. The city therefore goes through a
                // placeholder and then its real value, and the branch is written last, after the
                // final city change has rebuilt the branch adapter for dsCodes.
                etProvince.setCode(provinceCode);
                etProvince.setText(provinceName);
                etCity.setCode("temp");
                etCity.setText("temp");
                etYyb.setCode("temp");
                etYyb.setText("temp");
                etCity.setCode(dsCodes);
                etCity.setText(dsName);
                etYyb.setCode(mActivity.khlcData.yyb);
                etYyb.setText(mActivity.khlcData.yybmc);
                khjlLayout.setVisibility(View.VISIBLE);
                yybchange.setVisibility(View.VISIBLE);
            } else {
                // When the switch's listener fires it also hides and clears the picker; the
                // explicit visibility calls keep both areas hidden regardless.
                yxzx.setChecked(true);
                khjlLayout.setVisibility(View.GONE);
                yybchange.setVisibility(View.GONE);
            }
        } else {
            etProvince.setDataAdapter(new DataAdapter2(mActivity) {

                @Override
                public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
                    try {
                        List<TreeNode> provinces = tree.getProvinceList();
                        for (int i = 0; i < provinces.size(); i++) {
                            TreeNode node = provinces.get(i);
                            SimpleDictData sdd = new SimpleDictData(node.getCode(), node.getName(), "");
                            list.add(sdd);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });
            yxzx.setChecked(true);
            yybchange.setVisibility(View.GONE);
            khjlLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void dataInitialize(JSONObject initData) {
        // Stores YX_YYB, or an empty string if absent, in Config; dataSave() uses it as the branch
        // code in marketing-center mode. showed() then rebuilds the tree.
        Config.yx_yyb = initData.optString("YX_YYB", "");
        showed();
    }

    @Override
    public void showed() {
        //初始化地址三级联动树
        tree = WskhJbxxData.getTree(initData.optJSONArray("provinceArr"), initData.optJSONArray("cityArr"), initData.optJSONArray("yybArr"));
        //重新录入信息时，执行以下方法
        if (mActivity != null && mActivity.newYx) {
            // Runs the getOcrData task with a progress indicator and no way to cancel; editView
            // then copies the card fields from khlcData into the form.
            WskhJbxxThread t = new WskhJbxxThread(mActivity);
            t.setCancelable(false);//禁用取消按钮,用户无法终止线程
            t.setShowProgress(true);
            t.execute("getOcrData", new Object[]{mActivity, new OnEditViewListener<JSONObject>() {
                @Override
                public void editView(InterruptThread thread, JSONObject data) {
                    etKhxm.setText(mActivity.khlcData.khxm);
                    etZjbh.setText(mActivity.khlcData.zjbh);
                    etZjdz.setText(mActivity.khlcData.zjdz);
                    // The mailing address starts as a copy of the card address.
                    etTxdz.setText(mActivity.khlcData.zjdz);
                    etZjyxq.setText(mActivity.khlcData.zjyxq);
                    // A postcode of 000000 is shown as empty; yzbm is expected to be non-null
                    // here.
                    etYzbm.setText(mActivity.khlcData.yzbm.equals("000000") ? "" : mActivity.khlcData.yzbm);
                    //给证件上的信息添加提示
                    showTipInfo();
                }
            }});
            // Cleared as soon as the task starts, not when it finishes, so later showed() calls
            // only rebuild the tree until showTipInfo's confirm button sets the flag again.
            mActivity.newYx = false;
        }
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        // The saved step JSON is parsed into ZssqKhxx and pushed into the form views by DataTool.
        Gson gson = new GsonBuilder().create();
        ZssqKhxx obj = gson.fromJson(stepData.toString(), ZssqKhxx.class);
        DataTool.setView(obj, ZssqKhxx.class, veZssqKhxx);
        // Any saved branch name other than 营销中心 restores the picker. Province and city are
        // restored only if getProviceCityByYyb set provinceCode; the branch goes last because the
        // city change clears it. YYBMC is expected to be non-null.
        if (!obj.YYBMC.equals("营销中心")) {
            if (!TextUtils.isEmpty(provinceCode)) {
                etProvince.setCode(provinceCode);
                etProvince.setText(provinceName);
                etCity.setCode(dsCodes);
                etCity.setText(dsName);
            }
            etYyb.setCode(obj.YYB);
            etYyb.setText(obj.YYBMC);
            khjlLayout.setVisibility(View.VISIBLE);
            yybchange.setVisibility(View.VISIBLE);
        } else {
            yxzx.setChecked(true);
            khjlLayout.setVisibility(View.GONE);
            yybchange.setVisibility(View.GONE);
        }
        // The manager number is restored in both cases, even though the field is hidden in
        // marketing-center mode.
        etLxrxxsj.setText(obj.YXRY);

        //给证件上的信息添加提示
        showTipInfo();
    }

    //检测客户经理号的长度，中文算两个长度
    private int length(String value) {
        int valueLength = 0;
        String chinese = "[\u0391-\uffe5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    @Override
    public boolean validation() {
        // Tabs and line breaks are removed from both addresses and all whitespace from the ID
        // number and validity date; writing the text back shows the user the cleaned value.
        if (!TextUtils.isEmpty(etTxdz.getText())) {
            etTxdz.setText(etTxdz.getText().toString().replaceAll("[\\t\\n\\r]*", ""));
        }
        if (!TextUtils.isEmpty(etZjdz.getText())) {
            etZjdz.setText(etZjdz.getText().toString().replaceAll("[\\t\\n\\r]*", ""));
        }
        if (!TextUtils.isEmpty(etZjbh.getText())) {
            etZjbh.setText(etZjbh.getText().toString().replaceAll("\\s*", ""));
        }
        if (!TextUtils.isEmpty(etZjyxq.getText())) {
            etZjyxq.setText(etZjyxq.getText().toString().replaceAll("\\s*", ""));
            // After cleaning, a value shorter than eight characters fails unless it is exactly 长期:
            // 2030101 (7 characters) is rejected, while 20301010 (8) passes this check.
            if (etZjyxq.getText().toString().length() < 8 && !"长期".equals(etZjyxq.getText().toString())) {
                MsgBuilder.sendMsg(mActivity, 5, "证件有效期格式错误");
                return false;
            }
        }
        // Form-wide check driven by ZssqKhxx. The next three checks run only while vr still
        // succeeds, so the first failure stops the later ones.
        vr = DataTool.validation(ZssqKhxx.class, veZssqKhxx, true);

        if (vr.success) {
            vr.merge(SimpleValidation.validation(etZjbh, true, getString(R.string.txt_zjbh), SimpleValidationType.SFZH));
        }
        if (vr.success) {
            vr.merge(SimpleValidation.validation(etZjdz, true, getString(R.string.txt_zjdz), SimpleValidationType.ADDRESS));
        }
        if (vr.success) {
            vr.merge(SimpleValidation.validation(etTxdz, true, getString(R.string.txt_txdz), SimpleValidationType.ADDRESS));
        }
        // The branch is required unless marketing-center mode is on; this check is merged even
        // after an earlier failure.
        if (!yxzx.isChecked()) {
            vr.merge(SimpleValidation.validation(etYyb, true, getString(R.string.txt_yyb), SimpleValidationType.REQUIRED));
        }


        //检测客户经理号的长度
        boolean isPass = true;
        // The manager number is checked only when its area is visible and it is filled in. A
        // weighted length above 30 shows an error and anything else clears an earlier one: 15
        // characters from the two-point range give 30 and pass, 16 give 32 and fail. An empty
        // value passes.
        if (vr.success && khjlLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(etLxrxxsj.getText())) {
                if (length(etLxrxxsj.getText().toString()) > 30) {
                    ErrorTipUtil.setError(etLxrxxsj, "请输入正确的客户经理号");
                    isPass = false;
                } else {
                    ErrorTipUtil.setError(etLxrxxsj, "");
                }
            }

        }
        return vr.success && isPass;
    }

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        // Message code 2 is sent before the dialog and code 8 after the user answers; the handler
        // decides what each does.
        uiHandler.sendMessage(MsgBuilder.build(2));

        // Reset before each save so the wait below ends only on this dialog's answer.
        canGoNext = 0;
        //给用户一个提示，用户确认后才能保存
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
                AlertDialogv2 dialog = builder.setMessage(R.string.txt_qrxxzq)
                        .setPositiveButton(R.string.txt_zzkhsq_s, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                canGoNext = 1;
                            }
                        }).setNegativeButton(R.string.txt_xg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Confirming sets 1, and this listener leaves 1 alone. Closing by
                                // any other way, including the modify button, ends in 2.
                                if (canGoNext != 1) {
                                    canGoNext = 2;
                                }
                            }
                        }).create();
                dialog.show();
            }
        });

        // Blocks the calling thread, checking every 500 ms, until the dialog sets 1 or 2;
        // canGoNext is volatile so this thread sees the UI thread's write. An interrupt is printed
        // and the wait goes on.
        while (canGoNext == 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        uiHandler.sendMessage(MsgBuilder.build(8));

        // State 2 means the user chose to modify or closed the dialog; the method then returns
        // false without saving.
        if (canGoNext != 2) {
            try {
                // Builds the entity from the form using vr from validation().
                ZssqKhxx obj = DataTool.getEntity(ZssqKhxx.class, veZssqKhxx, vr);
                // XB is "1" when the character at index 16 of the ID number is one of 1, 3, 5, 7
                // or 9, and "2" for anything else. For example, a 3 there gives "1" and a 4 or X
                // gives "2". A number shorter than 17 characters throws and lands in the catch.
                obj.XB = "13579".indexOf(obj.ZJBH.substring(16, 17)) > -1 ? "1" : "2";
                mActivity.khlcData.xb = obj.XB;
                obj.ZJFZJG = mActivity.khlcData.zjfzjg;
                // CSRQ takes the eight characters at indexes 6 to 13; for example, an ID with
                // 19900307 in that span gives 19900307.
                obj.CSRQ = obj.ZJBH.substring(6, 14);
                mActivity.khlcData.csrq = obj.CSRQ;
                obj.MZDM = mActivity.khlcData.mzdm;
                // The branch comes from the picker and is replaced by Config.yx_yyb and 营销中心 in
                // marketing-center mode.
                obj.YYB = etYyb.getCode();
                obj.YYBMC = etYyb.getText().toString();
                if (yxzx.isChecked()) {
                    obj.YYB = Config.yx_yyb;
                    obj.YYBMC = "营销中心";
                }
                // YXRY falls back to 营业部自然人 when the manager area is hidden or the field is empty.
                // In marketing-center mode that fallback becomes 营销中心.
                if (khjlLayout.getVisibility() == View.VISIBLE) {
                    obj.YXRY = String.valueOf(etLxrxxsj.getText()) == null || etLxrxxsj.getText().length() == 0 ? "营业部自然人" : String.valueOf(etLxrxxsj.getText());
                } else {
                    obj.YXRY = "营业部自然人";
                }
                if (obj.YXRY == null || "".equals(obj.YXRY)) {
                    obj.YXRY = "营业部自然人";
                }
                if (yxzx.isChecked() && "营业部自然人".equals(obj.YXRY)) {
                    obj.YXRY = "营销中心";
                }

                Gson gson = new GsonBuilder().create();
                // The final entity is serialised once; the same JSON is both saved and stored as
                // step data.
                JSONObject formJson = new JSONObject(gson.toJson(obj));

                thread.updateProgress("身份核查中...");
                // Identity check with ID type, number and branch code. On failure its note is
                // shown and the method falls through to return false.
                JSONObject sfhcResult = WskhJbxxData.checkSf(obj.ZJLB, obj.ZJBH, obj.YYB);
                if (!sfhcResult.optBoolean("success"))
                    MsgBuilder.sendMsg(uiHandler, 5, sfhcResult.optString("note"));
                else {

                    thread.updateProgress(getString(R.string.txt_save_tip));
                    // Saves under stepName together with khlcData.sjh; a failed save shows the
                    // server's note and returns false.
                    JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);

                    if (jo.optBoolean("success")) {
                        JSONObject bzhcJson = new JSONObject();
                        // On success the activity receives {stepName: formJson}, so later steps
                        // and loadStepData see the saved values.
                        bzhcJson.put(stepName, formJson);
                        mActivity.setStepData(bzhcJson);
                        return true;
                    } else {
                        MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a short ID number or a JSON error, shows the
                // R.string.txt_bcyc text with the exception message and reports failure.
                MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");
                return false;
            }
        }
        return false;
    }

    private void showTipInfo() {
        //给证件上的信息添加提示
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and returns to it only to show the dialog.
                String cardNo = "";
                if (!TextUtils.isEmpty(etZjbh.getText())) {
                    cardNo = etZjbh.getText().toString();
                }
                ValidationResult result = SimpleValidation.validation(cardNo, "", SimpleValidationType.SFZH);
                String template = mActivity.getResources().getString(R.string.txt_zpsbxx);
                final StringBuffer msg = new StringBuffer(10);
                boolean backResult = true;
                // The front side is flagged when the ID number is empty or fails the SFZH check.
                // The back side is flagged when zjfzjg contains neither 公安局 nor 公安分局. Either or
                // both words go into the message.
                if (!result.success || cardNo == "null" || "".equals(cardNo)) {
                    msg.append("正面");
                }
                if (mActivity.khlcData.zjfzjg.indexOf("公安局") != -1 || mActivity.khlcData.zjfzjg.indexOf("公安分局") != -1) {
                    backResult = true;
                } else {
                    msg.append("反面");
                    backResult = false;
                }
                // The R.string.txt_zpsbxx template receives the collected words; both problems
                // together give 正面反面.
                final String msgTemplate = String.format(template, msg.toString());
                // No dialog is shown when both sides are fine.
                if (result.success && cardNo != "null" && !"".equals(cardNo) && backResult) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
                        AlertDialogv2 dialog = builder.setMessage(msgTemplate)
                                .setPositiveButton(R.string.txt_tip_s, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirming sets newYx and goes back one step, so the
                                        // next showed() call refetches the card data.
                                        mActivity.newYx = true;
                                        mActivity.prevStep(null);
                                    }
                                }).setNegativeButton(R.string.txt_tip_f, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining only closes the dialog and keeps the current
                                        // values.
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                });

            }
        }).start();
    }

    //根据营业部编码获取所属城市省份
    private void getProviceCityByYyb(String yybCode) {
        initData.optJSONArray("provinceArr");
        initData.optJSONArray("cityArr");
        // Only yybArr drives the lookup, and initData must contain it. Each entry's ID is read as
        // an int and compared as text; for example, ID 1020 matches code "1020".
        JSONArray yybArr = initData.optJSONArray("yybArr");
        for (int i = 0; i < yybArr.length(); i++) {
            JSONObject yybObj = yybArr.optJSONObject(i);
            String code = String.valueOf(yybObj.optInt("ID"));
            if (code.equals(yybCode)) {
                // On a match, the city name and province code come from the entry. The province is
                // found in tree by code, and the city code by matching that city name among its
                // children. Without a match the fields keep their earlier values.
                dsName = yybObj.optString("CITYMC");
                provinceCode = yybObj.optString("PROVINCE");
                for (int j = 0; j < tree.getProvinceList().size(); j++) {
                    TreeNode provinceNode = tree.getProvinceList().get(j);
                    String tempCode = provinceNode.getCode();
                    if (tempCode.equals(provinceCode)) {
                        // Each matching province node is appended to proviceList, and cityList is
                        // replaced by that node's child list.
                        proviceList.add(provinceNode);
                        cityList = provinceNode.getChildNodes();
                        for (int k = 0; k < cityList.size(); k++) {
                            TreeNode dsNode = cityList.get(k);
                            if (dsNode.getName().equals(dsName)) {
                                dsCodes = dsNode.getCode();
                            }
                        }
                    }
                }
            }


        }
    }
}
