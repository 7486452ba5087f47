/*
 * Shows the signed-in member's profile tab: cached name and avatar from the UserInfo preferences,
 * a version label when an update is pending, and entry points to the order, express, coin,
 * profile, update, share, about and log-off screens. onCreateView must run first, since it sets
 * the preferences, the application object and the version label that the other methods read.
 * Whenever the tab becomes visible, or resumes while visible, the profile is refreshed from the
 * cache. If the cache is incomplete it is fetched from the server instead, and the server reply is
 * written back to the cache.
 */
package com.sd.soundapp.home_tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.CircularImage;
import com.sd.common.Http;
import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.activity.AboutSoundActivity;
import com.sd.soundapp.activity.LoginActivity;
import com.sd.soundapp.activity.PersonCenterModifyActivity;
import com.sd.soundapp.activity.PersonCenterSoundCoinView;
import com.sd.soundapp.activity.RecycleExpressSingleActivity;
import com.sd.soundapp.activity.RecycleOrderActivity;
import com.sd.soundapp.activity.ShareToFriendsActivity;
import com.sd.soundapp.update.ApkInfo;
import com.sd.soundapp.update.UpdateCheck;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends Fragment implements View.OnClickListener {
	private SharedPreferences sharedPreferences;
	private TabHost tabs = null;
	private final Activity personMainActivity = getActivity();
	String TAG = "PersonCenterFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_personcenter, container, false);
		
		// Private preferences file shared by the profile loader and the log-off branch; every
		// profile field here is stored as a string.
		sharedPreferences = getActivity().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		
		initPersonCenter(view);

		// Placeholder avatar until initPersonInfomation sets a bitmap; tapping it reaches onClick,
		// whose switch has no case for this id and so does nothing.
		CircularImage ImgUser = (CircularImage) view.findViewById(R.id.live_course_user_icon);
		ImgUser.setImageResource(R.drawable.recycle_recover_img);
		ImgUser.setOnClickListener(this);
		recycle_personcenter_version_tv = (TextView)view.findViewById(R.id.recycle_personcenter_version_tv);
		// The application object carries the update state read by setUpdateInfo and by the update
		// branch of onClick.
		data = (RecycleApplication)getActivity().getApplication();
		setUpdateInfo();
		return view;
	}
	RecycleApplication data ;
	TextView recycle_personcenter_version_tv;

	void setUpdateInfo(){
		// Only ever makes the label visible; when no update is needed it stays as the layout
		// declared it.
		if (data.isNeedUpdate()){
			recycle_personcenter_version_tv.setText("v"+data.getVersionName());
			recycle_personcenter_version_tv.setVisibility(View.VISIBLE);
		}
	}
	
	private void initPersonCenter(View view){
		// Every row and the log-off button route to this fragment's onClick, which dispatches on
		// the view id.
		RelativeLayout orderLayout = (RelativeLayout) view.findViewById(R.id.personcenter_my_order);
		orderLayout.setOnClickListener(this);

		RelativeLayout  express_singleLayout= (RelativeLayout) view.findViewById(R.id.personcenter_my_express_single);
		express_singleLayout.setOnClickListener(this);

		RelativeLayout  coinLayout= (RelativeLayout) view.findViewById(R.id.personcenter_sound_coin);
		coinLayout.setOnClickListener(this);

		RelativeLayout  infoLayout= (RelativeLayout) view.findViewById(R.id.personcenter_user_info);
		infoLayout.setOnClickListener(this);

		RelativeLayout  updateLayout= (RelativeLayout) view.findViewById(R.id.personcenter_software_update);
		updateLayout.setOnClickListener(this);

		RelativeLayout  shareLayout= (RelativeLayout) view.findViewById(R.id.personcenter_share);
		shareLayout.setOnClickListener(this);

		RelativeLayout  aboutLayout= (RelativeLayout) view.findViewById(R.id.personcenter_about_sound);
		aboutLayout.setOnClickListener(this);

		Button logoffButton = (Button) view.findViewById(R.id.logoff_btn);
		logoffButton.setOnClickListener(this);
	}
	
	private void initPersonInfomation(){
		String lgPhone = sharedPreferences.getString("phone", "");
		String lgUser = sharedPreferences.getString("username", "");
		String lgPhoto = sharedPreferences.getString("memberPhoto", "");
		String lgSex = sharedPreferences.getString("sex", "");
		
		// A null bitmap counts as an incomplete cache just like an empty phone, username or sex,
		// and sends the code down the server branch.
		Bitmap pbm = ImageDownloader.getInstance().download(lgPhoto);
		// Show the cached profile if complete, otherwise fetch it from the server
		if( !lgPhone.isEmpty() && !lgUser.isEmpty() && !lgSex.isEmpty() && pbm != null ){
			
			// Reads the fragment's own view, so this branch needs onCreateView to have completed.
			TextView tv = (TextView)getView().findViewById(R.id.personcenter_username);
			if(tv != null){
				tv.setText(lgUser);
			}
			
			CircularImage ImgUser = (CircularImage) getView().findViewById(R.id.live_course_user_icon);
			ImgUser.setImageBitmap(pbm);
			ImgUser.invalidate();
		}else{
			// An empty memberId is still sent; the server reply decides the outcome.
			String memberId = sharedPreferences.getString("memberId", "");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("memberId", memberId);	
			
			String infoUrl = "http://203.0.113.50:8888/soundrecycle/app/memberApp.action";
			
			Http.request(infoUrl, map, new Http.ProgressableJsonHttpEventHandler(getActivity(), R.string.login_titile, R.string.data_update_progress,
					R.string.data_update_faile) {
				@Override
				public void onSuccess(JSONObject data) {
					super.onSuccess(data);
					Log.d("initPersonInfomation", data.toString());
					try {
						JSONObject resp = data.getJSONObject("resp");
						int resultCode = resp.getInt("infoCode");
						String resultText = resp.getString("infoText");
						String memberSex = resp.getString("gender");
						String memberPhone = resp.getString("phone");
						String memberName = resp.getString("memberName");
						String memberPhoto = resp.getString("photo");

						// All four fields are written whatever infoCode says; a missing key throws
						// JSONException before anything is stored, and that goes to onFail.
						SharedPreferences sharedPreferences = GetContext().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
						sharedPreferences.edit()
										 .putString("phone", memberPhone)
										 .putString("username", memberName)
										 .putString("memberPhoto", memberPhoto)
										 .putString("sex", memberSex)
										 .commit();

						if( resultCode == 0){
							
							// Views are looked up through the activity, cast from the handler's
							// context, rather than through the fragment view; a null name view is
							// skipped.
							TextView tv = (TextView)((Activity)GetContext()).findViewById(R.id.personcenter_username);
							if(tv != null){
								tv.setText(memberName);
							}
							
							ImageView ImgUser = (ImageView) ((Activity)GetContext()).findViewById(R.id.live_course_user_icon);
							// Loads the photo URL into the avatar view through the shared
							// downloader.
							ImageDownloader.getInstance().download(memberPhoto, ImgUser);
							ImgUser.invalidate();
						}else{
							Toast.makeText(GetContext(), resultText, Toast.LENGTH_SHORT).show();		
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Parsing errors are reported through the handler's failure path after the
						// stack trace is printed.
						onFail(e);
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.personcenter_my_order:
				getActivity().startActivity(new Intent(getActivity(), RecycleOrderActivity.class));
				break;
			case R.id.personcenter_my_express_single:
				getActivity().startActivity(new Intent(getActivity(), RecycleExpressSingleActivity.class));
			break;
			case R.id.personcenter_sound_coin:
			getActivity().startActivity(new Intent(getActivity(), PersonCenterSoundCoinView.class));
			break;
			case R.id.personcenter_user_info:
			getActivity().startActivity(new Intent(getActivity(), PersonCenterModifyActivity.class));
			break;
			case R.id.personcenter_software_update:
				// The update data comes from the application object, and UpdateCheck receives an
				// ApkInfo built from its version code, size, version name and URL. Without a
				// pending update, only a short toast is shown.
				if (data.isNeedUpdate()){
					ApkInfo apkInfo = new ApkInfo(data.getVersionCode(),data.getAPKSize(),data.getVersionName(),data.getAPKURL());
					UpdateCheck uc = new UpdateCheck(getActivity(), apkInfo);
					uc.setRecycle(false);
					uc.updateApplication(false);
				}
				else {
					Toast.makeText(getActivity(), "已是最新版本 ", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.personcenter_share:
				Intent intent = new Intent(getActivity(), ShareToFriendsActivity.class);
				startActivity(intent);
				break;
			case R.id.personcenter_about_sound:
				Intent aboutSoundIntent = new Intent(getActivity(), AboutSoundActivity.class);
				startActivity(aboutSoundIntent);
				break;
			case R.id.logoff_btn:
				// memberId and last_login are blanked rather than removed, and phone stays stored.
				// username, sex and memberPhoto are removed, so the next profile load finds an
				// incomplete cache and asks the server.
				sharedPreferences.edit()
								 .putString("memberId","")
								 .putString("last_login","")
								 .remove("username")
								 .remove("sex")
								 .remove("memberPhoto")
								 .commit();
				
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				loginIntent.putExtra("tab", 4);
				startActivity(loginIntent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only while this tab is the one shown, so a hidden tab issues no request on
		// resume.
		if (getUserVisibleHint()) {
			initPersonInfomation();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every switch to this tab and also refreshes the version label; it relies on
		// onCreateView having set the preferences, view and application object.
		if (isVisibleToUser) {
			initPersonInfomation();
			setUpdateInfo();
		}
	}
}
