/*
 * Shows one recycler's name and phone from the intent extras, with thumbs-up, thumbs-down and
 * order counts. The counts start at zero and are redrawn when the server reply arrives. Buttons
 * call the phone number directly, open a chat only when the chat server is connected, or start an
 * order for this recycler. Ordering also finishes this screen with RESULT_OK.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.sd.common.Http;
import com.sd.soundapp.R;
import com.sd.soundapp.chat.activity.ChatActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 回收人员详情: 打电话, 聊天, 预约
 */
public class RecycleDetailActivity extends Activity implements OnClickListener {
	String TAG = RecycleDetailActivity.class.getSimpleName();
	private String mRecycleId;
	private String mRecyclePhone;
	private String mRecycleName;
	/**
	 * Serves both as the key of the info request and as the chat partner id.
	 */
	private String mHXRecycleUserId;
	/**
	 * These stay 0 until the info reply arrives, and stay 0 if it fails or lacks the keys.
	 */
	private int mGoodCount = 0;
	private int mBadCount = 0;
	private int mOrderCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.recycle_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		((TextView) findViewById(R.id.top_main_bar)).setText("回收员详情");
		findViewById(R.id.top_btn_right).setVisibility(View.GONE);
		findViewById(R.id.top_main_right).setVisibility(View.GONE);
		ImageButton ib_left = (ImageButton) findViewById(R.id.top_btn_left);
		ib_left.setVisibility(View.VISIBLE);
		ib_left.setOnClickListener(this);

		Intent intent = getIntent();
		mRecycleId = intent.getStringExtra("recycleId");
		mRecyclePhone = intent.getStringExtra("recyclePhone");
		mRecycleName = intent.getStringExtra("recycleName");
		mHXRecycleUserId = intent.getStringExtra("hxRecycleUserId");

		((TextView) findViewById(R.id.recycle_detail_name)).setText(mRecycleName);
		((TextView) findViewById(R.id.recycle_detail_phone)).setText(mRecyclePhone);
		// Drawn first with the zero defaults, so the screen is filled before the request returns.
		showCounts();
		findViewById(R.id.recycle_detail_call).setOnClickListener(this);
		findViewById(R.id.recycle_detail_chat).setOnClickListener(this);
		findViewById(R.id.recycle_detail_order).setOnClickListener(this);

		initRecyclerInfo();
	}

	/**
	 * Called again after the reply, so it reads the fields rather than taking arguments. The order
	 * count gets a "单" suffix.
	 */
	private void showCounts() {
		((TextView) findViewById(R.id.recycle_detail_dings)).setText(String.valueOf(mGoodCount));
		((TextView) findViewById(R.id.recycle_detail_undigs)).setText(String.valueOf(mBadCount));
		((TextView) findViewById(R.id.recycle_detail_order_count)).setText(mOrderCount + "单");
	}

	// 获取回收人员的顶踩数和订单数
	private void initRecyclerInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("hxRecycleUserId", mHXRecycleUserId);
		String Url = "http://203.0.113.10:8888/soundrecycle/app/recycleUserApp!getRecycleUserInfo.action";
		// This handler shows a progress dialog while the request runs. A failure only toasts,
		// leaving the zeros on screen.
		Http.request(Url, map, new Http.ProgressableJsonHttpEventHandler(this, R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile) {

			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				JSONObject respObject = data.optJSONObject("resp");
				if (respObject == null) {
					Log.e(TAG, "initRecyclerInfo respObject is null." + data);
					return;
				}
				// ding and unding come straight from resp, while orderCount sits one level down in
				// resp.dataInfo. Each missing value becomes 0.
				mGoodCount = respObject.optInt("ding", 0);
				mBadCount = respObject.optInt("unding", 0);
				JSONObject dataInfo = respObject.optJSONObject("dataInfo");
				if (dataInfo != null) {
					mOrderCount = dataInfo.optInt("orderCount", 0);
				}
				showCounts();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.recycle_detail_call:
			// ACTION_CALL places the call at once, rather than only opening the dialer as
			// ACTION_DIAL would.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mRecyclePhone)));
			break;
		case R.id.recycle_detail_chat:
			if (!EMChatManager.getInstance().isConnected()) {// 判断是否已连接聊天服务器
				Toast.makeText(this, "您还没有登录聊天服务器.", Toast.LENGTH_SHORT).show();
			} else {
				Intent chat = new Intent(this, ChatActivity.class);
				chat.putExtra("userId", mHXRecycleUserId);
				startActivity(chat);
			}
			break;
		case R.id.recycle_detail_order:
			// 预约该回收人员, 返回后关闭回收人员列表
			Intent order = new Intent(this, RecycleOrderToSpcifyPersonActivity.class);
			// The counts are passed as held at click time, so a click before the reply sends
			// zeros.
			order.putExtra("recyclerUserId", mRecycleId);
			order.putExtra("memberName", mRecycleName);
			order.putExtra("memberPhone", mRecyclePhone);
			order.putExtra("recycleCount", mOrderCount);
			order.putExtra("goodCount", mGoodCount);
			order.putExtra("badCount", mBadCount);
			startActivity(order);
			// The result is set before finish so the caller receives RESULT_OK once this screen
			// closes.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
