/*
 * Decides whether to offer an update by comparing the installed package's version code with a
 * server-supplied `ApkInfo`. When the installed code is lower, it shows a dialog with the new
 * version and size in MB. Confirming starts `UpdateService` with the download URL and recycle
 * flag. Callers construct it, optionally call `setRecycle`, then call `updateApplication`;
 * `isLastest` reports the outcome of that call. Nothing is checked while `UpdateService.isRunning`
 * is set.
 */
package com.sd.soundapp.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.sd.soundapp.R;

import java.text.DecimalFormat;

public class UpdateCheck {
	
	private ApkInfo localApkInfo;//本地程序的版本信息
	private ApkInfo updateApkInfo;//从网络获取的最新版本的版本信息
	private Context mContext;
	private boolean isLastest = false;
	private static final String TAG = "UpdateCheck";
	boolean isRecycle = false;
	
	/**
	 * Lets repeated taps on the confirm button start the download service only once per dialog;
	 * `dialog()` resets it each time.
	 */
	boolean bClickUpdate = false;

	public UpdateCheck(Context context,ApkInfo checkInfo){
		mContext = context;
		updateApkInfo = checkInfo;
	}
	
	public void setRecycle(boolean recycle){
		isRecycle = recycle;
	}
	/*
	 * 获取本地apk包的信息
	 */
	public boolean getLocalCode(){
		
		int versionCode;
		String versionName;
		//获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		//getPackageName()是当前应用的包名
		PackageInfo packInfo;
		try {
			// Reads this app's own package info. On any exception the method returns false and
			// `updateApplication` stops after logging, without telling the user.
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Log.i(TAG, "versionCode="+versionCode);
		Log.i(TAG, "versionName="+versionName);
		
		localApkInfo = new ApkInfo(versionCode,versionName);
		return true;
	}
	
	//检查是否需要升级
	public void updateApplication(boolean prompt){
		
		if (UpdateService.isRunning) {
			Toast.makeText(mContext, "apk正在下载过程中...",Toast.LENGTH_SHORT).show();
			return;
		}

		boolean isSuccess = getLocalCode();
		if(isSuccess == false){
			Log.e(TAG, "获取本地apk版本信息错误");
			return;
		}
		
		int lCode = localApkInfo.getVersionCode();
		Log.i("test", "lCode = "+ lCode +"   " +localApkInfo.getVersionCode());
		int uCode = updateApkInfo.getVersionCode();
		Log.i("test", "uCode = "+ uCode +"   " +updateApkInfo.getVersionCode());		
		// Only a strictly lower local version code opens the dialog. Equal or higher counts as
		// latest, and `prompt` decides whether the user is told so.
		if(localApkInfo.getVersionCode() < updateApkInfo.getVersionCode()){
			//不是最新版本
			Log.i(TAG, "不是最新版本");
			dialog(updateApkInfo.getVersionName());
			isLastest = false;
		}else if(prompt){
			//最新版本
			Log.i(TAG, "最新版本");
			Toast.makeText(mContext, "您已是最新版本！",Toast.LENGTH_SHORT).show();
			isLastest = true;
		}else{
			isLastest = true;
		}
	}
	
	public void dialog(String sVersion) {
		
		DecimalFormat formater = new DecimalFormat("#0.##");
		Log.i(TAG, formater.format(123456.7897456));
		// Converts bytes to MB with at most two decimals: 3,670,016 bytes gives "3.5" and
		// 5,242,880 gives "5".
		String sizeStr = formater.format(updateApkInfo.getPackageSize()/1024f/1024f);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(mContext.getResources().getString(R.string.update_title));
		builder.setMessage("版本：v"+sVersion+"\n大小："+sizeStr+"MB");
		bClickUpdate = false;
		builder.setPositiveButton("现在升级", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!bClickUpdate) {
					bClickUpdate = true;
					//启动更新程序的更新服务
					Intent updateIntent = new Intent(mContext,UpdateService.class);
					// The service receives the title resource, the APK URL and whether this is the
					// recycle app as extras.
					updateIntent.putExtra("titleId",R.string.app_name);
					updateIntent.putExtra("updateApkPath",updateApkInfo.getApkUrl());
					updateIntent.putExtra("isRecycle", isRecycle);
					
					mContext.startService(updateIntent);
					Toast.makeText(mContext, "正准备下载", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		builder.setNegativeButton("暂不升级",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public boolean isLastest() {
		return isLastest;
	}
}
