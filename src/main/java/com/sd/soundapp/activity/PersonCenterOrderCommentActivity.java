/*
 * Shows one recycling order's number and the collector's name, phone and avatar, all taken from
 * Intent extras, and lets the user post a rating for it. onClick checks that one of the two radio
 * buttons is checked and that the text box is not empty, then calls submitToInternet.
 * submitToInternet adds the memberId stored in the "UserInfo" preferences and sends the request
 * through Http. The response callback opens PersonCenterOrderCommentResultActivity with a result
 * message and closes this screen. initRecyclerInfo is a separate request that fetches a
 * collector's phone by id and writes it into the phone view.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Http;
import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterOrderCommentActivity extends Activity implements OnClickListener{
	/**
	 * debug tag
	 */
	private final static  String TAG = "PersonCenterOrderCommentActivity";	
	
	/**
	 * 回收订单编号
	 */
	private String mOrderSN="";
	
	/**
	 * 回收人员名称
	 */
	private String mRecycleMemberName="";
	
	/**
	 * 回收人员电话
	 */
	private String mRecyclePhone="";
	
	/**
	 * 回收人员头像路径
	 */
	private String mRecyclePhoto="";
	
	/**
	 * 回收人员ID
	 */
	private String mRecycleMemberId = "";
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; Android throws if a
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personcenter_order_comment);
		
		//返回键
		View ImgReback=findViewById(R.id.tv_left_image_reback);
		ImgReback.setVisibility(View.VISIBLE);		
		ImgReback.setOnClickListener(this);
		
		//获取回收订单编号
		Intent intent = getIntent();
		// getStringExtra returns null for a missing key, so these fields can become null even
		// though they start as "".
		mOrderSN=intent.getStringExtra("order_sn");
		//获取回收人员姓名
		mRecycleMemberName = intent.getStringExtra("order_recycleusername");
		//获取回收人员ID
		mRecycleMemberId = intent.getStringExtra("recycleUserId");
		//获取回收人员电话
		mRecyclePhone = intent.getStringExtra("recycle_phone");
		//获取回收人员头像
		mRecyclePhoto = intent.getStringExtra("recycle_photo");
		
		//订单编号
		TextView snText = (TextView)findViewById(R.id.personcenter_order_comment_sn);
		if(snText!=null)
		{
			snText.setText(mOrderSN);
		}
		
		//回收人员姓名
		TextView nameText = (TextView)findViewById(R.id.personcenter_order_comment_recycle_name);
		if(nameText!=null)
		{
			nameText.setText(mRecycleMemberName);
		}
		
		//回收人员电话
		TextView tvPhone = (TextView)findViewById(R.id.personcenter_order_comment_recycle_phone);
		if(tvPhone!=null)
		{
			tvPhone.setText(mRecyclePhone);
		}
		
		//回收人员头像
		ImageView imgUser = (ImageView)findViewById(R.id.personcenter_order_comment_header_img);
		// A null or empty photo path falls back to a bundled drawable instead of being sent to the
		// downloader.
		if(mRecyclePhoto!=null && !mRecyclePhoto.equals(""))
		{
			ImageDownloader.getInstance().download(mRecyclePhoto, imgUser);
			imgUser.invalidate();
		}else{
			imgUser.setImageResource(R.drawable.succeed_18);
		}
		
		//提交
		Button submitBtn = (Button)findViewById(R.id.personcenter_order_comment_submit);
		// The back arrow and the submit button both use this activity as their listener, and
		// onClick tells them apart by view id.
		submitBtn.setOnClickListener(this);
	}
	
	//初始化回收人员信息
	private void initRecyclerInfo(String recyclerId)
	{		
		//请求提交
		HashMap<String,Object> map = new HashMap<String, Object>();
		// The collector id is sent under the key "hxRecycleUserId".
		map.put("hxRecycleUserId", recyclerId);
				
		String Url = "http://203.0.113.10:8888/soundrecycle/app/recycleUserApp!getRecycleUserInfo.action";
		Http.request(Url, map, new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile)
		{

			@Override
			public void onSuccess(JSONObject data) {
				// Each level is checked before it is read: resp, then dataInfo. If either is
				// absent nothing changes, and a missing "phone" makes getString throw, which the
				// catch only logs.
				if(data!=null && data.has("resp"))
				{
					JSONObject respObject;
					try {
						respObject = data.getJSONObject("resp");
						if(respObject!=null && respObject.has("dataInfo"))
						{
							JSONObject dataObject = respObject.getJSONObject("dataInfo");
							if(dataObject!=null)
							{
								//回收人员电话
								TextView tvPhone = (TextView)((Activity)GetContext()).findViewById(R.id.personcenter_order_comment_recycle_phone);								
								tvPhone.setText(dataObject.getString("phone"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
			}

			@Override
			public void onFail(Exception ex) {
				Toast.makeText(GetContext(), "网络 超时", Toast.LENGTH_SHORT).show();
			}			
		});
		
	}
	
	//响应控件事件
	public void onClick(View v) {
		switch(v.getId())
		{
		//提交
		case R.id.personcenter_order_comment_submit:
			{
				// The two flags are exclusive. If the first button is checked the request sends
				// (1, 0), if the second is checked it sends (0, 1), and with neither checked
				// nothing is sent.
				int dingsVal=0;
				int undigsVal=0;
				String orderSN=mOrderSN;
				
				//获取内容
				RadioButton dingsBtn = (RadioButton)findViewById(R.id.personcenter_order_comment_dings);
				RadioButton undigsBtn = (RadioButton)findViewById(R.id.personcenter_order_comment_undigs);
								
				if(dingsBtn == null || undigsBtn==null)
				{
					Toast.makeText(this, "控件加载异常", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The first button is tested first, so it wins if both report checked.
				if(dingsBtn.isChecked())
				{
					dingsVal = 1;
				}else if(undigsBtn.isChecked())
				{
					undigsVal=1;
				}else{
					Toast.makeText(this, "未选择好评或者差评", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//获取详细评论内容
				EditText editText = (EditText)findViewById(R.id.personcenter_order_comment_edit);
				String ContentText=editText.getText().toString();
				// Only a zero-length text is rejected; text made of spaces passes.
				if(ContentText.length()==0)
				{
					Toast.makeText(this, "未输入评论内容", Toast.LENGTH_SHORT).show();
					return;
				}
				
				submitToInternet(orderSN,dingsVal,undigsVal,ContentText);
			}
			break;
						
		//返回
		case R.id.tv_left_image_reback:
			finish();
			break;
		}	
	}

	//提交评论
	private boolean submitToInternet(String orderSN,int dings,int undigs,String content)
	{
		//获取个人信息
		SharedPreferences prefs = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);    		
		// If no memberId is stored, an empty string is sent.
		String memberId = prefs.getString("memberId", "");
		
		//请求提交
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		map.put("orderSn", orderSN);
		map.put("dings", dings);
		map.put("undigs", undigs);
		map.put("content", content);
        
		String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/orderApp!orderComment.action";
		
		Http.request(infoUrl, map, new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile)
		{

			@Override
			public void onSuccess(JSONObject data) {
				// The base handler's onSuccess runs before the response is parsed here.
				super.onSuccess(data);
				Log.d(TAG, data.toString());
				
				try {
					// If "resp" is missing, getJSONObject throws, and the catch sends the error to
					// onFail so the user still sees the failure toast.
					JSONObject result = data.getJSONObject("resp");
					String resCode = result.optString("infoCode","");
					String resText = result.optString("infoText","");
					
					// Only "0000" counts as success. Any other code, including the "" default,
					// leads to the failure message with the server's infoText appended, e.g.
					// "评价失败！" followed by that text.
					if(resCode.equals("0000"))
					{
						//评价成功
						Intent intent = new Intent(GetContext(),PersonCenterOrderCommentResultActivity.class);
						intent.putExtra("resultText", "评价成功！谢谢");
						GetContext().startActivity(intent);
						// This screen closes in both branches, so going back from the result page
						// does not reopen the form.
						PersonCenterOrderCommentActivity.this.finish();						
					}else{
						//评价失败
						Intent intent = new Intent(GetContext(),PersonCenterOrderCommentResultActivity.class);
						intent.putExtra("resultText", "评价失败！"+resText);
						GetContext().startActivity(intent);
						PersonCenterOrderCommentActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					onFail(e);
				}
			}

			@Override
			public void onFail(Exception ex) {
				super.onFail(ex);
				Toast.makeText(GetContext(), "评论失败", Toast.LENGTH_SHORT).show();
			}
			
		});
		
		
		// The outcome arrives later in the callbacks, so this return value says nothing about
		// whether the comment was saved.
		return true;
	}
}
