/*
 * Keeps the tab bar in step with the pager: when a page is selected, the radio button at the same
 * index of TABS is checked.
 */
package com.sd.soundapp.home_tab;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sd.soundapp.R;

//页面切换时选中对应的Tab
public class MainPageViewPagerListener implements ViewPager.OnPageChangeListener {

	private static final int[] TABS = { R.id.main_page_tab_home, R.id.main_page_tab_mall,
			R.id.main_page_tab_quickexpress, R.id.main_page_tab_price, R.id.main_page_tab_personcenter };
	private ViewPager viewPager;
	private RadioGroup radioGroup;

	public MainPageViewPagerListener(ViewPager viewPager, RadioGroup radioGroup) {
		this.viewPager = viewPager;
		this.radioGroup = radioGroup;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reads the pager's current item rather than position, so pages must follow TABS order
		// (home, mall, quick express, price, person centre); a page index above 4 is out of range.
		radioGroup.check(TABS[viewPager.getCurrentItem()]);
	}
}
