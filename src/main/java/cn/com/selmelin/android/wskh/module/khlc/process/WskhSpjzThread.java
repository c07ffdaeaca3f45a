/*
 * Asks the server for a video session keyed by the client's sjh. On success it hands the returned
 * uuid to a VideoAction callback on the uiHandler thread; otherwise it reports the server's note
 * as a code-5 message.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSpjzData;
import cn.com.selmelin.android.wskh.module.khlc.om.KhlcData;

import org.json.JSONObject;

public class WskhSpjzThread extends InterruptThread {
	public WskhSpjzThread(Context context) {
		super(context);
	}

	public void startVideo(KhlcData khlcData,final VideoAction va) {
		updateProgress(context.getString(R.string.txt_spzb));
		// Blocks on the request. A null result is not handled here.
		final JSONObject result = WskhSpjzData.getVideoURL(khlcData.sjh);
		if (result.optBoolean("success")) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					va.afterVideoPrepared(result.optString("uuid"));
				}
			});
		} else {
			MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
		}
	}

	/**
	 * Receives the session uuid once the server reports success.
	 */
	public interface VideoAction{
		public void afterVideoPrepared(String uuid);
	}

}
