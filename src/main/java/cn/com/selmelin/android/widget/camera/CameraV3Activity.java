/*
 * Capture screen launched by CameraAgentV3. The camera is opened in onResume and released in
 * onPause, while the preview surface arrives separately through SurfaceHolder callbacks;
 * showPreview is called from both sides, so the preview starts with whichever becomes ready last.
 * A shot is decoded, center-cropped to the card ratio when asked, saved as JPEG to the
 * EXTRA_OUTPUT file, and shown with retake and confirm buttons. Confirm returns RESULT_OK and
 * cancel returns RESULT_CANCELED.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selmelin.android.wskh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * CameraAgentV3的拍照界面：预览、拍照、重拍、确定。确定时照片（需要时按身份证比例裁剪）已写入EXTRA_OUTPUT。
 */
public class CameraV3Activity extends Activity implements SurfaceHolder.Callback {
	/** 身份证宽高比 85.6:54 */
	private static final float CARD_RATIO = 85.6f / 54f;

	/**
	 * Null while paused or when there is no back camera, and every use checks for that.
	 */
	private Camera camera;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder holder;
	private File output;
	private boolean crop;
	private ImageView image;
	private View take;
	private View retake;
	private View sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_camera_v3);
		Uri uri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT must be a file URI, because its path is used directly as a file.
		output = new File(uri.getPath());
		crop = getIntent().getBooleanExtra(CameraAgentV3.EXTRA_CROP, false);
		String tip = getIntent().getStringExtra(CameraAgentV3.EXTRA_TIP);
		if (tip != null) {
			((TextView) findViewById(R.id.camera_tip)).setText(tip);
		}
		image = (ImageView) findViewById(R.id.camera_image);
		take = findViewById(R.id.camera_take);
		retake = findViewById(R.id.camera_retake);
		sure = findViewById(R.id.camera_sure);
		((SurfaceView) findViewById(R.id.camera_surfaceview)).getHolder().addCallback(this);
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		retake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreview();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button appears only after a successful save, so RESULT_OK means the
				// output file holds the photo.
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.camera_cacel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh camera is opened on every resume, because onPause released the previous one.
		camera = CameraHelper.getDefaultBackFacingCameraInstance();
		if (camera == null) {
			Toast.makeText(this, R.string.camera_warn, Toast.LENGTH_LONG).show();
			// Without a back camera the screen still shows, but the take button does nothing
			// because takePicture finds camera null.
			return;
		}
		showPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Released in onPause so other apps can open the camera. The field is cleared so that
			// later callbacks skip it.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void showPreview() {
		// Resets the buttons to the capture state before the camera check, so retake works even
		// when no camera is open.
		image.setVisibility(View.GONE);
		take.setVisibility(View.VISIBLE);
		retake.setVisibility(View.GONE);
		sure.setVisibility(View.GONE);
		if (camera == null) {
			return;
		}
		try {
			// If the surface is not ready yet, the display is left unset, and surfaceCreated later
			// calls this method again to attach it.
			if (holder != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			Toast.makeText(this, R.string.camera_warn, Toast.LENGTH_LONG).show();
		}
		// The preview stops after takePicture, so both retake and a failed shot come back here to
		// restart it.
		camera.startPreview();
	}

	private void takePicture() {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// The JPEG callback can deliver null data, and a decode can fail; both cases lead
				// to a retake.
				Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					Toast.makeText(CameraV3Activity.this, "拍摄失败，请重拍", Toast.LENGTH_SHORT).show();
					showPreview();
					return;
				}
				try {
					// Cropping happens before saving, so the saved file and the shown image match.
					bitmap = crop ? cropToCard(bitmap) : bitmap;
					FileOutputStream out = new FileOutputStream(output);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// A write failure shows a toast and returns to the preview, so confirm is
					// never offered for an unsaved shot.
					Toast.makeText(CameraV3Activity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
					showPreview();
					return;
				}
				image.setImageBitmap(bitmap);
				image.setVisibility(View.VISIBLE);
				take.setVisibility(View.GONE);
				retake.setVisibility(View.VISIBLE);
				sure.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 居中裁出身份证比例的区域
	 */
	static Bitmap cropToCard(Bitmap src) {
		return centerCrop(src, CARD_RATIO);
	}

	/**
	 * 居中裁出宽高比为ratio的最大区域
	 */
	static Bitmap centerCrop(Bitmap src, float ratio) {
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		// The crop tries full width first and falls back to full height if the result would be too
		// tall. For example, 4000x3000 at ratio 1.585 gives 4000x2523 at y offset 238. For
		// 4000x2000, 2523 is more than 2000, so the crop is 3170x2000 at x offset 415.
		int ch = Math.round(w / ratio);
		if (ch > h) {
			ch = h;
			cw = Math.round(h * ratio);
		}
		// Math.max keeps the sizes at least 1, because createBitmap rejects zero width or height
		// on tiny inputs.
		return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			// The camera may have opened before the surface existed, so the preview is started
			// again now that a display is available.
			showPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so that showPreview skips setPreviewDisplay until a new surface is created.
		holder = null;
	}
}
