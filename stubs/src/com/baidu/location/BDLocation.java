// Stand-in for the Baidu location SDK's BDLocation: a position made from an android.location.Location
// (accuracy as the radius, its extras "city" and "address" as city and address). Not the real SDK.
package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private final String city, addrStr;

	BDLocation(Location l, boolean needAddress) {
		latitude = l.getLatitude();
		longitude = l.getLongitude();
		radius = l.getAccuracy();
		Bundle extras = needAddress ? l.getExtras() : null;
		city = extras == null ? null : extras.getString("city");
		addrStr = extras == null ? null : extras.getString("address");
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
