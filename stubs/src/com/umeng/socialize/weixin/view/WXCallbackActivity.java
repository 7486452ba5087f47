// Stand-in for the Umeng share SDK's WXCallbackActivity (WeChat's reply to the app): there is no WeChat,
// so it just finishes. Not the real SDK.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
