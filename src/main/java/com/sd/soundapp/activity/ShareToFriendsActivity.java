/*
 * Lets the user pick a platform from a radio group and share to it through the Umeng social SDK.
 * onCreate sets up the title, registers QQ/Qzone, WeChat, SMS and Sina with mController through
 * the ShareToFriends helpers, and builds a map from radio-button label text to SHARE_MEDIA.
 * Changing the selection relabels the start button. Pressing the button looks up the platform by
 * the checked label and calls directShare, and mShareListener reports the result as a toast.
 * onActivityResult passes results to the SSO handler registered for the request code, which
 * completes authorization.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.ShareToFriends;
import com.sd.soundapp.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class ShareToFriendsActivity extends Activity implements View.OnClickListener {
	String TAG = "ShareToFriendsActivity";
	RadioGroup rg_share_type;
	Button btn_start;
	/**
	 * All platform registration, direct sharing and SSO handling go through this single
	 * controller.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("myshare");
	/**
	 * The keys must match the radio buttons' visible text exactly, including the two spaces in "微
	 * 信"; onClick uses this map to turn the checked label into a platform.
	 */
	Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();

	
	@Override
	protected void onCreate(Bundle bn) {
		super.onCreate(bn);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.share_to_friends);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		initTitle();
		initParam();
		initPlatformMap();
	}

	public void initTitle() {

		TextView tv_top_main_bar = (TextView) findViewById(R.id.top_main_bar);
		tv_top_main_bar.setText("告诉朋友");
		ImageButton ib_back = (ImageButton) findViewById(R.id.top_btn_left);
		ImageButton ib_close = (ImageButton) findViewById(R.id.top_btn_right);
		tv_top_main_bar.setVisibility(View.VISIBLE);
		ib_back.setVisibility(View.VISIBLE);
		ib_close.setVisibility(View.GONE);

		ib_back.setOnClickListener(this);
	}
	void initParam() {
		btn_start = (Button) findViewById(R.id.button_text_start);
		btn_start.setOnClickListener(this);
		rg_share_type = (RadioGroup) findViewById(R.id.radiogroup_share_type_sel);
		rg_share_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// This reads the newly checked button's label, so choosing "QQ" turns the
						// button text into "邀请QQ好友".
						RadioButton rb = (RadioButton) findViewById(rg_share_type
								.getCheckedRadioButtonId());
						btn_start.setText("邀请" + rb.getText().toString()
								+ "好友");
					}
				});
		// The launcher icon is decoded once and passed as the share image to the QQ and WeChat
		// helpers.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// 添加qq平台和qq空间平台
		ShareToFriends.addQQQZonePlatform(this, mController, bitmap);
		// 添加微信平台
		ShareToFriends.addWXPlatform(this, mController, bitmap);
		// 添加短信支持
		ShareToFriends.addSMSPlatform(mController);
		// 添加新浪平台
		ShareToFriends.addSinaPlatform(mController);

	}

	void initPlatformMap() {

		mPlatformsMap.put("通讯录", SHARE_MEDIA.SMS);
		mPlatformsMap.put("微  信", SHARE_MEDIA.WEIXIN);
		mPlatformsMap.put("QQ", SHARE_MEDIA.QQ);
		mPlatformsMap.put("新浪微博", SHARE_MEDIA.SINA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_text_start:

			RadioButton rb = (RadioButton) findViewById(rg_share_type
					.getCheckedRadioButtonId());
			// The platform is found by the label's text, so if a layout label changes, the
			// matching key in initPlatformMap must change too or the lookup returns null.
			SHARE_MEDIA platform = mPlatformsMap.get(rb.getText().toString());
			// 直接分享
			mController.directShare(this, platform, mShareListener);
			break;
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 分享的回调的监听器
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// A status code of 200 counts as success; any other code is shown in the failure
			// toast.
			if (stCode == 200) {
				Toast.makeText(ShareToFriendsActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShareToFriendsActivity.this,
						"分享失败 : error code : " + stCode, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
