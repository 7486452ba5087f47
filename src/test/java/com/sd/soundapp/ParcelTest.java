/*
 * Checks the parcel form on the main screen's third tab. parcelTab opens the tab, drops any
 * activity the switch started and fills name, address and contents; each test then sets the phone
 * and time itself. One test picks a time from the wheel dialog, submits, and compares the success
 * screen with the parcel StubServer stored. The other checks that a missing time and then empty
 * contents are refused, with no screen started.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.QuickExpressSuccessActivity;
import com.sd.stub.StubServer;
import com.sd.widget.time.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;
import java.util.Map;

public class ParcelTest extends AppHarness {
	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** MainActivity on its third tab, the parcel's fields filled but for the time. */
	private static MainActivity parcelTab() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		click(main, R.id.main_page_tab_quickexpress);
		// Empties the started-activity queue so the later checks see only what a submit starts.
		while (app().getNextStartedActivity() != null)
			;
		type(main, R.id.quickexpress_name, "张三");
		type(main, R.id.quickexpress_address, "东城区南池子大街1号");
		type(main, R.id.quickexpress_expressinfo, "一箱书");
		return main;
	}

	@Test
	public void sendingAParcelShowsItAndTheCourier() {
		String phone = loginSeller();
		// Stores a device position before the tab opens, as the other booking tests do before a
		// submit.
		prefs().edit().putString("bdloc_longitude", "116.404").putString("bdloc_latitude", "39.915").commit();
		MainActivity main = parcelTab();
		// The form's phone field is pre-filled with the logged-in seller's phone.
		assertEquals(phone, text(main, R.id.quickexpress_phone));
		click(main, R.id.quickexpress_time);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((WheelView) dlg.findViewById(R.id.picker_date)).setCurrentItem(1);
		((WheelView) dlg.findViewById(R.id.hour)).setCurrentItem(0);
		// Date item 1 and hour item 0 are expected to give tomorrow at 7:00:00, in the format the
		// assertion below uses, with no leading zero on the hour.
		dlg.findViewById(R.id.btn_dialog_ok).performClick();
		click(main, R.id.btn_quickexpress);
		waitFor(() -> app().peekNextStartedActivity() != null);

		QuickExpressSuccessActivity ok = next(QuickExpressSuccessActivity.class);
		// The success screen's number is the key the server stored the parcel under, so the stored
		// map can be compared field by field.
		Map<String, Object> parcel = StubServer.parcel(text(ok, R.id.tv_quickexpress_order_sn));
		assertEquals("张三", parcel.get("userName"));
		assertEquals(phone, parcel.get("phone"));
		assertEquals("一箱书", text(ok, R.id.quickexpress_info));
		assertEquals(LocalDate.now().plusDays(1) + " 7:00:00", text(ok, R.id.quickexpress_time));
		Map<String, Object> courier = StubServer.recycler(text(ok, R.id.quickexpress_expressuserphone));
		assertEquals(courier.get("recycleusername"), text(ok, R.id.quickexpress_expressusername));
	}

	@Test
	public void aParcelWithAnEmptyFieldIsRefused() {
		MainActivity main = parcelTab();
		type(main, R.id.quickexpress_phone, "13800000000");
		click(main, R.id.btn_quickexpress);
		// With a valid phone but no time, the time is refused first.
		assertEquals("需要您选择上门收件的最佳时间！", toast());
		type(main, R.id.quickexpress_time, "2030-01-01 9:00:00");
		type(main, R.id.quickexpress_expressinfo, "");
		click(main, R.id.btn_quickexpress);
		assertEquals("请简要描述您的包裹！", toast());
		// Neither refusal started a screen.
		assertNull(app().getNextStartedActivity());
	}
}
