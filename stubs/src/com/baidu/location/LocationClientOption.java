// Stand-in for the Baidu location SDK's LocationClientOption; not the real SDK.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	boolean needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Positions are reported as the device gives them, whatever the coordinate type. */
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** The stand-in reports no direction. */
	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
