/*
 * Shows a coin mall screen: a custom title bar with only the back button visible, and a grid of
 * four goods. Each good pairs an image with a name taken from two parallel arrays.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sd.soundapp.R;
import com.sd.soundapp.home_tab.MallImageAdapter;

/**
 * 桑德币商城
 */
public class MallActivity extends Activity implements OnClickListener {
	String TAG = MallActivity.class.getSimpleName();
	// 商城商品
	private int[] mPics = { R.drawable.mall_img, R.drawable.mall_img, R.drawable.mall_img, R.drawable.mall_img };
	private String[] mInfos = { "环保购物袋", "保温水杯", "手机充电宝", "家用收纳箱" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and filled with setFeatureInt
		// after it, or the window rejects the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mall);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		((TextView) findViewById(R.id.top_main_bar)).setText("桑德币商城");
		// Hides both right-side title items and shows the left button, the only way back.
		findViewById(R.id.top_btn_right).setVisibility(View.GONE);
		findViewById(R.id.top_main_right).setVisibility(View.GONE);
		ImageButton ib_left = (ImageButton) findViewById(R.id.top_btn_left);
		ib_left.setVisibility(View.VISIBLE);
		ib_left.setOnClickListener(this);

		GridView gv_mall = (GridView) findViewById(R.id.gv_mall);
		gv_mall.setAdapter(new MallImageAdapter(this, mPics, mInfos));
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so other clicks do nothing.
		if (v.getId() == R.id.top_btn_left) {
			finish();
		}
	}
}
