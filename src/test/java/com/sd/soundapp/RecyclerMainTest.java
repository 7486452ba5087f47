package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.main_page_tab_recycle_list, ((RadioGroup) main.findViewById(R.id.main_page_radiogroup)).getCheckedRadioButtonId());
		assertEquals("回收订单", text(main, R.id.tv_title_middle));
	}

	@Test
	public void withNoRecyclerLoggedInItAsksForALogin() {
		MainRecycleActivity main = start(MainRecycleActivity.class, new Intent().putExtra("tab", 2));
		assertTrue(main.isFinishing());
		next(RecyclingLoginActivity.class);
	}

	@Test
	public void aSellersBookingShowsInTheListAndItsDetailZoomsItsPhotos() {
		String phone = RecyclerLoginTest.recycler("周师傅");
		String seller = loginSeller();
		RecyclerLoginTest.drop();
		RecycleOrderToSpcifyPersonActivity book = start(RecycleOrderToSpcifyPersonActivity.class,
				new Intent().putExtra("recyclerUserId", (String) StubServer.recycler(phone).get("id")));
		type(book, R.id.recycle_order_to_specify_person_sale_address_edit, "海淀区学院路1号");
		click(book, R.id.btn_recycle_order_to_specify_person_submit);
		waitFor(book::isFinishing);
		String sn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("orderSn");

		MainRecycleActivity main = start(MainRecycleActivity.class, null);
		ListView lv = list(main, R.id.lv_recycle_list_view);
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
		click(detail, R.id.recycle_list_detail_default2);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(1, zoom.getCurrentItem());
		assertEquals(2, zoom.getAdapter().getCount());
		View photo = zoom.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, zoom.getVisibility());
	}

	@Test
	public void aSellersMessageShowsOnSideA() {
		String phone = RecyclerLoginTest.recycler("吴师傅");
		loginSeller();
		RecyclerLoginTest.drop();
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userId", "u" + phone));
		type(chat, R.id.chat_edit, "请上门收旧报纸");
		click(chat, R.id.chat_send);

		RecyclerLoginTest.login(phone, null);
		RecyclerLoginTest.drop();
		waitFor(() -> ("u" + phone).equals(EMChatManager.getInstance().getCurrentUser()));
		MainRecycleActivity main = start(MainRecycleActivity.class, new Intent().putExtra("tab", 1));
		ListView lv = list(main, R.id.lv_recycle_message);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("请上门收旧报纸", text(row, R.id.messageA));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutA).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layoutB).getVisibility());
	}
}
