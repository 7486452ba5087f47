/*
 * Renders one page of recycler rows from the given list. Each row shows name, phone, distance,
 * good and bad counts, order count and last time, plus a photo. The photo is set from the image
 * cache, loaded in the background, or replaced by a default drawable when the item has no URL.
 */
package com.sd.soundapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;
import com.sd.soundapp.model.RecycleWorkerModel;

import java.util.List;

/**
 * 回收人员列表(一页)
 */
public class RecycleWorkerListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and read on every call, so it must not change without the view being told.
	 */
	private List<RecycleWorkerModel> list;

	public RecycleWorkerListAdapter(Context context, List<RecycleWorkerModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Every field is overwritten below, so no old values
		// remain.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recycle_worker_list_item, null);
		}
		RecycleWorkerModel content = list.get(position);
		((TextView) convertView.findViewById(R.id.recycle_worker_name)).setText(content.getUserName());
		((TextView) convertView.findViewById(R.id.recycle_worker_phone)).setText(content.getMobile());
		((TextView) convertView.findViewById(R.id.recycle_worker_distance)).setText(content.getDistance());
		((TextView) convertView.findViewById(R.id.recycle_worker_good)).setText(String.valueOf(content.getCountGood()));
		((TextView) convertView.findViewById(R.id.recycle_worker_bad)).setText(String.valueOf(content.getCountBad()));
		((TextView) convertView.findViewById(R.id.recycle_worker_order)).setText(content.getCountOrder() + "单");
		((TextView) convertView.findViewById(R.id.recycle_worker_time)).setText(content.getLastTimeDescription());
		ImageView photo = (ImageView) convertView.findViewById(R.id.recycle_worker_photo);
		String url = content.getImageUrl();
		// A null or empty URL gets the default drawable. Otherwise the photo appears at once if
		// cached, or after its download.
		if (url != null && !url.equals("")) {
			ImageDownloader.getInstance().download(url, photo);
		} else {
			photo.setImageResource(R.drawable.succeed_18);
		}
		return convertView;
	}
}
