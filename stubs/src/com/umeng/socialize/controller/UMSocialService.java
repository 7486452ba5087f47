// Stand-in for the Umeng share SDK's UMSocialService: sharing succeeds (code 200) on the platforms
// registered in its config and fails with code 40000 on the others; nothing is sent. Not the real SDK.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	public SocializeConfig getConfig() {
		return config;
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, config.hasPlatform(platform) ? 200 : 40000, entity);
	}
}
