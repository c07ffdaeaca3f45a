/*
 * Uploads an image file through WskhYxcjData and records the returned file key in the image view's
 * tag. The listener is only called on failure, with a null result.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhYxcjData;

import java.io.File;

import org.json.JSONObject;

public class WskhYxcjThread extends InterruptThread {

    public WskhYxcjThread(Context context) {
        super(context);
    }

    /**
     * param's tag must be a JSONObject. Any other tag throws a ClassCastException, which takes the
     * failure path.
     */
    public void upload(
            AsyImageView param, File mFilePath, String sj,
            Integer yxlx, String yxlxmc, String htxy,
            final OnEditViewListener<JSONObject> listener) {
        try {
            //获取上传文件名,用于写入上传url
            updateProgress("请稍后,图片上传中...");
            // Blocks until the upload returns the key under which the file was stored.
            String filekey = WskhYxcjData.upload(mFilePath, sj, String.valueOf(yxlx), yxlxmc, htxy);
            LogUtils.d("上传文件的filepath:" + filekey);
            //写入上传路径到图片的标签数据
            ((JSONObject) param.getTag()).put("FILEPATH", filekey);
        } catch (Exception e) {
            MsgBuilder.sendMsg(uiHandler, 5,
                    e.getMessage());
            // Notifies the listener on the uiHandler thread with a null value, after the code-5
            // message carrying the error text has been sent.
            uiHandler.post(new Runnable() {
                public void run() {
                    listener.editView(WskhYxcjThread.this, null);
                }
            });
        }
    }
}
