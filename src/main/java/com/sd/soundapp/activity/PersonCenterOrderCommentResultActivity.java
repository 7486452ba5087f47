/*
 * Shows the rating result text passed in the "resultText" extra, and closes either when the user
 * taps the main area or when a 3-second timer runs out.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.sd.soundapp.R;

/**
 * 订单评价结果
 *
 */
public class PersonCenterOrderCommentResultActivity extends Activity  implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personcenter_order_comment_result);
		
		//显示评价结果
		TextView textView=(TextView)findViewById(R.id.personcenter_order_comment_result_descript);
		if(textView!=null)
		{
			textView.setText(getIntent().getStringExtra("resultText"));
		}
		
		View mainView = findViewById(R.id.personcenter_order_comment_result_Area);
		// A tap anywhere on this area closes the screen before the timer does.
		mainView.setOnClickListener(this);
		
		//启动计时器，3秒钟后退出
		new CountDownTimer(3000,3000){
			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				PersonCenterOrderCommentResultActivity.this.finish();
			}			
		}.start();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
