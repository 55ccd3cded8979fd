package com.rallavio.lib.bitmap.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.rallavio.lib.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Memory cache of thumbnails keyed by their file path. A miss reads the file; a new thumbnail
 * can also be written to its file.
 */
public class ImageCache {
	private String name;
	private LruCache<String, BitmapDrawable> memoryCache;

	public ImageCache(Context context, String uniqueName) {
		name = uniqueName;
		setCacheSizePercent(0.1f);
	}

	/**
	 * Sizes the memory cache to this share of the VM's maximum memory, e.g. 0.25 of 64 MB gives
	 * 16 MB. Entries cached before are dropped.
	 */
	public void setCacheSizePercent(float percent) {
		int sizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new LruCache<String, BitmapDrawable>(sizeKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				Bitmap bitmap = value.getBitmap();
				return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * The cached bitmap, else the one decoded from the file at path, or null.
	 */
	public Bitmap getBitmap(String path) {
		BitmapDrawable drawable = memoryCache.get(path);
		if (drawable != null && drawable.getBitmap() != null)
			return drawable.getBitmap();
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * With writeToDisk the bitmap is also saved as PNG to path.
	 */
	public void addBitmapToCache(String path, BitmapDrawable drawable, boolean writeToDisk) {
		if (path == null || drawable == null)
			return;

		memoryCache.put(path, drawable);

		if (writeToDisk) {
			File file = new File(path);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				AppLog.error("ImageCache", "[" + name + "] failed to write " + path + ": " + e.getMessage());
			}
		}
	}

	public void clearCache() {
		memoryCache.evictAll();
	}
}
