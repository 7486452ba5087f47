// Stand-in for the PhotoView library's PhotoViewAttacher (only its tap listener is used); not the real library.
package com.woozzu.android.widget;

import android.view.View;

public class PhotoViewAttacher {
	public interface OnPhotoTapListener {
		/** x and y: where the photo was tapped, as fractions (0 to 1) of its width and height. */
		void onPhotoTap(View view, float x, float y);
	}
}
