/*
 * Shows a static about screen under a custom title bar whose left button closes it.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sd.soundapp.R;

public class AboutSoundActivity extends Activity implements OnClickListener
{
	ImageButton ib_left, ib_right;
	String TAG = AboutSoundActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; setFeatureInt then fills the
		// title area with title_bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_sound);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		TextView top_main_bar = (TextView) findViewById(R.id.top_main_bar);
		top_main_bar.setText("关于蓝禾");
		
		ib_left = (ImageButton) findViewById(R.id.top_btn_left);
		ib_right = (ImageButton) findViewById(R.id.top_btn_right);
		// Only the left button is shown and given a listener; the right button and the right-hand
		// text are hidden.
		ib_left.setVisibility(View.VISIBLE);
		ib_right.setVisibility(View.GONE);
		ib_left.setOnClickListener(this);

		TextView top_main_right = (TextView) findViewById(R.id.top_main_right);
		top_main_right.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only top_btn_left is handled, and any other id falls through with no action.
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
