/*
 * Mutable camera entry filled by VChatCameraDevice.GetDeviceList; index is the Camera id.
 */
package com.selmelin.vchatengine;

/**
 * 摄像头：名称、序号与安装角度
 */
public class VChatCameraDeviceInfo {
	public String deviceUniqueName;
	public int index;
	public int orientation;
}
