/*
 * Tests quick booking on the main screen's second tab and the screens it leads to:
 * OrderLoadingActivity, OrderSuccessActivity and NetNotWorkActivity. Helpers advance main-looper
 * time by a second before guarded clicks, empty or wait on the queue of started activities, and
 * store a device position in preferences. The tab validates phone, address and time.
 * OrderLoadingActivity needs the stored position and the server, then shows OrderSuccessActivity,
 * or falls back to NetNotWorkActivity, whose tap starts the booking again. A camera result is
 * mimicked by writing a JPEG to the path the capture Intent names and returning RESULT_OK.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.NetNotWorkActivity;
import com.sd.soundapp.activity.OrderLoadingActivity;
import com.sd.soundapp.activity.OrderSuccessActivity;
import com.sd.stub.StubServer;
import com.sd.widget.time.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import javax.imageio.ImageIO;

public class QuickBookingTest extends AppHarness {
	private static void later() {
		// One second of looper time between guarded clicks, so each click is accepted as a new
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void clearStarted() {
		// getNextStartedActivity removes what it returns, so looping until null empties the queue.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	private static void waitStarted() {
		// peek leaves the Intent queued, so next() can take it afterwards.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** Where the location listener puts the device's position. */
	private static void position() {
		prefs().edit().putString("bdloc_longitude", "116.404").putString("bdloc_latitude", "39.915").commit();
	}

	/** MainActivity on its second tab. */
	private static MainActivity mallTab() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		click(main, R.id.main_page_tab_mall);
		clearStarted();
		return main;
	}

	@Test
	public void quickBookingWithAPhotoShowsTheOrderTheServerHolds() throws Exception {
		String phone = loginSeller();
		position();
		MainActivity main = mallTab();
		assertEquals(phone, text(main, R.id.et_phone));
		type(main, R.id.et_address, "东城区南池子大街1号");

		later();
		click(main, R.id.et_time);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((WheelView) dlg.findViewById(R.id.picker_date)).setCurrentItem(2);
		((WheelView) dlg.findViewById(R.id.hour)).setCurrentItem(3);
		dlg.findViewById(R.id.btn_dialog_ok).performClick();
		// Date item 2 and hour item 3 are expected to give two days ahead at 10:00:00. The same
		// string must reach the field, the success screen and the stored appointmentDate.
		String time = LocalDate.now().plusDays(2) + " 10:00:00";
		assertEquals(time, text(main, R.id.et_time));

		later();
		click(main, R.id.iv_camera1);
		// EXTRA_OUTPUT names the file the app later reads the photo from.
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		// The capture request also sits in the application's started queue. Clearing it keeps
		// waitStarted from ending on it instead of the success screen.
		clearStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try {
			// A real 64 by 48 JPEG at that path lets the app decode a photo and show the first
			// delete button.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
			assertEquals(View.VISIBLE, main.findViewById(R.id.iv_camera_del1).getVisibility());

			later();
			click(main, R.id.btn_fast_order);
			waitStarted();
			OrderSuccessActivity ok = next(OrderSuccessActivity.class);
			Map<String, Object> order = StubServer.order(text(ok, R.id.tv_order_sn));
			assertEquals(phone, order.get("phone"));
			assertEquals("东城区南池子大街1号", text(ok, R.id.tv_order_address));
			assertEquals(time, text(ok, R.id.tv_order_time));
			assertEquals(time, order.get("appointmentDate"));
			// Only the first photo slot was filled, so recyclePictureF is non-empty and
			// recyclePictureS stays empty.
			assertNotEquals("", order.get("recyclePictureF"));
			assertEquals("", order.get("recyclePictureS"));
			assertEquals(View.VISIBLE, ok.findViewById(R.id.iv_camera1).getVisibility());
		} finally {
			// Deletes the photo, then each parent directory while deletion succeeds, stopping at
			// the first directory that is not empty.
			for (File f = photo; f != null && f.delete(); f = f.getParentFile())
				;
		}
	}

	@Test
	public void aCameraThatLeavesThePhotoEmptyTakesNone() {
		// As on a device, data that is no image decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MainActivity main = mallTab();
		// A click time no other test uses: Common.isEffectiveClick keeps the last one across tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		click(main, R.id.iv_camera1);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try {
			// Nothing was written to the output path, so no image decodes and the delete button
			// stays hidden.
			shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
			assertEquals(View.GONE, main.findViewById(R.id.iv_camera_del1).getVisibility());
		} finally {
			for (File f = photo; f != null && f.delete(); f = f.getParentFile())
				;
		}
	}

	@Test
	public void theQuickBookingRefusesAWrongPhoneAnEmptyAddressOrNoTime() {
		MainActivity main = mallTab();
		// Each case has one fault: a 5-digit phone, then an empty address, then valid phone and
		// address with no time picked. Each case expects its own toast.
		String[][] cases = { { "12345", "东城区", "请输入正确的电话号码" }, { "13800000000", "", "请输入地址" },
				{ "13800000000", "东城区", "请选择上门回收时间" } };
		for (String[] c : cases) {
			type(main, R.id.et_phone, c[0]);
			type(main, R.id.et_address, c[1]);
			later();
			click(main, R.id.btn_fast_order);
			assertEquals(c[2], toast());
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Intent booking(String phone) {
		// The extras OrderLoadingActivity reads: memberId, phone, address and a time one day ahead
		// at 9:00:00.
		return new Intent().putExtra("memberId", prefs().getString("memberId", "")).putExtra("phone", phone)
				.putExtra("address", "西城区前门西大街3号").putExtra("time", LocalDate.now().plusDays(1) + " 9:00:00");
	}

	@Test
	public void orderLoadingBooksAfterNetNotWorksRetryWhenTheServerWasDown() {
		String phone = loginSeller();
		position();
		clearStarted();
		// The first attempt must fail so the app falls back to NetNotWorkActivity. finally
		// restarts the server before the retry.
		StubServer.stop();
		NetNotWorkActivity net;
		try {
			OrderLoadingActivity loading = start(OrderLoadingActivity.class, booking(phone));
			waitFor(loading::isFinishing);
			net = next(NetNotWorkActivity.class);
		} finally {
			StubServer.start();
		}
		// Tapping the retry area finishes NetNotWorkActivity and starts OrderLoadingActivity
		// again, now with the server up.
		click(net, R.id.ll_net_not_work);
		assertTrue(net.isFinishing());
		next(OrderLoadingActivity.class);
		waitStarted();
		OrderSuccessActivity ok = next(OrderSuccessActivity.class);
		Map<String, Object> order = StubServer.order(text(ok, R.id.tv_order_sn));
		assertEquals(phone, order.get("phone"));
		assertEquals("西城区前门西大街3号", order.get("address"));
	}

	@Test
	public void orderLoadingWithAPhotoSaysSoWhenTheServerIsDown() throws Exception {
		String phone = loginSeller();
		position();
		File photo = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		StubServer.stop();
		try {
			// With a photo path and no server, the test expects the 预约提交失败 toast as the screen
			// finishes.
			OrderLoadingActivity loading = start(OrderLoadingActivity.class, booking(phone).putExtra("mPhotoPath1", photo.getPath()));
			waitFor(loading::isFinishing);
			assertEquals("预约提交失败", toast());
		} finally {
			StubServer.start();
			photo.delete();
		}
	}

	@Test
	public void theNetNotWorkTitleButtonsClose() {
		// Each title button must close a fresh NetNotWorkActivity on its own.
		for (int id : new int[] { R.id.top_btn_left, R.id.top_btn_right }) {
			NetNotWorkActivity net = start(NetNotWorkActivity.class, booking(newPhone()));
			click(net, id);
			assertTrue(net.isFinishing());
		}
	}

	@Test
	public void keysMovingTheFocusOntoTheTitleButtonsCloseNoScreen() {
		// Out of touch mode, requestFocus moves focus onto the buttons as key navigation would,
		// and focus alone must not finish either screen.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		Activity[] screens = { start(OrderSuccessActivity.class, new Intent().putExtra("orderSn", "1")), start(NetNotWorkActivity.class, booking(newPhone())) };
		for (Activity a : screens) {
			a.findViewById(R.id.top_btn_left).requestFocus();
			a.findViewById(R.id.top_btn_right).requestFocus();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void orderLoadingWithoutAPositionIsRefused() {
		// Without a stored position the screen finishes straight from its start, with this toast.
		prefs().edit().remove("bdloc_longitude").remove("bdloc_latitude").commit();
		OrderLoadingActivity loading = start(OrderLoadingActivity.class, booking(newPhone()));
		assertTrue(loading.isFinishing());
		assertEquals("坐标信息定位失败", toast());
	}
}
