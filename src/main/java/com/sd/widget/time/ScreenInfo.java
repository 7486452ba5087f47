/*
 * Reads the screen height in pixels from the given activity's display metrics, on each call.
 */
package com.sd.widget.time;

import android.app.Activity;

/**
 * 屏幕信息
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度(像素) */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
