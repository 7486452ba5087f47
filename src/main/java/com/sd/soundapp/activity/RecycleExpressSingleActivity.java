/*
 * Loads one page at a time of the member's express orders from a server and shows it in a
 * pull-to-refresh list. initOrderListFromWeb posts the member id and page number, turns each JSON
 * entry into a map, and sends the list to the main-thread handler as message 1025. The handler
 * replaces the list's adapter with the new page and records the page index the server reported.
 * mCurrentPageIndex is the shared state: onResume reloads it, pull-refresh asks for the page
 * before it, and load-more asks for the page after.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.me.maxwin.view.XListView;
import com.me.maxwin.view.XListView.IXListViewListener;
import com.sd.common.Http;
import com.sd.soundapp.R;
import com.sd.soundapp.lists.PersonCenterRecycleExpressSingleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleExpressSingleActivity extends Activity implements
		OnClickListener, IXListViewListener {
	private XListView xExpressSingleList;
	private static final String TAG = "RecycleExpressSingleActivity";
	/**
	 * Set to 1 in onCreate so the first onResume asks for page 1; afterwards only the handler
	 * changes it, to the index the server returns.
	 */
	private int mCurrentPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recycle_express_single);

		((TextView) findViewById(R.id.tv_title_middle)).setText("我的快递单");
		((TextView) findViewById(R.id.tv_right_text)).setVisibility(View.GONE);
		ImageView tv_reback = (ImageView) findViewById(R.id.tv_left_image_reback);
		tv_reback.setVisibility(View.VISIBLE);
		tv_reback.setOnClickListener(this);

		xExpressSingleList = (XListView) findViewById(R.id.express_single_list);
		xExpressSingleList.setPullLoadEnable(true);
		xExpressSingleList.setXListViewListener(this);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_guide);

		mCurrentPageIndex = 1;
	}

	private void initOrderListFromWeb(final int page) {
		SharedPreferences mSharedPreferences = this.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		// An empty id is sent when none is stored; the request still goes out.
		String memberId = mSharedPreferences.getString("memberId", "");
		
		int nPageSize = 10;

		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("memberId", memberId);
			map.put("page", page);
			map.put("pageSize", nPageSize);

			String infoUrl = "http://203.0.113.10:8888/soundrecycle/app/deliverApp!getOrderList.action";
			Http.request(infoUrl, map,
					new Http.ProgressableJsonHttpEventHandler(this,
							R.string.login_titile,
							R.string.data_update_progress,
							R.string.data_update_faile) {
						@Override
						public void onSuccess(JSONObject data) {
							super.onSuccess(data);
							Log.d("deliverApp!getOrderList.action onSuccess",
									data.toString());

							// Any missing key read with getString, getInt or getJSONObject throws,
							// which drops the whole page, shows the failure toast and stops both
							// list spinners.
							try {
								// 解析数据
								JSONObject resp = data
										.getJSONObject("resp");
								JSONArray orderArray = resp
										.getJSONArray("dataList");
								JSONObject pageInfo = resp
										.getJSONObject("page");

								List<Map<String, Object>> listOrderList = new ArrayList<Map<String, Object>>();

								for (int ii = 0; ii < orderArray.length(); ii++) {
									JSONObject orderDataInfo = orderArray
											.getJSONObject(ii);

									Map<String, Object> mapElement = new HashMap<String, Object>();

									// Stored here as a string and then overwritten in the branch
									// below.
									mapElement.put("order_expressuserid",
											orderDataInfo
													.getString("expressuserid"));
									mapElement.put("order_status",
											orderDataInfo.getInt("status"));
									mapElement.put("order_date", orderDataInfo
											.getString("submitdate"));

									mapElement.put("order_expressusername",
											orderDataInfo
													.getString("expressusername"));
									mapElement.put("order_expressid",
											orderDataInfo
													.getString("expressid"));

									mapElement.put("order_num", orderDataInfo
											.getString("expresssn"));

									// user_phone is left out of the map when the server sends an
									// empty phone.
									if (!orderDataInfo.getString(
											"expressuserphone").equals("")) {
										mapElement.put(
												"user_phone",
												orderDataInfo
														.getString("expressuserphone"));
									}

									// optInt yields 0 for a zero or non-numeric id, so an entry
									// with id "0" is stored as Integer 0 with an empty name, while
									// any other id keeps its string id and name.
									if (orderDataInfo.optInt("expressuserid") == 0) {
										mapElement.put("order_expressuserid", 0);
										mapElement.put(
												"order_expressusername", "");
									} else {
										mapElement
												.put("order_expressuserid",
														orderDataInfo
																.getString("expressuserid"));
										mapElement
												.put("order_expressusername",
														orderDataInfo
																.getString("expressusername"));
									}

									listOrderList.add(mapElement);
								}

								Message msg = new Message();
								msg.what = 1025;

								// arg1 carries the server's page size, but the handler reads only
								// arg2.
								msg.arg1 = pageInfo
										.optInt("pageSize");
								msg.arg2 = pageInfo
										.optInt("pageIndex");

								msg.obj = listOrderList;

								handler.sendMessage(msg);

							} catch (JSONException e) {
								e.printStackTrace();
								onFail(e);
								xExpressSingleList.stopLoadMore();
								xExpressSingleList.stopRefresh();
							}
						}

						@Override
						public void onFail(Exception ex) {
							super.onFail(ex);
							// Also reached from the JSON catch block above, so parse errors show
							// the same toast.
							Toast.makeText(GetContext(), "提交失败：网络 超时",
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	// 更新listview UI
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1025: {
				int pageIndex = msg.arg2;
				List<Map<String, Object>> listOrderList = (List<Map<String, Object>>) msg.obj;

				// An empty page past the first keeps the current page and adapter; e.g. on page 3,
				// load-more asks for 4, and if 4 is empty mCurrentPageIndex stays 3. An empty
				// first page still installs an empty adapter.
				if (pageIndex != 1 && listOrderList.size() == 0) {
					Toast.makeText(RecycleExpressSingleActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
					xExpressSingleList.stopLoadMore();
					xExpressSingleList.stopRefresh();
					return;
				} else {
					XListView listView = (XListView) RecycleExpressSingleActivity.this.findViewById(R.id.express_single_list);
					PersonCenterRecycleExpressSingleList ExpressSingleList = new PersonCenterRecycleExpressSingleList(
							RecycleExpressSingleActivity.this,
							RecycleExpressSingleActivity.this, 
							listView, listOrderList);
					
					// Each result replaces the adapter, so the list shows only the latest page
					// rather than appending to it.
					listView.setAdapter(ExpressSingleList.getExpressSingleAdapter());

					mCurrentPageIndex = pageIndex;
					xExpressSingleList.stopLoadMore();
					xExpressSingleList.stopRefresh();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, including the first after onCreate, so returning to the screen
		// refetches the current page.
		initOrderListFromWeb(mCurrentPageIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_image_reback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh steps back one page; on page 1 it reloads page 1.
		if (mCurrentPageIndex > 1)
			initOrderListFromWeb(mCurrentPageIndex - 1);
		else
			initOrderListFromWeb(1);
	}

	@Override
	public void onLoadMore() {
		initOrderListFromWeb(mCurrentPageIndex + 1);
	}

	public void freshActivityList() {
		initOrderListFromWeb(mCurrentPageIndex);
	}	
}
