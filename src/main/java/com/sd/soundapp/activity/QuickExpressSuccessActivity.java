/*
 * Shows the details of a submitted express pickup request, taken from Intent string extras:
 * sender, phone, address, appointment time, description, order number, and the courier's name and
 * phone. The back arrow is the only registered control, and it closes the screen.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.soundapp.R;

public class QuickExpressSuccessActivity extends Activity implements OnClickListener{
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickexpress_success);
		//设置标题
		TextView midTextView = (TextView)findViewById(R.id.tv_title_middle);
		midTextView.setText("我要寄件");
       
		//不显示右键内容
		TextView rightView = (TextView)findViewById(R.id.tv_right_text);
		rightView.setVisibility(View.GONE);

		//返回键
		ImageView tv_reback = (ImageView)findViewById(R.id.tv_left_image_reback);
		tv_reback.setVisibility(View.VISIBLE);
		// The back arrow is made focusable as well as clickable.
		tv_reback.setFocusable(true);
		tv_reback.setOnClickListener(this);
		
		TextView nameView = (TextView)findViewById(R.id.quickexpress_name);
		TextView phoneView = (TextView)findViewById(R.id.quickexpress_phone);
		TextView addressView = (TextView)findViewById(R.id.quickexpress_address);
		TextView timeView = (TextView)findViewById(R.id.quickexpress_time);
		TextView infoView = (TextView)findViewById(R.id.quickexpress_info);
		TextView expressUsernameView = (TextView)findViewById(R.id.quickexpress_expressusername);
		TextView expressUserphoneView = (TextView)findViewById(R.id.quickexpress_expressuserphone);
		TextView expressSN = (TextView)findViewById(R.id.tv_quickexpress_order_sn);
		// Each view shows its extra unchanged; the code does not check or format any of them.
		Intent intent = getIntent();
		nameView.setText(intent.getStringExtra("userName"));
		phoneView.setText(intent.getStringExtra("phone"));
		addressView.setText(intent.getStringExtra("address"));
		timeView.setText(intent.getStringExtra("appointmentDate"));
		infoView.setText(intent.getStringExtra("description"));
		expressSN.setText(intent.getStringExtra("expressSN"));
		expressUsernameView.setText(intent.getStringExtra("expressUsername"));
		expressUserphoneView.setText(intent.getStringExtra("expressUserPhone"));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Only the back arrow is handled, and other ids fall through to the empty default.
		case R.id.tv_left_image_reback:
			finish();
			break;
		default:
			break;
		}
	}
     
}
