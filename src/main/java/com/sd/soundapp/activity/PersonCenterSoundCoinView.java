/*
 * Shows the member's coin balance, opens the mall from either of two images, and runs a daily
 * sign-in. The "UserInfo" preferences provide memberId for every request and keep the date of the
 * last sign-in. onCreate loads memberId before asking for the balance. A stored date equal to
 * today's date string shows the signed-in image and disables the sign button. A sign-in the server
 * accepts refreshes the balance and saves today's date, so the button stays disabled on the next
 * visit that day.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterSoundCoinView extends Activity implements OnClickListener{
	String TAG = "PersonCenterSoundCoinView";    	
    TextView tv_sound_coin_count;   
    ImageView personcenter_sound_coin_button;
    ImageView iv_show_mall;
    ImageView iv_sign;
    SharedPreferences sharedPreferences;
    String memberId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personcenter_sound_coin);

		//设置标题
		TextView midTextView = (TextView)findViewById(R.id.tv_title_middle);
		midTextView.setText("我的桑德币");

		//桑德币数量
		tv_sound_coin_count = (TextView)findViewById(R.id.tv_sound_coin_count);
		
		//不显示右键内容
		TextView rightView = (TextView)findViewById(R.id.tv_right_text);
		rightView.setVisibility(View.GONE);

		//返回键
		ImageView tv_reback = (ImageView)findViewById(R.id.tv_left_image_reback);
		tv_reback.setVisibility(View.VISIBLE);
		tv_reback.setOnClickListener(this);
		
		//显示商城
		personcenter_sound_coin_button = (ImageView)findViewById(R.id.personcenter_sound_coin_button);
		personcenter_sound_coin_button.setOnClickListener(this);
		
		iv_show_mall  = (ImageView)findViewById(R.id.iv_show_mall);
		iv_show_mall.setOnClickListener(this);
		
		
		//显示签到
		iv_sign  = (ImageView)findViewById(R.id.iv_sign);
		iv_sign.setOnClickListener(this);
		
		// The same preferences object is kept in a field because the sign-in callback later writes
		// signDate through it.
		sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String date = sharedPreferences.getString("signDate", "");
		
		// memberId has to be read before getSoundCoinCount, which sends it as a request parameter.
		memberId =  sharedPreferences.getString("memberId", "");
        
		getSoundCoinCount();
		
		// Only an exact match with Common.getDateStr() counts as already signed; any other stored
		// value leaves the button active.
		if(date !=null && date.equals(Common.getDateStr())){
            iv_sign.setImageResource(R.drawable.sign_ok);
            // Making the view not clickable stops further sign-in requests from this screen.
            iv_sign.setClickable(false);
		}
	}


	//响应单击事件
	public void onClick(View v) {
		switch(v.getId()) {
		//返回键响应
		case R.id.tv_left_image_reback:
			finish();
			break;
			//点击跳转到商城
		case R.id.personcenter_sound_coin_button:
			Intent intent = new Intent(this, MallActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_show_mall:
			Intent mallIntent = new Intent(this, MallActivity.class);
			startActivity(mallIntent);
			break;
		case R.id.iv_sign:
			Log.i("askdhajksdh", "asdjkh jashdhf sadf sadf hasdf ");
			//获取签到信息
			HashMap<String,Object> requestMap = new HashMap<String, Object>();
			requestMap.put("memberId",memberId);
			String url = "http://203.0.113.10:8888/soundrecycle/app/memberApp!signIn.action";
			Http.request(url, requestMap, new Http.ProgressableJsonHttpEventHandler(this, R.string.sign_titile, R.string.sign_progress, R.string.sign_faile){
				@Override
				public void onSuccess(JSONObject data) {
					super.onSuccess(data);
					// The balance is fetched again after a sign-in response, so any credits
					// awarded show up.
					getSoundCoinCount();
					Log.i(TAG, "sign in....................data:" + data.toString());
					JSONObject content = data.optJSONObject("resp");
                    String infoText = content.optString("infoText", "");
                    // A missing infoCode defaults to 0 and is treated as success.
                    int infoCode = content.optInt("infoCode",0);
                   
                    boolean bSign = false;
                    if(infoCode == 0){
                    	bSign = true;
                    }else{
                    	// For a non-zero code the server's infoText is shown as a toast.
                    	ToastShow.showShortToast(PersonCenterSoundCoinView.this, infoText);
                    }
                    // The server's "already signed today" text also counts as signed, so the
                    // button is disabled even though the code was non-zero.
                    if(infoText !=null && infoText.equals("今天已经签到了")){
                    	bSign = true;
                    }
                    if(bSign){
                    	// commit writes the date synchronously, so a screen reopened later the
                    	// same day sees it.
                    	sharedPreferences.edit().putString("signDate", Common.getDateStr()).commit();
                    	iv_sign.setImageResource(R.drawable.sign_ok);
                    	iv_sign.setClickable(false);
                    }
				}
				@Override
				public void onFail(Exception ex) {
					Toast.makeText(GetContext(), "网络 超时", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
	
	/**
	 * 获取桑德币个数
	 */
	private void getSoundCoinCount() {
		String url = "http://203.0.113.10:8888/soundrecycle/app/memberApp!getMemberCredits.action";
		HashMap<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("memberId", memberId);
		Http.request(url, paramMap, new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile) {

			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				try {
					JSONObject resp = data.getJSONObject("resp");
					// Here the default is -1, so a missing code does not count as success and the
					// balance stays unchanged.
					int infoCode = resp.optInt("infoCode", -1);
					if(infoCode == 0){
						// The credits value is shown as the server's string, with "" when the
						// field is absent.
						String soundCoinCount = resp.optJSONObject("dataInfo").optString("credits", "");
						tv_sound_coin_count.setText(soundCoinCount);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(Exception ex) {
				Toast.makeText(GetContext(), "网络 超时", Toast.LENGTH_SHORT).show();
			}

		});
	}
}
