/*
 * Registers share platforms on the given share service. QQ and QZone share one icon, WeChat takes
 * an icon, and SMS and Sina take none. Each platform gets its own handler set on the service's
 * config.
 */
package com.sd.common;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/** Registers the share platforms on the share service. */
public class ShareToFriends {

	public static void addQQQZonePlatform(Activity activity, UMSocialService service, Bitmap icon) {
		add(service, SHARE_MEDIA.QQ, icon);
		add(service, SHARE_MEDIA.QZONE, icon);
	}

	public static void addWXPlatform(Activity activity, UMSocialService service, Bitmap icon) {
		add(service, SHARE_MEDIA.WEIXIN, icon);
	}

	public static void addSMSPlatform(UMSocialService service) {
		add(service, SHARE_MEDIA.SMS, null);
	}

	public static void addSinaPlatform(UMSocialService service) {
		add(service, SHARE_MEDIA.SINA, null);
	}

	private static void add(UMSocialService service, SHARE_MEDIA platform, Bitmap icon) {
		// The handler is built from the platform and its ordinal. The icon is null for SMS and
		// Sina.
		UMSsoHandler handler = new UMSsoHandler(platform, platform.ordinal());
		handler.setShareImage(icon);
		service.getConfig().setSsoHandler(handler);
	}
}
