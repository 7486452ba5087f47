/*
 * Shows a swipeable first-run guide of image pages followed by a page with two buttons, and stores
 * which mode the user picks. onCreate decodes each drawable into an ImageView, appends the
 * inflated button page, and hands the list to LoadingGuidanceAdapter for the ViewPager. A button
 * click saves "is_sell" in the "UserInfo" preferences, which LoadingActivity reads on later
 * launches, then starts the matching screen and finishes. Pressing back sets "isFirstLogin" to
 * true again so the guide reappears.
 */
package com.sd.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.sd.soundapp.R;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadingGuidanceActivity extends Activity implements OnClickListener,OnPageChangeListener
{
	/**
	 * The order of this array is the order of the image pages; the button page is added after
	 * them, so three pictures give four pages.
	 */
	private static int[] pics = { R.drawable.user_guide_1, R.drawable.user_guide_2, R.drawable.user_guide_3 };
	private Button btn_recycle_sell,btn_recycle_buy;
	private SharedPreferences sharedPreferences;
	private String TAG = LoadingGuidanceActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_guidance_page);
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		List<View> guideListView = new ArrayList<View>();
		for (int i = 0; i < pics.length; i++)
		{
			ImageView iv=new ImageView(this);
			iv.setLayoutParams(mParams);
			Log.i(TAG, "pics.length = " + pics.length + "   ii = " + i);
			// Each drawable is read as a raw stream and decoded at full size; with
			// inJustDecodeBounds false, decodeStream returns pixels rather than only dimensions.
			InputStream instream = getResources().openRawResource(pics[i]);
			
			Options op = new Options();  
		    op.inJustDecodeBounds=false;
		    Bitmap btp =BitmapFactory.decodeStream(instream, null, op);
		    // The stream is closed once decoded, and a failure to close is ignored because the
		    // bitmap is already built.
		    try {
		    	instream.close();
		    } catch (IOException e) {
		    }
            
			iv.setImageBitmap(btp);
			iv.setAdjustViewBounds(true);
			// FIT_XY stretches the picture to the view bounds without keeping its aspect ratio.
			iv.setScaleType(ScaleType.FIT_XY);
			guideListView.add(iv);
		}
		//最后的操作页面
		View opPageView = View.inflate(this, R.layout.loading_guidance_op_page, null);
		guideListView.add(opPageView);
		ViewPager vPageList=(ViewPager)findViewById(R.id.guidance_page);
		LoadingGuidanceAdapter viewAdapter = new LoadingGuidanceAdapter(guideListView);
		vPageList.setAdapter(viewAdapter);
		// The buttons live in the inflated last page, so they are looked up in opPageView and not
		// in the activity layout.
		btn_recycle_sell=(Button)opPageView.findViewById(R.id.btn_recycle_sell);
		btn_recycle_buy=(Button)opPageView.findViewById(R.id.btn_recycle_buy);
		btn_recycle_sell.setOnClickListener(this);
		btn_recycle_buy.setOnClickListener(this);
		
		sharedPreferences=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		case R.id.btn_recycle_sell:
			String memberId=sharedPreferences.getString("memberId", "");
			String phone=sharedPreferences.getString("phone", "");
			String last_login=sharedPreferences.getString("last_login", "");
			Log.i(TAG, "memberId = "+memberId+"   phone = "+phone+"   last_login = "+last_login);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", 0);
			//标识用户是否已经选择过功能模式
			sharedPreferences.edit().putBoolean("is_sell", true).commit();

			startActivity(intent);
			finish();
			break;
		case R.id.btn_recycle_buy:
			Intent intentRecycle = new Intent(this, MainRecycleActivity.class);
			intentRecycle.putExtra("tab", 0);
			// Storing false makes LoadingActivity open MainRecycleActivity on later launches.
			sharedPreferences.edit().putBoolean("is_sell", false).commit();
			startActivity(intentRecycle);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ifReturn=true;
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	    	{
	    		onBackPressed();
	    		// LoadingActivity cleared isFirstLogin before opening this screen, so leaving
	    		// without a choice restores it and the guide shows again at the next launch.
	    		sharedPreferences.edit().putBoolean("isFirstLogin", true).commit();
				onDestroy();
				System.exit(0);
	    	}
	    	else
	    	{
	    		ifReturn= (super.onKeyDown(keyCode, event));
	    	}
	    	return ifReturn;
	    }
}
