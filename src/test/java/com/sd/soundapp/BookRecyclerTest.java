/*
 * Tests booking a recycler from the seller's home map: opening a recycler's card, ordering from
 * him, and what the card shows when the server fails. card and loaded give each test a card whose
 * server counts have arrived.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.sd.soundapp.activity.OrderToSpcifySuccessActivity;
import com.sd.soundapp.activity.RecycleDetailActivity;
import com.sd.soundapp.activity.RecycleDetailOrderSuccessActivity;
import com.sd.soundapp.activity.RecycleOrderToSpcifyPersonActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Map;

public class BookRecyclerTest extends AppHarness {
	/** Opens the card of the farthest recycler on the home map through its marker's window. */
	private static RecycleDetailActivity card(ViewGroup map) {
		// The first click opens the marker's info window, added as the map's new last child; the
		// second click, on that window, starts the card.
		map.getChildAt(map.getChildCount() - 1).performClick();
		map.getChildAt(map.getChildCount() - 1).performClick();
		return next(RecycleDetailActivity.class);
	}

	/** The card, once the server's counts have arrived. */
	private static RecycleDetailActivity loaded(RecycleDetailActivity card) {
		// The latest dialog is taken to be the card's progress dialog, so this must run right
		// after the card starts.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return card;
	}

	@Test
	public void bookingTheChosenRecyclerMakesHisOrder() throws Exception {
		ViewGroup map = HomeMapTest.markers(HomeMapTest.openMap());
		String seller = loginSeller();
		// loginSeller returns once the phone is stored; the order checked below carries the
		// seller's member id, so the test also waits for memberId.
		waitFor(() -> prefs().contains("memberId"));
		RecycleDetailActivity card = loaded(card(map));
		Map<String, Object> recycler = StubServer.recycler(text(card, R.id.recycle_detail_phone));
		assertEquals(recycler.get("recycleusername"), text(card, R.id.recycle_detail_name));
		String count = text(card, R.id.recycle_detail_order_count);

		click(card, R.id.recycle_detail_order);
		// Booking closes the card and opens the order form, which shows the card's count and the
		// seller's phone.
		assertTrue(card.isFinishing());
		RecycleOrderToSpcifyPersonActivity order = next(RecycleOrderToSpcifyPersonActivity.class);
		assertEquals(count, text(order, R.id.recycle_order_to_specify_person_recycle_order_count));
		assertEquals(seller, text(order, R.id.recycle_order_to_specify_person_sale_phone_edit));
		type(order, R.id.recycle_order_to_specify_person_sale_address_edit, "海淀区学院路1号");
		click(order, R.id.btn_recycle_order_to_specify_person_submit);
		waitFor(order::isFinishing);

		OrderToSpcifySuccessActivity done = next(OrderToSpcifySuccessActivity.class);
		Map<String, Object> made = StubServer.order(text(done, R.id.order_to_specify_success_order_sn));
		assertEquals(recycler.get("id"), made.get("recycleUserId"));
		assertEquals(StubServer.member(seller).get("id"), made.get("memberId"));
		assertEquals("海淀区学院路1号", text(done, R.id.order_to_specify_success_sale_address_view));
		assertEquals("海淀区学院路1号", made.get("address"));
		assertEquals(recycler.get("recycleusername"), text(done, R.id.order_to_specify_success_recycle_name));

		// Reopening the card from the same map must show the count grown by the new order.
		card = loaded(card(map));
		// The sum is formed before the concatenation: "3单" gives 3 + 1, then "4单".
		assertEquals(Integer.parseInt(count.replace("单", "")) + 1 + "单", text(card, R.id.recycle_detail_order_count));
	}

	@Test
	public void keysMovingTheFocusOntoTheBackButtonLeaveTheOrderSuccessOpen() {
		// Out of touch mode, focus can land on the back button; moving it there and away must not
		// finish the screen.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		RecycleDetailOrderSuccessActivity a = start(RecycleDetailOrderSuccessActivity.class, null);
		a.findViewById(R.id.top_btn_left).requestFocus();
		a.findViewById(R.id.top_btn_left).clearFocus();
		assertFalse(a.isFinishing());
	}

	@Test
	public void theCardSaysSoWhenTheServerFails() throws Exception {
		ViewGroup map = HomeMapTest.markers(HomeMapTest.openMap());
		StubServer.stop();
		try {
			RecycleDetailActivity card = card(map);
			// Even without the server, the card must show the name StubServer holds for the shown
			// phone; the finally restarts the server for later tests.
			waitFor(() -> ShadowToast.showedToast(context().getString(R.string.data_update_faile)));
			assertEquals(StubServer.recycler(text(card, R.id.recycle_detail_phone)).get("recycleusername"), text(card, R.id.recycle_detail_name));
		} finally {
			StubServer.start();
		}
	}
}
