/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry, and a null list
 * gives zero pages. instantiateItem adds the view at that position to the pager and returns the
 * view itself as the page key, which is why isViewFromObject compares by identity. destroyItem
 * removes that same view, while the list keeps every page for reuse.
 */
package com.sd.loading;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LoadingGuidanceAdapter extends PagerAdapter
{
	private List<View> mPageListView;
	private static final String TAG="LoadingGuidanceAdapter";

	@Override
	public int getCount()
	{
		return mPageListView == null ? 0 : mPageListView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj)
	{
		Log.e(TAG, "destoryItem 11111111111111111111111111111111111");
		container.removeView(mPageListView.get(position));
	}
	
	@Override
	public void finishUpdate(ViewGroup container) {
	}

	public LoadingGuidanceAdapter(List<View> viewList){
		this.mPageListView=viewList;
	}
	
	@Override
	public Object instantiateItem(View view, int position) {
		Log.d(TAG, "GuidanceAdapter InstantiateItem arg1:" + position);
		ViewPager vp = ((ViewPager)view);
		vp.addView(mPageListView.get(position), 0);
		return mPageListView.get(position);
	}
}
