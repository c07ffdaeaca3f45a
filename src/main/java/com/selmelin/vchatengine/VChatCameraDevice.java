/*
 * Lists the device's cameras by index, with each one's orientation and a readable name.
 */
package com.selmelin.vchatengine;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机摄像头列表
 */
public class VChatCameraDevice {

	public static List<VChatCameraDeviceInfo> GetDeviceList() {
		List<VChatCameraDeviceInfo> list = new ArrayList<VChatCameraDeviceInfo>();
		// One CameraInfo is refilled for each index, and its values are copied into each entry.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			VChatCameraDeviceInfo device = new VChatCameraDeviceInfo();
			device.index = i;
			device.orientation = info.orientation;
			// Any facing other than front is named back, e.g. "Camera 1, Facing front, Orientation
			// 270".
			device.deviceUniqueName = "Camera " + i + ", Facing "
					+ (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back") + ", Orientation " + info.orientation;
			list.add(device);
		}
		return list;
	}
}
