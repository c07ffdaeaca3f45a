package com.evvirio.vchat.api;

import android.os.Handler;
import android.os.Message;

import com.selmelin.vchatengine.VChatEngineMessageListener;
import com.lidroid.xutils.util.LogUtils;

/**
 * @category 开放通道回调的实现
 */
public class MessageNotifyCotroller implements VChatEngineMessageListener {
	private Handler handler;
	public MessageNotifyCotroller(Handler handler)
	{
		this.handler=handler;
	}
	/**
	 * Engine callbacks are posted to the handler, so they are handled on that handler's thread.
	 * The long args are cast to int, so values outside int range are truncated.
	 */
	@Override
	public void OnMessageNotify(int engineMessageType,String engineMessagestr,
							   long arg1, long arg2){
        Message msg=new Message();
        msg.what=engineMessageType;
        msg.obj=engineMessagestr;
        msg.arg1=(int)arg1;
        msg.arg2=(int)arg2;
        LogUtils.d("className"+this.getClass().getName());
        handler.sendMessage(msg);
	}
}
