// Stand-in for the Baidu map SDK's OverlayOptions (what BaiduMap.addOverlay takes); not the real SDK.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Marker create();
}
