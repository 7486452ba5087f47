/*
 * Shows a recycle member's profile and lets them change their avatar and nickname. onCreate reads
 * the member id, type and photo from the "UserInfo" preferences, shows either the company or the
 * personal layout, and asks the server for the profile. The reply reaches mHandler, which fills
 * the visible layout. A picked and cropped image goes to upPhoto, which uploads it on a worker
 * thread and reports back through uploadHeaderImgHandler. A nickname edited in Common_Modify goes
 * to modifyName, which saves it locally only after the server accepts it.
 */
package com.sd.soundapp.recycle.activities;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.CircularImage;
import com.sd.common.Common_Modify;
import com.sd.common.Http;
import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.MainActivity;
import com.woozzu.android.util.ImageHelp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every clickable view; it tells them apart by view id.
 */
public class RecyclePersonCenterModifyActivity extends Activity implements View.OnClickListener
{
	/**
	 * Personal-layout fields, filled from the keys recycleusername, phone, gender and address when
	 * the member is not a company.
	 */
	TextView tv_right_text,recycle_personcenter_modify_info_namec,
	recycle_personcenter_modify_info_phonec,
	recycle_personcenter_modify_info_sexc,
	recycle_personcenter_modify_info_addressc;

	ImageView iv_right_image;
	/**
	 * Read from preferences with "" as the default; it is sent as recycleUserId in every request.
	 */
	String memberId_recycle;
	/**
	 * Defaults to 0 when missing. It is compared with LoginRecycleActivity.TYPE_RECYCLE_COMPANY to
	 * pick the layout and the JSON keys to read.
	 */
	int recycle_type;
	private Bitmap pbm;
	CircularImage mCircularImage;
	/**
	 * Company-layout fields, filled from companyname, responsible, phone, telephone and address.
	 */
	TextView companyname_tv, companyrespp_tv, phonenum_tv, fixedphone_tv, address_tv;
	/**
	 * Created in upPhoto and dismissed in uploadHeaderImgHandler, so that handler relies on
	 * upPhoto having run first.
	 */
	private ProgressDialog dialog;
	/**
	 * Holds the upload response; an empty string means failure. It is written on the upload
	 * thread.
	 */
	private String res;
	/**
	 * Static, and reassigned on every onCreate; modifyName and the tv_right_text branch also write
	 * through it.
	 */
	public static SharedPreferences sharedPreferences;
	RelativeLayout com_info_relativelayout, per_info_relativelayout;
	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread. On
	 * success msg.obj is the cropped bitmap; on failure it is null, which fails instanceof, so the
	 * avatar stays unchanged.
	 */
	private Handler uploadHeaderImgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			if (msg.obj instanceof Bitmap)
			{
				Bitmap headerImg = (Bitmap) msg.obj;
				CircularImage headerImageView = (CircularImage) findViewById(R.id.recycle_person_sound_coin_photo);
				headerImageView.setImageBitmap(headerImg);
			}
		}
	};
	
	//初始化页面
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recycle_personcenter_modify_info);
		sharedPreferences = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// Must follow setContentView, because initWidget looks views up with findViewById.
		initWidget();
	
		memberId_recycle = sharedPreferences.getString("memberId_recycle", "");
		recycle_type= sharedPreferences.getInt("recycle_type", 0);
		String memberPhoto=sharedPreferences.getString("recycle_photo", "");
		
		com_info_relativelayout=(RelativeLayout)findViewById(R.id.com_info_relativelayout);
		per_info_relativelayout=(RelativeLayout)findViewById(R.id.per_info_relativelayout);

		recycle_personcenter_modify_info_namec=(TextView)findViewById(R.id.recycle_personcenter_modify_info_namec);
		recycle_personcenter_modify_info_phonec=(TextView)findViewById(R.id.recycle_personcenter_modify_info_phonec);
		recycle_personcenter_modify_info_sexc=(TextView)findViewById(R.id.recycle_personcenter_modify_info_sexc);	
		recycle_personcenter_modify_info_addressc=(TextView)findViewById(R.id.recycle_personcenter_modify_info_addressc);
	
		// Every type other than the company type, including the default 0, shows the personal
		// layout.
		if(recycle_type!=LoginRecycleActivity.TYPE_RECYCLE_COMPANY)
		{
		com_info_relativelayout.setVisibility(View.GONE);
		per_info_relativelayout.setVisibility(View.VISIBLE);
		}
		else
		{
			com_info_relativelayout.setVisibility(View.VISIBLE);
			per_info_relativelayout.setVisibility(View.GONE);
		}
		if (memberPhoto != null) {
			// Uses the bitmap ImageDownloader returns for the stored photo URL, or the placeholder
			// drawable when it returns null.
			pbm = ImageDownloader.getInstance().download(memberPhoto);
			mCircularImage = (CircularImage)findViewById(R.id.recycle_person_sound_coin_photo);
			if(pbm!=null){
				mCircularImage.setImageBitmap(pbm);
			}else{
				mCircularImage.setImageResource(R.drawable.recycle_recover_img);
			}
		}else{
			ImageDownloader.getInstance().download(memberPhoto,mCircularImage);
		}
		mCircularImage.setOnClickListener(this);
		recycle_personcenter_modify_info_namec.setOnClickListener(this);
		// Shows the stored nickname at once; the server reply requested below overwrites it with
		// recycleusername.
		recycle_personcenter_modify_info_namec.setText(sharedPreferences.getString("recycle_memberName", ""));
		// Asynchronous; the views are filled later by mHandler, not before onCreate returns.
		getRecyclePersonInfo(this, memberId_recycle,recycle_type);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 功能：初始化页面
	 */
	private void initWidget() {
		((TextView) findViewById(R.id.tv_title_middle)).setText("好嘞");
		ImageView tv_reback = (ImageView) findViewById(R.id.tv_left_image_reback);
		tv_reback.setVisibility(View.VISIBLE);
		tv_reback.setFocusable(true);
		tv_reback.setOnClickListener(this);
		
		companyname_tv = (TextView) findViewById(R.id.recycle_personcenter_modify_info_menber_name);
		companyrespp_tv =(TextView) findViewById(R.id.recycle_personcenter_modify_info_responsibility_person);
		phonenum_tv = (TextView) findViewById(R.id.recycle_personcenter_modify_info_menber_phone);
		fixedphone_tv =(TextView) findViewById(R.id.recycle_personcenter_modify_info_menber_fixedphone);
		address_tv = (TextView) findViewById(R.id.recycle_personcenter_modify_info_menber_address);
		
		companyname_tv.setOnClickListener(this);
		companyrespp_tv.setOnClickListener(this);
		phonenum_tv.setOnClickListener(this);
		fixedphone_tv.setOnClickListener(this);
		address_tv.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		

		case R.id.recycle_person_sound_coin_photo: {
			// The crop extras ask for a 1:1 crop, 216x236 output and return-data true, so the
			// bitmap comes back in the "data" extra. Request code 0 routes the result to upPhoto.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 216);
			intent.putExtra("outputY", 236);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 0);
		}
			break;
		case R.id.recycle_personcenter_modify_info_namec: {
			String modifyName = recycle_personcenter_modify_info_namec.getText().toString();
			Intent i = new Intent(this, Common_Modify.class);
			i.putExtra("content", modifyName);
			i.putExtra("id", "memberName_recycle");
			i.putExtra("title", "修改我的昵称");
			i.putExtra("descript", "");
			i.putExtra("type", "edit");
			// The view id doubles as the request code, so onActivityResult can match it in its
			// switch.
			startActivityForResult(i,R.id.recycle_personcenter_modify_info_namec);
		}
		break;

		// These cases fall through to a shared toast, so none of the personal fields except the
		// nickname can be edited here.
		case R.id.recycle_personcenter_modify_info_phonec:
			
		case R.id.recycle_personcenter_modify_info_sexc:
		
		case R.id.recycle_personcenter_modify_info_addressc:
			Toast.makeText(RecyclePersonCenterModifyActivity.this, "加盟人员修改个人信息需联系客服审核", Toast.LENGTH_LONG).show();
			break;
		// The company fields only show the same toast; none is editable on this screen.
		case R.id.recycle_personcenter_modify_info_menber_name:
			Toast.makeText(RecyclePersonCenterModifyActivity.this, "加盟人员修改个人信息需联系客服审核", Toast.LENGTH_LONG).show();
			break;
		case R.id.recycle_personcenter_modify_info_responsibility_person:
			Toast.makeText(RecyclePersonCenterModifyActivity.this, "加盟人员修改个人信息需联系客服审核", Toast.LENGTH_LONG).show();
			break;
		case R.id.recycle_personcenter_modify_info_menber_fixedphone:
		case R.id.recycle_personcenter_modify_info_menber_phone:
			Toast.makeText(RecyclePersonCenterModifyActivity.this, "加盟人员修改个人信息需联系客服审核", Toast.LENGTH_LONG).show();
			break;
		case R.id.recycle_personcenter_modify_info_menber_address:
			Toast.makeText(RecyclePersonCenterModifyActivity.this, "加盟人员修改个人信息需联系客服审核", Toast.LENGTH_LONG).show();
			break;
		case R.id.tv_left_image_reback: {
			finish();
		}
		break;
		
		// Opens MainActivity on tab 0 and commits is_sell = true before finishing.
		case R.id.tv_right_text: {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", 0);
			startActivity(intent);
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
			finish();
		}
		break;
		
		default:
			break;
		}
	}

	/**
	 * A null Intent, as a cancelled picker usually returns, is ignored. The photo result is not
	 * checked against RESULT_OK; the name result is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			if (requestCode == 0) {
			try {
				// A result without a bitmap fails inside the worker thread, not here, so this
				// catch only covers errors raised before the thread starts.
				upPhoto(data);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			} 
			switch (requestCode) {
			case R.id.recycle_personcenter_modify_info_namec:
				if (resultCode == RESULT_OK) {
					String content = data.getStringExtra("content");
					modifyName(content);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shows the progress dialog on the UI thread, then a worker thread writes the picked bitmap as
	 * a quality-100 JPEG to temp.jpg in the external storage root and posts it as the "file" part
	 * with recycleUserId.
	 */
	private void upPhoto(final Intent data) {
	dialog = ProgressDialog.show(RecyclePersonCenterModifyActivity.this, "",
					"头像正在上传");
	new Thread() {// 创建Thread类继承,并且实现run();
				public void run() {
					try {
						Bitmap bm = (Bitmap) data.getParcelableExtra("data");
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
						String SD_CARD_TEMP_DIR = Environment
								.getExternalStorageDirectory()
								+ File.separator + "temp.jpg";
						byte[] photoBytes = os.toByteArray();
						File aFile = new File(SD_CARD_TEMP_DIR);
						String photoPath = aFile.getAbsolutePath();
						// Deletes any earlier temp.jpg so createNewFile starts from an empty file.
						if (aFile.exists()) {
							aFile.delete();
						}
						aFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(aFile);
						fos.write(photoBytes);
						fos.close();
						File file=new File(photoPath);
						FileInputStream fileInputStream= new FileInputStream(file);
						HashMap<String,InputStream> fileMap = new HashMap<String,InputStream>();
						fileMap.put("file", fileInputStream);
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("recycleUserId", memberId_recycle);
						String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/recycleUserApp!recycleUserPicture.action";
						res = Http.imagePost(infoUrl, map, fileMap);
						// An empty response counts as failure; the toast is posted back to the UI
						// thread.
						if (res.equals("")) {
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "头象提交失败 ！",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception along the way counts as failure, so the message below is
						// still sent and the dialog is still dismissed.
						res = "";
					}
					Message uploadResultMsg = new Message();
					uploadResultMsg.what = 0;
					// On success the handler gets the locally picked bitmap from the Intent, not
					// an image from the server.
					uploadResultMsg.obj = res.equals("") ? null : data
							.getParcelableExtra("data");
					uploadHeaderImgHandler.sendMessage(uploadResultMsg);
				}
			}.start();
	}
	
	/**
	 * 
	 * @param hxRecycleUserId
	 *            回收员id
	 * @param type
	 *            加盟类型
	 */
	public void getRecyclePersonInfo(Context context, String hxRecycleUserId,
			int type) {
		// Fetches the profile; the reply is handed to mHandler as message what 0.
		String url ="http://203.0.113.10:8888/soundrecycle/app/recycleUserApp!getRecycleUserInfo.action";
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("recycleUserId", hxRecycleUserId);//加盟商id
		// The type field is sent as the constant string "1".
		paramMap.put("type","1");
		Log.i("getRecyclePersonInfoURl", url);
		Http.request(url, paramMap,
				new Http.ProgressableJsonHttpEventHandler(context, R.string.login_titile,
						R.string.data_update_progress, R.string.data_update_faile) {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							// Expects resp.dataInfo; if either object is missing, the
							// JSONException is logged and no view is updated.
							JSONObject dataInfo = data.getJSONObject("resp").getJSONObject("dataInfo");
							Message msg = mHandler.obtainMessage(0, dataInfo);
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						
					}
					
				});
	}
	
	/**
	 * Handles only what 0. The setText calls run in order, so a missing key stops the rest: if
	 * "phone" is absent, the name is set but phone, gender and address are not.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 加盟信息查询
				try {
					JSONObject obj = (JSONObject) (msg.obj);
					// Loads the avatar from the "photo" value in the reply through ImageHelp.
					new ImageHelp().setBitmap(mCircularImage,obj.getString("photo"));
					if (recycle_type != LoginRecycleActivity.TYPE_RECYCLE_COMPANY) {
						recycle_personcenter_modify_info_namec.setText(obj.getString("recycleusername"));
						recycle_personcenter_modify_info_phonec.setText(obj.getString("phone"));
						recycle_personcenter_modify_info_sexc.setText((obj.getString("gender")));
						recycle_personcenter_modify_info_addressc.setText(obj.getString("address"));
					}else {
						companyname_tv.setText(obj.getString("companyname"));
						companyrespp_tv.setText(obj.getString("responsible"));
						phonenum_tv.setText(obj.getString("phone"));
						fixedphone_tv.setText(obj.getString("telephone"));
						address_tv.setText(obj.getString("address"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Sends the new nickname with isModifyRecycleName = true; the reply decides whether it is
	 * kept.
	 */
	private void modifyName(final String modifyName) {
		String url = "http://203.0.113.10:8888/soundrecycle/app/recycleUserApp!changeRecycleUser.action";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("recycleUserId", memberId_recycle);
		map.put("recycleusername", modifyName);
		map.put("isModifyRecycleName", true);
		Http.request(url,map,
		new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile,
		R.string.data_update_progress,
		R.string.data_update_faile) {
		 @Override
		public void onSuccess(JSONObject data) {
		 super.onSuccess(data);
		 try {
		 JSONObject resp = data.getJSONObject("resp");
		 String infoText = resp.getString("infoText");
		 // Only infoCode "0000" saves the name to preferences and the view. In either case the
		 // server's infoText is shown.
		 if(resp.getString("infoCode").equals("0000")){
		 // Keeps recycle_memberName in step with the server, so the next onCreate shows the new
		 // name before the fetch returns.
		 sharedPreferences.edit().putString("recycle_memberName", modifyName)
		 .commit();
		 recycle_personcenter_modify_info_namec.setText(modifyName);
		 Toast.makeText(getApplicationContext(), infoText, Toast.LENGTH_SHORT).show();
		 }else {
		 Toast.makeText(getApplicationContext(), infoText, Toast.LENGTH_SHORT).show();
		 }
		 } catch (JSONException e) {
		 e.printStackTrace();
		 }
		}
		});

	}

}
