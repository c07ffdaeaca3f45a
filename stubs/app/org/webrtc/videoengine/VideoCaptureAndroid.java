/*
 * Stand-in for the WebRTC video engine's Java capture glue (not served): holds the local preview
 * surface. The capture itself belongs to the native engine stand-in, which opens no camera, so
 * there is no camera to hand out.
 */
package org.webrtc.videoengine;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class VideoCaptureAndroid {
	private static SurfaceHolder localPreview;

	public static void setLocalPreview(SurfaceHolder holder) {
		localPreview = holder;
	}

	public static Camera getCamera() {
		return null;
	}
}
