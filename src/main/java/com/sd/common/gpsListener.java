/*
 * Saves each received location into the private "UserInfo" preferences as address, latitude and
 * longitude strings.
 */
package com.sd.common;

import android.app.Activity;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/** Stores each location in the "UserInfo" preferences, as the seller's map does. */
public class gpsListener implements BDLocationListener {
	private Activity mActivity;

	public gpsListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored, so the last stored values stay.
		if (location == null)
			return;
		// commit writes at once. Each fix overwrites the previous three keys.
		mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("address", location.getAddrStr())
				.putString("bdloc_latitude", String.valueOf(location.getLatitude()))
				.putString("bdloc_longitude", String.valueOf(location.getLongitude()))
				.commit();
	}
}
