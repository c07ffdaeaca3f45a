/*
 * WskFxpcThread asks the server to score a set of answers and reports back through uiHandler.
 * getFxpcDjAndScore shows a progress message and waits for the response to wjid and tmdac. If
 * success is true, it posts the JSON to the listener on the UI thread. A false success flag or any
 * exception becomes a code-5 message carrying either note or the exception text.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.wskh.module.khlc.data.NewWskhFxpcData;

import org.json.JSONObject;

/**
 * 网上开户风险评测
 */
public class WskFxpcThread extends InterruptThread {

    public WskFxpcThread(Context context) {
        super(context);
        setShowProgress(true);
    }

    public void getFxpcDjAndScore(String wjid, String tmdac, final OnEditViewListener listener) {
        MsgBuilder.sendMsg(uiHandler, 1,
                "计算评测得分中...");
        JsonHttpResponse response = NewWskhFxpcData.getFxpcDjAndScore(wjid, tmdac);
        try {
            final JSONObject jo = response.getJsonObject();
            if (jo.optBoolean("success")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.editView(WskFxpcThread.this, jo);
                    }
                });
            } else {
                MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
            }
        } catch (Exception e) {
            MsgBuilder.sendMsg(uiHandler, 5, e.getMessage());
        }
    }
}
