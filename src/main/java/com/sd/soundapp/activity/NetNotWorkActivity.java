/*
 * Shows a no-network screen under a custom title bar that reads "快速预约", and holds the order
 * details from the starting intent until the user taps the panel or leaves. onCreate requests the
 * custom title feature before setContentView and fills it afterwards. It then wires the back,
 * close and panel views to both listeners and copies the extras in initParam. The forwarding paths
 * read those fields, so initParam must have run first; back and close only finish this activity.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.soundapp.R;

/**
 * Passes the six order extras (memberId, phone, address, time, longitude, latitude) unchanged to
 * OrderLoadingActivity when the panel is clicked or a touch gives it focus, then closes itself.
 */
public class NetNotWorkActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener{

	private  static String TAG = "NetNotWorkActivity"; 
	
	EditText et_user_phone = null ;
	EditText et_login_code = null ;
	ImageButton ib_back,ib_close ;
	LinearLayout ll_net_not_work ;
	TextView tv_order_sn,tv_order_phone,tv_order_address,tv_order_time ;
	String memberId, phone, address ,time ,longitude ,latitude ;
    Button btn_get_Code ;
    int iDelyCnt = 60 ;
    
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // can only come after it, to place title_bar in the window's title area.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.net_not_work);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar) ;
		TextView tv_ttile =(TextView) findViewById(R.id.top_main_bar) ;
		tv_ttile.setText("快速预约") ;
		
		sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE); 


        ib_back = (ImageButton)findViewById(R.id.top_btn_left) ;
        ib_close = (ImageButton) findViewById(R.id.top_btn_right) ;
        ib_back.setVisibility(View.VISIBLE) ;
        ib_close.setVisibility(View.VISIBLE) ;
        ib_back.setOnClickListener(this) ;
        ib_close.setOnClickListener(this) ;
        // Focus listeners sit alongside the click listeners, so a touch that focuses one of these
        // views acts like a click, as handled in onFocusChange.
        ib_back.setOnFocusChangeListener(this);
        ib_close.setOnFocusChangeListener(this);
        
        ll_net_not_work = (LinearLayout) findViewById(R.id.ll_net_not_work) ;
        ll_net_not_work.setOnClickListener(this) ;
        ll_net_not_work.setOnFocusChangeListener(this);
        
        initParam() ;

	}


    /**
     * A missing key leaves its field null, and that null is passed on unchanged to
     * OrderLoadingActivity.
     */
    public void initParam(){
    	Bundle bundle = getIntent().getExtras();
    	memberId = bundle.getString("memberId") ;
    	phone = bundle.getString("phone") ;
    	address = bundle.getString("address") ;
    	time = bundle.getString("time") ;
    	longitude = bundle.getString("longitude") ;
    	latitude = bundle.getString("latitude") ;
    }


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.ll_net_not_work:{
			Log.i(TAG, "asdasdasdasdasd") ;
		    // Calling finish after startActivity removes this screen from the back stack, so
		    // pressing back in OrderLoadingActivity does not return here.
		    Intent intent = new Intent(this, OrderLoadingActivity.class);
			intent.putExtra("memberId", memberId);
			intent.putExtra("phone", phone);
			intent.putExtra("address", address);
			intent.putExtra("time", time);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			startActivity(intent) ;
			this. finish() ;
			break ;
		}
		// Both title buttons share one case and simply close this screen without forwarding
		// anything.
		case R.id.top_btn_left:
		case R.id.top_btn_right:
			this.finish() ;
			break ;
		}
	}
	
    public void btnClick(View v) {
        switch(v.getId()) {
       
        }
    }
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only a touch that gives the view focus closes; focus moved by keys or lost does not.
		if (!hasFocus || !v.isInTouchMode())
			return;
		switch(v.getId())
		{
		// Uses the same forwarding as onClick, so touching the panel does what clicking it does;
		// keep the six extras here matched with the click path.
		case R.id.ll_net_not_work:{
		    Intent intent = new Intent(this, OrderLoadingActivity.class);
			intent.putExtra("memberId", memberId);
			intent.putExtra("phone", phone);
			intent.putExtra("address", address);
			intent.putExtra("time", time);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			startActivity(intent) ;
			this. finish() ;
			break ;
		}
		case R.id.top_btn_left:{
			this.finish() ;
			break ;
		}
		case R.id.top_btn_right:{
			this.finish() ;
			break ;		
		}
		}
	}
}
