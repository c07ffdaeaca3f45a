/*
 * Records video through the system camera app. startCamera stores the caller, its Fragment or
 * support Fragment, the target file and a listener via recovery, then start launches
 * MediaStore.ACTION_VIDEO_CAPTURE for a result. The host forwards its onActivityResult here, and
 * RESULT_OK hands the file to the listener.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.util.FileUtil;
import cn.com.selmelin.android.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoAgent {
	public static final String ACTION_IMAGE_CAPTURE_INTENT = "android.selmelin.media.action.IMAGE_CAPTURE";
	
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
	
	/**
	 * Replaced in recovery by a file of the same name in the temp folder; the camera app writes
	 * there and the listener receives that file.
	 */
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
	 * 开始执行录像程序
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
			// If creating the temp file throws, the file passed in stays as destFile.
			this.destFile = FileUtil.createNewFile(FileUtil.getTempFolder(), destFile.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void start(){
		// The result returns to the onActivityResult of whichever starts the intent below: the
		// fragment if set, else the support fragment, else the activity; EXTRA_VIDEO_QUALITY 0
		// asks for low quality.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		Uri uri = Uri.fromFile(destFile);
		
		//保存文件的URI
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		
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
		// Cancels end silently and request codes other than ACTION_VIDEO_CAPTURE are ignored; for
		// that code, RESULT_OK passes destFile to the listener and any other result shows a
		// failure message.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		
		switch (requestCode) {
			case ACTION_VIDEO_CAPTURE:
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
}
