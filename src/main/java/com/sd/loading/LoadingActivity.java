/*
 * Shows a splash layout, then after two short delays sends the user to a screen chosen from the
 * "UserInfo" preferences. onCreate queues a CLOSE_STOPSPLASH message on msgHandle, and its handler
 * posts the delaystart runnable. That runnable reads the preferences, starts one activity and
 * finishes the splash. A first launch goes to the guidance pages; later launches go to
 * MainActivity or MainRecycleActivity according to the stored "is_sell" choice.
 */
package com.sd.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.sd.soundapp.R;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.MainChoosePrivinceActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;

public class LoadingActivity extends Activity
{
	public static final int CLOSE_STOPSPLASH = 1;
	public static final String TAG="LoadingActivity";
	private boolean iscancle = false;
	/**
	 * Used twice, once as the message delay and once as the runnable delay, so with 100 the route
	 * runs about 200 ms after onCreate.
	 */
	private int stopMillios = 100;
	public Context mainContext=LoadingActivity.this;
	
	private Runnable delaystart = new Runnable()
	{
		public void run()
		{
			Log.d(TAG, "delaystart run");
			if (iscancle)
			{
				msgHandle.removeCallbacks(delaystart);
			}
			else
			{
				SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				boolean bTestCity = false;
				if (bTestCity)
				{
					Intent intent=new Intent(mainContext,MainChoosePrivinceActivity.class);
					startActivity(intent);
				}
				else if (sharedPreferences.getBoolean("isFirstLogin", true))
				{
					sharedPreferences.edit().putBoolean("isFirstLogin", false).commit();
					Intent guidanceIntent = new Intent(mainContext,LoadingGuidanceActivity.class);
					startActivity(guidanceIntent);
				}
				else if (sharedPreferences.getBoolean("is_sell", true))
				{
					Intent intent = new Intent(mainContext, MainActivity.class);
					intent.putExtra("tab", 0);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(mainContext, MainRecycleActivity.class);
					intent.putExtra("tab", 0);
					startActivity(intent);
				}
				finish();
				iscancle = true;
			}
		}
	};

	private Handler msgHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CLOSE_STOPSPLASH:
			{
				msgHandle.postDelayed(delaystart, stopMillios);
			}
			}
			super.handleMessage(msg);
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
		setContentView(R.layout.main_loading);
		msgHandle.sendEmptyMessageDelayed(CLOSE_STOPSPLASH, this.stopMillios);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ifReturn=false;
    	// Only the first back event (repeat count 0) ends the process; key repeats and other keys
    	// get the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    	{
    		onBackPressed();
			onDestroy();
			System.exit(0);
			ifReturn= true;
    	}
    	else
    	{
    		ifReturn= (super.onKeyDown(keyCode, event));
    	}
    	return ifReturn;
    }


}
