/*
 * Shows a recycler chosen elsewhere, using the name, phone and order and rating counts passed as
 * Intent extras, and submits a recycling order assigned to that recycler. onCreate fills the text
 * views and prefills the contact phone and address from the "UserInfo" preferences. On submit,
 * onClick builds a request from the stored member id and coordinates, the current time and the
 * edited phone and address, and sends it with Http.request. A response with infoCode "0000" and a
 * dataInfo object opens OrderToSpcifySuccessActivity with the returned order fields and then
 * closes this screen. mRecyclerUserId carries the recycler's id from onCreate to onClick.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Http;
import com.sd.soundapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class RecycleOrderToSpcifyPersonActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "RecycleOrderToSpcifyPersonActivity";
	/**
	 * Filled in onCreate from the "recyclerUserId" extra and sent in the submit request under the
	 * key "recycleUserId".
	 */
	private String mRecyclerUserId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt after it; otherwise the title_bar layout is not applied.
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		setContentView(R.layout.recycle_order_to_specify_person);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		TextView toSale = (TextView) findViewById(R.id.top_main_right);
		// The right-hand title item is hidden on this screen.
		toSale.setVisibility(View.GONE);
		
		
		ImageButton closeImg = (ImageButton) findViewById(R.id.top_btn_left);
		closeImg.setOnClickListener(this);
		
		Intent intent = getIntent();
		
		mRecyclerUserId = intent.getExtras().getString("recyclerUserId");
		
		String memberName = intent.getExtras().getString("memberName");
		String memberPhone = intent.getExtras().getString("memberPhone");
		// Bundle.getInt returns 0 for a missing key, so an absent count shows as "0", the same as
		// the explicit 0 defaults on the next two lines.
		String recycleCount = String.valueOf( intent.getExtras().getInt("recycleCount") );
		
		String dingsCount = String.valueOf( intent.getExtras().getInt("goodCount",0) );
		String undigsCount = String.valueOf( intent.getExtras().getInt("badCount",0) );
		
		TextView memberNameTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_recycle_name);
		memberNameTextView.setText( memberName );
		
		TextView memberPhoneTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_recycle_phone);
		memberPhoneTextView.setText( memberPhone );
		
		TextView recycleCountTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_recycle_order_count);
		// The "单" suffix stays in this view's text, so an extra of 12 shows "12单", and onSuccess
		// later reads that whole string back as orderCount.
		recycleCountTextView.setText( recycleCount+"单" );
		
		TextView dingsTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_dings_content);
		dingsTextView.setText(dingsCount);
		
		TextView undigsTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_undigs_content);
		undigsTextView.setText(undigsCount);
		
		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		String userPhone = sharedPreferences.getString("phone", "");
		String userAddress = sharedPreferences.getString("address", "");
		
		EditText phoneEdit = (EditText) findViewById(R.id.recycle_order_to_specify_person_sale_phone_edit);
		phoneEdit.setText(userPhone);
		
		EditText addressEdit = (EditText) findViewById(R.id.recycle_order_to_specify_person_sale_address_edit);
		// Turning off horizontal scrolling lets a long address wrap onto several lines instead of
		// scrolling sideways.
		addressEdit.setHorizontallyScrolling(false); 
		
		addressEdit.setText(userAddress);
		
		
		Button submitButton = (Button) findViewById(R.id.btn_recycle_order_to_specify_person_submit);
		submitButton.setOnClickListener(this);
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.btn_recycle_order_to_specify_person_submit:
			SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
			// A member id that was never stored is sent as an empty string, and missing
			// coordinates are sent as "0".
			String memberId = sharedPreferences.getString("memberId", "");
			String longitude = sharedPreferences.getString("bdloc_longitude", "0");
			String latitude = sharedPreferences.getString("bdloc_latitude", "0");
			
			// The appointment time is the moment of submission, formatted as local 24-hour time to
			// the second.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
			String appointmentDate = sDateFormat.format(curDate); 
			
			// The phone and address are read from the edit fields at click time, so any edits to
			// the prefilled values are what gets sent.
			String phoneText = ((EditText)findViewById(R.id.recycle_order_to_specify_person_sale_phone_edit)).getText().toString();
			String addressText = ((EditText)findViewById(R.id.recycle_order_to_specify_person_sale_address_edit)).getText().toString();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("memberId", memberId);
			map.put("phone", phoneText);
			map.put("appointmentDate", appointmentDate);
			map.put("longitude", longitude);
			map.put("latitude", latitude);
			map.put("recycleUserId", mRecyclerUserId);
			map.put("address", addressText);
			
			String Url = "http://203.0.113.10:8888/soundrecycle/appworker/orderApp!.action";
			// The handler is built from string resources for the title, progress and failure
			// messages; onSuccess receives the parsed JSON response.
			Http.request(Url, map,new Http.ProgressableJsonHttpEventHandler(this,R.string.login_titile,
					R.string.data_update_progress,
					R.string.data_update_faile) {
				
					@Override
					public void onSuccess(JSONObject data) {
						
						 // The response is checked in three stages: a missing "resp", an infoCode
						 // other than "0000", and a missing "dataInfo". Each failure logs the
						 // whole payload, shows a toast and leaves the form open so the user can
						 // retry.
						 JSONObject respObject = data.optJSONObject("resp");
						 
						 if( respObject == null ){  //返回报文为空
							 Log.e(TAG, data.toString());
							 Toast.makeText(GetContext(), "订单提交失败", Toast.LENGTH_SHORT ).show();
							 return;
						 }
						 
						 String infoText = respObject.optString("infoText", "");
						 String infoCode = respObject.optString("infoCode", "");
						 if( infoCode.equals("0000") == false ){
							 Log.e(TAG, data.toString());
							 // The server text and code are combined for the toast; for example,
							 // infoText "X" with infoCode "9" displays "X错误码：9".
							 infoText = infoText + "错误码："+infoCode ;
							 Toast.makeText(GetContext(), infoText, Toast.LENGTH_SHORT ).show();
							 return ;
						 }
						 
						 JSONObject infoObject = respObject.optJSONObject("dataInfo");
						 if( infoObject == null ){  //return error infomation
							 Log.e(TAG, data.toString());
							 Toast.makeText(GetContext(), "服务器返回信息异常", Toast.LENGTH_SHORT ).show();
							 return;
						 }
						 
						// optString with an empty default means missing fields are passed on as
						// empty strings instead of throwing.
						String orderSn = infoObject.optString("orderSn", ""); 
					 	String phone = infoObject.optString("phone", "");
					 	String address = infoObject.optString("address", "");
					 	String recycleUserName = infoObject.optString("recycleUserName", "");
					 	String recyclePhone = infoObject.optString("recyclePhone", "");
					 	String recyclePhoto = infoObject.optString("recyclePhoto", "");
					 	String appointmentDate = infoObject.optString("appointmentDate", "");
						
					 	String dingsCount = "";
						String undigsCount = "";
						String orderCount = "";
					 	
					 	// The response carries no rating or order counts, so they are read back
					 	// from the views filled in onCreate; the null checks fall back to empty
					 	// strings.
					 	TextView dingsTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_dings_content);
					 	if( dingsTextView != null ){
					 		dingsCount = dingsTextView.getText().toString();
					 	}
					 	
					 	TextView undigsTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_undigs_content);
					 	if( undigsTextView != null ){
					 		undigsCount = undigsTextView.getText().toString();
					 	}
					 	
					 	TextView orderCountTextView = (TextView) findViewById(R.id.recycle_order_to_specify_person_recycle_order_count);
					 	if( orderCountTextView != null ){
					 		orderCount = orderCountTextView.getText().toString();
					 	}
					 	
						// Every extra is passed as a String, including the three counts.
						Intent intent = new Intent( RecycleOrderToSpcifyPersonActivity.this , OrderToSpcifySuccessActivity.class ); 
						intent.putExtra("orderSn", orderSn);
						intent.putExtra("phone", phone);
						intent.putExtra("address", address);
						intent.putExtra("recycleUserName", recycleUserName);
						intent.putExtra("recyclePhone", recyclePhone);
						intent.putExtra("recyclePhoto", recyclePhoto);
						intent.putExtra("appointmentDate", appointmentDate);
						
						intent.putExtra("dingsCount", dingsCount);
						intent.putExtra("undigsCount", undigsCount);
						intent.putExtra("orderCount", orderCount);
						
						startActivity(intent);
						// Finishing here means Back from the success screen does not return to the
						// submitted form.
						RecycleOrderToSpcifyPersonActivity.this.finish();
					}
					
					@Override
					public void onFail(Exception ex) {
						
					}
					
			});
			break;
		default:
			break;
		}
	}

}
