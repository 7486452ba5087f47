/*
 * Collects a pickup request (name, phone, address, parcel description and pickup time) and submits
 * it to the server, opening a result screen on success. onCreateView binds the fields and
 * pre-fills phone and address from the "UserInfo" preferences, and onResume repeats that fill. The
 * time field opens a date-time wheel dialog instead of taking typed input. The submit button
 * validates every field, sends them with the stored member id and coordinates through
 * Http.request, then either starts QuickExpressSuccessActivity with the returned data or shows the
 * server's error text.
 */
package com.sd.soundapp.home_tab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.QuickExpressSuccessActivity;
import com.sd.widget.time.ScreenInfo;
import com.sd.widget.time.ZDataWheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickExpressFragment extends Fragment implements View.OnClickListener {
	private final String TAG="QuickExpressFragment";
	EditText quickexpress_name;
	EditText quickexpress_phone;
	EditText quickexpress_address;
	EditText quickexpress_time;
	EditText quickexpress_expressinfo;
	Button quickexpress_submit;
	/**
	 * Holds the "UserInfo" preferences; it is set in onCreateView, which must run before setParam
	 * or the submit branch of onClick reads from it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Set each time the picker dialog is built, and read later by that dialog's OK handler to get
	 * the chosen date, hour and time text.
	 */
	ZDataWheelMain zwheelMain;
	/**
	 * Guards showTimePickerDialog so repeated taps on the time field open only one dialog; only
	 * the dialog's OK and cancel handlers reset it.
	 */
	boolean bShowDialog = false;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override  
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) { 
		View view=inflater.inflate(R.layout.tab_quickexpress, container, false);
		Log.i(TAG,"onCreateView");
		// Fields must be bound by initParam before setParam touches them, which is why the two
		// calls follow in this order.
		sharedPreferences=getActivity().getSharedPreferences("UserInfo" , Context.MODE_PRIVATE);
		initParam(view);
		setParam();
        return view;
    }
	
	/**
	 * Copies the saved phone and address into their fields only when the field is still empty, so
	 * text the user has typed survives a later onResume. When nothing is saved, the field is made
	 * touch-focusable so it can be typed into directly.
	 */
	public void setParam(){
		String phone = sharedPreferences.getString("phone", "");
		String address = sharedPreferences.getString("address", "");
		final String memberId = sharedPreferences.getString("memberId", "");
		if(phone.equals(""))
		{
			quickexpress_phone.setFocusableInTouchMode(true);
		}
		else 
		{
			if(quickexpress_phone.getText().length()==0)
			{
				quickexpress_phone.setText(phone);
			}
		}
		if(address.equals(""))
		{
			quickexpress_address.setFocusableInTouchMode(true);	 
		}
		else  
		{
			if(quickexpress_address.getText().length()==0)
			{
				quickexpress_address.setText(address);
			}
		}
	}
	
	/**
	 * Name and description start focusable, while phone, address and time start unfocusable. Phone
	 * and address become editable only after setParam or a click enables touch focus. The time
	 * field stays unfocusable, so the keyboard never opens for it and a click goes to the picker
	 * instead.
	 */
	public void initParam(View v){
		quickexpress_name=(EditText)v.findViewById(R.id.quickexpress_name);
		quickexpress_phone=(EditText)v.findViewById(R.id.quickexpress_phone);
		quickexpress_address=(EditText)v.findViewById(R.id.quickexpress_address);
		quickexpress_time=(EditText)v.findViewById(R.id.quickexpress_time);
		quickexpress_expressinfo=(EditText)v.findViewById(R.id.quickexpress_expressinfo);
		quickexpress_submit=(Button)v.findViewById(R.id.btn_quickexpress);
		quickexpress_name.setOnClickListener(this);
		quickexpress_phone.setOnClickListener(this);
		quickexpress_address.setOnClickListener(this);
		quickexpress_time.setOnClickListener(this);
		quickexpress_expressinfo.setOnClickListener(this);
		quickexpress_submit.setOnClickListener(this);
		
		quickexpress_name.setFocusable(true);

		quickexpress_phone.setFocusable(false);
		quickexpress_address.setFocusable(false);
		quickexpress_time.setFocusable(false);
		quickexpress_expressinfo.setFocusable(true);
	}

	@Override
	public void onResume() {
		// Re-applies stored values each time the fragment returns to the foreground, for example
		// after they change elsewhere, without overwriting non-empty fields.
		setParam();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.quickexpress_name://姓名
			Log.i(TAG, "onClick   quickexpress_name   姓名");
			quickexpress_name.setFocusableInTouchMode(true);
			// Putting the cursor at the end of the existing text lets the user append to a
			// pre-filled value instead of starting at its beginning.
			quickexpress_name.setSelection(quickexpress_name.getText().length());
			break;
		case R.id.quickexpress_phone://手机号
			Log.i(TAG, "onClick   quickexpress_phone   手机号");
			quickexpress_phone.setFocusableInTouchMode(true);
			quickexpress_phone.setSelection(quickexpress_phone.getText().length());
			break;
		case R.id.quickexpress_address://地址
			Log.i(TAG, "onClick   quickexpress_address   地址");
			quickexpress_address.setFocusableInTouchMode(true);
			quickexpress_address.setSelection(quickexpress_address.getText().length());
			break;
		case R.id.quickexpress_time://回收时间
			Log.i(TAG, "onClick   quickexpress_time   回收时间");
			showTimePickerDialog();
			break;
		case R.id.quickexpress_expressinfo://描述
			break;
		case R.id.btn_quickexpress://提交
			// Checks run in the order name, phone, address, description, time; the first empty one
			// shows its own toast and returns, so nothing is sent until all five are filled.
			String qe_name = quickexpress_name.getText().toString();
			if(qe_name.isEmpty())
			{
				Toast.makeText(getActivity(),"请填写您的姓名！", Toast.LENGTH_SHORT).show();
				return;
			}	
			String qe_phone = quickexpress_phone.getText().toString();
			if(qe_phone.isEmpty())
			{
				Toast.makeText(getActivity(),"请填写您的电话号码！", Toast.LENGTH_SHORT).show();
				return;
			}
			String qe_address = quickexpress_address.getText().toString();
			if(qe_address.isEmpty())
			{
				Toast.makeText(getActivity(),"请填写您的地址！", Toast.LENGTH_SHORT).show();
				return;
			}

			String  qe_info=quickexpress_expressinfo.getText().toString();
			if(qe_info.isEmpty()){
				Toast.makeText(getActivity(),"请简要描述您的包裹！", Toast.LENGTH_SHORT).show();
				return;
			}
			String qe_time = quickexpress_time.getText().toString();
			if(qe_time.isEmpty()){
				Toast.makeText(getActivity(),"需要您选择上门收件的最佳时间！", Toast.LENGTH_SHORT).show();
				return;
			}
			final String memberId = sharedPreferences.getString("memberId", "");
			// Missing coordinates are sent as the string "0" rather than left out of the request.
			String longitude = sharedPreferences.getString("bdloc_longitude", String.valueOf(0));
			String latitude = sharedPreferences.getString("bdloc_latitude", String.valueOf(0));
			
			
			//执行提交
			HashMap<String, Object> map= new HashMap<String, Object>();
			map.put("memberId",memberId);
			map.put("userName",qe_name);
			map.put("phone",qe_phone);
			map.put("address",qe_address);
			map.put("appointmentDate",qe_time);
			map.put("desc",qe_info);
			map.put("longitude", longitude);
			map.put("latitude", latitude);
			String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/deliverApp.action"; 
			// The handler is built with the activity and three string resources; the request runs
			// through Http.request, which calls back onSuccess with the parsed JSON or onFail with
			// an exception.
			Http.request(infoUrl, map, new Http.ProgressableJsonHttpEventHandler(getActivity(), R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile) {
				
				@Override  
				public void onSuccess(JSONObject obj) {
					try {
						JSONObject resp=obj.getJSONObject("resp");
						String infoText=resp.getString("infoText");
						// A missing infoCode becomes -1, so a reply without it goes to the error
						// toast rather than the success path. A missing "resp" or "infoText"
						// throws JSONException and ends in the catch below.
						int infoCode=resp.optInt("infoCode", -1);
						if (infoCode==0) {
							JSONObject dataInfo = resp.optJSONObject("dataInfo");
							// Every dataInfo field falls back to an empty string, so each extra
							// passed to the success activity is non-null even when the server
							// leaves it out.
							String userName=dataInfo.optString("userName","");
							String expressSN=dataInfo.optString("expressSn","");
							String phone=dataInfo.optString("phone","");
							String address=dataInfo.optString("address","");
							String description=dataInfo.optString("description","");
							String appointmentDate=dataInfo.optString("appointmentDate","");
							String expressUserPhoto=dataInfo.optString("expressUserPhoto","");
							String expressUsername=dataInfo.optString("expressUsername","");
							String expressUserPhone=dataInfo.optString("expressUserPhone","");
							
							Intent intent=new Intent(QuickExpressFragment.this.getActivity(), QuickExpressSuccessActivity.class);
							intent.putExtra("userName", userName);
							intent.putExtra("expressSN", expressSN);
							intent.putExtra("phone", phone);
							intent.putExtra("address", address);
							intent.putExtra("description", description);
							intent.putExtra("appointmentDate", appointmentDate);
							intent.putExtra("expressUserPhoto", expressUserPhoto);
							intent.putExtra("expressUsername", expressUsername);
							intent.putExtra("expressUserPhone", expressUserPhone);
							startActivity(intent);
						}else{
							// The toast shows the server text followed by the code in brackets,
							// for example code 3 gives "...(3)".
							Toast.makeText(GetContext(),"提交信息错误，错误信息："+infoText+"("+String.valueOf(infoCode)+")", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, obj.toString());
						// Parse failures show the same message as network failures in onFail, and
						// only the log keeps the raw reply.
						Toast.makeText(GetContext(),"提交失败：网络 超时", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFail(Exception e) {
					Toast.makeText(GetContext(),"提交失败：网络 超时", Toast.LENGTH_SHORT).show();
				}
				
			});
			break;
		}
		
	}
	
	@SuppressLint("ShowToast")
	public void showTimePickerDialog() {   
		if( !bShowDialog)
		{
			bShowDialog = true;
			final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);  
			dlg.setContentView(R.layout.dialog_date_time_picker);  
			
			TextView titleTextView = (TextView) dlg.findViewById(R.id.data_time_picker_title); 
			titleTextView.setText("请选择上门收取时间");
					
			WindowManager m = getActivity().getWindowManager();  
			Display d = m.getDefaultDisplay();  
			  
			Point screenSize = new Point();  
			d.getSize(screenSize);
			Window dialogWindow = dlg.getWindow();  
			WindowManager.LayoutParams p = dialogWindow.getAttributes();  
			// Sizes the dialog to 90% of screen width and 40% of height, raised to the
			// Common.dip2px floor when taller. With a 1080x1920 screen and a floor of 810, height
			// 768 is raised to 810 and width is 972.
			p.height = (int) (screenSize.y * 0.4);  
			p.width = (int) (screenSize.x * 0.9);  
			int pxH = Common.dip2px(getActivity(), 270);
			if( p.height < pxH )
			{
				p.height = pxH;
			}
			dialogWindow.setAttributes(p);  
			  
			ScreenInfo screenInfo = new ScreenInfo(getActivity());  
			zwheelMain = new ZDataWheelMain(dlg, true);  
			zwheelMain.m_screenheight = screenInfo.getHeight();
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);  
			int month = calendar.get(Calendar.MONTH);  
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour=calendar.get(Calendar.HOUR_OF_DAY);//24小时制 
			int min=calendar.get(Calendar.MINUTE);  
			Date date=calendar.getTime(); 

			// 初始化时间选择控件   
			zwheelMain.initDateTimePicker(calendar.getTime(),hour,min);  
			

			Button btn_dialog_ok = (Button) dlg.findViewById(R.id.btn_dialog_ok);  
			Button btn_dialog_cancle = (Button) dlg.findViewById(R.id.btn_dialog_cancle);  
			btn_dialog_ok.setOnClickListener(new View.OnClickListener() {  
			    @Override  
			    public void onClick(View v) {  
			    	boolean  bCheck = false; 
			    	// Rejects a choice only when the picked date equals Common.getDateStr() and
			    	// the picked hour is earlier than the current hour. Minutes are not compared:
			    	// at 14:30, picking 13 is rejected, while 14:00 is accepted.
			    	if( Common.getDateStr().equals(zwheelMain.getDate()) )
					{
			    		if( calendar.get(Calendar.HOUR_OF_DAY) > zwheelMain.getHour() )
			    		{
			    			bCheck = true;
			    		}
					}
			    	if( bCheck )
			    	{
			    		ToastShow.showShortToast(getActivity(), "请选择当前时间之后的时间!!!");
			    	}else
			    	{
				        // The flag is cleared only on acceptance; after a rejection the dialog
				        // stays open and still counts as shown.
				        bShowDialog = false;
	  					quickexpress_time.setText(zwheelMain.getTime());  
				        dlg.cancel();  
				    }
			    }  
			}); 
	
			btn_dialog_cancle.setOnClickListener(new View.OnClickListener() {  
			    @Override  
			    public void onClick(View v) {  
			    	Log.i(TAG,"tv_dialog_cancle  click");
			    	bShowDialog = false;
			        dlg.cancel();  
			    }  
			}); 
			
			// Back presses and outside taps cannot close the dialog, so it closes only through OK
			// or cancel, both of which clear bShowDialog; otherwise the flag would stay true and
			// the picker could not be opened again.
			dlg.setCancelable(false);
			dlg.show(); 
		}
	}  
}
