/*
 * Lazily created singleton that wraps an LruCache of bitmaps keyed by URL and weighs each entry by
 * its pixel bytes.
 */
package cn.com.selmelin.android.tools.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，按字节计，最多占可用内存的1/8
 */
public class ImageLruCache {
	private static ImageLruCache instance;
	private final LruCache<String, Bitmap> cache;

	private ImageLruCache() {
		// With a maxMemory of 64 MB the budget is 8 MB; sizeOf returns bytes too, so eviction
		// measures both in the same unit.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLruCache getInstance() {
		if (instance == null) {
			instance = new ImageLruCache();
		}
		return instance;
	}

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		// Null keys and values are dropped, because LruCache rejects them.
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void remove(String url) {
		cache.remove(url);
	}
}
