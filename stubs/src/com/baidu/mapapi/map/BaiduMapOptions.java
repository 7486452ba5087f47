// Stand-in for the Baidu map SDK's BaiduMapOptions; the stand-in map has no gestures to configure. Not the real SDK.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}
}
