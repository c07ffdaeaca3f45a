/*
 * Loads images downsampled by a power of two toward a target size, and rescales them and
 * re-encodes them as JPEG. compressImageFile decodes through getBitmap first, whose sample size
 * only gets near the bounds, and then scales exactly to fit within them.
 */
package cn.com.selmelin.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 按目标宽高缩小采样读取图片，失败返回null
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads outWidth and outHeight without allocating any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int sampleSize(int w, int h, int maxW, int maxH) {
		int size = 1;
		// The size doubles while a further halving would still leave either side at or above its
		// target. For example, 4000x3000 toward 1000x1000 gives 2, then 4, and stops (4000/8 = 500
		// and 3000/8 = 375), so it decodes at 1000x750. A target of zero or below keeps 1.
		while (maxW > 0 && maxH > 0 && (w / (size * 2) >= maxW || h / (size * 2) >= maxH)) {
			size *= 2;
		}
		return size;
	}

	/**
	 * 把图片缩放到不超过maxWidth×maxHeight，按quality压缩为JPEG写入dest
	 */
	public static void compressImageFile(File src, File dest, int maxWidth, int maxHeight, int quality) throws IOException {
		Bitmap bitmap = getBitmap(src.getAbsolutePath(), maxWidth, maxHeight);
		if (bitmap == null) {
			throw new IOException("图片读取失败:" + src.getName());
		}
		// The scale is capped at 1, so images are only shrunk. For example, 1000x750 with bounds
		// 800x800 gives min(0.8, 1.07) = 0.8, which yields 800x600.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			// Math.max keeps each side at least one pixel when the scale rounds a side down to 0.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		FileOutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
