// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout, no map tiles, that places each marker's
// icon and the info window's view at their positions around the map centre. Tapping a marker calls the
// marker listener, tapping the info window its listener, tapping elsewhere onMapClick. Not the real SDK.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private float touchX, touchY;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		setBackgroundColor(0xFFEDEAE2);
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	/** Shows the map's current markers and info window. */
	void refresh() {
		removeAllViews();
		for (final Marker marker : map.markers) {
			place(marker.icon, marker.position, 0, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.markerListener != null)
						map.markerListener.onMarkerClick(marker);
				}
			});
		}
		final InfoWindow window = map.infoWindow;
		if (window != null) {
			place(window.bd, window.position, window.yOffset, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (window.listener != null)
						window.listener.onInfoWindowClick();
				}
			});
		}
	}

	/** Adds the descriptor's view, laid out at position (yOffset pixels lower), tapped through listener. */
	private void place(BitmapDescriptor bd, LatLng position, int yOffset, OnClickListener listener) {
		View v = bd.toView(getContext());
		v.setTag(new Object[] { position, yOffset });
		v.setOnClickListener(listener);
		addView(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/** Pixels per degree at the current zoom level (256 pixels for the whole world at level 0). */
	private double scale() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double s = scale();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Object[] tag = (Object[]) child.getTag();
			LatLng p = (LatLng) tag[0];
			int x = (int) (getWidth() / 2 + (p.longitude - map.target.longitude) * s);
			int y = (int) (getHeight() / 2 - (p.latitude - map.target.latitude) * s) + (Integer) tag[1];
			int w = child.getMeasuredWidth();
			child.layout(x - w / 2, y - child.getMeasuredHeight(), x - w / 2 + w, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		if (map.mapListener != null) {
			double s = scale();
			map.mapListener.onMapClick(new LatLng(map.target.latitude - (touchY - getHeight() / 2) / s,
					map.target.longitude + (touchX - getWidth() / 2) / s));
		}
		return super.performClick();
	}
}
