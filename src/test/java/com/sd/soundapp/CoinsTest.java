/*
 * Tests the seller's coin screen: the count shown against the server's credits, the daily sign-in,
 * the mall, a refused second sign-in and a failing server. seller() must run before coins(), since
 * it opens the MainActivity kept in main that coins() clicks on.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.MallActivity;
import com.sd.soundapp.activity.PersonCenterSoundCoinView;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CoinsTest extends AppHarness {
	private MainActivity main;

	/** Logs a seller in and opens the coins from the person centre; returns the seller's server record. */
	private Map<String, Object> seller() {
		main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		String phone = loginSeller();
		click(main, R.id.main_page_tab_personcenter);
		return StubServer.member(phone);
	}

	private PersonCenterSoundCoinView coins() {
		click(main, R.id.personcenter_sound_coin);
		return next(PersonCenterSoundCoinView.class);
	}

	private static void count(PersonCenterSoundCoinView c, Map<String, Object> m) {
		// Passes once the shown count is the text of the server record's credits.
		waitFor(() -> String.valueOf(m.get("credits")).equals(text(c, R.id.tv_sound_coin_count)));
	}

	@Test
	public void theCountTheDailySignInAndTheMall() {
		Map<String, Object> m = seller();
		PersonCenterSoundCoinView c = coins();
		count(c, m);
		int before = (Integer) m.get("credits");
		click(c, R.id.iv_sign);
		// A finished sign-in leaves the button unclickable; credits are then read again from the
		// same record.
		waitFor(() -> !c.findViewById(R.id.iv_sign).isClickable());
		assertTrue((Integer) m.get("credits") > before);
		count(c, m);

		click(c, R.id.iv_show_mall);
		MallActivity mall = next(MallActivity.class);
		assertEquals("桑德币商城", text(mall, R.id.top_main_bar));
		assertEquals(4, ((GridView) mall.findViewById(R.id.gv_mall)).getAdapter().getCount());
	}

	@Test
	public void aSecondSignInTheSameDayIsRefused() {
		Map<String, Object> m = seller();
		click(coins(), R.id.iv_sign);
		waitFor(() -> prefs().contains("signDate"));
		assertFalse(coins().findViewById(R.id.iv_sign).isClickable());
		int credits = (Integer) m.get("credits");

		// signDate is the local record of today's sign-in; without it the button is clickable
		// again, so the refusal below comes from the server.
		prefs().edit().remove("signDate").commit(); // the app data cleared, or another phone
		PersonCenterSoundCoinView c = coins();
		assertTrue(c.findViewById(R.id.iv_sign).isClickable());
		click(c, R.id.iv_sign);
		waitFor(() -> "今天已经签到了".equals(toast()));
		assertEquals(credits, m.get("credits"));
		assertFalse(c.findViewById(R.id.iv_sign).isClickable());
	}

	@Test
	public void aFailingServerShowsNoCountAndSignsNothing() {
		seller();
		StubServer.stop();
		try {
			PersonCenterSoundCoinView c = coins();
			waitFor(() -> ShadowToast.showedToast("网络 超时"));
			assertEquals("", text(c, R.id.tv_sound_coin_count));
			// The second toast is awaited by count, since its text is the same as the first.
			int shown = ShadowToast.shownToastCount();
			click(c, R.id.iv_sign);
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals("网络 超时", toast());
			// A failed sign-in leaves the button clickable so it can be tried again.
			assertTrue(c.findViewById(R.id.iv_sign).isClickable());
		} finally {
			StubServer.start();
		}
	}
}
