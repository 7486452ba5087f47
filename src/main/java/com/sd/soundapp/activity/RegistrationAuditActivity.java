/*
 * Shows a registration-audit screen titled as phone verification and schedules a 3-second timer
 * that opens MainRecycleActivity. Any click first cancels that timer; the left title button then
 * finishes the screen, and bt1 opens MainActivity with "tab" set to 0. onDestroy clears the timer
 * again, so it cannot start an activity after this screen is gone.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sd.soundapp.R;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;

public class RegistrationAuditActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Created when the activity is instantiated on the main thread. The delayed navigation is
	 * posted here, and it is cancelled from onClick and onDestroy.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.registration_audit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		
		TextView title = (TextView) findViewById(R.id.top_main_bar);
		title.setText("手机验证");
		ImageButton ib_left = (ImageButton) findViewById(R.id.top_btn_left);
		ib_left.setVisibility(View.VISIBLE);
		ib_left.setOnClickListener(this);
		
		Button bt1 = (Button) findViewById(R.id.registration_audit_bt1);
		bt1.setOnClickListener(this);
		// 启动一个定时器
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i=new Intent(getApplicationContext(), MainRecycleActivity.class);
				startActivity(i);
			}
		}, 3000);
	}

	@Override
	public void onClick(View v) {
		// Passing a null token removes every pending callback, so the automatic navigation is
		// cancelled before any click branch runs.
		handler.removeCallbacksAndMessages(null);
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.registration_audit_bt1:
			Intent i=new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra("tab", 0);
			startActivity(i);
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This keeps the timer from firing after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
