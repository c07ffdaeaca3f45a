/*
 * Lets the user pick an image through ACTION_PICK from a support fragment. In onActivityResult it
 * decodes the image, optionally center-crops it to aspectX:aspectY and scales it to
 * outputX×outputY, then writes it as JPEG quality 90 to the target file and passes that file to
 * the listener. setConf has to come before the result is handled. recovery restores the host, crop
 * flag, file and listener after recreation.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import cn.com.selmelin.android.app.util.MsgBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从相册选取图片，需要时按aspectX:aspectY居中裁剪并缩放到outputX×outputY，写入目标文件后交回
 */
public class ImageAgentV2 {
	public static final int ACTION_IMAGE_PICK = 4;

	private int aspectX = 1;
	private int aspectY = 1;
	/**
	 * A value of 0 in either output field means the cropped image keeps its own size.
	 */
	private int outputX = 0;
	private int outputY = 0;
	private Activity context;
	private boolean crop;
	private File destFile;
	private OnImageCapture listener;

	public void setConf(int aspectX, int aspectY, int outputX, int outputY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public void startImage(Fragment fragment, boolean crop, File destFile, OnImageCapture listener) {
		// The activity is taken from the fragment, so the fragment must be attached when this is
		// called.
		recovery(fragment.getActivity(), fragment, crop, destFile, listener);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, ACTION_IMAGE_PICK);
	}

	public void recovery(Activity context, Fragment fragment, boolean crop, File destFile, OnImageCapture listener) {
		this.context = context;
		this.crop = crop;
		this.destFile = destFile;
		this.listener = listener;
	}

	/**
	 * 在onActivityResult中调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) throws IOException {
		// A cancel, or a result that carries no URI, returns silently with no message.
		if (requestCode != ACTION_IMAGE_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		InputStream in = context.getContentResolver().openInputStream(data.getData());
		Bitmap bitmap;
		try {
			// Decoded at full size without downsampling, using no options.
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			MsgBuilder.sendMsg(context, 3, "图片读取失败");
			return;
		}
		if (crop) {
			bitmap = crop(bitmap);
		}
		FileOutputStream out = new FileOutputStream(destFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		if (listener != null) {
			listener.loadPicture(destFile);
		}
	}

	private Bitmap crop(Bitmap src) {
		// For example, aspect 3:2 on a 1000x1000 image gives ratio 1.5 and a crop of 1000x667.
		Bitmap cut = CameraV3Activity.centerCrop(src, (float) aspectX / aspectY);
		// The scale runs only when both outputs are positive, and it can distort the image if
		// outputX:outputY differs from aspectX:aspectY.
		if (outputX > 0 && outputY > 0) {
			cut = Bitmap.createScaledBitmap(cut, outputX, outputY, true);
		}
		return cut;
	}

	public interface OnImageCapture {
		void loadPicture(File imageFile);
	}
}
