/*
 * Shows the details of a just-placed quick order received as Intent extras, with up to two local
 * photos. onCreate sets up the custom title bar, shows the back and close buttons and registers
 * this class for their clicks and focus changes before initParam fills the views. Both buttons
 * close the screen, either on click or on a touch that gives them focus.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.soundapp.R;
import com.sd.soundapp.home_tab.MallFragment;

public class OrderSuccessActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener{

	private static String TAG = "OrderSuccessActivity";
	EditText et_user_phone = null;
	EditText et_login_code = null;
	ImageButton ib_back,ib_close;
	Button btn_get_Code;
	int iDelyCnt = 60;
	/**
	 * Local photo paths passed on by OrderLoadingActivity; null when the extra is absent.
	 */
	String mPhotoPath1;
	String mPhotoPath2;
	TextView tv_order_sn,tv_order_phone,tv_order_address,tv_order_time,tv_recycle_man,tv_recycle_phone;
	ImageView iv_camera1,iv_camera2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		TextView top_main_bar = (TextView) findViewById(R.id.top_main_bar);
		top_main_bar.setText("快速预约");
		
		ib_back = (ImageButton) findViewById(R.id.top_btn_left);
		ib_close = (ImageButton) findViewById(R.id.top_btn_right);
		ib_back.setVisibility(View.VISIBLE);
		ib_close.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		ib_close.setOnClickListener(this);

		ib_back.setOnFocusChangeListener(this);
		ib_close.setOnFocusChangeListener(this);
		
		initParam();
	}
	
	public void initParam()
	{
		// The launching Intent must carry extras, or getExtras returns null and the reads below
		// throw.
		Bundle bundle=this.getIntent().getExtras();
		//获取值
		String orderSn = bundle.getString("orderSn");
		String phone = bundle.getString("phone");
		String address = bundle.getString("address");
		String appointmentDate = bundle.getString("appointmentDate");
		String recycleUserName = bundle.getString("recycleUserName");
		String recycleUserPhone = bundle.getString("recycleUserPhone");
		mPhotoPath1 = bundle.getString("mPhotoPath1");
		mPhotoPath2 = bundle.getString("mPhotoPath2");
		Log.i(TAG, "传的值为    orderSn = "+orderSn+"   phone = "+phone+"   address = "+address+"   appointmentDate = "+appointmentDate);
		Log.i(TAG, "mPhotoPath1 = "+mPhotoPath1+"   mPhotoPath2 = "+mPhotoPath2);
		
		tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
		tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
		tv_order_address = (TextView) findViewById(R.id.tv_order_address);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_recycle_man = (TextView) findViewById(R.id.tv_recycle_man);
		tv_recycle_phone = (TextView) findViewById(R.id.tv_recycle_phone);
		iv_camera1 = (ImageView) findViewById(R.id.iv_camera1);
		iv_camera2 = (ImageView) findViewById(R.id.iv_camera2);
		
		tv_order_sn.setText(orderSn);
		tv_order_phone.setText(phone);
		tv_order_address.setText(address);
		tv_order_time.setText(appointmentDate);
		tv_recycle_man.setText(recycleUserName);
		tv_recycle_phone.setText(recycleUserPhone);

		// Skips a null, empty or whitespace-only path; for example " " trims to length 0, so the
		// view keeps its layout visibility and no image is loaded.
		if(mPhotoPath1 != null && !mPhotoPath1.equals("") && mPhotoPath1.trim().length() != 0){
			iv_camera1.setVisibility(View.VISIBLE);
			// Loads the file path into the view through MallFragment's static helper, the same way
			// as for the second photo below.
			MallFragment.setImageSrc(iv_camera1, mPhotoPath1);//图片展示
		}
		if(mPhotoPath2 != null && !mPhotoPath2.equals("") && mPhotoPath2.trim().length() != 0){
			iv_camera2.setVisibility(View.VISIBLE);
			MallFragment.setImageSrc(iv_camera2, mPhotoPath2);
		}
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The back and close buttons act the same: each just finishes this activity.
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
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Only a touch that gives the view focus closes; focus moved by keys or lost does not.
		if (!hasFocus || !v.isInTouchMode())
			return;
		// Uses the same id mapping as onClick, so focusing either title button by touch closes the
		// screen.
		switch (v.getId())
		{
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
