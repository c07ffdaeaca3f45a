/*
 * Single callback that takes a message type, a text and two long arguments.
 */
package com.selmelin.vchatengine;

/**
 * 引擎消息回调
 */
public interface VChatEngineMessageListener {
	void OnMessageNotify(int type, String str, long arg1, long arg2);
}
