/*
 * Shows the recycler's personal-center tab. It seeds the name from the "UserInfo" preferences,
 * then fetches the like and dislike counts, name and photo from the server each time the tab is
 * created or resumed. One click listener dispatches the rows to the profile editor, location
 * settings, update check, share, about and logoff. The GPS checkbox mirrors the GPS provider state
 * and is refreshed on resume and after returning from location settings. The version label reads
 * update state from the application object, so `data` must be set before `setUpdateInfo` runs.
 */
package com.sd.soundapp.recycle.home_tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Http;
import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.activity.AboutSoundActivity;
import com.sd.soundapp.activity.ShareToFriendsActivity;
import com.sd.soundapp.recycle.activities.RecyclePersonCenterModifyActivity;
import com.sd.soundapp.recycle.activities.RecyclingLoginActivity;
import com.sd.soundapp.update.ApkInfo;
import com.sd.soundapp.update.UpdateCheck;

import java.util.HashMap;

import org.json.JSONObject;

public class RecyclePersonalFragment extends Fragment implements View.OnClickListener{
	
	private String TAG = "RecycleListFragment";
	View view = null;
	TextView personal_dingcount_tv;
	TextView personal_undingcount_tv;
	TextView personcenter_username_tv;
	CheckBox checkbox_gps;
	SharedPreferences sharedPreferences;
	String memberId_recycle;
	int recycle_type;
	TextView recycle_personcenter_version_tv;
	/**
	 * Application object holding the server-reported update state (need-update flag, version code,
	 * name, size and APK URL) that the label and the update row read.
	 */
	RecycleApplication data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.tab_recycle_personcenter, container, false);
			Log.i(TAG, "onCreateView");
			personal_dingcount_tv = (TextView) view.findViewById(R.id.personal_dingcount_tv);
			personal_undingcount_tv = (TextView) view.findViewById(R.id.personal_undingcount_tv);
			personcenter_username_tv = (TextView) view.findViewById(R.id.tab_personcenter_username);
			checkbox_gps = (CheckBox)view.findViewById(R.id.checkbox_gps);
			// The checkbox does not toggle GPS itself. It opens the system location settings with
			// request code 0, and `onActivityResult` or `onResume` then overwrite its checked
			// state with the real provider state.
			checkbox_gps.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
				
			});
			// The logoff branch in `onClick` clears keys in this same preferences file, so after
			// logging off `memberId_recycle` reads back as an empty string.
			sharedPreferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			memberId_recycle = sharedPreferences.getString("memberId_recycle", "");
			recycle_type = sharedPreferences.getInt("recycle_type", 1);
			// Shows the cached name at once; the server response later replaces it in the same
			// view.
			personcenter_username_tv.setText(sharedPreferences.getString("recycle_memberName", ""));
			
			// `onResume` also calls this, so on first display the info request is normally sent
			// twice.
			initRecyclerInfoFromWeb(memberId_recycle);
			this.initPersonCenter(view);
			
			//升级信息
			recycle_personcenter_version_tv = (TextView) view.findViewById(R.id.recycle_personcenter_version_tv);
			// Must be assigned before `setUpdateInfo`, which dereferences `data` without a null
			// check.
			data = ((RecycleApplication)getActivity().getApplication());
		setUpdateInfo();
		return view;
	}
	
	/**
	 * Posts `recycleUserId` and `Type`=1. The handler shows a progress dialog built from the given
	 * string resources. `onSuccess` checks the body, then a nested "resp" object, then the status
	 * code, toasting and stopping at the first failure.
	 */
	void initRecyclerInfoFromWeb(String memberId) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("recycleUserId", memberId);
		requestMap.put("Type", 1);
		String Url = "http://203.0.113.50:8888/soundrecycle/app/recycleUserApp!getRecycleUserInfo.action";
		Http.request(Url,requestMap,
				new Http.ProgressableJsonHttpEventHandler(getActivity(), R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile) {

					@Override
					public void onSuccess(JSONObject data) {
						if (data == null) {
							Log.e(TAG, "initRecyclerInfoFromWeb  data is null");
							Toast.makeText(GetContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
							return;
						}

						JSONObject respObject = data.optJSONObject("resp");
						if (respObject == null) {
							Log.e(TAG, "initRecyclerInfoFromWeb  respObject is null." + data);
							Toast.makeText(GetContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
							return;
						}

						String infoText = respObject.optString("infoText");
						String infoCode = respObject.optString("infoCode");
						// The response counts as failed only when neither `infoCode` nor
						// `infoText` is "0000". For example, `infoCode` "0000" passes whatever
						// `infoText` holds, and a failure toast reads like "text[code]".
						if (!infoCode.equals("0000") && !infoText.equals("0000")) {
							Log.e(TAG, "initRecyclerInfoFromWeb  infoCode invalid." + data);
							Toast.makeText(GetContext(), infoText + "[" + infoCode + "]",
									Toast.LENGTH_SHORT).show();
							return;
						}
						//获取我的顶踩数
						String dings = "0";
						String undigs = "0";
						// Missing keys fall back to "0", so the counters show zero rather than
						// empty text.
						dings = respObject.optString("ding", "0");
						undigs = respObject.optString("unding", "0");
						// Views are looked up through the handler's activity, not the fragment's
						// view. The null checks skip updating when that activity has no such view.
						TextView tv_dings = (TextView) ((Activity) GetContext()).findViewById(R.id.personal_dingcount_tv);
						if (tv_dings != null) {
							tv_dings.setText(dings);
						}
						TextView tv_undings = (TextView) ((Activity) GetContext()).findViewById(R.id.personal_undingcount_tv);
						if (tv_undings != null) {
							tv_undings.setText(undigs);
						}
						//获取用户姓名并且显示
						String memberName = "";
						JSONObject dataInfoObject = respObject.optJSONObject("dataInfo");
						memberName = dataInfoObject.optString("recycleusername");
						TextView tv_recycle_name = (TextView) ((Activity) GetContext()).findViewById(R.id.tab_personcenter_username);
						if (tv_recycle_name != null) {
							tv_recycle_name.setText(memberName);
						}

						//获取用户头像并且显示
						String photo = "";
						photo = dataInfoObject.optString("photo", "");
						ImageView headerImgView = (ImageView) ((Activity) GetContext()).findViewById(R.id.recycle_user_icon);
						// A non-empty photo URL is cached under `recycle_photo` and loaded
						// asynchronously into the icon. An empty or absent one shows the default
						// drawable. The URL is cached only when the icon view was found.
						if (photo != null && !photo.equals("") && headerImgView != null) {
							sharedPreferences.edit().putString("recycle_photo", photo).commit();
							ImageDownloader.getInstance().download(photo,headerImgView);
							headerImgView.invalidate();
						} else if (headerImgView != null) {
							// 显示默认的头像
							headerImgView.setImageResource(R.drawable.succeed_18);
							headerImgView.invalidate();
						}
					}

					@Override
					public void onFail(Exception ex) {

					}
				});
	}
	
	/**
	 * Only ever makes the label visible. When no update is needed, its visibility stays whatever
	 * the layout gives it.
	 */
	void setUpdateInfo(){
		if (data.isNeedUpdate()) {
			recycle_personcenter_version_tv.setText("v"+data.getVersionName());
			recycle_personcenter_version_tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers this fragment as the single click listener for every row and the logoff button;
	 * `onClick` tells them apart by view id.
	 */
	private void initPersonCenter(View rootView) {
		RelativeLayout recycle_personcenter_my_zan = (RelativeLayout)view.findViewById(R.id.recycle_personcenter_my_zan);
		recycle_personcenter_my_zan.setOnClickListener(this);
		RelativeLayout recycle_personcenter_my_cai = (RelativeLayout)view.findViewById(R.id.recycle_personcenter_my_cai);
		recycle_personcenter_my_cai.setOnClickListener(this);
		RelativeLayout recycle_personcenter_user_info = (RelativeLayout)view.findViewById(R.id.recycle_personcenter_user_info);
		recycle_personcenter_user_info.setOnClickListener(this);
		RelativeLayout recycle_personcenter_software_update = (RelativeLayout)view.findViewById(R.id.recycle_personcenter_software_update);
		recycle_personcenter_software_update.setOnClickListener(this);
		RelativeLayout recycle_personcenter_share = (RelativeLayout)view.findViewById(R.id.recycle_personcenter_share);
		recycle_personcenter_share.setOnClickListener(this);
		RelativeLayout recycle_personcenter_about_sound = (RelativeLayout)view.findViewById(R.id.recycle_personcenter_about_sound);
		recycle_personcenter_about_sound.setOnClickListener(this);
		RelativeLayout recycle_personcenter_openGPS = (RelativeLayout) view.findViewById(R.id.recycle_personcenter_openGPS);
		recycle_personcenter_openGPS.setOnClickListener(this);
		//注销按钮
		Button logoff_btn = (Button) view.findViewById(R.id.logoff_btn);
		logoff_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.recycle_personcenter_user_info:
			//页面跳转
			getActivity().startActivity(new Intent(getActivity(),
					RecyclePersonCenterModifyActivity.class));
			break;
		case R.id.recycle_personcenter_openGPS:
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			break;
		case R.id.recycle_personcenter_software_update:
			// Builds the APK description from the application's server-reported values and marks
			// it as the recycle app. It passes `prompt` false because the "already latest" toast
			// is given here in the else branch instead.
			if (data.isNeedUpdate()) {
				ApkInfo apkInfo = new ApkInfo(data.getVersionCode(),data.getAPKSize(), data.getVersionName(), data.getAPKURL());
				UpdateCheck uc = new UpdateCheck(getActivity(), apkInfo);
				uc.setRecycle(true);
				uc.updateApplication(false);
			} else {
				Toast.makeText(getActivity(), "已是最新版本 ", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.recycle_personcenter_share:
			//分享给朋友
			intent = new Intent(getActivity(), ShareToFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.recycle_personcenter_about_sound:
			//页面跳转
			intent = new Intent(getActivity(), AboutSoundActivity.class);
			startActivity(intent);
			break;
		case R.id.logoff_btn:
			//注销当前的账号
			sharedPreferences.edit().putString("memberId_recycle", "").putString("last_login_recycle", "").commit();
			//页面跳转
			intent = new Intent(getActivity(), RecyclingLoginActivity.class);
			intent.putExtra("tab", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	//检查GPS是否开启
	public void isGpsOpen(){
		// Checks only the GPS provider; network-based location being on does not tick the box.
		boolean GPS_status=((LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);  
		if(GPS_status){
			checkbox_gps.setChecked(true);
		}else{
			checkbox_gps.setChecked(false);
		}
	}
	
	//从定位设置页返回后刷新GPS状态
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
		super.onActivityResult(requestCode, resultCode, data);  
		// Refreshes only on `RESULT_CANCELED`, the result this code expects on returning from
		// location settings; `onResume` refreshes as well.
		switch(resultCode){  
		case Activity.RESULT_CANCELED:  
			isGpsOpen();
			break;  
		default:  
			break;  
		}  

	} 
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can call this before `onCreateView` has assigned `data`, so the null check
		// avoids touching an unset application object and label.
		if(isVisibleToUser && data != null){
			setUpdateInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the tab re-reads the GPS state and re-requests the member info using the
		// id read in `onCreateView`.
		isGpsOpen();
		initRecyclerInfoFromWeb(memberId_recycle);
	}
}
