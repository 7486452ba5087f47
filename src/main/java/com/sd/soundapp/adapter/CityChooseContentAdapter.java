/*
 * Lists cities by name and acts as a SectionIndexer for fast scrolling. Sections are the distinct
 * index letters, in the order they first appear in the list given to the constructor. Lookups in
 * both directions go through that section list.
 */
package com.sd.soundapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sd.common.ChooseCityCommon;

import java.util.ArrayList;

/**
 * 城市列表, 按索引字母分段
 */
public class CityChooseContentAdapter extends ArrayAdapter<ChooseCityCommon> implements SectionIndexer {
	// 索引字母, 按列表顺序
	private ArrayList<String> mSections = new ArrayList<String>();

	public CityChooseContentAdapter(Context context, int textViewResourceId, ArrayList<ChooseCityCommon> objects) {
		super(context, textViewResourceId, objects);
		for (ChooseCityCommon city : objects) {
			String index = String.valueOf(city.getIndex());
			// The linear contains check drops duplicate letters while keeping first-seen order.
			// Cities with letters A, A, B give sections [A, B].
			if (!mSections.contains(index)) {
				mSections.add(index);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView requires the given resource to be a TextView. Its default text is replaced
		// with the city name.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).getName());
		return tv;
	}

	@Override
	public String[] getSections() {
		return mSections.toArray(new String[0]);
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first position whose section is at or past the requested one. With A, A, B,
		// section 1 gives 2, and section 5 gives 3, the count.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) >= section) {
				return i;
			}
		}
		return getCount();
	}

	@Override
	public int getSectionForPosition(int position) {
		// Sections are fixed at construction. A city added later with a new letter would return
		// -1.
		return mSections.indexOf(String.valueOf(getItem(position).getIndex()));
	}
}
