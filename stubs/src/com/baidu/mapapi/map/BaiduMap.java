// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, my-location settings, markers and
// info window that its MapView shows; no map is rendered. Not the real SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the centre, zoom, markers and info window for MapView to lay out as plain views;
 * my-location settings and data are only stored, and nothing shows the position as the Baidu SDK
 * does.
 */
public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	private final MapView view;
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12;
	MyLocationConfiguration locationConfig;
	boolean locationEnabled;
	MyLocationData locationData;
	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindow infoWindow;
	OnMarkerClickListener markerListener;
	OnMapClickListener mapListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		view.requestLayout();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Jumps to the new status at once; the Baidu SDK animates the move.
		setMapStatus(update);
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		locationConfig = config;
	}

	public void setMyLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		markers.clear();
		infoWindow = null;
		view.refresh();
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.create();
		markers.add(marker);
		view.refresh();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.refresh();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.refresh();
	}
}
