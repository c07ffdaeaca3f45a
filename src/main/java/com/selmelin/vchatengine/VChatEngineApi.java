/*
 * Wraps a native video-chat library: the constructor loads and initializes it, then publishes the
 * instance in a static field, and call control and parameters go straight to native methods. Local
 * and remote video are shown in SurfaceViews that this class creates inside ViewGroups supplied by
 * the caller. The remote view can only be attached while the native state is 18. Otherwise a flag
 * defers it until OnMessageNotify receives message 18 and posts it to the Handler, which repeats
 * the attach with the stored holder and z-order. OnMessageNotify also passes every message to the
 * registered listeners, and camera rotation is worked out from the stored device orientation and
 * the selected camera's device info.
 */
package com.selmelin.vchatengine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

public class VChatEngineApi implements VChatEngineApiInterface {

	/**
	 * A null libraryUrl loads the library by name from the app's library path; otherwise the
	 * string is used as a full file path. If native init fails, a RuntimeException is thrown and
	 * no instance is returned.
	 */
	public VChatEngineApi(Context context,String libraryUrl) {
		Log.d(TAG,"VChatEngineApi Construct");

		// Load native library.
        Log.d(TAG,"Loading vchatEngine library");
        if (libraryUrl==null) {
        	System.loadLibrary("vchatEngine");
        } else {
        	System.load(libraryUrl);
        }
        Log.d(TAG,"Init Native...");
        if(!jNativeInit(context)) {
        	Log.e(TAG,"Native init failed");
        	throw new RuntimeException("Native init failed");
        } else {
        	Log.d(TAG,"Native init successfully");
        }

		context_ = context;

		// A Handler built without a Looper binds to the constructing thread's Looper, so
		// construction must happen on a thread that has one; the deferred remote attach then runs
		// on that thread.
		handler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 18:
					// attach the remote renderer that was deferred until this state
					if(should_set_remote_renderer_) {
						SetRemoteRendererHolder(remote_renderer_holder_,remote_renderer_zorder_);
						should_set_remote_renderer_ = false;
					}
					break;
				default:
					break;
				}
			}
		};

		// The static reference is set only after native init succeeds, and each new instance
		// replaces it.
		vChatEngineApi = this;
	}

	@Override
	public void SetVChatParam(int key, int value) {
		jSetVChatParamI(key,value);
	}

	@Override
	public void SetVChatParam(int key, String value) {
		jSetVChatParamS(key,value);
	}

	/**
	 * The rotation is recomputed at once, but it only has an effect once a camera name has been
	 * set.
	 */
	public void AdjustCameraRotation(int device_orientation) {
		device_orientation_=device_orientation;
		CompensateRotation();
	}

	private void CompensateRotation() {
		if(camera_name_ != "") {
			List<VChatCameraDeviceInfo> device_list= GetVideoDeviceList();
			for(int i=0;i<device_list.size();i++) {
				VChatCameraDeviceInfo device_info = device_list.get(i);
				if(device_info.deviceUniqueName.compareTo(camera_name_)==0) {
					// snap the device orientation to the nearest multiple of 90 degrees
					int align_device_orientation = (int) (Math.round(device_orientation_/90.0)*90) % 360;
					int result_rotate = 0;
					if(device_info.index==0) {
						// camera index 0: rotate against the device orientation.
						result_rotate = (360-align_device_orientation+device_info.orientation)%360;
					} else {
						// other cameras: rotate with the device orientation.
						result_rotate = (align_device_orientation+device_info.orientation)%360;
					}
					// Sent under integer parameter key 21 once for each device whose unique name
					// matches.
					SetVChatParam(21,result_rotate);
				}
			}
		}
	}

	/**
	 * Only stores the name; the rotation is not recomputed until AdjustCameraRotation is next
	 * called.
	 */
	public void SetCameraDeviceName(String cameraName) {
		camera_name_=cameraName;
	}

	@Override
	public int StartVCall(String roomid, String user, String remoteUser, String resource) {
		roomid_=roomid;
		userid_=user;
		remote_userid_=remoteUser;
		resource_=resource;
		jStartVCall(roomid_,userid_,remote_userid_,resource_);
		return 0;
	}

	@Override
	public int StopVCall() {
		// The native call stops first, then both renderers are detached; a z-order of -1 falls
		// outside 0..2, so the stored z-orders survive for the next attach.
		int ret = jStopVCall();
		SetLocalRendererHolder(null,-1);
		SetRemoteRendererHolder(null,-1);
		return ret;
	}

	@Override
	public int GetVChatState() {
		return jGetVChatState();
	}

	@Override
	public List<VChatCameraDeviceInfo> GetVideoDeviceList() {
		return VChatCameraDevice.GetDeviceList();
	}

	@Override
	public int SetLocalRendererHolder(ViewGroup holder, int z_order) {

		// A z-order outside 0..2 is ignored and the previous value is kept.
		if(z_order>=0 && z_order<3) {
			local_renderer_zorder_=z_order;
		}

		//save the renderer.
		if((holder!=local_renderer_holder_) && (local_renderer_holder_!=null)) {
			local_renderer_holder_.removeAllViews();
			local_renderer_holder_=null;
			local_renderer_=null;
		}
		local_renderer_holder_=holder;

		if(local_renderer_holder_!=null) {
			local_renderer_holder_.removeAllViews();
			// Each non-null holder gets a fresh SurfaceView, and its SurfaceHolder becomes the
			// capture preview target.
			local_renderer_ = new SurfaceView(context_);
			local_renderer_holder_.addView(local_renderer_);
			SetRendererZOrder(true);
			VideoCaptureAndroid.setLocalPreview(local_renderer_.getHolder());
		}

		return 0;
	}

	@Override
	public int SetRemoteRendererHolder(ViewGroup holder, int z_order) {

		if(z_order>=0 && z_order<3) {
			remote_renderer_zorder_=z_order;
		}

		// Clearing the flag first means a later call with null or a new holder cancels any pending
		// deferred attach.
		should_set_remote_renderer_ = false;

		//save the renderer.
		if((holder!=remote_renderer_holder_) && (remote_renderer_holder_!=null)) {
			// The native side is detached from the old renderer before its views are removed.
			jSetRemoteRenderer(null);
			remote_renderer_holder_.removeAllViews();
			remote_renderer_holder_=null;
			remote_renderer_=null;
		}
		remote_renderer_holder_=holder;

		int ret = 0;
		if(remote_renderer_holder_!=null) {
			// Outside state 18 nothing is created, and the Handler case in the constructor calls
			// this method again later.
			if(jGetVChatState()==18) {
				remote_renderer_holder_.removeAllViews();
				remote_renderer_ = ViERenderer.CreateRenderer(context_,false);
				remote_renderer_holder_.addView(remote_renderer_);
				SetRendererZOrder(false);
				ret=jSetRemoteRenderer(remote_renderer_);
			} else {
				// attach later, once the state notification arrives
				should_set_remote_renderer_=true;
			}
		}

		return ret;
	}

	@Override
	public void RegisterMessageListener(VChatEngineMessageListener listener) {
		// The list is created lazily; duplicates are allowed, and unregistering removes one
		// occurrence.
		if(message_listeners_ == null)
		{
			message_listeners_=new ArrayList<VChatEngineMessageListener>();
		}
		message_listeners_.add(listener);
	}

	@Override
	public void UnRegisterMessageListener(VChatEngineMessageListener listener) {
		if(message_listeners_!=null) {
			message_listeners_.remove(listener);
		}
	}

	@Override
	public void Release() {
		jRelease();
	}

	/**
	 * Listeners are called synchronously on the calling thread in registration order, before
	 * message 18 is posted to the Handler's thread.
	 */
	public void OnMessageNotify(int message,String para1,long para2,long para3) {
		if(message_listeners_!=null) {
			for(int i=0;i<message_listeners_.size();i++) {
				message_listeners_.get(i).OnMessageNotify(message, para1, para2, para3);
			}
		}
		if(message==18) {
			handler_.sendEmptyMessage(message);
		}
	}

	/**
	 * Mode 0 clears both flags, 1 marks the view as a media overlay, and 2 places it on top after
	 * clearing the overlay flag; other values leave the flags as they are.
	 */
	private int SetRendererZOrder(boolean local_renderer) {
		if(local_renderer&&local_renderer_!=null) {
			switch (local_renderer_zorder_) {
			case 0:
				local_renderer_.setZOrderOnTop(false);
				local_renderer_.setZOrderMediaOverlay(false);
				break;
			case 1:
				local_renderer_.setZOrderOnTop(false);
				local_renderer_.setZOrderMediaOverlay(true);
				break;
			case 2:
				local_renderer_.setZOrderMediaOverlay(false);
				local_renderer_.setZOrderOnTop(true);
				break;
			default:
				break;
			}
		} else if(!local_renderer&&remote_renderer_!=null) {
			switch (remote_renderer_zorder_) {
			case 0:
				remote_renderer_.setZOrderOnTop(false);
				remote_renderer_.setZOrderMediaOverlay(false);
				break;
			case 1:
				remote_renderer_.setZOrderOnTop(false);
				remote_renderer_.setZOrderMediaOverlay(true);
				break;
			case 2:
				remote_renderer_.setZOrderMediaOverlay(false);
				remote_renderer_.setZOrderOnTop(true);
				break;
			default:
				break;
			}
		}
		return -1;
	}

	// Native methods
	private native boolean jNativeInit(Context context);
	private native boolean jRelease();
	private native int jSetVChatParamI(int key, int value);
	private native int jSetVChatParamS(int key, String value);
	private native int jStartVCall(String roomid, String user,String remoteUser,String resource);
	private native int jStopVCall();
	private native int jGetVChatState();
	private native int jSetRemoteRenderer(SurfaceView renderer);

	private Context context_ = null;
	private ViewGroup local_renderer_holder_=null;
	private ViewGroup remote_renderer_holder_=null;
	private SurfaceView local_renderer_=null;
	private SurfaceView remote_renderer_=null;
	private int local_renderer_zorder_=0;
	/**
	 * By default the remote view is a media overlay (1) and the local view is plain (0).
	 */
	private int remote_renderer_zorder_=1;

	private Handler handler_=null;
	private ArrayList<VChatEngineMessageListener> message_listeners_ = null;
	private int device_orientation_=0;
	private String camera_name_ = "", roomid_="", userid_="", remote_userid_="", resource_="";

	/**
	 * Set when a remote holder arrives before state 18 and cleared once the Handler performs the
	 * attach.
	 */
	private boolean should_set_remote_renderer_= false;

	private static final String TAG = "vchatEngine";

	public static VChatEngineApi vChatEngineApi = null;
}
