// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps a drawable resource id (resolved when a map
// shows it) or a view; not the real SDK.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapDescriptor {
	private int resId;
	private View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	/** The view that shows this image on a map. */
	View toView(Context context) {
		if (view == null) {
			ImageView image = new ImageView(context);
			if (resId != 0)
				image.setImageResource(resId);
			return image;
		}
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		return view;
	}

	public void recycle() {
		resId = 0;
		view = null;
	}
}
