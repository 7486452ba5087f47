// Stand-in for the Umeng share SDK's UMSsoHandler: registers one share platform (with its share image)
// under a request code. There is no sign-on to complete. Not the real SDK.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSsoHandler {
	private final SHARE_MEDIA platform;
	private final int requestCode;
	private Bitmap shareImage;

	public UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setShareImage(Bitmap bitmap) {
		shareImage = bitmap;
	}

	/** Called with an activity result for the sign-on; the stand-in has none pending. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
