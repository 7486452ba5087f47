/*
 * Value holder for one APK release: version code and name, package size and download URL, all
 * fixed at construction.
 */
package com.sd.soundapp.update;

//一个apk版本的信息
public class ApkInfo {
	private int versionCode;
	private long packageSize;
	private String versionName;
	private String apkUrl;

	public ApkInfo(int versionCode, long packageSize, String versionName, String apkUrl) {
		this.versionCode = versionCode;
		this.packageSize = packageSize;
		this.versionName = versionName;
		this.apkUrl = apkUrl;
	}

	/**
	 * Version only, with size 0 and a null URL.
	 */
	public ApkInfo(int versionCode, String versionName) {
		this(versionCode, 0, versionName, null);
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getPackageSize() {
		return packageSize;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
