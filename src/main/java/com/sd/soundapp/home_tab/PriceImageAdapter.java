/*
 * Binds the price grid: the cell count comes from the image array, and each cell shows the image,
 * name and price found at its position in three parallel arrays. Cells are recycled, so every bind
 * rewrites the image, both texts and the click listener.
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

public class PriceImageAdapter extends BaseAdapter {
	private Context context = null;
	private int[] pic = null;
	private String[] item_info = null;
	private String[] item_info1 = null;
	private String TAG = "PriceImageAdapter";
	public PriceImageAdapter(Context context, int[] pic, String[] item_info, String[] item_info1){
		this.context = context;
		this.pic = pic;
		this.item_info = item_info;
		this.item_info1 = item_info1;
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
		// The drawable resource id is reused as the item id, so equal images share an id.
		return pic[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated only when no recycled view is offered; the layout is created without a
            // parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_price_item, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.price_img);
        img.setImageResource(pic[position]);
        img.setScaleType(ImageView.ScaleType.CENTER);
        
        TextView tv = (TextView) convertView.findViewById(R.id.price_info);
        TextView tv1 = (TextView) convertView.findViewById(R.id.price_info1);
        // Both text arrays are indexed by the same position as pic, so a shorter array throws
        // ArrayIndexOutOfBoundsException for the last cells.
        tv.setText(item_info[position]);
        tv1.setText(item_info1[position]);
        convertView.setOnClickListener(new View.OnClickListener() {
			
    		@Override
	        	public void onClick(View v) {
    			Log.i(TAG, "GridView item click");
	        	}
	    	});
        return convertView;
	}

}
