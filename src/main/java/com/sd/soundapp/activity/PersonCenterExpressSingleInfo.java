/*
 * Shows one parcel record from Intent extras and lets the user call the contact, open a chat or
 * cancel the order. onCreate sets up a title bar with only the back image and centre title, maps
 * the numeric status to a label and makes the cancel button visible when the status is 1. onClick
 * routes the four registered views. The cancel button opens a confirmation dialog whose positive
 * button posts memberId and the order number to the server and shows a toast with the result.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.sd.common.Http;
import com.sd.soundapp.R;
import com.sd.soundapp.chat.activity.ChatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterExpressSingleInfo extends Activity implements View.OnClickListener {
	private TextView ordernum;
	private TextView orderstate;
	private TextView orderdate;
	private TextView username;
	private TextView usernum;
	private TextView username1;
	private TextView usernum1;
	private TextView useraddress;
	private TextView ordercontent;
	private Button cancel;
	/**
	 * Kept as a field because the cancel request sent from dialog() uses it as expressSn.
	 */
	private String orderSN;
	private String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personcenter_express_single_info);

		View imgReback = findViewById(R.id.tv_left_image_reback);
		TextView centretv = (TextView) findViewById(R.id.tv_title_middle);
		ImageView rightiv=(ImageView) findViewById(R.id.tv_right_image_accept);
		TextView righttv=(TextView) findViewById(R.id.tv_right_text);
		RelativeLayout playphone=(RelativeLayout) findViewById(R.id.personcenter_info_express_single_playphone);
		RelativeLayout chat=(RelativeLayout) findViewById(R.id.personcenter_info_express_single_chat);
		rightiv.setVisibility(View.GONE);
		righttv.setVisibility(View.GONE);
		centretv.setVisibility(View.VISIBLE);
		centretv.setText("包裹记录单");
		imgReback.setVisibility(View.VISIBLE);
		imgReback.setOnClickListener(this);
		playphone.setOnClickListener(this);
		chat.setOnClickListener(this);
		
		ordernum = (TextView) findViewById(R.id.personcenter_info_express_single_number);
		orderstate = (TextView) findViewById(R.id.personcenter_info_express_single_state);
		orderdate = (TextView) findViewById(R.id.personcenter_info_express_single_date);
		username = (TextView) findViewById(R.id.personcenter_info_express_single_name);
		usernum = (TextView) findViewById(R.id.personcenter_info_express_single_phonenumber);
		username1 = (TextView) findViewById(R.id.personcenter_info_express_single_username);
		usernum1 = (TextView) findViewById(R.id.personcenter_info_express_single_usernum);
		useraddress = (TextView) findViewById(R.id.personcenter_info_express_single_address);
		ordercontent = (TextView) findViewById(R.id.personcenter_info_express_single_content);
		cancel = (Button) findViewById(R.id.personcenter_info_express_single_cancel);
		cancel.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Expects this extra to be present: an empty string shows a placeholder name, and a null
		// would fail at equals.
		String orderusername=intent.getStringExtra("order_expressusername");
		usernum.setText(intent.getStringExtra("user_phone"));
		orderSN = intent.getStringExtra("orderSN");
		String date = intent.getStringExtra("order_date");
		String state = intent.getStringExtra("order_status");
		userID=intent.getStringExtra("user_id");
		// order_status must hold a decimal integer string; any other text makes Integer.valueOf
		// throw NumberFormatException.
		int status=Integer.valueOf(state);
		if(!orderusername.equals("")){
		username.setText(orderusername);
		}else{
			username.setText("用户名称");
		}
		ordernum.setText(orderSN);
		orderdate.setText(date);
		// Also the label for codes not listed below; for example status 7 matches no case and
		// shows the same text as status 2.
		String status_state="已完成";
		switch(status){
		case 0:
			status_state="未处理";
			break;
		case 1:
			status_state="处理中";
			break;
		case 2:
			status_state="已完成";
			break;
		case 3:
			status_state="用户取消";
			break;
		case 4:
			status_state="后台取消";
			break;
		case 5:
			status_state="未确认";
			break;
		}
		 
		// Reached only when status is 1; the label gets the express_single_state color and the
		// cancel button is made visible.
		if(status_state=="处理中"){
			orderstate.setTextColor(getResources().getColor(R.color.express_single_state));
			orderstate.setText(status_state);
			cancel.setVisibility(View.VISIBLE);
		}else{
			orderstate.setText(status_state);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_left_image_reback:
			finish();
			break;
		case R.id.personcenter_info_express_single_playphone:
			// ACTION_CALL dials at once rather than opening the dialer, using the number shown in
			// usernum; the platform requires the CALL_PHONE permission for this.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + usernum.getText()));
			startActivity(intent);
			break;
		case R.id.personcenter_info_express_single_chat:
			// Chat opens only while the chat client reports a server connection; otherwise the
			// user gets a toast and stays on this screen.
			boolean bConnected = EMChatManager.getInstance().isConnected();// 判断是否已连接聊天服务器
			if (!bConnected) {
				Toast.makeText(PersonCenterExpressSingleInfo.this, "您还没有登录聊天服务器.", Toast.LENGTH_SHORT).show();
			} else {
				Intent chatIntent = new Intent(this, ChatActivity.class);
				// The chat target is this constant userId, whatever order is shown.
				chatIntent.putExtra("userId", "u10000000000");
				startActivity(chatIntent);
			}
			break;
			//点击取消订单按钮
		case R.id.personcenter_info_express_single_cancel:
			dialog();
			break;
		}
	}
	
	
	
	//点击弹出提示框，确认
	private void dialog() {
		// The positive button dismisses the dialog and then sends the cancel request; the negative
		// button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确认取消?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				//取值
				String memberId = getSharedPreferences("UserInfo",Context.MODE_PRIVATE).getString("memberId", "");
			
				HashMap<String, Object> map =  new HashMap<String, Object>();
				map.put("memberId", memberId);
				map.put("expressSn", orderSN );
				String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/deliverApp!cancelOrder.action";
				Http.request(infoUrl, map,
						new Http.ProgressableJsonHttpEventHandler(PersonCenterExpressSingleInfo.this, R.string.login_titile, R.string.cancel_order_progress, R.string.data_update_faile) {

						@Override
						public void onSuccess(JSONObject data) {
							// A reply without "resp" makes getJSONObject throw, and the catch
							// passes that to onFail; optInt defaults to 0, so a resp without
							// infoCode reports success.
							try {
								JSONObject jdata = data.getJSONObject("resp");
								int infoCode=jdata.optInt("infoCode");
								if(infoCode==0){
									Toast.makeText(GetContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(GetContext(), "订单取消失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFail(e);
							}
						}

						// Adds nothing to the base handler's failure handling; the toasts above
						// are the only result the user sees on success.
						@Override
						public void onFail(Exception ex) {
							super.onFail(ex);
						}
					});
			
				
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
