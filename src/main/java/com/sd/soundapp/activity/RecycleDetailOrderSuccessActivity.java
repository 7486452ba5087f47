/*
 * Shows a confirmation screen under a custom title bar and fills four text views from values that
 * getRecycleDetail stores in fields. initParam copies those values onto the screen. onCreate must
 * request the custom title before setting the content and install the title layout after it.
 * initTitle wires the back button so that a click or a touch that focuses it finishes the
 * activity.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sd.soundapp.R;

public class RecycleDetailOrderSuccessActivity extends Activity implements OnClickListener, OnFocusChangeListener{
	static private  String TAG = "RecycleDetailOrderActivity.java";
	
	ImageButton ib_back;
	ImageButton ib_close;
	
	TextView recycle_detail_name;
	TextView recycle_detail_gnum;
	TextView recycle_detail_bnum;
	TextView  recycle_detail_phone;
	
	/**
	 * Filled only by getRecycleDetail; they stay null until it runs.
	 */
	String name;
	String gnum;
	String bnum;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the custom title cannot be
		// installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.recycle_order_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);  
		initTitle();
		initParam();
	}
	public void initTitle(){
		TextView tv = (TextView)findViewById(R.id.top_main_bar);
		tv.setText("好嘞");
		
		ib_back = (ImageButton)findViewById(R.id.top_btn_left);
		ib_close = (ImageButton)findViewById(R.id.top_btn_right);
		ib_back.setVisibility(View.VISIBLE);
		// The right button is hidden and gets no listener, so only the back button can close the
		// screen.
		ib_close.setVisibility(View.GONE);
		ib_back.setOnClickListener(this);
		ib_back.setOnFocusChangeListener(this);
	}
	
	public void initParam(){

		recycle_detail_name=(TextView)findViewById(R.id.tv_recycle_man);
		recycle_detail_gnum=(TextView)findViewById(R.id.tv_good_cnt);
		recycle_detail_bnum=(TextView)findViewById(R.id.tv_bad_cnt);
		recycle_detail_phone=(TextView)findViewById(R.id.tv_recycle_phone);
		// Must come before the setText calls below; moved after them, the views would receive null
		// and show nothing.
		getRecycleDetail();
		recycle_detail_name.setText(name);
		recycle_detail_gnum.setText(gnum);
		recycle_detail_bnum.setText(bnum);
		recycle_detail_phone.setText(phone);
	}
	
	public void getRecycleDetail(){
		name="历史师傅";
		gnum="250";
		bnum="252";
		phone="13000004321";
	}
	
	public void btnClick(View v){
		switch(v.getId()){
		case R.id.btn_recycle_order:
			Log.i(TAG,"call btn_recycle_order");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only a touch that gives the view focus closes; focus moved by keys or lost does not.
		if (!hasFocus || !v.isInTouchMode())
			return;
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			finish();
			break;
		default:
			break;
		}
	}

}
