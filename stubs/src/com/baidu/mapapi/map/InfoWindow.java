// Stand-in for the Baidu map SDK's InfoWindow: an image shown yOffset pixels from a position. Not the real SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bd;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bd = bd;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
