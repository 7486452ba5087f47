// Stand-in for the Umeng share SDK's SHARE_MEDIA (the share platforms); not the real SDK.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SMS, WEIXIN, QQ, QZONE, SINA
}
