// Stand-in for the Baidu map SDK's BitmapDescriptorFactory; not the real SDK.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
	/** Called from field initialisers before any Context exists: only the id is kept. */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}
