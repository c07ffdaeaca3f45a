/*
 * Contract for a video call engine: parameters set by integer key, starting and stopping a call,
 * state polling, camera listing, renderer holders for local and remote video, message listeners
 * and release.
 */
package com.selmelin.vchatengine;

import android.view.ViewGroup;

import java.util.List;

/**
 * 视频通话引擎接口
 */
public interface VChatEngineApiInterface {
	void SetVChatParam(int key, int value);

	void SetVChatParam(int key, String value);

	int StartVCall(String roomid, String user, String remoteUser, String resource);

	int StopVCall();

	/**
	 * 通话状态：0 空闲，18 通话中（远端视频就绪）
	 */
	int GetVChatState();

	List<VChatCameraDeviceInfo> GetVideoDeviceList();

	int SetLocalRendererHolder(ViewGroup holder, int z_order);

	int SetRemoteRendererHolder(ViewGroup holder, int z_order);

	void RegisterMessageListener(VChatEngineMessageListener listener);

	void UnRegisterMessageListener(VChatEngineMessageListener listener);

	void Release();

	/**
	 * 自检（无操作）
	 */
	default void test() {
	}
}
