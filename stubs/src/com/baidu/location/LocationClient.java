// Stand-in for the Baidu location SDK's LocationClient: reports the device's last known position from
// Android's LocationManager (GPS, else network) to its listeners on the main thread, at once after
// start() and then every scanSpan ms until stop(); nothing while the device knows none. Not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location l = option.openGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			if (l == null)
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				BDLocation location = new BDLocation(l, option.needAddress);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}
}
