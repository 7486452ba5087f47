/*
 * Supplies cells for a grid whose size is the length of the int array given at construction. Each
 * cell inflates or reuses a layout, shows one fixed drawable with a fixed caption whatever the
 * position, and logs when tapped.
 */
package com.sd.soundapp.home_tab;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.soundapp.R;

public class MallImageAdapter extends BaseAdapter {
	private Context context = null;
	private int[] pic = null;
	private String[] item_info = null;
	private String TAG = "MallImageAdapter";
	
	public MallImageAdapter(Context context, int[] pic, String[] item_info){
		this.context = context;
		this.pic = pic;
		this.item_info = item_info;
	}
	@Override
	public int getCount() {
		return pic.length;
	}

	@Override
	public Object getItem(int position) {
		return pic[position];
	}

	@Override
	public long getItemId(int position) {
		// The drawable resource id serves as the item id, so equal entries in pic yield equal ids.
		return pic[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Only a null convertView is inflated; recycled cells are reused and rebound below.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_mall_item, null);
		}

		ImageView img = (ImageView) convertView.findViewById(R.id.mall_img);
		img.setImageResource(R.drawable.mall_img);
		img.setScaleType(ImageView.ScaleType.CENTER);

		TextView tv = (TextView) convertView.findViewById(R.id.mall_info);
		tv.setText("aaaaaaaaaaaaaaa");
		// Setting a new listener on every bind replaces the one a recycled cell carried.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "GridView item click");
			}
		});

		return convertView;
	}

}
