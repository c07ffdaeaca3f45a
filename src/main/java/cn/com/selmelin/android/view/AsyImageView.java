/*
 * An ImageView that shows a placeholder for each load state and fills itself from a url or a local
 * file. loadRemoteImage first checks the shared ImageLruCache; on a miss it interrupts the
 * previous loader and starts an ImageLoadThread, which downloads the bytes, saves them to a temp
 * file and passes the path to loadLocalImage. loadLocalImage decodes a bitmap sized to the view
 * and posts it to the UI thread, where the status is set and, for remote images, the bitmap is
 * cached under the url. A tap retries a failed load, and a long press opens the saved file in an
 * external viewer.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.cache.ImageLruCache;
import cn.com.selmelin.android.tools.net.SyncHttpClient;
import cn.com.selmelin.android.tools.net.response.BinaryHttpResponseHandler;
import cn.com.selmelin.android.tools.thread.ExecuteId;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.FileUtil;
import cn.com.selmelin.android.util.ImageUtil;
import cn.com.selmelin.android.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.Header;

public class AsyImageView extends ImageView implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "AsyImageView";

	/**
	 * The status picks the placeholder, decides what getDrawable returns and how taps and long
	 * presses act.
	 */
	private static final int STATUS_UNLOAD = 1;
	private static final int STATUS_LOADING = 2;
	private static final int STATUS_LOADED = 3;
	private static final int STATUS_LOADFAIL = 4;

	/**
	 * Placeholder resources set in initConfig; a new unload image from setUnLoadImage appears only
	 * at the next setStatus(STATUS_UNLOAD).
	 */
	private int unLoadImgId;
	private int loadFailImgId;
	private int loadingImgId;

	private String url;
	private int status;
	/**
	 * Set by loadLocalImage before decoding, so it names the file even when decoding fails.
	 */
	private File file;
	private Context context;
	private ImageLoadThread thread;
	private ImageLruCache cache;

	public AsyImageView(Context context) {
		super(context);
		initConfig(context);
	}

	public AsyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initConfig(context);
	}

	public AsyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initConfig(context);
	}

	/**
	 * Shared by all three constructors; the placeholder ids are set before setStatus so the unload
	 * image shows at once.
	 */
	private void initConfig(Context context) {

		loadFailImgId = R.drawable.icon_pic_fail;
		loadingImgId = R.drawable.loading;
		unLoadImgId = R.drawable.icon_addpic;

		this.context = context;
		setStatus(STATUS_UNLOAD);
		setOnClickListener(this);
		setOnLongClickListener(this);
		cache = ImageLruCache.getInstance();
	}

	/**
	 * Calls setImageResource, so callers off the UI thread post it. For STATUS_LOADED no image is
	 * set here; the caller sets the bitmap right after.
	 */
	private void setStatus(int inStatus) {

		status = inStatus;

		switch (status) {
			case STATUS_LOADED:
				break;
			case STATUS_LOADFAIL:
				setImageResource(loadFailImgId);
				break;
			case STATUS_LOADING:
				setImageResource(loadingImgId);

				// super.getDrawable is needed because the overridden getDrawable returns null
				// while loading; the cast expects the loading resource to be an animation.
				AnimationDrawable ad = (AnimationDrawable) super.getDrawable();
				ad.start();

				break;
			case STATUS_UNLOAD:
				setImageResource(unLoadImgId);
				break;
		}
	}

	class ImageLoadThread extends InterruptThread {

		/**
		 * Each loader has its own client, so the header added in loadImage is not added twice to
		 * one client.
		 */
		SyncHttpClient client = new SyncHttpClient();

		// The url this loader fetches; a newer request changes the view's url, not this one.
		String url = AsyImageView.this.url;

		public static final int loadImage = 0;

		public ImageLoadThread(Context context) {
			super(context);
		}

		@ExecuteId(loadImage)
		public void loadImage() {

			Log.d(TAG, "数据来源网络请求");
			// The loading animation is posted before the request so it shows while bytes arrive.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					setStatus(STATUS_LOADING);
				}
			});

			LogUtils.d("图片地址:" + url);

			// An SSL setup failure is only printed; the request still goes ahead.
			try {
				client.setSSLSocketFactory(EasyHttpEngine.getSSLSocketFactory());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			client.addHeader("client-type", InjectApplication.getApplication().getString(R.string.client_type));
			// Only the loader's copy loses its CRLF pairs; the view's url, used as the cache key,
			// keeps them.
			url = url.replace("\r\n", "");
			client.get(url, new BinaryHttpResponseHandler() {
				@Override
				protected void onSuccess(int statusCode, Header[] headers, byte[] content) {
					// A newer request interrupted this loader: its image is neither shown nor cached.
					if (isStoped()) {
						return;
					}

					try {
						file = new File(FileUtil.getTempFolder(), UUID.randomUUID().toString() + ".jpg");
						FileUtil.saveFile(file.getAbsolutePath(), new ByteArrayInputStream(content));
					} catch (IOException e) {
						// A save failure is rethrown unchecked, so this path never shows the
						// failure placeholder.
						throw new RuntimeException(e);
					}

					// The bitmap is decoded from the saved temp file, so getPictureFile() returns
					// it for the long-press viewer, and cached under the url.
					loadLocalImage(file.getAbsolutePath());
				}

				@Override
				protected void onFailure(Throwable error, Object content) {
					super.onFailure(error, content);
					// Failure is posted as STATUS_LOADFAIL, which lets a tap or long press retry.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							setStatus(STATUS_LOADFAIL);
						}
					});
				}

				@Override
				protected void onDataProgress(long contentLength, long loadedLength) {
					LogUtils.d("图片加载进度:" + loadedLength + "/" + contentLength);
				}
			});
		}

	}

	public void loadRemoteImage(String URL) {
		loadRemoteImage(URL, false);
	}

	public void loadLocalImage(File file) {
		// A local picture replaces any remote one, so it is not cached under that url.
		url = null;
		loadLocalImage(file.getAbsolutePath());
	}

	public void clearImage() {
		post(new Runnable() {
			@Override
			public void run() {
				setStatus(STATUS_UNLOAD);
				file = null;
			}
		});
	}

	public void setUnLoadImage(int id) {
		this.unLoadImgId = id;
	}

	/**
	 * Decodes on the caller's thread, the loader's when downloading; only the view updates are
	 * posted.
	 */
	public void loadLocalImage(String fileName) {

		file = new File(fileName);

		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();

		// Measured size is 0 before layout, so the layout params are used instead. Negative values
		// such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), or no layout params, fall back to 400.
		if (width == 0) {
			width = this.getLayoutParams() == null ? 400 : this.getLayoutParams().width;
			if (width < 0) {
				width = 400;
			}
		}
		if (height == 0) {
			height = this.getLayoutParams() == null ? 400 : this.getLayoutParams().height;
			if (height < 0) {
				height = 400;
			}
		}

		final Bitmap bitmap = ImageUtil.getBitmap(fileName, width, height);
		if (bitmap != null) {
			post(new Runnable() {
				@Override
				public void run() {
					setStatus(STATUS_LOADED);
					setImageBitmap(bitmap);
					if (url != null)
						cache.put(url, bitmap);
				}
			});
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					setStatus(STATUS_LOADFAIL);
				}
			});
		}
	}

	/**
	 * Synchronized so two calls cannot both replace the thread field.
	 */
	public synchronized void loadRemoteImage(String URL, boolean reload) {

		if (URL == null || "".equals(URL)) {
			return;
		}

		url = URL;

		// Reload drops the cached bitmap so a fresh download replaces it; otherwise a cache hit is
		// shown with no network request.
		if (reload) {
			cache.remove(url);
		} else if (cache.get(url) != null) {
			Log.d(TAG, "数据来源图片缓存");
			post(new Runnable() {

				@Override
				public void run() {
					setStatus(STATUS_LOADED);
					setImageBitmap(cache.get(url));
				}
			});
			return;
		}

		// The interrupted loader sees isStoped() in onSuccess and drops its result.
		if (thread != null) {
			thread.interrupt();
		}

		// The new loader copies the url just set when it is built.
		thread = new ImageLoadThread(context);
		thread.execute(ImageLoadThread.loadImage);
	}

	// Only exposes the drawable once a real image has been loaded, not the placeholders.
	@Override
	public Drawable getDrawable() {
		return status == STATUS_LOADED ? super.getDrawable() : null;
	}

	public File getPictureFile() {
		return file;
	}

	@Override
	public void onClick(View v) {
		// Only a failed load reacts to a tap; loading or loaded images ignore it.
		if (status == STATUS_LOADFAIL) {
			loadRemoteImage(url);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// An image shown from the cache has no file to open.
		if (status == STATUS_LOADED && file != null) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(android.net.Uri.fromFile(file), "image/*");
			context.startActivity(intent);
		} else if (status == STATUS_LOADFAIL) {
			loadRemoteImage(url);
		}
		// Returning true consumes the long press, so no tap follows it.
		return true;
	}
}
