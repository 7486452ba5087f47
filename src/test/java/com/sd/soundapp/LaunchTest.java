/*
 * Drives the app's start-up screens under Robolectric and checks which screen follows the loading
 * screen. Each run of the loading screen lets 300 ms of main-looper time pass before the test
 * looks for the next screen. On a first launch the guide pager appears, and a button on its last
 * page picks a side. A second run must go straight to the side that was picked, so that choice has
 * to outlast the launch.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sd.loading.LoadingActivity;
import com.sd.loading.LoadingGuidanceActivity;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends AppHarness {
	private void splash() {
		start(LoadingActivity.class, null);
		// Advances main-looper time so the loading screen's delayed hand-off runs; the tests rely
		// on 300 ms being enough for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Swipes the guide to its last page, the one with the two buttons. */
	private ViewPager lastPage(LoadingGuidanceActivity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidance_page);
		// Index 3 is the last of the 4 pages the first test asserts. idle() lets the page change
		// settle before a button on it is clicked.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheChosenSideOpensLater() {
		splash();
		LoadingGuidanceActivity guide = next(LoadingGuidanceActivity.class);
		assertEquals(4, lastPage(guide).getAdapter().getCount());
		click(guide, R.id.btn_recycle_sell);
		next(MainActivity.class);
		// Picking the sell button stores is_sell as true. The second splash below must then lead
		// to MainActivity without showing the guide again.
		assertTrue(prefs().getBoolean("is_sell", false));

		splash();
		next(MainActivity.class);
	}

	@Test
	public void theGuidesBuyButtonOpensTheRecyclersSideNowAndLater() {
		splash();
		LoadingGuidanceActivity guide = next(LoadingGuidanceActivity.class);
		lastPage(guide);
		click(guide, R.id.btn_recycle_buy);
		next(MainRecycleActivity.class);
		splash();
		next(MainRecycleActivity.class);
	}
}
