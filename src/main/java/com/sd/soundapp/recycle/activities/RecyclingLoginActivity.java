/*
 * Phone and SMS-code sign-in screen for the recycler side of the app. btnClick drives it. The
 * get-code button calls getCode, which posts the phone number to the SMS action and, on infoCode
 * 0, starts a 60-second TimeCount on the getCode view. The login button first checks
 * isNetworkAvailable, then calls login, which posts phone and code. On infoCode 0 it stores the
 * recycler's id, phone, name and login time in the "UserInfo" preferences, opens
 * MainRecycleActivity, signs into chat through RecycleApplication and finishes with RESULT_OK. The
 * back arrow, the back key and the top-right text all open MainActivity and set is_sell to true.
 */
package com.sd.soundapp.recycle.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.TimeCount;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.home_tab.MallFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class RecyclingLoginActivity extends Activity implements View.OnClickListener{
	private static String TAG = "RecyclingLoginActivity";
	//控件
	private TextView  getCode,registeredText; //获取验证码，注册
	
	private ImageView topLeftBack,topRightImage;
	private TextView topLeftText, topRightText, topTitle;
	
	private EditText getPhoneEt,getCodeEt; //手机号码 验证码获取内容
	
	/**
	 * Handle on the "UserInfo" preferences file; RecycleListFragment reads the memberId_recycle
	 * key that login writes here.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * Countdown length in seconds for the get-code button; getCode multiplies it by 1000, so 60
	 * gives a 60000 ms TimeCount ticking every 1000 ms.
	 */
	int iDelyCnt = 60;
	/**
	 * Time in milliseconds of the last accepted get-code tap; it starts at 0, so the first tap
	 * always passes the one-second check in btnClick.
	 */
	long lastClick = 0;
	
	int nType = 0;
	/**
	 * Sent as the "tab" extra to MainRecycleActivity after login; nothing in this class changes it
	 * from 0.
	 */
	int tab = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.recycling_login);
		
		//获取id
		getCode = (TextView) findViewById(R.id.re_getcode_button);
		getPhoneEt = (EditText) findViewById(R.id.recycling_login_et1);
		getCodeEt = (EditText) findViewById(R.id.recycling_login_et2);
		registeredText = (TextView) findViewById(R.id.recycling_login_tv3);
		
		registeredText.setOnClickListener(this);
		
		sharedPreferences = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		
		//头部
		topView();
	}
	
	
	//头部
    void topView()
    {
    	// Fills the shared title-bar views: hides the left text, shows the back arrow and the
    	// right-hand text and image, and routes the arrow and the text to onClick.
    	topLeftText = (TextView) findViewById(R.id.tv_left_text);
    	topTitle = (TextView) findViewById(R.id.tv_title_middle);
    	topRightText = (TextView) findViewById(R.id.tv_right_text);
    	
    	topLeftBack = (ImageView) findViewById(R.id.tv_left_image_reback);
    	topRightImage = (ImageView) findViewById(R.id.tv_right_image_accept);
    	
    	topLeftText.setVisibility(View.GONE);
    	topTitle.setText("手机验证");
    	
    	topLeftBack.setVisibility(View.VISIBLE);
    	topLeftBack.setOnClickListener(this);
    	
    	topRightText.setVisibility(View.VISIBLE);
    	topRightText.setText("我要卖废品");
    	topRightText.setOnClickListener(this);
    	
    	topRightImage.setVisibility(View.VISIBLE);
    	topRightImage.setImageResource(R.drawable.change_sellorbuy);
    }
    
    //头部点击事件
    public void onClick(View v) {
    	// Handles the title-bar views and the register text; the get-code and login views are
    	// handled by btnClick instead.
    	switch (v.getId()){
    	case R.id.tv_right_text:
	    	{
	    		// 跳转到买家 登录
	    		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("tab", 0);
				startActivity(intent);
				
				// The top-right text does not finish this screen, unlike the back arrow and the
				// back key, which also set is_sell.
				sharedPreferences.edit().putBoolean("is_sell", true).commit();
	    	}
    		break;
	    case R.id.recycling_login_tv3:
	    	
	    	{
	    		// Register link opens LoginRecycleActivity and keeps this screen on the back
	    		// stack.
	    		Intent intent = new Intent(getApplicationContext(), LoginRecycleActivity.class);
				intent.putExtra("tab", 0);
				
				startActivity(intent);
	    	}
	    	break;
    	case R.id.tv_left_image_reback :
    		{
    			Intent intent = new Intent(this, MainActivity.class);
        		intent.putExtra("tab", 0);
        		startActivity(intent);
        		
    			sharedPreferences.edit().putBoolean("is_sell", true).commit();
    			// Finishing removes this screen, so pressing back from MainActivity does not
    			// return here.
    			this.finish();
    		}
    		break;
    	}
    }
    
    //按钮点击事件
    public void btnClick(View view){
    	
    	switch(view.getId()){
    	case R.id.re_getcode_button:
    	{
    		Log.i(TAG, "re_getcode_button 获取验证码");
    		// 必须在 1 秒钟后才能点击下次
    		if (System.currentTimeMillis() - lastClick > 1000) {
    			lastClick = System.currentTimeMillis();
    			getCode();
    		}
    	}
    	break;
    	case R.id.button_text_start:
    	{
    		Log.i(TAG, "button_text_start 登录");
    		
    		// Connectivity is checked only before login; getCode reports network trouble through
    		// its onFail toast instead.
    		if(isNetworkAvailable(this)){
				login();
    		}else{
    			Toast.makeText(this, "请检查您的网络是否连接", Toast.LENGTH_LONG).show();
    		}
    		
    	}
    	break;
    	
    	case R.id.tv_agreement:
    	{
    		Log.i(TAG, "tv_agreement 需要跳转到 服务协议 页面");
    	}
    	break;
    	
    	}
    	
    }
    
    //获取验证码
    public void getCode()
    {
		//请求服务器
    	String phone = getPhoneEt.getText().toString();
		// Whitespace-only input is rejected before MallFragment.isTel runs; codeType 1 is put in
		// the map as an Integer.
		if(!phone.trim().equals("") && MallFragment.isTel(phone)){
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("phone", phone);
			paramMap.put("codeType", 1);
			
			Log.i(TAG, "login begin" + "   phone="+phone + "   codeType=1");
			
			String url = "http://203.0.113.10:8888/soundrecycle/app/smsApp.action";
			Http.request(url, paramMap,
					new Http.ProgressableJsonHttpEventHandler(
							RecyclingLoginActivity.this, R.string.login_titile,
							0, R.string.login_faile) {
						@Override
						public void onSuccess(JSONObject data) {
							super.onSuccess(data);
							Log.i(TAG, "login....................data:" + data.toString());
							JSONObject jsonObject = data.optJSONObject("resp");
							String infoText = jsonObject.optString("infoText", "");
							// A response without infoCode reads as 0, which the check below treats
							// as success.
							int infoCode = jsonObject.optInt("infoCode", 0);
							
							String memberId = jsonObject.optString("memberId", "");
							String memberName = jsonObject.optString("memberName", "");
							String photo = jsonObject.optString("photo", "");
							
							
							Log.i(TAG, "infoText=" + infoText + "   infoCode="+infoCode
									+ "   memberId=" + memberId + "   memberName="+memberName
									+ "   photo=" + photo);
							

							if(0 == infoCode)
							{
								Log.i(TAG, infoText);
								
								// 显示1分钟
								TimeCount time = new TimeCount(GetContext(), iDelyCnt*1000, 1000, getCode, "验证码");
								time.start();
								
								
					        }
							else
							{
								// For a non-zero infoCode, the server's infoText is shown as the
								// message.
								ToastShow.showShortToast(RecyclingLoginActivity.this, infoText);
							}
						}
						
						@Override
						public void onFail(Exception ex) {
							ToastShow.showShortToast(RecyclingLoginActivity.this, "获取验证码失败, 请检查网络是否连接!", 3);
							super.onFail(ex);
						}

					});
		}else{
			ToastShow.showShortToast(this, "请输入正确的电话号码");
		}
    	
    }
    
    //登录
    public void login()
    {
		//请求服务器
    	String phone = getPhoneEt.getText().toString();
    	String code = getCodeEt.getText().toString();
		// The phone is checked before the code, so an empty form reports the phone error first;
		// the code is sent as typed, without trimming.
		if(!phone.trim().equals("") && MallFragment.isTel(phone)){
			if(code.trim().equals("")){
				ToastShow.showShortToast(this, "请输入验证码");
				return;
			}else{
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("phone", phone);
				paramMap.put("verifyCode", code);
				
				Log.i(TAG, "login begin" + "   phone="+phone);
				
				String url = "http://203.0.113.10:8888/soundrecycle/appworker/recycleUserLogin.action"; 
				Http.request(url, paramMap,
						new Http.ProgressableJsonHttpEventHandler(
								RecyclingLoginActivity.this, R.string.login_titile,
								R.string.login_progress, R.string.login_faile) {
							@Override
							public void onSuccess(JSONObject data) {
								super.onSuccess(data);
								Log.i(TAG, "login....................data:" + data.toString());
								JSONObject jsonObject = data.optJSONObject("resp");
								String infoText = jsonObject.optString("infoText", "");
								int infoCode = jsonObject.optInt("infoCode", 0);
								

								// Recycler responses use recycleUsersId and recycleUsersName; they
								// are stored under the local names memberId and memberName.
								String memberId = jsonObject.optString("recycleUsersId", "");
								String memberName = jsonObject.optString("recycleUsersName", "");
								String photo = jsonObject.optString("photo", "");
								
								Log.i(TAG, "infoText=" + infoText + "   infoCode="+infoCode
										+ "   memberId=" + memberId +
										 "   photo=" + photo);
								
								if(0 == infoCode)
								{
									Log.i(TAG, infoText);
									{
										// RecycleListFragment later sends memberId_recycle as
										// recycleUserId in its order-list request, so this write
										// must happen before that screen opens.
										sharedPreferences.edit()
										.putString("memberId_recycle", memberId)
										.putString("phone_recycle", phone)
										.putString("last_login_recycle", Common.getDateStr())
										.putString("recycle_memberName", memberName)
											.commit();
										
								    	Log.i(TAG, "login onSuccess");
										
										
								    	Log.i(TAG, "login onSuccess   instance = null");
								    	
										// The order is: store the user, start MainRecycleActivity,
										// log into chat, then return RESULT_OK and finish.
										Intent intent = new Intent(RecyclingLoginActivity.this, MainRecycleActivity.class);
										intent.putExtra("tab", tab);
										startActivity(intent);
										
										{
											//==========以下是登录IM服务器==========
										    String username = "u" + phone;
													String password = "psw" + phone;
													
										    RecycleApplication.getInstance().loginEMChat(username, password, memberName);
														//==========END以上是登录IM服务器==========
										}
										
										// The "result_return" extra lets a caller that used
										// startActivityForResult recognise a successful login.
										Intent i = new Intent();
						       			i.putExtra("result_return", "success");
						       			setResult(RESULT_OK, i);
						       			finish();
										
									}
					        		
					        	}
								else
								{
									ToastShow.showShortToast(RecyclingLoginActivity.this, infoText);
								}
							}
						});
			}
		}else{
			ToastShow.showShortToast(this, "请输入正确的电话号码");
		}
    	
    }
    
  
    /** 
     * 检查有无网络 
     * @param act  
     * @return  
     */
    public boolean isNetworkAvailable(Activity act) {
      // Returns true as soon as any network reported by ConnectivityManager is CONNECTED. It
      // returns false when the service is null, when the array is null or when no entry is
      // connected. Each entry checked is printed to stdout.
      boolean flag = false;
      ConnectivityManager cwjManager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cwjManager != null) {
       NetworkInfo[] info = cwjManager.getAllNetworkInfo();
       if (info != null) {
        for (int i = 0; i < info.length; i++) {
        	System.out.println(i + "===状态===" + info[i].getState());
        	System.out.println(i + "===类型===" + info[i].getTypeName());
         if (info[i].getState() == NetworkInfo.State.CONNECTED) {
          flag = true;
          return flag;
         }
        }
       }
      }
      return flag;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // The back key repeats the title-bar back arrow. Returning true consumes the event, so
         // the default back handling does not also run; other keys go to super.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             // 跳转到买家 登录
    		Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", 0);
			startActivity(intent);
			
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
    		this.finish();
    		return true;
         }
         return super.onKeyDown(keyCode, event);
    }

}
