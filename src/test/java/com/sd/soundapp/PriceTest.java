/*
 * Checks the price tab: the pager moves to page 3, and its grid lists twelve items, each with a
 * distinct name, a price beginning with ￥ and an image. Views are built straight from the grid's
 * adapter, so the check does not depend on which cells the grid has laid out.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.sd.soundapp.activity.MainActivity;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class PriceTest extends AppHarness {
	@Test
	public void thePriceTabShowsTwelveItemsWithTheirPrices() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		click(main, R.id.main_page_tab_price);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.main_ViewPager)).getCurrentItem());
		GridView grid = (GridView) main.findViewById(R.id.price_gird_view);
		ListAdapter items = grid.getAdapter();
		assertEquals(12, items.getCount());
		// Collecting the names in a set and checking its size is 12 catches any repeated name.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < items.getCount(); i++) {
			View item = items.getView(i, null, grid);
			names.add(text(item, R.id.price_info));
			assertTrue(text(item, R.id.price_info1).startsWith("￥"));
			assertNotNull(((ImageView) item.findViewById(R.id.price_img)).getDrawable());
		}
		assertEquals(12, names.size());
		// The first item is pinned to its exact name and price text.
		View first = items.getView(0, null, grid);
		assertEquals("平板", text(first, R.id.price_info));
		assertEquals("￥10/台", text(first, R.id.price_info1));
	}
}
