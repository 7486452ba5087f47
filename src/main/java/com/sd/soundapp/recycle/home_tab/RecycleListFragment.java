package com.sd.soundapp.recycle.home_tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sd.common.Http;
import com.sd.common.gpsListener;
import com.sd.soundapp.R;
import com.sd.soundapp.recycle.activities.RecycleListItemDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleListFragment extends Fragment {
	private String TAG = "RecycleListFragment";
	ListView lv_recycle_list_view;
	/**
	 * Empty when no recycler id is stored; it is still sent as recycleUserId in that case.
	 */
	String memberId = "";
	View view = null;
	/**
	 * Null until the first changed response is parsed; the row click listener indexes straight
	 * into it.
	 */
	List<RecycleListEntry> list = null;
	SharedPreferences sharedPreferences;

	// 开启定位
	private LocationClient locationClient = null;
	private gpsListener gpsLocationListener = null;

	// ====================消息机制======================开始
	// 1027: 刷新回收订单列表
	final Handler flashOrderListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This Handler is bound to the looper of the thread that created the fragment, so
			// Timer posts make getRecycleList run there rather than on the Timer thread.
			if (msg.what == 1027) {
				getRecycleList();
			}
		}
	};
	/**
	 * One Timer carries both scheduled tasks, so cancelling it in onDestroyView stops both.
	 */
	Timer timer;

	// ====================消息机制======================结束
	String dataList = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.tab_recycle_list, container, false);
		Log.i(TAG, "onCreateView");

		sharedPreferences = getActivity().getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);

		// Read once per view creation; a later login takes effect only when the view is rebuilt.
		memberId = sharedPreferences.getString("memberId_recycle", "");

		// Must come after inflation, because initParam looks the list view up in view.
		initParam();

		// 初始化定位
		gpsLocationListener = new gpsListener(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		// The interval between location fixes is 10000 ms, and results go to gpsListener.
		option.setScanSpan(10000);

		locationClient = new LocationClient(getActivity());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(gpsLocationListener);

		locationClient.start();

		// ====================================设置定时器
		timer = new Timer();
		TimerTask recordTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1027;

				flashOrderListHandler.sendMessage(message);
			}
		};
		// The first refresh runs 1000 ms after creation, then one every 10000 ms: at 1 s, 11 s, 21
		// s and so on.
		timer.schedule(recordTask, 1000, 10 * 1000);// 每10秒刷新订单列表

		TimerTask recordTaskHeart = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1028;

				flashOrderListHandler.sendMessage(message);
			}
		};
		timer.schedule(recordTaskHeart, 1000);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The isStarted guard keeps resume from starting a client that is already running.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Timer.cancel stops future runs, but a message already posted can still be queued, so
		// pending 1027 messages are removed as well.
		timer.cancel();
		flashOrderListHandler.removeMessages(1027);
		locationClient.stop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化界面控件
	 */
	public void initParam() {
		lv_recycle_list_view = (ListView) view
				.findViewById(R.id.lv_recycle_list_view);
		// position indexes list directly, so it relies on the adapter showing that same list; the
		// photo is not passed to the detail screen.
		lv_recycle_list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						RecycleListEntry entry = list
								.get(position);
						Log.i(TAG, "entry sn" + entry.getOrderSN());
						Intent intent = new Intent(getActivity(),
								RecycleListItemDetailActivity.class);
						intent.putExtra("order_sn", entry.getOrderSN());
						intent.putExtra("order_state", entry.getOrderState());
						intent.putExtra("order_name", entry.getOrderName());
						intent.putExtra("order_phone", entry.getOrderPhone());
						intent.putExtra("order_time", entry.getOrderTime());
						startActivity(intent);
					}
				});
	}

	/**
	 * Creates a new adapter on every refresh and sets it, which rebuilds all rows.
	 */
	public void initListData() {
		// ListView 绑定适配器，并且初始化
		RecycleListAdapter ral = new RecycleListAdapter(getActivity(), list);

		Log.i(TAG, "list cnt = " + list.size());

		lv_recycle_list_view.setAdapter(ral);

	}

	// 接收消息
	Handler mHandler = new Handler() {
		// Last dataList text that was parsed; identical text on a later poll skips parsing and the
		// adapter rebuild.
		private String lastMsgInfo = "";

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 订单列表数据有变化时刷新列表
			case 0: {
				// Compares the field dataList, not msg.obj; getRecycleList's callback sets both
				// together.
				if (!dataList.equals(lastMsgInfo)) {
					lastMsgInfo = dataList;

					// An existing list is cleared in place, so the adapter and the click listener
					// keep sharing one list object.
					if (list == null) {
						list = new ArrayList<RecycleListEntry>();
					} else {
						list.clear();
					}

					// A parse error stops adding entries, but the entries parsed so far are still
					// shown by initListData.
					try {
						JSONArray jsonArray = new JSONArray(dataList);
						int arrayLenth = jsonArray.length();
						for (int i = 0; i < arrayLenth; i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String state = obj.getString("state");
							String stateStr = "";
							// Numeric states map to display text: 0 未处理, 1 进行中, 2 已完成, 3 and 4 the
							// two cancellations, and anything else the unmatched message.
							if (state.equals("0")){
								stateStr = "未处理";
							} else if (state.equals("1")) {
								stateStr = "进行中";
							} else if (state.equals("2")) {
								stateStr = "已完成";
							} else if (state.equals("3")) {
								stateStr = "用户取消";
							} else if (state.equals("4")) {
								stateStr = "片长取消";
							} else {
								stateStr = "未受理，没有找到片长";
							}
							// getString throws JSONException when ordersn, memberName, memberPhone
							// or appointmentDate is missing; memberPhoto uses optString and
							// becomes empty instead.
							String memberName = obj
									.getString("memberName");
							RecycleListEntry entry = new RecycleListEntry(
									obj.getString("ordersn"), stateStr,
									memberName, obj
											.getString("memberPhone"), obj
											.getString("appointmentDate"),
									obj.optString("memberPhoto"));
							list.add(entry);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					initListData();

					break;
				} else {
					break;
				}
			}
			default: {
			}
			}
		};
	};

	/**
	 * Asks for pageIndex 1 with pageSize 5, so at most five orders come back. The return value is
	 * the dataList field as it stands when this method returns; the Timer path ignores it.
	 */
	private String getRecycleList() {
		String url = "http://203.0.113.10:8888/soundrecycle/app/recycleOrdersApp.action";
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("pageIndex", 1);
		paramMap.put("pageSize", 5);
		paramMap.put("recycleUserId", memberId);

		Http.request(url, paramMap,
				new Http.ProgressableJsonHttpEventHandler(getActivity(),
						R.string.login_titile, R.string.data_update_progress,
						R.string.data_update_faile, false) {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							JSONObject jsonObject = data.getJSONObject("resp");
							// A missing infoCode becomes -1, so only an explicit 0 updates the
							// list; other codes are dropped without any message.
							int infoCode = jsonObject.optInt("infoCode", -1);

							switch (infoCode) {
							case 0: {
								dataList = jsonObject.optString("dataList", "");

								// Passes the new text to mHandler, where parsing and the adapter
								// work take place.
								Message msg = mHandler.obtainMessage(0,
										dataList);
								mHandler.sendMessage(msg);
							}
								break;
							default: {
							}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return dataList;
		
	}

	/**
	 * 触摸事件
	 */
	private void onTouch() {
	}
}
