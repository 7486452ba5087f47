/*
 * Keeps the recycler's tab bar in step with the ViewPager. On each page selection it reads the
 * pager's current item. If a button array was given, it marks the matching button as selected;
 * otherwise it checks the matching radio button.
 */
package com.sd.soundapp.recycle.home_tab;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sd.soundapp.R;

public class MainPageViewPagerRecycleListener implements  ViewPager.OnPageChangeListener {

	String TAG = "MainPageViewPagerRecycleListener";
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private Button[] mTabs;

	public MainPageViewPagerRecycleListener(ViewPager viewPager,
			RadioGroup radioGroup, Button[] mTabs) {
		this.viewPager = viewPager;
		this.radioGroup = radioGroup;
		this.mTabs = mTabs;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 改变按钮颜色
		int currentItem = viewPager.getCurrentItem();

		if(mTabs != null){
			for (int i = 0; i < mTabs.length; i++) {
				// Only the button whose index equals currentItem is selected; if the index is
				// beyond the array, all buttons end up unselected.
				mTabs[i].setSelected(i==currentItem);
			}
			
		}else{
			// Pages 0, 1 and 2 map to the list, message and personal-centre radio buttons; any
			// other page changes nothing.
			switch (currentItem) {
	
			case 0: {
				radioGroup.check(R.id.main_page_tab_recycle_list);
			}
				break;
			case 1: {
				
				radioGroup.check(R.id.main_page_tab_message);
			}
				break;
			case 2: {
				radioGroup.check(R.id.main_page_tab_personcenter);
			}
				break;
			}
		}

		
	}

	
}
