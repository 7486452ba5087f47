/*
 * Shows and edits the signed-in member's profile (nickname, phone, gender, address and avatar),
 * using the "UserInfo" shared preferences as a local cache. onCreate fills the views from that
 * cache, and updateUIInfomation then fetches the profile from the server, writes it back to the
 * preferences and refreshes the views; onResume repeats that fetch. Tapping a field starts an
 * editor activity or the gallery picker with startActivityForResult, and onActivityResult sends
 * the chosen value to the server based on the request code. The avatar upload runs on a background
 * thread and reports back through uploadHeaderImgHandler, which dismisses the progress dialog and
 * fetches the profile again.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.CircularImage;
import com.sd.common.Common_Modify;
import com.sd.common.Http;
import com.sd.common.Http.ProgressableJsonHttpEventHandler;
import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*完善个人资料*/
public class PersonCenterModifyActivity extends Activity implements View.OnClickListener
{
	/**
	 * Log tag used when a server response cannot be parsed and when a picker or editor result
	 * arrives.
	 */
	private static String TAG = "PersonCenterModifyActivity";
	private CircularImage climage;		//自定义圆形的image
	/**
	 * onActivityResult checks this code before its switch on view ids, so it must not equal any of
	 * the view ids used as request codes for the editor.
	 */
	private static final int IMAGE_CODE = 0;   //从相册选图的请求码
	/**
	 * Holds the upload response, written and read only inside upPhoto's background thread; an
	 * empty string means the upload failed.
	 */
	private String res;

	/**
	 * Created by upPhoto and dismissed by uploadHeaderImgHandler, so the handler relies on upPhoto
	 * having run first.
	 */
	private ProgressDialog dialog;		//进度条
	/**
	 * While this is true, taps on the phone and gender fields return early and never open the
	 * editor.
	 */
	private boolean m_hide_modify_phone_and_sex = true;
	
	/**
	 * Must be assigned in onCreate before updateUIInfomation runs, because that method reads
	 * memberId from it.
	 */
	private SharedPreferences sharedPreferences ; 

	/**
	 * Avatar bitmap taken from the cached photo URL when the screen is created.
	 */
	private Bitmap photoBitmap;
	
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread. msg.obj is the cropped Bitmap after a non-empty upload response and null otherwise.
	 */
	private Handler uploadHeaderImgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			// instanceof is false for null, so a failed upload leaves the current avatar in place.
			if( msg.obj instanceof Bitmap ){
				Bitmap headerImg = (Bitmap)msg.obj;
				CircularImage headerImageView = (CircularImage) PersonCenterModifyActivity.this.findViewById(R.id.person_sound_coin_photo);
				headerImageView.setImageBitmap(headerImg);
			}
			// Fetches the profile again after every upload attempt, so the views and preferences
			// follow the server whether or not the upload succeeded.
			PersonCenterModifyActivity.this.updateUIInfomation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personcenter_modify_info);
		
		final TextView titleTv = (TextView) this.findViewById(R.id.tv_title_middle);
		titleTv.setText("完善个人资料");
		
		TextView tv = (TextView) findViewById(R.id.tv_right_text);
		tv.setVisibility(View.GONE);

        ImageView tv_reback = (ImageView) findViewById(R.id.tv_left_image_reback);
        tv_reback.setVisibility(View.VISIBLE);
        tv_reback.setFocusable(true);
        tv_reback.setOnClickListener(this);
		//username ,sex,phone 的持久化保存
        sharedPreferences = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		String memberPhone = sharedPreferences.getString("phone", "");
		// When no nickname is stored, the stored phone is used instead; with neither stored, both
		// are empty strings.
		String memberUser = sharedPreferences.getString("username", memberPhone);
		String memberSex = sharedPreferences.getString("sex", "");
		String memberPhoto = sharedPreferences.getString("memberPhoto", "");
		String memberAddress = sharedPreferences.getString("address", "");
		
		//此处是更新界面资料
		updateUIInfomation();
		
		climage = (CircularImage) findViewById(R.id.person_sound_coin_photo);
		// Shows whatever bitmap the downloader returns for the cached URL right away. The server
		// fetch started above later loads the server's photo URL into the same view.
		photoBitmap = ImageDownloader.getInstance().download(memberPhoto);
		climage.setImageBitmap(photoBitmap);
		climage.setOnClickListener(this);
		
		TextView textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_name);
		// Each lookup is null-checked, so a layout without one of these fields simply skips it.
		if(textview != null){
			textview.setText(memberUser);
			textview.setOnClickListener(this);
		}
		
		textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_phone);
		if(textview != null){
			textview.setText(memberPhone);
			textview.setOnClickListener(this);
		}
		
		textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_sex);
		if(textview != null){
			textview.setText(memberSex);
			textview.setOnClickListener(this);
		}	
		
		textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_address);
		if( textview != null ){
			textview.setText(memberAddress);
			textview.setOnClickListener(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		updateUIInfomation();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The extras ask the picker for a square 216 by 216 crop returned inline as the "data"
		// extra, which upPhoto reads.
		case R.id.person_sound_coin_photo: //设置人员头像
			Intent intent = new Intent(Intent.ACTION_PICK,null);
			intent.setType("image/*");

        	intent.putExtra("crop", "true");//要可以裁减 
    		intent.putExtra("aspectX", 1);
    		intent.putExtra("aspectY", 1);
    		intent.putExtra("outputX", 216);
    		intent.putExtra("outputY", 216);
    		intent.putExtra("return-data", true);
			startActivityForResult(intent, IMAGE_CODE);

			break;
		// The view id doubles as the request code, so onActivityResult can route the edited text
		// back to the matching server call. Common_Modify receives the current text, a key, a
		// title and the "edit" type.
		case R.id.personcenter_modify_info_menber_name:
		{	
			TextView tv = (TextView)findViewById(R.id.personcenter_modify_info_menber_name);
			String tvName = tv.getText().toString();
			
			
			intent = new Intent(PersonCenterModifyActivity.this,Common_Modify.class);
			intent.putExtra("content", tvName);
			intent.putExtra("id", "modify_info_menber_name");
			intent.putExtra("title", "修改我的昵称");
			intent.putExtra("descript", "");
			intent.putExtra("type", "edit");
			startActivityForResult( intent , R.id.personcenter_modify_info_menber_name);
		}
			break;
		case R.id.personcenter_modify_info_menber_phone:
		{
			// With phone editing disabled the tap is ignored; it returns rather than breaking,
			// with the same effect since nothing follows the switch.
			if( m_hide_modify_phone_and_sex )
			{
				return;
			}
			TextView tv = (TextView)findViewById(R.id.personcenter_modify_info_menber_phone);
			String tvName = tv.getText().toString();
			
			intent = new Intent(PersonCenterModifyActivity.this,Common_Modify.class);
			intent.putExtra("content", tvName);
			intent.putExtra("id", "modify_info_menber_phone");
			intent.putExtra("title", "修改我的联系方式");
			intent.putExtra("descript", "");
			intent.putExtra("type", "edit");
			startActivityForResult( intent , R.id.personcenter_modify_info_menber_phone);
		}
			break;
		// The gender editor uses the "check" type with a two-item choice list instead of free
		// text.
		case R.id.personcenter_modify_info_menber_sex:
			if( m_hide_modify_phone_and_sex )
			{
				return;
			}
			TextView tv = (TextView)findViewById(R.id.personcenter_modify_info_menber_sex);
			String tvName = tv.getText().toString();
			
			intent = new Intent(PersonCenterModifyActivity.this,Common_Modify.class);
			intent.putExtra("content", tvName);
			intent.putExtra("id", "modify_info_menber_sex");
			intent.putExtra("title", "修改性别");
			intent.putExtra("descript", "");
			intent.putExtra("type", "check");
			String[] checkType = {"男", "女"};
			intent.putExtra("checktype", checkType);
			startActivityForResult( intent , R.id.personcenter_modify_info_menber_sex);
			break;
		case R.id.tv_left_image_reback:
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null result intent, as on a cancelled pick, skips every branch, including the
		// resultCode checks below.
		if( data != null )
		{   
			// The image result is handled before the switch; IMAGE_CODE then matches no case and
			// falls to default.
			if(requestCode==IMAGE_CODE){  
				try {  
					upPhoto(data);
				} catch (NullPointerException e) {  
					e.printStackTrace();  
				}  
			}
			
			Log.e(TAG,data.toString());
			switch(requestCode)
			{
			// Sends only the memberId, the new name and a flag to the name-update action. An
			// infoCode of 0 inside "resp" counts as success, and a missing code reads as -1.
			case R.id.personcenter_modify_info_menber_name:
				{
					if( resultCode == RESULT_OK )
					{
						final String content = data.getStringExtra("content");
						
						 SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
						 String memberId = sharedPreferences.getString("memberId", "");

						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("memberId", memberId);
						map.put("memberName", content);
						map.put("isModifyMemberName", "true");

						String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/memberApp!updateMemberName.action";


						Http.request(infoUrl, map, new ProgressableJsonHttpEventHandler(PersonCenterModifyActivity.this,R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile)
						{
							@Override
							public void onSuccess(JSONObject response)
							{
								try {
									JSONObject resp = response.getJSONObject("resp");

									if( resp.optInt("infoCode", -1) == 0 )
									{
										// Refetching rewrites the cached username and the view
										// from the server's copy rather than from the edited text.
										PersonCenterModifyActivity.this.updateUIInfomation();

										Toast.makeText(GetContext(), "更新信息成功", Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(GetContext(), "更新信息失败："+String.valueOf(resp.optInt("infoCode", -1)), Toast.LENGTH_SHORT).show();
									}


								} catch (JSONException e) {
									e.printStackTrace();
									Log.e(TAG, response.toString());
								}
							}

							@Override
							public void onFail(Exception ex)
							{
							}
						});
					}
				}
				break;
			// Sends the new phone together with the gender and name read from the cache, so the
			// request carries the full set of fields.
			case R.id.personcenter_modify_info_menber_phone:
				{
					if( resultCode == RESULT_OK )
					{
						final String content = data.getStringExtra("content");
						 SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
						 String memberId = sharedPreferences.getString("memberId", "");
						String  memberName = sharedPreferences.getString("username", "");
						String memberSex =  sharedPreferences.getString("sex", "");
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("memberId", memberId);
						map.put("phone", content); 
						map.put("gender", memberSex); 
						map.put("memberName", memberName); 
						
						String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/memberApp!uploadMemberInfo.action";
						Http.request(infoUrl, map, new ProgressableJsonHttpEventHandler(PersonCenterModifyActivity.this,R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile)
						{
							@Override
							public void onSuccess(JSONObject response)
							{
								try {
									JSONObject resp = response.getJSONObject("resp");
									
									if( resp.optInt("infoCode", -1) == 0 )
									{
										PersonCenterModifyActivity.this.updateUIInfomation();
										
										Toast.makeText(GetContext(), "更新信息成功", Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(GetContext(), "更新信息失败："+String.valueOf(resp.optInt("infoCode", -1)), Toast.LENGTH_SHORT).show();
									}
									
			
									
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e(TAG, response.toString());
								}
							}
							
							@Override
							public void onFail(Exception ex)
							{
								Toast.makeText(GetContext(), "提交失败：网络 超时", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				break;
			// Mirrors the phone case with the new gender in place of the cached one. On success it
			// only shows a toast, so the view and cache keep the old gender until the next fetch,
			// for example on onResume.
			case R.id.personcenter_modify_info_menber_sex:
				{
					if( resultCode == RESULT_OK )
					{
						final String content = data.getStringExtra("content");
						 SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
						 String memberId = sharedPreferences.getString("memberId", "");
						String  memberName = sharedPreferences.getString("username", "");
						String memberPhone =  sharedPreferences.getString("phone", "");
						

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("memberId", memberId);
						map.put("phone", memberPhone); 
						map.put("gender", content); 
						map.put("memberName", memberName); 
						
						String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/memberApp!uploadMemberInfo.action";
						Http.request(infoUrl, map, new ProgressableJsonHttpEventHandler(PersonCenterModifyActivity.this,R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile)
						{
							@Override
							public void onSuccess(JSONObject response)
							{
								try {
									JSONObject resp = response.getJSONObject("resp");
									
									if( resp.optInt("infoCode", -1) == 0 )
									{								
										Toast.makeText(GetContext(), "更新信息成功", Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(GetContext(), "更新信息失败："+String.valueOf(resp.optInt("infoCode", -1)), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e(TAG, response.toString());
								}
							}
							
							@Override
							public void onFail(Exception ex)
							{
								Toast.makeText(GetContext(), "提交失败：网络 超时", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	
	/**
	 * Posts memberId to the profile action and reads infoCode, infoText, gender, phone, memberName
	 * and photo from "resp". If any of these keys is missing, getString throws JSONException,
	 * which is reported through onFail. Address is not refreshed here.
	 */
	public void updateUIInfomation()
	{
		//更新个人信息
		String memberId = sharedPreferences.getString("memberId", "");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/memberApp.action";
		Http.request(infoUrl, map, new ProgressableJsonHttpEventHandler(PersonCenterModifyActivity.this,R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile)
		{
			@Override
			public void onSuccess(JSONObject data)
			{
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
					SharedPreferences sharedPreferences = GetContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					// commit writes synchronously, and it runs before the infoCode check, so the
					// cache is overwritten even when the server reports a nonzero code.
					sharedPreferences.edit().putString("phone", memberPhone).putString("username", memberName).putString("memberPhoto", memberPhoto).putString("sex", memberSex).commit();
					
					if( resultCode == 0 )
					{
						TextView textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_name);
						if(textview != null){
							textview.setText(memberName);
						}				
						textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_phone);
						if(textview != null){
							textview.setText(memberPhone);
						}				
						textview = (TextView) findViewById(R.id.personcenter_modify_info_menber_sex);
						if(textview != null){
							textview.setText(memberSex);
						}
						
						//下载返回的头像
						CircularImage headerImage = (CircularImage) findViewById(R.id.person_sound_coin_photo);
						// Loads the returned photo URL into the avatar view through the
						// downloader, unlike the direct bitmap set in onCreate.
						ImageDownloader.getInstance().download(memberPhoto, headerImage);
					}
					else
					{
						Toast.makeText(GetContext(), resultText, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON errors produce the same toast as a network failure.
					onFail(e);
				}
			}
			
			@Override
			public void onFail(Exception ex)
			{
				Toast.makeText(GetContext(), "提交失败：网络 超时", Toast.LENGTH_SHORT).show();
			}
		});
	}
/* 调用手机相册上传图片 */
	private void upPhoto(final Intent data) {
		// The dialog is shown on the main thread before the worker starts; the handler message
		// sent at the end of run dismisses it.
		dialog = ProgressDialog.show(this, "",
				"头像正在上传");

		new Thread() {
			public void run() {
				try {
					// The bitmap comes from the "data" extra requested with return-data. If it is
					// absent, bm is null, compress throws, and the catch below reports a failed
					// upload.
					Bitmap bm = data.getParcelableExtra("data");  
					ByteArrayOutputStream os = new ByteArrayOutputStream();  
					//将获取到的截图按照指定的格式进行压缩后输出到io流中。
					bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
					//创建临时的文件，
					String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "temp.jpg";  
					// The JPEG is compressed at quality 100 into memory first, then written to
					// disk.
					byte[] photoBytes = os.toByteArray();  

					File aFile = new File(SD_CARD_TEMP_DIR);
					String photoPath = aFile.getAbsolutePath();
					// Deleting and recreating keeps one fixed file on external storage, so each
					// upload overwrites the previous temporary image.
					if(aFile.exists()) aFile.delete(); 
					aFile.createNewFile();  

					FileOutputStream fos = new FileOutputStream(aFile);  
					fos.write(photoBytes);  
					fos.close();

					File file = new File(photoPath);
					// The saved file is reopened as a stream because Http.imagePost takes named
					// InputStreams; "file" is the form field name.
					FileInputStream fileInputStream = new FileInputStream(file);
					SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					String memberId = sharedPreferences.getString("memberId", "");

					HashMap<String, InputStream> fileMap = new HashMap<String, InputStream>();
					fileMap.put("file", fileInputStream);

					// The member id travels as a query parameter, since the form map holds only
					// the file.
					String infoUrl = "http://203.0.113.10:8888/soundrecycle/uploadApp.action?memberid="+memberId;


					res = Http.imagePost( infoUrl, null, fileMap);
					// An empty response is treated as failure; the toast is posted with
					// runOnUiThread because this code runs off the main thread.
					if (res.equals("")){
						//Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),"头象提交失败 ！", Toast.LENGTH_SHORT).show();
							}
						});
					} 
				} catch (Exception e) {
					e.printStackTrace();
					// Resetting res to empty makes the message built below carry null, so the
					// handler keeps the old avatar.
					res = "";
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"头象提交失败 ！", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// The message is sent after the try and catch, so the handler always runs and the
				// dialog is always dismissed. For example, a response of "x" sends the bitmap,
				// while "" or an exception sends null.
				Message uploadResultMsg = new Message();
				uploadResultMsg.what = 0;
				uploadResultMsg.obj = res.equals("") ? null : data.getParcelableExtra("data");
				uploadHeaderImgHandler.sendMessage(uploadResultMsg);
			}
		}.start();
	}
}
