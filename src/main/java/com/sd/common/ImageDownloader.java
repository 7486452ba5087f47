package com.sd.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Loads images by URL into a memory cache. */
public class ImageDownloader {
	private static ImageDownloader sInstance = new ImageDownloader();
	// only touched on the main thread
	private Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public static ImageDownloader getInstance() {
		return sInstance;
	}

	/** The image already loaded for url, else null. */
	public Bitmap download(String url) {
		return mCache.get(url);
	}

	/** Sets the image of url on view: at once when loaded, else after loading it in the background. */
	public void download(final String url, final ImageView view) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap loaded = BitmapFactory.decodeStream(new URL(url).openStream());
					if (loaded == null)
						return;
					main.post(new Runnable() {
						@Override
						public void run() {
							mCache.put(url, loaded);
							view.setImageBitmap(loaded);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
