/*
 * Starts CameraV3Activity for a result and passes the outcome to a listener. startCamera first
 * records the host and target file through recovery, then sends the output URI, crop flag and tip
 * as extras. The host has to forward its onActivityResult calls here. After the host is recreated,
 * recovery has to run again so that destFile and the listener are set before the result arrives.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 用应用内的拍照界面（CameraV3Activity）拍摄照片，照片写入目标文件后经onActivityResult交回
 */
public class CameraAgentV3 {
	/**
	 * The request code used to launch the camera; results carrying any other code are ignored.
	 */
	public static final int ACTION_IMAGE_CAPTURE = 3;
	/** 拍照界面的参数：是否按取景框裁剪、提示语 */
	public static final String EXTRA_CROP = "CAMERA_crop";
	public static final String EXTRA_TIP = "CAMERA_tip";

	private File destFile;
	private OnCameraCapture listener;
	private Activity context;
	private Fragment fragment;
	private android.support.v4.app.Fragment fragmentv4;
	private boolean crop = false;
	private String tip;

	/**
	 * The crop flag and the tip are read inside startCamera, so they have to be set before it is
	 * called.
	 */
	public void cropCamera(boolean crop) {
		this.crop = crop;
	}

	/** 拍摄身份证人像面 */
	public void setAsSFZZM() {
		tip = "请将身份证人像面放入框内";
	}

	/** 拍摄身份证国徽面 */
	public void setAsSFZFM() {
		tip = "请将身份证国徽面放入框内";
	}

	public void startCamera(Activity context, android.support.v4.app.Fragment fragmentv4, File destFile, OnCameraCapture listener) throws IOException {
		// Records the host and file before launching, so that onActivityResult can use them later.
		recovery(context, null, fragmentv4, destFile, listener);
		Intent intent = new Intent(context, CameraV3Activity.class);
		// A file URI tells the camera activity where to write the photo.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destFile));
		intent.putExtra(EXTRA_CROP, crop);
		intent.putExtra(EXTRA_TIP, tip);
		if (fragment != null) {
			fragment.startActivityForResult(intent, ACTION_IMAGE_CAPTURE);
		} else if (fragmentv4 != null) {
			fragmentv4.startActivityForResult(intent, ACTION_IMAGE_CAPTURE);
		} else {
			context.startActivityForResult(intent, ACTION_IMAGE_CAPTURE);
		}
	}

	/**
	 * 界面重建后恢复拍照状态，使结果仍交给listener
	 */
	public void recovery(Activity context, Fragment fragment, android.support.v4.app.Fragment fragmentv4, File destFile, OnCameraCapture listener) {
		this.context = context;
		this.fragment = fragment;
		this.fragmentv4 = fragmentv4;
		this.destFile = destFile;
		this.listener = listener;
	}

	/**
	 * 在onActivityResult中调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) throws IOException {
		// A cancel returns silently, with no message.
		if (requestCode != ACTION_IMAGE_CAPTURE || resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		// RESULT_OK counts as success only if the file is non-empty. A missing file has length 0,
		// so it falls to the failure message along with any other result code.
		if (resultCode == Activity.RESULT_OK && destFile.length() > 0) {
			LogUtils.d("照片已保存[" + destFile.getAbsolutePath() + "]");
			if (listener != null) {
				listener.loadPicture(destFile);
			}
		} else {
			MsgBuilder.sendMsg(context, 3, "拍摄失败");
		}
	}

	/**
	 * Receives the saved photo file after a successful capture.
	 */
	public interface OnCameraCapture {
		void loadPicture(File imageFile);
	}
}
