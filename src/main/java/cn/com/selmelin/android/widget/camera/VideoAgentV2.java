/*
 * Records video through VideoActivity rather than the system camera app, passing the output Uri
 * plus maxTime, quality and rotation as extras. recovery stores the caller, target file and
 * listener, and start launches the activity for a result with request code ACTION_VIDEO_CAPTURE.
 * The host forwards its onActivityResult here, where RESULT_OK delivers the recorded file to the
 * listener. The setters take effect only if called before startCamera, since start reads the
 * fields at launch.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.util.FileUtil;
import cn.com.selmelin.android.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoAgentV2 {
	public static final String ACTION_IMAGE_CAPTURE_INTENT = "android.selmelin.media.action.IMAGE_CAPTURE";
	File destFile;
	private OnCameraCapture listener;
	
	Bundle data = new Bundle();
	
	/**
	 * 用于标识拍摄视频
	 */
	public static final int ACTION_VIDEO_CAPTURE = 0;
	/**
	 * 用于标识拍摄成功/点击保存
	 */
	public static final int ACTION_VIDEO_CAPTURE_SUCCESS = 1;
	/**
	 * 用于标识拍摄失败/点击取消
	 */
	public static final int ACTION_VIDEO_CAPTURE_FAIL = 2;
	
	private Activity context;
	private Fragment fragment;
	private android.support.v4.app.Fragment fragmentv4;
	
	/**
	 * Extra keys shared with VideoActivity, which reads them in onCreate and reuses the same
	 * strings for its saved instance state.
	 */
	public final static String VIDEO_maxTime = "VIDEO_maxTime";
	public final static String VIDEO_quality = "VIDEO_quality";
	public final static String VIDEO_rotation = "VIDEO_rotation";
	
	/**
	 * Values sent when no setter is called: 60 seconds, QVGA, no rotation offset.
	 */
	private int maxTime = 60;
	private int quality = CamcorderProfile.QUALITY_QVGA;
	private int rotation = 0;
	
	/**
	 * 开始执行录像程序
	 * @param context
	 * @param destFile
	 * @param listener
	 * @throws IOException
	 */
	public void startCamera(Activity context, File destFile, OnCameraCapture listener) throws IOException {
		recovery(context, null, null, destFile, listener);
		start();
	}
	
	/**
	 * 开始执行录像程序
	 * @param context
	 * @param fragment
	 * @param destFile
	 * @param listener
	 * @throws IOException
	 */
	public void startCamera(Activity context, Fragment fragment, File destFile, OnCameraCapture listener) throws IOException {
		recovery(context, fragment, null, destFile, listener);
		start();
	}
	
	/**
	 *  开始执行录像程序
	 * @param context
	 * @param fragmentv4
	 * @param destFile
	 * @param listener
	 * @throws IOException
	 */
	public void startCamera(Activity context, android.support.v4.app.Fragment fragmentv4, File destFile, OnCameraCapture listener) throws IOException {
		recovery(context, null, fragmentv4, destFile, listener);
		start();
	}
	
	/**
	 * 恢复数据
	 * @param context
	 * @param fragment
	 * @param fragmentv4
	 * @param destFile
	 * @param listener
	 */
	public void recovery(Activity context, Fragment fragment, android.support.v4.app.Fragment fragmentv4, File destFile, OnCameraCapture listener) {
		this.destFile = destFile;
		
		this.context = context;
		this.fragment = fragment;
		this.fragmentv4 = fragmentv4;
		this.listener = listener;
		
		try {
			// A file of the same name in the temp folder becomes the target; if creating it
			// throws, the given file stays.
			this.destFile = FileUtil.createNewFile(FileUtil.getTempFolder(), destFile.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 最大录制时间
	 * @param maxTime
	 */
	public void setMaxTime(int maxTime) {
		// Seconds; VideoActivity presses stop on the first tick where elapsed time exceeds this,
		// e.g. 60 stops at 61.
		this.maxTime = maxTime;
	}
	
	/**
	 * 质量等级，取值为CamcorderProfile的质量常量【默认7】
	 * @param quality
	 */
	public void setQuality(int quality) {
		// If VideoActivity cannot get a profile at this quality, it falls back through a fixed
		// list of other qualities.
		this.quality = quality;
	}
	
	/**
	 * 旋转角度
	 * @param rotation
	 */
	public void setRotation(int rotation) {
		// Degrees added to the display-rotation offset before setDisplayOrientation, so it should
		// be a multiple of 90.
		this.rotation = rotation;
	}
	
	private void start(){
		// Explicit intent to VideoActivity, which records to the Uri's path and sets only a result
		// code.
		Intent intent = new Intent(context, VideoActivity.class);
		Uri uri = Uri.fromFile(destFile);
		
		//保存文件的URI
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		
		intent.putExtra(VIDEO_maxTime, maxTime);
		intent.putExtra(VIDEO_quality, quality);
		intent.putExtra(VIDEO_rotation, rotation);
		
		if(fragment != null){
			fragment.startActivityForResult(intent, ACTION_VIDEO_CAPTURE);
		}else if(fragmentv4 != null){
			fragmentv4.startActivityForResult(intent, ACTION_VIDEO_CAPTURE);
		}else{
			context.startActivityForResult(intent, ACTION_VIDEO_CAPTURE);
		}
	}
	
	/**
	 * 在Activity.onActivityResult中调用
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) throws FileNotFoundException, IOException {
		// Cancels end silently and other request codes are ignored.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		
		switch (requestCode) {
			case ACTION_VIDEO_CAPTURE:
				// VideoActivity sets RESULT_OK only from its save button; back, a failed start and
				// other exits give RESULT_CANCELED and return above.
				if (resultCode == Activity.RESULT_OK){
					LogUtils.d("视频文件已创建[" + destFile.getAbsolutePath() + "]");
					
					if(listener != null){
						listener.loadMedia(destFile);
					}
				}else{
					MsgBuilder.sendMsg(context, 3, "拍摄失败");
				}
				break;
		}
	
	}

	
	
	/**
	 * 接口 - 拍摄回调
	 */
	public static interface OnCameraCapture{
		/**
		 * 打开多媒体文件
		 * @param imageFile
		 */
		void loadMedia(File imageFile);
	}
	
	
}
