/*
 * A ViewPager whose swipe paging can be switched off; while off, it neither intercepts touches nor
 * handles them, so child views such as a draggable map get every gesture.
 */
package com.sd.soundapp.home_tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//可以禁止滑动翻页的ViewPager（地图页拖动时不翻页）
public class CustomViewPager extends ViewPager {
	private boolean enabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only touch paging is affected; setCurrentItem still changes pages.
	 */
	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return enabled && super.onInterceptTouchEvent(event);
	}
}
