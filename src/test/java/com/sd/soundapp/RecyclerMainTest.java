/*
 * Covers MainRecycleActivity and the screens it leads to. It checks that the tab bar and pager
 * stay in step both ways, and that a screen with no recycler logged in hands over to the login. It
 * checks that a seller's booking shows in the order list and opens a detail screen whose pictures
 * zoom in a ViewPager. Other tests check that a seller's chat message lands on side A of the
 * message list, and that the zoom reuses the thumbnail's bitmap and hides the thumbnail. The last
 * test checks that the screen stores the location and that its Timer thread dies on destroy. book
 * needs a seller already logged in through loginSeller.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.easemob.chat.EMChatManager;
import com.sd.soundapp.activity.RecycleOrderToSpcifyPersonActivity;
import com.sd.soundapp.chat.activity.ChatActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;
import com.sd.soundapp.recycle.activities.RecycleListItemDetailActivity;
import com.sd.soundapp.recycle.activities.RecyclingLoginActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public class RecyclerMainTest extends AppHarness {
	private static ListView list(MainRecycleActivity main, int id) {
		return (ListView) main.findViewById(id);
	}

	@Test
	public void theTabsTurnThePagerAndBack() {
		RecyclerLoginTest.recycler("孙师傅");
		MainRecycleActivity main = start(MainRecycleActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_ViewPager);
		click(main, R.id.main_page_tab_message);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("消息", text(main, R.id.tv_title_middle));
		click(main, R.id.main_page_tab_personcenter);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("个人中心", text(main, R.id.tv_title_middle));
		// The pager is moved by hand here, not by a tab. Idling lets the page-change callback
		// bring the radio group and title back to the order list.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.main_page_tab_recycle_list, ((RadioGroup) main.findViewById(R.id.main_page_radiogroup)).getCheckedRadioButtonId());
		assertEquals("回收订单", text(main, R.id.tv_title_middle));
	}

	/** Taps the middle of v and lets the main looper run a second. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Touch coordinates are relative to v, so its centre is at half its width and height.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 50 ms after going down, which keeps the touch a tap. A second of looper
		// time lets delayed clicks and animations finish.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The logged-in seller books the recycler of that phone at that address; returns the order number. */
	private static String book(String phone, String address) {
		RecycleOrderToSpcifyPersonActivity book = start(RecycleOrderToSpcifyPersonActivity.class,
				new Intent().putExtra("recyclerUserId", (String) StubServer.recycler(phone).get("id")));
		type(book, R.id.recycle_order_to_specify_person_sale_address_edit, address);
		click(book, R.id.btn_recycle_order_to_specify_person_submit);
		waitFor(book::isFinishing);
		// Once it finishes, the booking screen has started an activity whose orderSn extra holds
		// the new order number. Callers must drop earlier intents first, or this reads the wrong
		// one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("orderSn");
	}

	@Test
	public void withNoRecyclerLoggedInItAsksForALogin() {
		// With no recycler logged in, the screen finishes at once and starts the login, even when
		// asked for tab 2.
		MainRecycleActivity main = start(MainRecycleActivity.class, new Intent().putExtra("tab", 2));
		assertTrue(main.isFinishing());
		next(RecyclingLoginActivity.class);
	}

	@Test
	public void aSellersBookingShowsInTheListAndItsDetailZoomsItsPhotos() {
		String phone = RecyclerLoginTest.recycler("周师傅");
		String seller = loginSeller();
		// drop clears the screens both logins started, so book reads the booking's own intent.
		RecyclerLoginTest.drop();
		String sn = book(phone, "海淀区学院路1号");

		MainRecycleActivity main = start(MainRecycleActivity.class, null);
		ListView lv = list(main, R.id.lv_recycle_list_view);
		// The list fills from the server, so the wait needs both the adapter set and at least one
		// row.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(sn, text(row, R.id.tv_order_sn));
		assertEquals("未处理", text(row, R.id.tv_order_state));
		assertEquals(StubServer.member(seller).get("memberName"), text(row, R.id.tv_order_name));
		assertEquals(seller, text(row, R.id.tv_order_phone));

		lv.performItemClick(row, 0, 0);
		RecycleListItemDetailActivity detail = next(RecycleListItemDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_order_address).length() > 0);
		assertEquals("海淀区学院路1号", text(detail, R.id.tv_order_address));
		assertEquals(sn, text(detail, R.id.tv_order_sn));
		assertEquals("周师傅", text(detail, R.id.tv_recycle_man));
		assertEquals("1单", text(detail, R.id.tv_order_cnt));

		ViewPager zoom = (ViewPager) detail.findViewById(R.id.expanded_image);
		// Tapping the second thumbnail opens the zoom on page 1 of its 2 pages.
		click(detail, R.id.recycle_list_detail_default2);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(1, zoom.getCurrentItem());
		assertEquals(2, zoom.getAdapter().getCount());
		// getChildAt(1) is taken as the second page; tapping it closes the zoom.
		tap(zoom.getChildAt(1));
		assertEquals(View.GONE, zoom.getVisibility());
	}

	@Test
	public void aSellersMessageShowsOnSideA() {
		String phone = RecyclerLoginTest.recycler("吴师傅");
		loginSeller();
		RecyclerLoginTest.drop();
		// The seller writes to the recycler's chat user, which is u plus the phone.
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userId", "u" + phone));
		type(chat, R.id.chat_edit, "请上门收旧报纸");
		click(chat, R.id.chat_send);

		// Logging the recycler in switches the chat user to that recycler. Tab 1 then opens
		// straight on the message list.
		RecyclerLoginTest.login(phone, null);
		RecyclerLoginTest.drop();
		waitFor(() -> ("u" + phone).equals(EMChatManager.getInstance().getCurrentUser()));
		MainRecycleActivity main = start(MainRecycleActivity.class, new Intent().putExtra("tab", 1));
		ListView lv = list(main, R.id.lv_recycle_message);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		// The single row shows the message in layout A, with layout B hidden.
		assertEquals("请上门收旧报纸", text(row, R.id.messageA));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutA).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layoutB).getVisibility());
	}

	/** The zoom's page that shows picture i. */
	private static View page(ViewPager zoom, int i) {
		// A page is found by its position, not its child index. Page i sits at left i times the
		// pager width; for example, page 1 sits at 720 when the pager is 720 wide.
		for (int c = 0; c < zoom.getChildCount(); c++)
			if (zoom.getChildAt(c).getLeft() == i * zoom.getWidth())
				return zoom.getChildAt(c);
		// The error names the page that is missing, where returning null would fail later and less
		// clearly.
		throw new AssertionError("no page " + i);
	}

	@Test
	public void theZoomShowsTheOrdersPictureAndClosingFromTheOtherPageBringsItsThumbnailBack() throws Exception {
		String phone = RecyclerLoginTest.recycler("钱师傅");
		loginSeller();
		RecyclerLoginTest.drop();
		String sn = book(phone, "海淀区学院路2号");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 64 by 48 PNG is uploaded and stored under the order's recyclePictureF. The thumbnail's
		// width of 64 then shows that it loaded from the server.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		StubServer.order(sn).put("recyclePictureF", StubServer.upload(png.toByteArray()));

		RecycleListItemDetailActivity detail = start(RecycleListItemDetailActivity.class,
				new Intent().putExtra("order_sn", sn).putExtra("order_state", "未处理"));
		ImageView thumb = (ImageView) detail.findViewById(R.id.recycle_list_detail_default1);
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);
		ViewPager zoom = (ViewPager) detail.findViewById(R.id.expanded_image);
		click(detail, R.id.recycle_list_detail_default1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// assertSame shows the zoom page holds the thumbnail's own bitmap, and an alpha of 0 shows
		// the thumbnail is hidden while zoomed.
		assertSame(((BitmapDrawable) thumb.getDrawable()).getBitmap(), ((BitmapDrawable) ((ImageView) page(zoom, 0)).getDrawable()).getBitmap());
		assertEquals(0f, thumb.getAlpha(), 0.01f);

		// The zoom is closed from page 1, yet the first thumbnail's alpha must still come back to
		// 1.
		zoom.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(page(zoom, 1));
		assertEquals(View.GONE, zoom.getVisibility());
		assertEquals(1f, thumb.getAlpha(), 0.01f);
	}

	@Test
	public void theOrderScreenKeepsThePositionAndStopsAskingForOrdersOnceClosed() throws Exception {
		RecyclerLoginTest.recycler("卫师傅");
		// A GPS fix at 39.9, 116.4 is set as the last known location; the screen must store its
		// latitude in prefs.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9);
		l.setLongitude(116.4);
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// The threads alive before setup are recorded, so the threads the screen starts can be
		// told apart afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainRecycleActivity> c = Robolectric.buildActivity(MainRecycleActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("39.9", prefs().getString("bdloc_latitude", ""));

		// the order list's refresh timer ends with the screen
		Set<Thread> refresh = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		refresh.removeAll(before);
		// java.util.Timer names its threads Timer- followed by a number. Exactly one such thread
		// must be new.
		refresh.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertEquals(1, refresh.size());
		// pause, stop and destroy run the full teardown, and the wait then polls until that thread
		// is no longer alive.
		c.pause().stop().destroy();
		waitFor(() -> !refresh.iterator().next().isAlive());
	}
}
