/*
 * Submits a quick appointment order built from the launching Intent's extras and a stored
 * location, then passes the server's reply to a confirmation screen. onCreate loads preferences
 * and calls initParam, which reads the inputs, turns up to two photos into in-memory JPEG streams
 * and picks one of two upload paths. Without photos, Http.request posts the form and its callbacks
 * either handle the reply or open the network-failure screen. With photos, a background thread
 * posts multipart data and passes the raw reply to ImgUploadHandler, which parses it on the main
 * thread. Both paths end in startNewActivityByJSONObject, which finishes this activity whether the
 * server accepts the order or not.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLoadingActivity extends Activity implements View.OnClickListener
{
	private static String TAG = "OrderLoadingActivity";
	EditText et_user_phone = null;
	EditText et_login_code = null;
	ImageButton ib_back;
	Button btn_get_Code;
	int iDelyCnt = 60;
	String memberId;
	String phone;
	String address;
	String time;// 预约时间
	String longitude;
	String latitude;
	/**
	 * Local paths of the two optional photos; an empty string means no photo, and both are
	 * forwarded unchanged to OrderSuccessActivity.
	 */
	String mPhotoPath1;
	String mPhotoPath2;
	TextView tv_order_sn, tv_order_phone, tv_order_address, tv_order_time;
	private SharedPreferences sharedPreferences;
	/**
	 * Set only on the photo path and dismissed by ImgUploadHandler; it stays null when the order
	 * goes without photos, which is why the handler checks it.
	 */
	private ProgressDialog mUploadProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_loading);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		TextView top_main_bar = (TextView) findViewById(R.id.top_main_bar);
		top_main_bar.setText("快速预约");
		// Must be assigned before initParam, which reads the coordinates from it;
		// startNewActivityByJSONObject later writes the returned address back to it.
		sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		initParam();
	}

    public void initParam()
    {
      	// The launching Intent must carry extras; getExtras returns null otherwise, and the
      	// getString calls below would throw.
      	Bundle bundle=this.getIntent().getExtras();
      	memberId = bundle.getString("memberId");
		phone = bundle.getString("phone");
		address = bundle.getString("address");
		time = bundle.getString("time");

    	/* 这两个坐标信息来源于SharedPreferences中的数据 */
        longitude = sharedPreferences.getString("bdloc_longitude", "0");
        latitude = sharedPreferences.getString("bdloc_latitude", "0");
        // "0" is the default given above, so a coordinate never stored (or stored as "0") stops
        // the order; the return is needed because finish() does not end this method, and no
        // request is sent.
        if(longitude.equals(String.valueOf(0)) || latitude.equals(String.valueOf(0))) {
        	Toast.makeText(OrderLoadingActivity.this, "坐标信息定位失败", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }
        // The "" default lets the photo loop treat a missing extra the same as an empty path.
        mPhotoPath1 = bundle.getString("mPhotoPath1", "");
        mPhotoPath2 = bundle.getString("mPhotoPath2", "");
		
		HashMap<String, Object> requestMap =  new HashMap<String, Object>();
		// 向服务器发送的请求参数
		requestMap.put("memberId", memberId);
		requestMap.put("phone", phone);
		requestMap.put("address", address);
		requestMap.put("appointmentDate", time);
		requestMap.put("longitude", longitude);
		requestMap.put("latitude", latitude);
		
		Log.i(TAG, "login begin   memberId=" + memberId+ "   phone=" + phone+ "   address=" + address+ "   time=" + time
				   + "   longitude=" + longitude+ "   latitude" + latitude);
		
			Map<String, InputStream> isMap = new HashMap<String, InputStream>();
			String[] photoPaths = { mPhotoPath1, mPhotoPath2 };
			for (String chooseFile : photoPaths)
			{
				if (chooseFile.length() == 0)
					continue;
				// Keys count only the photos already added, not the slot, so if only mPhotoPath2
				// is set its key is "file0"; with both set the keys are "file0" and "file1".
				String chooseKey = "file" + isMap.size();
				Bitmap uploadImg = Common.ImgCompress(chooseFile, 100.0f, 200.0f, 100 * 1024);
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				// Re-encodes the compressed bitmap as JPEG at quality 100 into memory, so the
				// upload sends bytes rather than the original file.
				uploadImg.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				Http.uploadImgInputStream instream = new Http.uploadImgInputStream(ostream.toByteArray());
				// The upload file name is the key, the current millisecond time and ".jpg", for
				// example "file0" followed by the millis.
				instream.setToStringName(chooseKey + System.currentTimeMillis() + ".jpg");
				isMap.put(chooseKey, instream);
			}
			// An empty map means both paths were empty, so the plain form post is used instead of
			// the multipart one.
			if (isMap.size() == 0)
				postQuickOrderWithoutImg(requestMap);//无图片
			else
				postQuickOrderWithImg(requestMap, isMap);//有图片
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		}
	}

	public void btnClick(View v)
	{
		switch (v.getId())
		{
		}
	}
	
	/**
	 * 访问服务器(无图片)
	 */
	 private static final String REQUEST_URL = "http://203.0.113.10:8888/soundrecycle/app/orderApp!quickAppointment.action";  

	/**
	 * The handler gets string resources for its title, progress text and failure text; on success
	 * the parsed reply goes straight to startNewActivityByJSONObject.
	 */
	public void postQuickOrderWithoutImg(HashMap<String, Object> requestMap)
	{
				Http.request(REQUEST_URL, requestMap, new Http.ProgressableJsonHttpEventHandler(OrderLoadingActivity.this, R.string.fast_order,R.string.order_progress,R.string.order_faile,true)
				{						
					@Override
					public void onSuccess(JSONObject data)
					{						
						super.onSuccess(data);						
						Log.i(TAG,"login...................."+"data:"+data.toString());

						startNewActivityByJSONObject(data);
					}
					
					@Override
				    public void onFail(Exception ex)
					{
				        super.onFail(ex);
				        Log.i(TAG,"HTTP  failed....");
				        
						// Hands the order's inputs to NetNotWorkActivity and closes this screen;
						// the photo paths are not included.
						Intent intent = new Intent(OrderLoadingActivity.this, NetNotWorkActivity.class);
						intent.putExtra("memberId", memberId);
						intent.putExtra("phone", phone);
						intent.putExtra("address", address);
						intent.putExtra("time", time);
						intent.putExtra("longitude", longitude);
						intent.putExtra("latitude", latitude);
						
				        startActivity(intent);
				        finish();
				    }
				});
	}	
	
	/**
	 * 访问服务器(有图片)
	 */
	public void postQuickOrderWithImg(Map<String, Object> requestMap, Map<String, InputStream> fileMap)
	{
		// Shown before the thread starts and dismissed only when ImgUploadHandler receives the
		// result message.
		mUploadProgress = ProgressDialog.show(OrderLoadingActivity.this, "", "图片正在上传.");
		// Copies into final locals that the anonymous thread can capture; each value becomes its
		// toString form because imagePost takes a String map.
		final Map<String, String> finalRequestMap = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : requestMap.entrySet())
		{
			finalRequestMap.put(entry.getKey(), entry.getValue().toString());
		}
		final Map<String, InputStream> finalFileMap = new HashMap<String, InputStream>();
        for (Map.Entry<String, InputStream> entry : fileMap.entrySet()) {
        	finalFileMap.put(entry.getKey(), entry.getValue());
        }
    	new Thread(){
    		public void run()
    		{
    			// Starts as "" so that if imagePost throws, the handler still gets a message;
    			// parsing "" then throws JSONException and leads to the failure toast.
    			String resultString = "";
    			try
    			{
					resultString = Http.imagePost(REQUEST_URL, finalRequestMap, finalFileMap);
				}
    			catch (Exception e)
    			{
					e.printStackTrace();
				}
    			// The result is sent through a Handler because dismissing the dialog and starting
    			// activities must happen on the main thread.
    			Message uploadImgResult = new Message();
    			// 1026 is the value that ImgUploadHandler matches; the two must stay the same.
    			uploadImgResult.what=1026;// 图片上传结果
    			uploadImgResult.obj=resultString;
    			ImgUploadHandler.sendMessage(uploadImgResult);
    		}
    	}.start();
	}

	/**
	 * 异步处理返回的图片Handel
	 */
	private Handler ImgUploadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message Msg)
		{
			super.handleMessage(Msg);
			switch(Msg.what)
			{
				case 1026:
					if(mUploadProgress !=null)mUploadProgress.dismiss();
					try
					{
						// The raw response must be a JSON object; anything else goes to the catch,
						// which toasts the failure text and closes the screen.
						JSONObject json = new JSONObject(Msg.obj.toString());
						startNewActivityByJSONObject(json);
					} catch (JSONException e){
						e.printStackTrace();
						Log.e(TAG,"上传图片时的返回有误:"+Msg.obj.toString());
						ToastShow.showShortToast(OrderLoadingActivity.this, getString(R.string.order_faile));
						finish();
					}	
			}
		}
	};
	
	
	/*
	 * 封装的Intent跳转活动方法  下单成功后提示页面
	 */
	private void startNewActivityByJSONObject(JSONObject jsonObj) 
	{
		// Expects a "resp" object in the reply, and a "dataInfo" object inside it when infoCode is
		// 0.
		JSONObject content=jsonObj.optJSONObject("resp");//取resp的值为content
		String infoText=content.optString("infoText", "");
		// optInt defaults to 0, so a reply without infoCode counts as success; any other code
		// shows infoText and closes the screen.
		int infoCode = content.optInt("infoCode", 0);
		if(infoCode==0)
		{
			Log.i(TAG,infoText);
	        JSONObject dataInfo = content.optJSONObject("dataInfo");//获取数据
	        String orderSn = dataInfo.optString("orderSn", "");
	        // These locals hide the fields of the same names, so the success screen gets the
	        // server's values, not the ones submitted.
	        String phone = dataInfo.optString("phone", "");
	        String address = dataInfo.optString("address", "");
	        String appointmentDate = dataInfo.optString("appointmentDate", "");
	        String recycleUserName = dataInfo.optString("recycleUserName", "");
	        String recycleUserPhone = dataInfo.optString("recyclePhone", "");
	        
	        // Saves the address the server returned in UserInfo under "address".
	        sharedPreferences.edit().putString("address", address).commit();

	        Intent intent = new Intent(this,OrderSuccessActivity.class);
	        intent.putExtra("orderSn", orderSn);
	        intent.putExtra("phone", phone);
	        intent.putExtra("address", address);
	        intent.putExtra("appointmentDate", appointmentDate);
	        intent.putExtra("recycleUserName", recycleUserName);
	        intent.putExtra("recycleUserPhone", recycleUserPhone);
			// The photo paths come from this activity rather than the reply, so the success screen
			// can show the local images.
			intent.putExtra("mPhotoPath1", mPhotoPath1);
			intent.putExtra("mPhotoPath2", mPhotoPath2);
			
            startActivity(intent);
            finish();
		}else
			{
				Toast.makeText(this, infoText, Toast.LENGTH_SHORT).show();
				finish();
			}		
	}
}
