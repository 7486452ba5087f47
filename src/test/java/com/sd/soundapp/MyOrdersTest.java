/*
 * Covers the seller's order list. myOrders() logs in, stores a fixed position and books one order
 * through OrderLoadingActivity. It reads the order number from the started success Intent, then
 * opens the list from the person centre. Rows are built straight from the list's adapter past its
 * header views, with -1 meaning the last item, the "load more" footer. Taps wait one second of
 * looper time first, past the last guarded tap. StubServer's order and recycler maps are read and
 * changed directly to check and steer what the app shows.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.OrderLoadingActivity;
import com.sd.soundapp.activity.PersonCenterOrderCommentActivity;
import com.sd.soundapp.activity.PersonCenterOrderCommentResultActivity;
import com.sd.soundapp.activity.PersonCenterOrderInfo;
import com.sd.soundapp.activity.RecycleOrderActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

public class MyOrdersTest extends AppHarness {
	private String sn;
	private RecycleOrderActivity orders;

	/** Logs a seller in, books one order through OrderLoadingActivity, opens My orders from the person centre. */
	private void myOrders() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		String phone = loginSeller();
		// The booking reads the device position from these preference keys. QuickBookingTest shows
		// that a booking without them is refused.
		prefs().edit().putString("bdloc_longitude", "116.404").putString("bdloc_latitude", "39.915").commit();
		start(OrderLoadingActivity.class, new Intent().putExtra("memberId", prefs().getString("memberId", "")).putExtra("phone", phone)
				.putExtra("address", "东城区南池子大街1号").putExtra("time", "2030-01-01 10:00"));
		// The booking completes asynchronously. The success Intent is only peeked until it
		// appears, then taken to read orderSn.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		sn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("orderSn");
		click(main, R.id.main_page_tab_personcenter);
		click(main, R.id.personcenter_my_order);
		orders = next(RecycleOrderActivity.class);
		// The list loads asynchronously too; rows() stays 0 until the adapter holds at least one
		// order.
		waitFor(() -> rows() > 0);
	}

	private ListView list() {
		return (ListView) orders.findViewById(R.id.order_list);
	}

	private int rows() {
		ListView l = list();
		// Counts data rows only: adapter count minus headers and footers. One order with one
		// footer and no header gives 2 - 0 - 1 = 1, and the result is 0 while no adapter is set.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The row at i (-1: the "load more" footer) as the list draws it. */
	private View row(int i) {
		ListView l = list();
		// A data row's adapter position is shifted by the header count, while -1 maps to position
		// count - 1, the footer. Passing null as convertView makes the adapter build a fresh view
		// from its current data.
		return l.getAdapter().getView(i < 0 ? l.getAdapter().getCount() - 1 : i + l.getHeaderViewsCount(), null, l);
	}

	/** Taps v a second after the last guarded tap. */
	private static void tap(View v) {
		// Idles one second before the click so a guarded click counts, then idles again to run
		// whatever the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void cancelFirst() {
		tap(row(0).findViewById(R.id.personcenter_recycle_operte));
		// The row's action button opens a confirmation dialog, and its positive button sends the
		// cancel.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void theListShowsTheOrderItsDetailAndCancellingThenCommentingIt() {
		myOrders();
		Map<String, Object> o = StubServer.order(sn);
		View r = row(0);
		assertEquals(sn, text(r, R.id.personcenter_recycle_list_ordersn));
		assertEquals("未处理", text(r, R.id.personcenter_recycle_list_orderstatus));
		// The row shows the recycler's phone. The recycler found by that phone must be the one the
		// order was assigned to on the server.
		Map<String, Object> recycler = StubServer.recycler(text(r, R.id.personcenter_recycle_phone));
		assertEquals(o.get("recycleUserId"), recycler.get("id"));
		assertEquals(recycler.get("recycleusername"), text(r, R.id.personcenter_recycle_name));

		tap(r);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PersonCenterOrderInfo info = next(PersonCenterOrderInfo.class);
		assertEquals(sn, text(info, R.id.personcenter_order_info_sn));
		assertEquals(recycler.get("recycleusername"), text(info, R.id.personcenter_order_info_recycle_name));
		assertEquals(o.get("address"), text(info, R.id.personcenter_order_info_address));
		assertEquals("未处理", text(info, R.id.personcenter_order_info_order_status));

		cancelFirst();
		waitFor(() -> "订单取消成功".equals(toast()));
		// After a successful cancel, the server-side order holds state 3 and the row's status
		// turns to 用户取消.
		assertEquals(3, o.get("state"));
		waitFor(() -> "用户取消".equals(text(row(0), R.id.personcenter_recycle_list_orderstatus)));

		// After the cancel, the same row button leads to the comment screen.
		tap(row(0).findViewById(R.id.personcenter_recycle_operte));
		PersonCenterOrderCommentActivity c = next(PersonCenterOrderCommentActivity.class);
		assertEquals(sn, text(c, R.id.personcenter_order_comment_sn));
		click(c, R.id.personcenter_order_comment_dings);
		type(c, R.id.personcenter_order_comment_edit, "很准时");
		click(c, R.id.personcenter_order_comment_submit);
		waitFor(c::isFinishing);
		assertEquals("评价成功！谢谢", text(next(PersonCenterOrderCommentResultActivity.class), R.id.personcenter_order_comment_result_descript));
		assertEquals("很准时", o.get("content"));
		// The dings button sets dings to 1 in the stored comment, next to the typed content.
		assertEquals(1, o.get("dings"));
	}

	@Test
	public void anOrderTheRecyclerFinishedMeanwhileCannotBeCancelled() {
		myOrders();
		// The order is moved to state 2 on the server before the cancel, so the cancel the list
		// sends is refused.
		StubServer.order(sn).put("state", 2);
		cancelFirst();
		waitFor(() -> "订单取消失败".equals(toast()));
		assertEquals(2, StubServer.order(sn).get("state"));
		// With state 2 loaded, the row's action button reads 评价, the comment action.
		waitFor(() -> "评价".equals(text(row(0), R.id.personcenter_recycle_operte)));
	}

	@Test
	public void aPagePastTheLastAndAFailingServerLeaveTheList() {
		myOrders();
		tap(row(-1));
		waitFor(() -> "没有更多数据".equals(toast()));
		// With the server stopped, the next page load fails. finally restarts the server so later
		// tests have one even if the wait times out.
		StubServer.stop();
		try {
			tap(row(-1));
			waitFor(() -> ShadowToast.showedToast(context().getString(R.string.data_update_faile)));
		} finally {
			StubServer.start();
		}
		// Neither the empty page nor the failed load removed or duplicated the one order already
		// listed.
		assertEquals(1, rows());
		assertEquals(sn, text(row(0), R.id.personcenter_recycle_list_ordersn));
	}

	@Test
	public void theCommentScreenRefusesAMissingRatingOrText() {
		// No login or order is needed, because the rating and text checks raise their toasts right
		// on submit, with no waiting.
		PersonCenterOrderCommentActivity c = start(PersonCenterOrderCommentActivity.class, new Intent().putExtra("order_sn", "1"));
		type(c, R.id.personcenter_order_comment_edit, "很准时");
		click(c, R.id.personcenter_order_comment_submit);
		assertEquals("未选择好评或者差评", toast());
		// Choosing undigs and clearing the text gets past the rating check to the empty-text
		// check.
		click(c, R.id.personcenter_order_comment_undigs);
		type(c, R.id.personcenter_order_comment_edit, "");
		click(c, R.id.personcenter_order_comment_submit);
		assertEquals("未输入评论内容", toast());
	}
}
