/*
 * Registers a recycler, either an individual or a company, by name, phone number and SMS
 * verification code, then opens the registration-audit screen. onCreate builds the form, fills in
 * the phone saved in the "UserInfo" preferences, and lets the radio group switch nType along with
 * the name field's hint and icon. btnClick sends taps to getCode, which requests an SMS code and
 * starts a countdown on the button, or to login, which checks the three fields and posts them with
 * the stored location. When the server answers with code 0, login saves the member id, phone, type
 * and name to the same preferences, starts the chat login and finishes with RESULT_OK.
 */
package com.sd.soundapp.recycle.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.TimeCount;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.RegistrationAuditActivity;
import com.sd.soundapp.chat.db.UserDao;
import com.sd.soundapp.chat.domain.User;
import com.sd.soundapp.home_tab.MallFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginRecycleActivity extends Activity implements OnClickListener{
	private static String TAG = "LoginRecycleActivity";
	private TextView topLeftText, topTitle,topRightText;
	private ImageView topLeftBack,topRightImage;
	
	EditText et_user_name = null ;
	EditText et_user_phone = null;
	EditText et_login_code = null;	
	private TextView getCode;
	TextView tv_agreement, tv_btn_get_Code;
	ImageButton ib_left,ib_right;
	
	
	EditText login_edit_name = null;
	
	RadioGroup radiogroup_login_type_sel = null;
	
	/**
	 * Countdown length in seconds; getCode multiplies it by 1000, so 60 gives a TimeCount of 60000
	 * ms that ticks every 1000 ms.
	 */
	int iDelyCnt = 60;
	
	private SharedPreferences sharedPreferences;
	int tab = 0; 
	
	/**
	 * Time in milliseconds of the last get-code tap that was accepted; btnClick ignores taps that
	 * come within 1000 ms of it.
	 */
	long lastClick = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_recycle);
		tab = getIntent().getExtras().getInt("tab",0);
		
		login_edit_name = (EditText)findViewById(R.id.login_edit_name);
		
		// The listener changes only nType and the look of the name field; the field's text is kept
		// when the user switches type.
		RadioGroup radiogroup_login_type_sel = (RadioGroup) findViewById(
				R.id.radiogroup_login_type_sel);
		radiogroup_login_type_sel
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radiobutton_personal:
							nType = TYPE_RECYCLE_PERSON;
							login_edit_name.setHint("姓名");
							Drawable leftDrawable=getResources().getDrawable(R.drawable.login_name_icon);  
							// setCompoundDrawables draws with the bounds the drawable already has,
							// so the bounds are set to its minimum size first; without this the
							// icon would not show.
							leftDrawable.setBounds(0,0, leftDrawable.getMinimumWidth()  , leftDrawable.getMinimumHeight());
							 
							login_edit_name.setCompoundDrawables(leftDrawable, null, null, null); // always left icon.
							
							break;

						case R.id.radiobutton_compant:
							nType = TYPE_RECYCLE_COMPANY;
							login_edit_name.setHint("回收公司");
							Drawable leftDrawable2=getResources().getDrawable(R.drawable.login_name_icon2);  
							leftDrawable2.setBounds(0,0, leftDrawable2.getMinimumWidth()  , leftDrawable2.getMinimumHeight());
							login_edit_name.setCompoundDrawables(leftDrawable2, null, null, null); // always left icon.
							break;

						}

					}
				});
		
		// Uses the same view id as login_edit_name, so the hint set by the radio group and the
		// value that login reads belong to one field.
		et_user_name = (EditText)findViewById(R.id.login_edit_name); 
		et_user_phone = (EditText)findViewById(R.id.login_edit_account); 
		et_login_code = (EditText)findViewById(R.id.login_edit_verfy); 
		RadioGroup group = (RadioGroup) findViewById(R.id.radiogroup_login_type_sel);

		tv_btn_get_Code = (TextView)findViewById(R.id.re_getcode_button);
		
		sharedPreferences = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		
		// Fills in the phone that the last successful login saved under "phone_recycle"; on first
		// use this is the empty default.
		String phone = sharedPreferences.getString("phone_recycle", "");
		et_user_phone.setText(phone);

		tv_agreement = (TextView)findViewById(R.id.tv_agreement); 
		
		SpannableStringBuilder style=new SpannableStringBuilder(tv_agreement.getText()
				.toString());
		ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xff1fbba6);
		// Colors characters 12 up to, but not including, 22 of the agreement text; the text must
		// be at least 22 characters long or setSpan throws.
		style.setSpan(colorSpan,12,22,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色  
		tv_agreement.setText(style);

		topView();
	}
	/**
	 * Sets up the shared title bar: the left text is hidden, and the back image and right text are
	 * shown and sent to onClick.
	 */
	void topView() {
		topLeftText = (TextView) findViewById(R.id.tv_left_text);
		topTitle = (TextView) findViewById(R.id.tv_title_middle);
		topRightText = (TextView) findViewById(R.id.tv_right_text);
		topLeftBack = (ImageView) findViewById(R.id.tv_left_image_reback);
		topRightImage = (ImageView) findViewById(R.id.tv_right_image_accept);
		topLeftText.setVisibility(View.GONE);
		topTitle.setText("申请注册");
		
		topLeftBack.setVisibility(View.VISIBLE);
		topLeftBack.setOnClickListener(this);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setText("我要卖废品");
		topRightText.setOnClickListener(this);
		
		topRightImage.setVisibility(View.VISIBLE);
		topRightImage.setImageResource(R.drawable.change_sellorbuy);
	}
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.top_btn_left://首页
			i = new Intent(LoginRecycleActivity.this, MainActivity.class);
			i.putExtra("tab", 0);
			startActivity(i);
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
			finish();
			break;
		case R.id.top_btn_right:
			i = new Intent(LoginRecycleActivity.this, MainActivity.class);
			i.putExtra("tab", 0);
			startActivity(i);
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
			finish();
			break;
			
			
			
		// Opens RecyclingLoginActivity without calling finish, so this screen stays on the back
		// stack below it.
		case R.id.tv_left_image_reback:
			Intent loginIntent = new Intent(getApplicationContext(), RecyclingLoginActivity.class);
			startActivity(loginIntent);
			break;
		// Unlike the other MainActivity branches, this one does not call finish, so this screen
		// stays on the stack after switching to selling mode.
		case R.id.tv_right_text:
			Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
			mainIntent.putExtra("tab", 0);
			startActivity(mainIntent);
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
			break;
		}
	}
	
	/**
	 * Handles taps on the get-code button, the start button and the agreement text, and chooses
	 * the action by view id.
	 */
	public void btnClick(View v){
		switch(v.getId()){
		case R.id.re_getcode_button:
			Log.i(TAG, "re_getcode_button 获取验证码");
			// Example: a tap at 5000 ms sets lastClick and sends a request; a tap at 5600 ms is
			// ignored because 600 is not over 1000; a tap at 6100 ms is accepted.
			if(System.currentTimeMillis()-lastClick>1000){
				lastClick = System.currentTimeMillis();
				getCode();		
			}
			break;
		case R.id.button_text_start:
			Log.i(TAG, "button_text_start 开始");			
			//这里先确定网络是否连接，如果未连接则先提示用户并就此退出			
			if (isNetworkAvailable(LoginRecycleActivity.this)) {
				login();
			} else {
				Toast.makeText(this, "请检查您的网络是否连接", Toast.LENGTH_LONG)
						.show();
			}			 
			break;
		case R.id.tv_agreement:
			Log.i(TAG, "tv_agreement 需要跳转到 服务协议 页面");
			break;
		}
	}
	
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event){
		// Returning true for the back key stops the default back handling; the screen instead
		// opens MainActivity on tab 0, sets "is_sell" to true and finishes.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("tab", 0);
			startActivity(i);
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	final static int TYPE_RECYCLE_PERSON = 1;
	final static int TYPE_RECYCLE_COMPANY = 2;
	/**
	 * 1 for a person and 2 for a company; sent as "type" and saved as "recycle_type". It stays at
	 * person until the radio group changes it.
	 */
	int nType = TYPE_RECYCLE_PERSON;
	
	public void login() {

		String phone = et_user_phone.getText().toString();
		String code = et_login_code.getText().toString();
		String name = et_user_name.getText().toString();

		
		// The type is copied here so the callback saves the type that was sent, even if the user
		// changes the radio choice before the response comes back.
		int type = nType;
		//验证合法性
		if(name.trim().equals("")){
			ToastShow.showShortToast(this, "请输入名称");
			return;
		}else{
			if (phone.trim().equals("")||MallFragment.isTel(phone)==false) {
				ToastShow.showShortToast(this, "请输入正确的电话号码");
				return;
			}else{
				if (code.trim().equals("")) {
					ToastShow.showShortToast(this, "请输入验证码");
					return;
				}
			}
		}
		

		SharedPreferences userInfo = getApplication().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		// If no location has been stored, both coordinates fall back to "00.00", so the request
		// always carries a latitude and a longitude.
		String str_latitude     = userInfo.getString("bdloc_latitude", "00.00");//纬度信息
		String str_longitude    = userInfo.getString("bdloc_longitude", "00.00");//经度信息

		//提交登录消息
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("name", name);
		requestMap.put("phone", phone);
		requestMap.put("verifyCode", code);
		requestMap.put("type", type);
		requestMap.put("longitude", str_longitude);
		requestMap.put("latitude", str_latitude);
		

		Log.i(TAG, "login begin   phone=" + phone
				+ "   type = " + type + "   name = " + name);
		
		String url = "http://203.0.113.10:8888/soundrecycle/appworker/recycleUserRegister.action";
		Http.request(url,requestMap,new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile, R.string.login_progress_1 , R.string.login_faile){
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				Log.i(TAG, "login....................data:"+data.toString());
				// infoCode defaults to 0 when the response leaves it out, and the branch below
				// treats 0 as success.
				JSONObject content = data.optJSONObject("resp");
				String infoText  = content.optString("infoText", "");
				int infoCode     = content.optInt("infoCode",0);
				String memberId = content.optString("recycleUsersId", "");
				String memberName = content.optString("recycleUsersName", "");
				String photo        = content.optString("photo", "");
				Log.i(TAG, "infoText=" + infoText + "   infoCode=" + infoCode
						+ "   memberId=" + memberId + "   memberName=" + memberName
						+ "   photo=" + photo);

				if (infoCode == 0) {//登录成功 
					Log.i(TAG, infoText);
					//保存个人信息
					sharedPreferences.edit().putString("memberId_recycle", memberId).putString("phone_recycle", phone)
												.putString("last_login_recycle", Common.getDateStr())
												.putInt("recycle_type", type).putString("recycle_memberName", memberName)
												.commit();
		            Log.i(TAG, "login onSuccess");
		            Log.i(TAG, "login onSuccess   instance = null");
					Intent intent = new Intent(LoginRecycleActivity.this, RegistrationAuditActivity.class);
					startActivity(intent);	
					
					// The chat account and password come from the submitted phone: for example,
					// phone "12345" gives id "u12345" and password "psw12345".
					String hxid = "u" + phone;  //环信id
					String passwd = "psw" + phone;
					RecycleApplication.getInstance().loginEMChat(hxid, passwd, memberName);//调用登陆接口
					// Passes "result_return" = "success" back to a caller that started this screen
					// for a result; setResult must come before finish for the caller to receive
					// it.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("result_return", "success");			
					setResult(RESULT_OK, resultIntent);
					finish();	
					
				} else {
					ToastShow.showShortToast(LoginRecycleActivity.this, infoText);
				}
			}
		});	
	}
    
	@SuppressLint("ResourceAsColor")
	public void getCode(){
		String phone = et_user_phone.getText().toString();		
		// Uses the same phone check as login, so no code request is sent for a blank or malformed
		// number.
		if (phone.trim().equals("")||MallFragment.isTel(phone)==false) {
			ToastShow.showShortToast(this, "请输入正确的电话号码");
			return;
		}
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		
		requestMap.put("phone", phone);
		requestMap.put("codeType", 1);
	
		// This local copy is only logged; the request itself uses the literal 1 in the map above.
		int codeType = 1;
		Log.i(TAG, "login begin   phone=" + phone + "   codeType=" + codeType);
		String url = "http://203.0.113.10:8888/soundrecycle/app/smsApp.action";
		Http.request(url,requestMap,new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile, 0, R.string.login_faile){
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				Log.i(TAG, "login....................data:"+data.toString());
				JSONObject content = data.optJSONObject("resp");
				String infoText  = content.optString("infoText", "");
				int infoCode     = content.optInt("infoCode",0);
				// memberId, memberName and photo are read only for the log line; a code request
				// changes no stored state.
				String memberId = content.optString("memberId", "");
				String memberName = content.optString("memberName", "");
				String photo        = content.optString("photo", "");
				Log.i(TAG, "infoText=" + infoText + "   infoCode=" + infoCode + "   memberId=" + memberId + "   memberName=" + memberName + "   photo=" + photo);
				if (infoCode == 0) {
					Log.i(TAG, infoText);
					// The countdown on the get-code button starts only after the server answers
					// with code 0; if the server rejects the request, only infoText is shown and
					// no countdown starts.
					TimeCount time=new TimeCount(this.GetContext(),iDelyCnt*1000,1000,tv_btn_get_Code,"验证码");
					time.start();
				} else {
					ToastShow.showShortToast(LoginRecycleActivity.this, infoText);
				}
			}
			@Override
			public void onFail(Exception ex) {
				// Shows the network hint first and then hands the exception to the base handler.
				ToastShow.showShortToast(LoginRecycleActivity.this, "获取验证码失败, 请检查网络是否连接!", 3);
				super.onFail(ex);
			}		
		});	
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//判断当前网络是否可用
	public boolean isNetworkAvailable(Activity activity) {
		boolean is_ok = false;
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) // 如果获取失败返回false
		{
			is_ok = false;
		} else {
			// 获取网络连接信息
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						is_ok = true;
						break;
					} else {
						is_ok = false;
					}
				}
			}
		}
		return is_ok;
	}
	
	/**
     * 初始化空的联系人列表，并存入数据库
     */
    private void initializeContacts() {
        // Sets an empty map as the application's contact list and saves the matching empty list
        // through UserDao, so no users are written to the database.
        Map<String, User> userlist = new HashMap<String, User>();
        RecycleApplication.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }

}
