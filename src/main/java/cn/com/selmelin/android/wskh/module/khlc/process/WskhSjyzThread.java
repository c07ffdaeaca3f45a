/*
 * Runs the server requests for a verification step on the calling thread, then posts all dialog,
 * button and text-field changes to the inherited uiHandler. getYzm fetches a code and writes it
 * into an EditText. On failure it interrupts the caller's button thread and resets the button.
 * queryCjwt and queryKhxz show list dialogs built from caller-supplied problem/answer maps. Both
 * queryZcyh overloads lay out bank icons two per row, and the second overload reports the tapped
 * bank through DialogCallBack.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.widget.dialog.CustomDialog3;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WskhSjyzThread extends InterruptThread {
    public WskhSjyzThread(Context context) {
        super(context);
    }

    /**
     * Blocks on WskhSjyzData.getYzm. On success it posts a UI runnable. On any exception,
     * including a null or unparsable response, it undoes the caller's countdown state instead.
     */
    public void getYzm(String sjh, String clientType, final EditText etYzm, InterruptThread yzmBtnThread, final Button btn) {
        final JsonHttpResponse response = WskhSjyzData.getYzm(sjh, clientType);
        try {
            final JSONObject jo = response.getJsonObject();
            // A false success flag is turned into an exception carrying the server's note, so
            // server refusals and parse errors share one catch and e.getMessage() is the note
            // text.
            if (!jo.optBoolean("success"))
                //处理后台返回的错误信息
                throw new Exception(jo.optString("note"));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the uiHandler side. It sends message code 4 with the txt_yzmfs text
                    // before the code is put into the field.
                    MsgBuilder.sendMsg(uiHandler, 4, context.getString(R.string.txt_yzmfs));
                    //本地显示验证码
                    String yzm = jo.optString("yzm");
                    etYzm.setText(yzm);
                }
            });
        } catch (Exception e) {
            // Stops yzmBtnThread before btn is re-enabled with the txt_cxhqyzm text, so the button
            // becomes usable again for another request.
            yzmBtnThread.interrupt();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    btn.setEnabled(true);
                    btn.setText(R.string.txt_cxhqyzm);
                }
            });
            // Sent from the calling thread, not inside the posted runnable, so this code-5 message
            // may arrive before the button is reset.
            MsgBuilder.sendMsg(uiHandler, 5, e.getMessage());
        }
    }

    /**
     * Shows the caller's list in a CustomDialog2 built from wskh_cjwt_main. Tapping a row shows or
     * hides that row's second child view.
     */
    public void queryCjwt(final List<Map<String, String>> problems) {
        updateProgress(context.getString(R.string.txt_pre_tip));
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final CustomDialog2 customDialog = new CustomDialog2(context, R.layout.wskh_cjwt_main, new CustomDialog2.DialogCreateListener() {
                    public void onCreate(LinearLayout contentRootView) {
                        // Every pass finds the same ListView and installs a new adapter over the
                        // whole list, so the end state is one adapter covering all of problems. An
                        // empty list leaves the ListView without an adapter.
                        for (int index = 0; index < problems.size(); index++) {
                            ListView listView = (ListView) contentRootView.findViewById(R.id.cjwtList);
                            // Each map supplies its "problem" value to R.id.problem and its
                            // "answer" value to R.id.answer in a wskh_cjwt row.
                            SimpleAdapter adapter = new SimpleAdapter(context, problems, R.layout.wskh_cjwt, new String[]{"problem", "answer"}, new int[]{R.id.problem, R.id.answer});
                            listView.setAdapter(adapter);
                            //监听列表点击事件
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Relies on the wskh_cjwt row root being a LinearLayout with
                                    // at least two children. The child at index 1 is the one
                                    // toggled.
                                    View view1 = ((LinearLayout) view).getChildAt(1);
                                    // 0 is View.VISIBLE, so a visible child becomes GONE and an
                                    // invisible or gone child becomes visible.
                                    if (view1.getVisibility() == 0) {
                                        view1.setVisibility(View.GONE);
                                    } else {
                                        view1.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }, R.style.zt_dialog);
                // Dialog width and height come from the shared Config values, the same sizing
                // every dialog in this class uses.
                customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
                customDialog.setTitleText("常见问题");
                customDialog.show();
            }
        });
    }

    /**
     * 查询开户须知
     */
    public void queryKhxz(final List<Map<String, String>> problems) {
        // Same dialog as queryCjwt but with the "开户须知" title and no click handling, so rows cannot
        // be expanded or collapsed.
        updateProgress(context.getString(R.string.txt_pre_tip));
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final CustomDialog2 customDialog = new CustomDialog2(context, R.layout.wskh_cjwt_main, new CustomDialog2.DialogCreateListener() {
                    public void onCreate(LinearLayout contentRootView) {
                        for (int index = 0; index < problems.size(); index++) {
                            ListView listView = (ListView) contentRootView.findViewById(R.id.cjwtList);
                            SimpleAdapter adapter = new SimpleAdapter(context, problems, R.layout.wskh_cjwt, new String[]{"problem", "answer"}, new int[]{R.id.problem, R.id.answer});
                            listView.setAdapter(adapter);
                        }
                    }
                }, R.style.zt_dialog);
                customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
                customDialog.setTitleText("开户须知");
                customDialog.show();
            }
        });
    }

    /**
     * 查询支持存管银行
     */
    public void queryZcyh() {
        // Fetches the bank parameters on the calling thread, converts each record into a map, then
        // posts an icon grid dialog.
        updateProgress(context.getString(R.string.txt_pre_tip));
        final List<Map<String, String>> yhdatas = new ArrayList<Map<String, String>>();
        // 获取支持银行的参数值
        JsonHttpResponse result = WskhSjyzData.getYhcs();
        try {
            JSONObject jo = result.getJsonObject();
            // A false success flag sends a code-5 message and returns before any dialog is built.
            if (!jo.optBoolean("success")) {
                MsgBuilder.sendMsg(uiHandler, 5, "银行参数获取失败");
                return;
            }
            // A missing "records" array leaves yhdatas empty, and the dialog is still shown with
            // no rows.
            JSONArray jarr = jo.optJSONArray("records");
            if (jarr != null) {
                int size = jarr.length();
                for (int i = 0; i < size; i++) {
                    Map<String, String> yhMap = new HashMap<String, String>();
                    // getJSONObject throws when an element is not an object, which lands in the
                    // catch below and abandons the whole list.
                    JSONObject yhcs = jarr.getJSONObject(i);
                    yhMap.put("yhmc", yhcs.optString("YHMC"));
                    yhMap.put("yhcode", yhcs.optString("YHDM"));
                    yhdatas.add(yhMap);
                }
            }
        } catch (Exception e) {
            MsgBuilder.sendMsg(uiHandler, 5, "银行参数解析错误");
            return;
        }
        final List<Map<String, String>> yhList = yhdatas;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 存管银行
                final CustomDialog2 customDialog = new CustomDialog2(context, R.layout.wskh_zccgyh_main, new CustomDialog2.DialogCreateListener() {
                    public void onCreate(LinearLayout contentRootView) {
                        LinearLayout listView = (LinearLayout) contentRootView.findViewById(R.id.zccgyhList);
                        // Two banks per row: with 5 banks, rows start at i = 0, 2 and 4, and the
                        // row at i = 4 has no partner.
                        for (int i = 0; i < yhList.size(); i += 2) {
                            Map<String, String> cgyh = yhList.get(i);
                            LinearLayout lineLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cgyh_select_item, null);
                            // A code such as "ABC" is looked up as drawable "yh_abc".
                            // getIdentifier returns 0 when no such drawable exists, which triggers
                            // the yh_empty fallback.
                            int id = context.getResources().getIdentifier("yh_" + cgyh.get("yhcode").toLowerCase(), "drawable", context.getPackageName());
                            if (id == 0) {
                                id = context.getResources().getIdentifier("yh_empty", "drawable", context.getPackageName());
                            }
                            // If even yh_empty is missing, the button keeps whatever image the
                            // cgyh_select_item layout gives it.
                            if (id != 0) {
                                ((ImageButton) lineLayout.getChildAt(0)).setImageResource(id);
                            }
                            // True only when an element i + 1 exists, so the right-hand button of
                            // the row gets the next bank.
                            if (i < yhList.size() - 1) {
                                Map<String, String> cgyh2 = yhList.get(i + 1);
                                int id2 = context.getResources().getIdentifier("yh_" + cgyh2.get("yhcode").toLowerCase(), "drawable", context.getPackageName());
                                if (id2 == 0) {
                                    id2 = context.getResources().getIdentifier("yh_empty", "drawable", context.getPackageName());
                                }
                                if (id2 != 0) {
                                    ((ImageButton) lineLayout.getChildAt(1)).setImageResource(id2);
                                }
                            } else {
                                // Odd-length lists end here: the right-hand slot of the last row
                                // shows yh_empty.
                                int idemt = context.getResources().getIdentifier("yh_empty", "drawable", context.getPackageName());
                                ((ImageButton) lineLayout.getChildAt(1)).setImageResource(idemt);
                            }
                            // Appends at the current child count, so rows appear in list order.
                            listView.addView(lineLayout, listView.getChildCount());
                        }

                    }
                }, R.style.zt_dialog);
                customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
                customDialog.setTitleText("支持的银行");
                customDialog.show();
            }
        });
    }

    /**
     * Builds the same two-per-row grid from DictData entries inside a CustomDialog3. Tapping a
     * bank passes its DictData to dialogCallBack and then clicks the view the dialog supplies.
     */
    public void queryZcyh(final List<DictData> zjzdDictDataList, final String selectData, final DialogCallBack dialogCallBack) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 存管银行
                final CustomDialog3 customDialog = new CustomDialog3(context, R.layout.wskh_zccgyh_main2, new CustomDialog3.DialogCreateListener() {


                    public void onCreate(LinearLayout contentRootView, final View view) {
                        LinearLayout listView = (LinearLayout) contentRootView.findViewById(R.id.zccgyhList);
                        // The extra view given by CustomDialog3 is hidden. It is still used as a
                        // click target after a bank is chosen.
                        view.setVisibility(View.GONE);
                        // A null list shows the dialog with an empty grid instead of failing.
                        if (zjzdDictDataList != null) {
                            for (int i = 0; i < zjzdDictDataList.size(); i += 2) {
                                DictData dictData = zjzdDictDataList.get(i);
                                LinearLayout lineLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cgyh_select_item, null);
                                initView((ImageButton) lineLayout.getChildAt(0), dictData, selectData);
                                ((ImageButton) lineLayout.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The DictData comes from the button's tag, which initView
                                        // sets. The callback runs before view.callOnClick(), so
                                        // the value is stored before that view's click handler
                                        // fires.
                                        dialogCallBack.setValue((DictData) v.getTag());
                                        view.callOnClick();
                                    }
                                });
                                // Same pairing rule as the other overload: the right-hand button
                                // is filled only when element i + 1 exists.
                                if (i < zjzdDictDataList.size() - 1) {
                                    DictData dictData2 = zjzdDictDataList.get(i + 1);
                                    initView((ImageButton) lineLayout.getChildAt(1), dictData2, selectData);
                                    ((ImageButton) lineLayout.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogCallBack.setValue((DictData) v.getTag());
                                            view.callOnClick();
                                        }
                                    });
                                } else {
                                    int idemt = context.getResources().getIdentifier("yh_empty", "drawable", context.getPackageName());
                                    ((ImageButton) lineLayout.getChildAt(1)).setImageResource(idemt);
                                }
                                listView.addView(lineLayout, listView.getChildCount());
                            }
                        }
                    }
                }, R.style.zt_dialog);
                customDialog.setSizePercent(Config.dialogWidth, Config.dialogHeight);
                customDialog.setTitleText("选择银行");
                customDialog.show();
            }
        });
    }

    /**
     * Picks the bank drawable from the code, as "yh_" plus the lowercased code, falling back to
     * yh_empty. It also attaches the DictData as the button's tag and highlights the entry whose
     * code equals selectData.
     */
    private void initView(ImageButton imageBttuon, DictData dictData, String selectData) {
        int id = context.getResources().getIdentifier("yh_" + dictData.getCode().toLowerCase(), "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("yh_empty", "drawable", context.getPackageName());
        }
        // The tag and the highlight are set only when some drawable was found. Otherwise a tap
        // hands the callback whatever getTag returns.
        if (id != 0) {
            imageBttuon.setImageResource(id);

            imageBttuon.setTag(dictData);
            // Case-sensitive comparison with the raw code. A null selectData highlights nothing.
            if (dictData.getCode().equals(selectData)) {
                imageBttuon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_radius_color));
            }
        }
    }

    /**
     * Receives the DictData of the bank the user tapped in the selection dialog.
     */
    public interface DialogCallBack {
        public void setValue(DictData dictData);
    }

}
