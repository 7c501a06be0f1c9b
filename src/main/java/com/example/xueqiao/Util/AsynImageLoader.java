/*
 * Loads images by URL with an in-memory cache. A cached Drawable is returned at once. Otherwise
 * the caller gets null, a new thread downloads the image through Connect.getBitmapFromServer, and
 * the main-looper Handler stores the result and invokes the callback.
 */
package com.example.xueqiao.Util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片：已缓存的直接返回，否则返回null，在后台下载，完成后在UI线程回调
 */
public class AsynImageLoader {
	private Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A non-null return means the callback is not called for this request; a null return means the
	 * image can arrive only through the callback.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Connect.getBitmapFromServer(imageUrl);
				if (bitmap != null) {
					final Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The cache is written only here, on the main thread; a null bitmap
							// skips both the cache and the callback, so a later call downloads
							// again.
							imageCache.put(imageUrl, drawable);
							callback.imageLoaded(drawable, imageUrl);
						}
					});
				}
			}
		}).start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
