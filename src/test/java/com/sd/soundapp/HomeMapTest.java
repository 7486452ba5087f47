package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.RecycleDetailActivity;
import com.sd.soundapp.activity.RecycleListActivity;
import com.sd.soundapp.home_tab.OuterRecycleFragment;
import com.sd.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Map;

public class HomeMapTest extends AppHarness {
	/** A seed recycler of the server, where the device stands in these tests. */
	static Map<String, Object> here() {
		return StubServer.recycler("13900000008");
	}

	/** Gives the device the position of here() (city 北京) and opens the seller's home map. */
	static MainActivity openMap() {
		return openMap((Double) here().get("latitude"), (Double) here().get("longitude"));
	}

	/** Gives the device the position (latitude, longitude) (city 北京) and opens the seller's home map. */
	static MainActivity openMap(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		Bundle extras = new Bundle();
		extras.putString("city", "北京");
		l.setExtras(extras);
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		return start(MainActivity.class, new Intent().putExtra("tab", 0));
	}

	/** How many recyclers the place search knows in the box the map asks for around here(), asked of it directly. */
	static int total() throws Exception {
		double lng = (Double) here().get("longitude"), lat = (Double) here().get("latitude");
		String box = (lng - 0.2) + "," + (lat - 0.2) + ";" + (lng + 0.2) + "," + (lat + 0.2);
		return new JSONObject(new String(new URL("http://api.map.baidu.com/geodata/v3/poi/list?page_size=1&bounds=" + box).openStream().readAllBytes(), "UTF-8")).getInt("total");
	}

	/** The map, once it shows a marker for each recycler of the place search. */
	static ViewGroup markers(MainActivity main) throws Exception {
		int n = total();
		waitFor(() -> main.findViewById(R.id.bmapView) != null && ((ViewGroup) main.findViewById(R.id.bmapView)).getChildCount() == n);
		return (ViewGroup) main.findViewById(R.id.bmapView);
	}

	@Test
	public void theMapShowsTheRecyclersAroundAndOpensOne() throws Exception {
		MainActivity main = openMap();
		ViewGroup map = markers(main);
		assertEquals("北京", text(main, R.id.tv_left_text));

		map.getChildAt(0).performClick();
		View window = map.getChildAt(map.getChildCount() - 1);
		assertEquals(here().get("recycleusername"), text(window, R.id.name));
		assertEquals(here().get("phone"), text(window, R.id.mobile));
		map.performClick();
		assertEquals(total(), map.getChildCount());

		map.getChildAt(0).performClick();
		map.getChildAt(map.getChildCount() - 1).performClick();
		RecycleDetailActivity detail = next(RecycleDetailActivity.class);
		assertEquals(here().get("recycleusername"), text(detail, R.id.recycle_detail_name));

		click(main, R.id.toggleButton1);
		next(RecycleListActivity.class);
	}

	/** Waits until the map's fetch threads have ended. */
	private static void fetchesEnded() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(OuterRecycleFragment.class.getName())));
	}

	@Test
	public void farFromEveryRecyclerTheMapShowsNoneAndSaysSo() {
		// Shanghai: every recycler of the place search is around Beijing.
		MainActivity main = openMap(31.23, 121.47);
		waitFor(() -> "您周围没有回收人员".equals(toast()));
		fetchesEnded();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.bmapView)).getChildCount());
	}

	@Test
	public void leavingTheMapWhileItsSearchRunsDropsTheLateAnswer() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude((Double) here().get("latitude"));
		l.setLongitude((Double) here().get("longitude"));
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", 0)).setup();
		ViewGroup map = (ViewGroup) c.get().findViewById(R.id.bmapView);
		c.destroy();
		fetchesEnded();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void theMapStaysEmptyWhenThePlaceSearchFails() {
		StubServer.stop();
		try {
			MainActivity main = openMap();
			// The first 503 hides the progress, but the search retries: wait for its thread to give up, so
			// that no late answer reaches the next test's map.
			waitFor(() -> main.findViewById(R.id.progress) != null && main.findViewById(R.id.progress).getVisibility() != View.VISIBLE
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(OuterRecycleFragment.class.getName())));
			assertEquals(0, ((ViewGroup) main.findViewById(R.id.bmapView)).getChildCount());
		} finally {
			StubServer.start();
		}
	}
}
