/*
 * Drives the recycler list screen through Robolectric: openList reaches it from the home map's
 * toggle, and the helpers read it through its adapter, whose first position is the header and last
 * position the footer, so row i is adapter position i + 1. The tests check paging by tens against
 * the total HomeMapTest reports, the footer's reply once no data is left, a pull-down refresh,
 * opening a detail screen, and an empty list.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.me.maxwin.view.XListView;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.RecycleDetailActivity;
import com.sd.soundapp.activity.RecycleListActivity;
import com.sd.soundapp.model.RecycleWorkerModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RecycleListTest extends AppHarness {
	/** The recycler list as the home map's toggle opens it, once the map shows the recyclers. */
	private static XListView openList() throws Exception {
		MainActivity main = HomeMapTest.openMap();
		HomeMapTest.markers(main);
		click(main, R.id.toggleButton1);
		// next takes the activity the toggle started, so the click must come before it.
		return (XListView) next(RecycleListActivity.class).findViewById(R.id.listView1);
	}

	/** The rows shown, without the list's header and footer. */
	private static int rows(XListView list) {
		// Subtracting 2 drops the header and footer positions, so an empty list gives 0, as
		// anEmptyListOpensWithNoRows checks.
		return list.getAdapter().getCount() - 2;
	}

	/** The phone shown in row i (0 is the first row). */
	private static String phone(XListView list, int i) {
		return text(list.getAdapter().getView(i + 1, null, list), R.id.recycle_worker_phone);
	}

	/** Taps the footer ("查看更多"). */
	private static void loadMore(XListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last view. Idling the main looper after the click lets the
		// page's posted work land before the caller counts rows.
		a.getView(a.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top. */
	private static void pullDown(XListView list) {
		// The finger goes down at y 10, moves to y 600 and lifts there: a 590-pixel drag from the
		// top.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListPagesTheRecyclersByTenNearestFirstAndOpensOne() throws Exception {
		XListView list = openList();
		int total = HomeMapTest.total();
		assertEquals(HomeMapTest.here().get("phone"), phone(list, 0));
		Set<String> seen = new HashSet<String>();
		// Each page replaces the last, so rows counts only the current page. Example: a total of
		// 23 gives pages 0, 1 and 2 with 10, 10 and 3 rows. A phone repeated across pages would
		// leave seen smaller than total.
		for (int page = 0; page * 10 < total; page++) {
			if (page > 0)
				loadMore(list);
			assertEquals(Math.min(10, total - page * 10), rows(list));
			for (int i = 0; i < rows(list); i++)
				seen.add(phone(list, i));
		}
		assertEquals(total, seen.size());

		String first = phone(list, 0);
		loadMore(list);
		assertEquals("没有更多的数据.", toast());
		// The refused load leaves the shown page unchanged.
		assertEquals(first, phone(list, 0));

		pullDown(list);
		assertEquals(10, rows(list));
		String row = phone(list, 3);
		// Position 4 is row index 3, because the header holds position 0.
		list.performItemClick(null, 4, 0);
		RecycleDetailActivity detail = next(RecycleDetailActivity.class);
		assertEquals(row, text(detail, R.id.recycle_detail_phone));
	}

	@Test
	public void anEmptyListOpensWithNoRows() {
		XListView list = (XListView) start(RecycleListActivity.class, new Intent().putExtra("list", new ArrayList<RecycleWorkerModel>())).findViewById(R.id.listView1);
		assertEquals(0, rows(list));
	}

	@Test
	public void pullingDownTheFirstPageKeepsIt() throws Exception {
		XListView list = openList();
		String first = phone(list, 0);
		pullDown(list);
		assertEquals(first, phone(list, 0));
		assertEquals(10, rows(list));
	}
}
