/*
 * Stand-in for the WebRTC video engine's Java renderer glue (not served): makes the surface that
 * the native engine stand-in draws the remote video into.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
