/*
 * Keeps a process-wide instance and the current main screen. On start it builds the city database
 * from a raw text file if the database is missing. cheakUpdate asks the server for the newest
 * version, stores its fields and, when that version is newer than the installed one, sends message
 * 0 to the handler given by setHandler. AppHandler then reads those stored fields to open the
 * update dialog. loginEMChat logs in to the chat server off the main thread.
 */
package com.sd.soundapp;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.sd.common.Http;
import com.sd.soundapp.chat.domain.User;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;
import com.sd.soundapp.update.ApkInfo;
import com.sd.soundapp.update.UpdateCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecycleApplication extends Application {

	private static final String TAG = "RecycleApplication";
	/**
	 * Set in onCreate, so it is null only before the application starts.
	 */
	private static RecycleApplication instance = null;
	/**
	 * Must hold a live context when a cheakUpdate reply arrives. onFail toasts on it, and
	 * AppHandler builds the update dialog from it.
	 */
	public static Context mainActivityContext = null;		//当前主界面

	private Handler handler = null;
	private Map<String, User> contactList = null;

	//服务器上的最新版本
	private boolean needUpdate = false;
	/**
	 * These four hold the server's latest reply and keep their defaults until a check succeeds.
	 */
	private int versionCode = 0;
	private String versionName = "";
	private long apkSize = 0;
	private String apkUrl = "";

	//有新版本时弹出升级对话框
	public static class AppHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			RecycleApplication app = getInstance();
			UpdateCheck uc = new UpdateCheck(mainActivityContext,
					new ApkInfo(app.versionCode, app.apkSize, app.versionName, app.apkUrl));
			// The recycle flag is true only when the current main screen is a MainRecycleActivity.
			uc.setRecycle(mainActivityContext instanceof MainRecycleActivity);
			uc.updateApplication(false);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initCityDatabase();
	}

	public static RecycleApplication getInstance() {
		return instance;
	}

	//城市数据库不存在时从 raw/cities.txt 建立（MainChoosePrivinceActivity 只读打开）
	private void initCityDatabase() {
		File file = new File("/data/data/" + getString(R.string.sd_packet_name) + "/databases/"
				+ getString(R.string.sd_database_name));
		// Because an existing file is kept, the raw list is read only when the database is first
		// created.
		if (file.exists()) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
			db.execSQL("create table T_City(CityName text, CityIndex text)");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.cities), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line must hold exactly one space, for example "Beijing B" gives the name
				// and the index. Any other split changes the argument count, and the exception
				// ends the import at the catch below.
				db.execSQL("insert into T_City(CityName, CityIndex) values(?, ?)", line.split(" "));
			}
			reader.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "initCityDatabase: " + e);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	//检查服务器上是否有新版本
	public void cheakUpdate() {
		// The parameter map is empty, so the POST has an empty body. The false flag suppresses the
		// progress dialog.
		Http.request("http://203.0.113.10:8888/soundrecycle/app/versionApp.action", new HashMap<String, Object>(),
				new Http.ProgressableJsonHttpEventHandler(mainActivityContext, R.string.login_titile,
						R.string.data_update_progress, R.string.data_update_faile, false) {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						// The reply must look like {"resp":{"dataInfo":{...}}}. Otherwise the
						// stored fields keep their old values.
						JSONObject resp = data.optJSONObject("resp");
						JSONObject info = resp == null ? null : resp.optJSONObject("dataInfo");
						if (info == null) {
							Log.e(TAG, "cheakUpdate: no dataInfo " + data);
							return;
						}
						// Missing keys read as 0 or "". A reply without versionCode therefore
						// compares as version 0.
						versionCode = info.optInt("versionCode");
						versionName = info.optString("versionName");
						apkSize = info.optLong("apkSize");
						apkUrl = info.optString("apkUrl");
						try {
							// For example, server 12 against installed 11 sets needUpdate to true.
							// If the package lookup throws, needUpdate keeps its previous value.
							needUpdate = versionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
						} catch (Exception e) {
							Log.e(TAG, "cheakUpdate: " + e);
						}
						Log.i(TAG, "cheakUpdate: versionCode=" + versionCode + " needUpdate=" + needUpdate);
						if (needUpdate) {
							// setHandler must have been called first, since handler is used here
							// without a check.
							handler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onFail(Exception e) {
						// super.onFail toasts the failure string on mainActivityContext.
						super.onFail(e);
						Log.e(TAG, "cheakUpdate onFail: " + e);
					}
				});
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public long getAPKSize() {
		return apkSize;
	}

	public String getAPKURL() {
		return apkUrl;
	}

	//登录聊天服务器（在后台线程）
	public void loginEMChat(final String user, final String password, String nick) {
		// login blocks, so it runs on its own thread. Its outcome is only logged.
		new Thread() {
			@Override
			public void run() {
				EMChatManager.getInstance().login(user, password);
				Log.i(TAG, "loginEMChat: " + user + " connected=" + EMChatManager.getInstance().isConnected());
			}
		}.start();
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
