/*
 * Adapter that turns a list of RecycleListEntry into rows of the recycler's order list. getView
 * inflates tab_recycle_list_item only when no recycled row is passed in. It then fills the serial,
 * state, name, phone and time fields, colours the state text by its value, and loads the photo or
 * a default image. The list is held by reference, and RecycleListFragment builds a new adapter
 * over it on each refresh.
 */
package com.sd.soundapp.recycle.home_tab;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;

import java.util.List;

/**
 * 回收员首页---回收列表适配器
 *
 */
public class RecycleListAdapter extends BaseAdapter {

	Context context;
	List<RecycleListEntry> list;
	
	public RecycleListAdapter(Context context, List<RecycleListEntry> list){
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
		// Every row reports id 0, so callers such as the fragment's click listener use the
		// position instead.
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			// The row is inflated with a null parent, so the item layout's root layout parameters
			// are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.tab_recycle_list_item, null);
		}
		RecycleListEntry entry = list.get(position);
		
		
		TextView tv_order_sn = (TextView) view.findViewById(R.id.tv_order_sn);
		TextView tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
		TextView tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
		TextView tv_order_phone = (TextView) view.findViewById(R.id.tv_order_phone);
		TextView tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		
		tv_order_sn.setText(entry.getOrderSN());
		// The colour depends on the display strings built in RecycleListFragment: 进行中 is teal, 已完成
		// is pink and 未处理 is light grey. The cancelled and unmatched states fall through to a
		// slightly darker grey.
		if (entry.getOrderState().equals("进行中")) {
			tv_order_state.setTextColor(Color.rgb(73, 196, 179));
		} else if (entry.getOrderState().equals("已完成")) {
			tv_order_state.setTextColor(Color.rgb(255, 166, 166));
		} else if (entry.getOrderState().equals("未处理")) {
			tv_order_state.setTextColor(Color.rgb(187, 187, 187));
		} else {
			tv_order_state.setTextColor(Color.rgb(185, 185, 185));
		}
		tv_order_state.setText(entry.getOrderState());
		tv_order_name.setText(entry.getOrderName());
		tv_order_phone.setText(entry.getOrderPhone());
		tv_order_time.setText(entry.getOrderTime());
		
		ImageView iv_header_img = (ImageView) view.findViewById(R.id.member_sale_header_img);
		
		// A null or empty photo uses the succeed_18 drawable; setting it explicitly also replaces
		// any image left on a recycled row.
		if(entry.getOrderPhoto()!=null&&!entry.getOrderPhoto().isEmpty()){
			ImageDownloader.getInstance().download(
					entry.getOrderPhoto(),
					iv_header_img);
			iv_header_img.invalidate();
		}else{
			iv_header_img.setImageResource(R.drawable.succeed_18);
			iv_header_img.invalidate();
		}

		return view;
	}
	

}
