// Stand-in for the woozzu ImageHelp utility: loads the image at a URL into an ImageView through the
// app's ImageDownloader. Not the real library.
package com.woozzu.android.util;

import android.widget.ImageView;

import com.sd.common.ImageDownloader;

public class ImageHelp {
	public void setBitmap(ImageView view, String url) {
		ImageDownloader.getInstance().download(url, view);
	}
}
