/*
 * Covers the seller's parcel list. myParcels logs in, fills and submits the parcel form on the
 * third tab and reads expressSN from the started success Intent. It then forces that parcel's
 * status on the server and opens the list from the person centre, so the list and detail load the
 * forced status. The tests then check the list row, the detail screen and cancelling, whose button
 * and outcome depend on status 0, 1 or 2.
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
import com.sd.soundapp.activity.PersonCenterExpressSingleInfo;
import com.sd.soundapp.activity.RecycleExpressSingleActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

public class MyParcelsTest extends AppHarness {
	private String sn;
	private RecycleExpressSingleActivity parcels;

	/** Logs a seller in, sends one parcel from the third tab; status: the one the server then sets (the courier's part). */
	private void myParcels(int status) {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		String phone = loginSeller();
		click(main, R.id.main_page_tab_quickexpress);
		type(main, R.id.quickexpress_phone, phone);
		type(main, R.id.quickexpress_name, "张三");
		type(main, R.id.quickexpress_address, "东城区南池子大街1号");
		type(main, R.id.quickexpress_expressinfo, "一箱书");
		type(main, R.id.quickexpress_time, "2030-01-01 10:00");
		click(main, R.id.btn_quickexpress);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		sn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("expressSN");
		// The status is set before the list opens, so the very first load already reports it.
		StubServer.parcel(sn).put("status", status);
		click(main, R.id.main_page_tab_personcenter);
		click(main, R.id.personcenter_my_express_single);
		parcels = next(RecycleExpressSingleActivity.class);
		// The wait ends once the adapter holds more than two items, which the tests take as at
		// least one parcel loaded beside the list's extra views.
		waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 2);
	}

	private ListView list() {
		return (ListView) parcels.findViewById(R.id.express_single_list);
	}

	/** The first parcel's row, or (-1) the "load more" footer, as the list draws it. */
	private View row(int i) {
		ListView l = list();
		// Any non-negative i gives the first data row, at the header count; only -1 differs,
		// picking the footer.
		return l.getAdapter().getView(i < 0 ? l.getAdapter().getCount() - 1 : l.getHeaderViewsCount(), null, l);
	}

	private static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PersonCenterExpressSingleInfo detail() {
		tap(row(0));
		return next(PersonCenterExpressSingleInfo.class);
	}

	@Test
	public void theListShowsTheParcelItsDetailCancelsIt() {
		myParcels(1);
		Map<String, Object> p = StubServer.parcel(sn);
		assertEquals(sn, text(row(0), R.id.personcenter_recycle_list_express_single_number));
		// Status 1 shows as 处理中 in the list, and again in the detail below.
		assertEquals("处理中", text(row(0), R.id.personcenter_recycle_list_express_single_state));
		assertEquals(p.get("submitdate"), text(row(0), R.id.personcenter_recycle_list_express_single_date));

		PersonCenterExpressSingleInfo info = detail();
		Map<String, Object> courier = StubServer.recycler(text(info, R.id.personcenter_info_express_single_phonenumber));
		assertEquals(p.get("expressuserid"), courier.get("id"));
		assertEquals(courier.get("recycleusername"), text(info, R.id.personcenter_info_express_single_name));
		assertEquals(sn, text(info, R.id.personcenter_info_express_single_number));
		assertEquals("处理中", text(info, R.id.personcenter_info_express_single_state));

		tap(info.findViewById(R.id.personcenter_info_express_single_cancel));
		// The cancel button asks for confirmation first, and the positive button sends the
		// request.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "订单取消成功".equals(toast()));
		assertEquals(3, p.get("status"));
	}

	@Test
	public void onlyAParcelInHandCanBeCancelledAndNotOnceDone() {
		myParcels(0);
		// With status 0 the detail screen hides its cancel button altogether.
		assertEquals(View.GONE, detail().findViewById(R.id.personcenter_info_express_single_cancel).getVisibility());

		// A second myParcels in the same test books another parcel and replaces sn and parcels.
		myParcels(1);
		PersonCenterExpressSingleInfo info = detail();
		// The status moves to 2 after the detail loaded with 1. The button is therefore still
		// shown, but the server refuses the cancel and the status stays 2.
		StubServer.parcel(sn).put("status", 2);
		tap(info.findViewById(R.id.personcenter_info_express_single_cancel));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "订单取消失败".equals(toast()));
		assertEquals(2, StubServer.parcel(sn).get("status"));
	}

	@Test
	public void aPagePastTheLastAndAFailingServer() {
		myParcels(0);
		tap(row(-1));
		waitFor(() -> "没有更多数据".equals(toast()));
		StubServer.stop();
		try {
			tap(row(-1));
			// Unlike the order list, the parcel list reports a failed load with this literal
			// timeout toast.
			waitFor(() -> ShadowToast.showedToast("提交失败：网络 超时"));
		} finally {
			StubServer.start();
		}
		// The failed load left this test's parcel in the first row.
		assertEquals(sn, text(row(0), R.id.personcenter_recycle_list_express_single_number));
	}
}
