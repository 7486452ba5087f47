// Stand-in for the Umeng share SDK's SocializeConfig: the platforms' SSO handlers registered on a share
// service, by request code. Not the real SDK.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
	private final Map<Integer, UMSsoHandler> handlers = new LinkedHashMap<Integer, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	/** The handler registered for that request code, else null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}

	/** Whether a handler of that platform is registered. */
	public boolean hasPlatform(SHARE_MEDIA platform) {
		for (UMSsoHandler handler : handlers.values())
			if (handler.getPlatform() == platform)
				return true;
		return false;
	}
}
