/*
 * Opens the first camera whose facing matches the request, or returns null when there is none.
 * Camera.open can still throw if that camera is in use.
 */
package cn.com.selmelin.android.widget.camera;

import android.hardware.Camera;

/**
 * 按朝向打开摄像头，没有该朝向的摄像头时返回null
 */
public class CameraHelper {

	public static Camera getDefaultBackFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static Camera getDefaultFrontFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	private static Camera getDefaultCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return Camera.open(i);
			}
		}
		return null;
	}
}
