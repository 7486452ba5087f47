/*
 * Shows the result of an order placed with a specific recycler. onCreate hides the right-hand
 * title text and makes the left title button close the screen. It then copies six Intent extras
 * into labelled text views.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sd.soundapp.R;

public class OrderToSpcifySuccessActivity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.recycle_order_to_specify_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		TextView rightText = (TextView) findViewById(R.id.top_main_right);
		rightText.setVisibility(View.GONE);
		ImageButton closeImg = (ImageButton) findViewById(R.id.top_btn_left);
		closeImg.setOnClickListener(this);
		
		Intent intent  = getIntent();
		// Each read defaults to "", so a missing key shows as empty text; getExtras is called
		// again for each read and must not return null.
		String orderSn = intent.getExtras().getString("orderSn","");
		String phone = intent.getExtras().getString("phone","");
		String address = intent.getExtras().getString("address", "");
		String recycleUserName = intent.getExtras().getString("recycleUserName","");
		// This screen reads the key "recyclePhone", not the "recycleUserPhone" key that
		// OrderSuccessActivity uses.
		String recyclePhone = intent.getExtras().getString("recyclePhone", "");
		// Read without a default, so an absent orderCount arrives as null.
		String orderCount = intent.getExtras().getString("orderCount");
		
		TextView orderSnView = (TextView) findViewById(R.id.order_to_specify_success_order_sn);
		orderSnView.setText(orderSn);
		TextView phoneView = (TextView) findViewById(R.id.order_to_specify_success_sale_phone);
		phoneView.setText(phone);
		TextView addressView = (TextView) findViewById(R.id.order_to_specify_success_sale_address_view);
		addressView.setText(address);
		TextView recycleNameView = (TextView) findViewById(R.id.order_to_specify_success_recycle_name);
		recycleNameView.setText(recycleUserName);
		TextView recyclePhoneView = (TextView) findViewById(R.id.order_to_specify_success_recycle_phone);
		recyclePhoneView.setText(recyclePhone);
		TextView orderCountView = (TextView) findViewById(R.id.order_to_specify_success_recycle_order_count);
		orderCountView.setText(orderCount);
		
	}
	/**
	 * Only the left title button is registered, so it is the only view that can close this screen.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_btn_left:
			finish();
			break;
		
		default:
			break;
		}
	}

}
