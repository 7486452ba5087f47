/*
 * Shows nearby recycling workers on a map and opens their details when tapped. Creating the view
 * builds a map centred on the last saved coordinates and starts a location client. The first fix
 * recentres the map and calls search, which asks the geodata endpoint for one item to learn how
 * many lie in a box around the user; parserCount then fetches that many. The handler receives each
 * background result on its looper thread: parser turns the JSON into worker models sorted by
 * distance in the shared list, and addAllMarker draws one marker per entry. Marker z-index, list
 * position and the list screen's adapters all rely on that one list and its order.
 */
package com.sd.soundapp.home_tab;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.RecycleDetailActivity;
import com.sd.soundapp.activity.RecycleListActivity;
import com.sd.soundapp.adapter.RecycleWorkerListAdapter;
import com.sd.soundapp.model.RecycleWorkerModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the toggle button's listener, so any change of the toggle opens the list
 * screen with the current workers.
 */
public class OuterRecycleFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "OuterRecycleFragment";
	private Context context;
	/**
	 * These listeners are created once per fragment and reused by every location client, map and
	 * marker set that onCreateView builds.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyMarkerClickListener mOnMarkerClickListener = new MyMarkerClickListener();
	private MyOnMapClickListener mMyOnMapClickListener = new MyOnMapClickListener();
	public MyOnItemClickListener mOnItemClickListener = new MyOnItemClickListener();

	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	// UI相关
	private static MapView mMapView = null;
	/**
	 * Static, so all instances of this fragment share the map view and map; onCreateView replaces
	 * both, and onDestroy destroys the view.
	 */
	private static BaiduMap mBaiduMap = null;

	/**
	 * Reset in each onCreateView, so the first fix after a new view recentres the map and searches
	 * again.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Set only on the first fix; search and parserCount read it to build the query box, so they
	 * must not run before a fix arrives.
	 */
	private LatLng mLastLatLng = null;	//当前用户位置
	/**
	 * Marker icons indexed by worker status, 0 to 2; onDestroy recycles them and sets the array to
	 * null, which the handler then takes as the sign that the fragment is gone.
	 */
	private BitmapDescriptor[] bdArray = {
			BitmapDescriptorFactory.fromResource(R.drawable.point_gray),
			BitmapDescriptorFactory.fromResource(R.drawable.point_green),
			BitmapDescriptorFactory.fromResource(R.drawable.point_red)
			
	};
	/**
	 * Info window pictures, indexed by the same status as bdArray.
	 */
	private int[] workerImgArray = {
			R.drawable.worker_gray,
			R.drawable.worker_green,
			R.drawable.worker_red
	};
	/**
	 * Number of HTTP attempts each fetch thread makes before it reports a timeout.
	 */
	private static int retry = 3;
	/**
	 * Lets only one search start at a time; search sets it, and each fetch thread clears it when
	 * it finishes.
	 */
	private static boolean IsBusy = false;

	/**
	 * 12000 ms, used as both the connection and the read timeout for every attempt.
	 */
	private static final int TIME_OUT = 12000;
	
	/**
	 * City label in the host activity's top bar; it is found only when that activity has rl_top.
	 */
	static TextView tv_left = null;
	private static SharedPreferences sharedPreferences = null;

	private InfoWindow mInfoWindow;
	
	private RelativeLayout progress;
	static String strCity = null;
	
	/**
	 * Workers from the latest fetch, sorted nearest first by parser; search clears it, the toggle
	 * passes it to the list screen, and marker z-index minus one indexes into it.
	 */
	private List<RecycleWorkerModel> list =  new ArrayList<RecycleWorkerModel>();
	
	RelativeLayout rl_top;

	/**
	 * Either state of the toggle opens the list screen with the list in the intent; the view pager
	 * may then swipe only while the toggle is checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
                             boolean isChecked) {
		Log.e(TAG, "toggleButton1  onCheckedChanged true");
		Intent intent = new Intent(getActivity(), RecycleListActivity.class);
		intent.putExtra("list", (Serializable)list);
		getActivity().startActivity(intent);
		MainActivity.instance.setViewpagerPagingEnabled(isChecked);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Log.e(TAG, "OuterRecycleFragment onCreateView");
		View view = inflater.inflate(R.layout.outer_recycle, container, false);
		// The application context serves the location client, the spinner adapters and the info
		// window inflater.
		context = getActivity().getApplicationContext();
		isFirstLoc = true;
		// A view pager can make the view again without onDestroy: the earlier location client and map view end first.
		if (mLocClient != null) {
			mLocClient.stop();
			if (mMapView != null)
				mMapView.onDestroy();
		}

		// 地图初始化
		BaiduMapOptions bmo = new BaiduMapOptions(); 
		bmo.rotateGesturesEnabled(false);
		
		// The map view is built in code with rotation gestures off and added at child index 0, so
		// the layout's other children draw over it.
		mMapView = new MapView(getActivity(), bmo);
		mMapView.setId(R.id.bmapView);
		mMapView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		mMapView.setClickable(true);
		RelativeLayout relativeLayoutMap = (RelativeLayout) view.findViewById(R.id.relativeLayoutMap);		
		relativeLayoutMap.addView(mMapView, 0);
		
		mBaiduMap = mMapView.getMap();
		sharedPreferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Before any fix arrives, the map centres at zoom 13 on the coordinates saved by the last
		// location callback, or on the default pair when none are saved.
		String str_latitude = sharedPreferences.getString("bdloc_latitude", "39.915");
		String str_longitude = sharedPreferences.getString("bdloc_longitude", "116.404");	
		double latitude = Double.parseDouble(str_latitude);
		double longitude = Double.parseDouble(str_longitude);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13);
		mBaiduMap.setMapStatus(msu);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// Turns on the my-location layer in normal mode with direction shown; the callback feeds
		// it data.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);
		
		// 定位初始化
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// The client reports bd09ll coordinates, the same kind the map uses, so saved values go
		// straight into LatLng.
		option.setCoorType("bd09ll"); // 设置坐标类型

		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		// A fix is requested every 30000 ms, so distances in the list refresh about every 30
		// seconds.
		option.setScanSpan(30000);// 设置发起定位请求的间隔时间
		mLocClient.setLocOption(option);
		mLocClient.start(); // 启动定位

		ArrayAdapter<CharSequence> adapterType = ArrayAdapter
				.createFromResource(context, R.array.workerType,
						R.layout.spinner_layout);
		ArrayAdapter<CharSequence> adapterStatus = ArrayAdapter
				.createFromResource(context, R.array.workerStatus,
						R.layout.spinner_layout);
		ArrayAdapter<CharSequence> adapterOrder = ArrayAdapter
				.createFromResource(context, R.array.workerOrder,
						R.layout.spinner_layout);
		adapterType.setDropDownViewResource(R.layout.my_simple_list_item_single_choice);
		adapterStatus.setDropDownViewResource(R.layout.my_simple_list_item_single_choice);
		adapterOrder.setDropDownViewResource(R.layout.my_simple_list_item_single_choice);

		progress = (RelativeLayout)view.findViewById(R.id.progress);
		ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton1);		
		toggleButton.setOnCheckedChangeListener(this);
		
		// The progress overlay stays up and paging stays off until the handler hides the overlay
		// on the first result message and the toggle turns paging back on.
		progress.setVisibility(View.VISIBLE);
		MainActivity.instance.setViewpagerPagingEnabled(false);
		
		rl_top = (RelativeLayout)getActivity().findViewById(R.id.rl_top);	
		if ( rl_top!= null) {
			tv_left  = (TextView)rl_top.findViewById(R.id.tv_left_text);
		}
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "OuterRecycleFragment onDestroyView");
	}

	@Override
	public void onPause() {
		if ( mMapView != null )
			mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if ( mMapView != null )
			mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");

		// Teardown order: stop location updates first, so no callback reaches the map while it is
		// being destroyed.
		if (mLocClient != null) {
			// 退出时销毁定位
			mLocClient.stop();
			mLocClient = null;
		}

		if (bdArray != null) {
			for(BitmapDescriptor bd:bdArray) {
				bd.recycle();
			}
			bdArray = null;
		}

		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive with no map view, such as after onDestroy, are ignored.
			if (location == null || mMapView == null) {
				return;
			}
			
			strCity = location.getCity();
			String strAddrStr = location.getAddrStr();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			
			// The saved address and coordinates let the next onCreateView centre the map and let
			// parser measure distances.
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("address", strAddrStr);
			editor.putString("bdloc_latitude", String.valueOf(latitude));
			editor.putString("bdloc_longitude", String.valueOf(longitude));
			editor.commit();

			// Accuracy comes from the fix radius, while the direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			 // 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100)
			.latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				Log.e(TAG, "Latitude = " + location.getLatitude() 
						+ "  Longitude = " + location.getLongitude());
				mLastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLastLatLng);
				mBaiduMap.animateMapStatus(u);
				// search runs only after mLastLatLng is set, which its box depends on.
				search();
			}
			
			// Each fix reformats every distance string from the new position, but distanceMark is
			// left as it is, so list order and markers keep the order from parsing. For example,
			// 1534.7 m gives "1.53km", while anything under 1 m truncates to 0 and gives "".
			for (RecycleWorkerModel content : list) {
				float[] results = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), 
						content.getLatitude(), content.getLongitude(), results);
				int distance = (int)results[0];
				content.setDistance((distance == 0) ? 
						"" : String.format("%.2fkm", results[0]/1000));
			}
			// The label changes only when the fix carries a non-blank city name.
			if (strCity != null && !strCity.trim().equals("")) {
			tv_left.setVisibility(View.VISIBLE);
			tv_left.setText(strCity);
	        } 
			// Refreshes the list screen's adapters, if that screen has registered any, so new
			// distances show there.
			if (RecycleListActivity.mAdapterList != null) {
				for (RecycleWorkerListAdapter content : RecycleListActivity.mAdapterList) {
					content.notifyDataSetChanged();
				}
			}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


	/**
	 * Opens the detail screen for a tapped row; the position indexes list, so the rows must be
	 * shown in list order.
	 */
	public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
                    RecycleDetailActivity.class);
			RecycleWorkerModel content = list.get(position);
			intent.putExtra("recycleId", content.getUserId());
			intent.putExtra("recyclePhone", content.getMobile());
			startActivity(intent);
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Returns false and does nothing while a lookup is running. Otherwise it clears the list,
	 * shows progress and starts a thread that asks only for the total count; the result goes to
	 * the handler as MSG_NET_TOTAL_SUCC.
	 */
	private boolean search() {
		if (IsBusy)
			return false;
		
		IsBusy = true;
		progress.setVisibility(View.VISIBLE);
		list.clear();
		new Thread() {
			public void run() {
					Message msgTmp;
					// ii counts down from retry; a success breaks out with ii still above zero,
					// while using up every attempt leaves it at 0.
					int ii= retry;
				
					for (; ii > 0; ii--) {
					try {
						StringBuffer requestURL = new StringBuffer(180);
						requestURL.append("http://api.map.baidu.com/geodata/v3/poi/list");
						requestURL.append("?ak=YOUR_BAIDU_AK");
						requestURL.append("&geotable_id=115170");
						
						// The box is 0.2 degrees each way: a user at 39.915, 116.404 queries from
						// about 116.204,39.715 to 116.604,40.115, with longitude first in each
						// pair.
						double minLng = mLastLatLng.longitude - 0.2;
						double minLat = mLastLatLng.latitude - 0.2;
						double maxLng = mLastLatLng.longitude + 0.2;
						double maxLat = mLastLatLng.latitude + 0.2;
						String bounds = minLng + "," + minLat + ";" + maxLng + ","
						+ maxLat;
						requestURL.append("&bounds=" + bounds);
						// A page size of 1 is enough here, since only the total field of the reply
						// is used.
						requestURL.append("&page_size=1");
						Log.d(TAG, "http to " + requestURL.toString());
						HttpGet httpRequest = new HttpGet(requestURL.toString());
						HttpClient httpclient = new DefaultHttpClient();
						httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
						httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
						HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);
						HttpResponse httpResponse = httpclient.execute(httpRequest);
						
						int code = httpResponse.getStatusLine().getStatusCode();
						// Each non-200 reply posts MSG_NET_STATUS_ERROR, which the handler only
						// uses to hide progress, and then the loop tries again.
						if (code != HttpStatus.SC_OK) {
							httpRequest.abort();
							msgTmp = mHandler.obtainMessage(MSG_NET_STATUS_ERROR);
							msgTmp.obj = "HttpStatus error";
							msgTmp.sendToTarget();
							continue;
						}
						
						String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
						httpResponse.getEntity().getContentType();
						msgTmp = mHandler.obtainMessage(MSG_NET_TOTAL_SUCC);
						msgTmp.obj = result;
						msgTmp.sendToTarget();
						break;
					} catch (Exception e) {
						continue;
					}
				}
				
				// Reached only when every attempt failed.
				if (ii <= 0) {
					if(mHandler != null) {
						msgTmp = mHandler.obtainMessage(MSG_NET_TIMEOUT);
						msgTmp.sendToTarget();
					}
				}
				// Cleared once the count fetch ends, whatever its result.
				IsBusy = false;
			}
		}.start();

		return true;
	}

	/**
	 * Message codes posted by the fetch threads; MSG_NET_TIMEOUT and MSG_NET_STATUS_ERROR only
	 * hide the progress overlay.
	 */
	public static final int MSG_NET_TIMEOUT = 100;
	public static final int MSG_NET_SUCC = 1;
	public static final int MSG_NET_TOTAL_SUCC = 2;
	public static final int MSG_NET_STATUS_ERROR = 200;
	
	
	/**
	 * Bound to the looper of the thread that builds the fragment, so parsing, list changes and
	 * marker drawing happen there rather than on the fetch threads.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A fetch that ends after onDestroy finds bdArray null and the map destroyed: its result is dropped.
			if (bdArray == null)
				return;
			progress.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case MSG_NET_TIMEOUT:
				break;
			case MSG_NET_SUCC:
			{
				JSONObject json = null;
				String str = msg.obj.toString();
				try {
					json = new JSONObject(str);
					parser(json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
				break;
			// The count reply from search starts the second fetch, while the MSG_NET_SUCC reply
			// from parserCount is parsed into workers.
			case MSG_NET_TOTAL_SUCC:
			{
				JSONObject json = null;
				String str = msg.obj.toString();
				try {
					json = new JSONObject(str);
					parserCount(json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Second fetch: requests every item counted by search in one page, using the same box, then
	 * posts the body as MSG_NET_SUCC.
	 */
	private void parserCount(JSONObject json)
	{
		// A total of 0, or a missing total, shows a toast and sends no second request.
		int nItemTotal = json.optInt("total");
		if (nItemTotal == 0) {
			Toast.makeText(getActivity(), "您周围没有回收人员", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
					int ii= retry;
				
					for (; ii > 0; ii--) {
					try {
						StringBuffer requestURL = new StringBuffer(180);
						requestURL.append("http://api.map.baidu.com/geodata/v3/poi/list");
						requestURL.append("?ak=YOUR_BAIDU_AK");
						requestURL.append("&geotable_id=115170");
						
						double minLng = mLastLatLng.longitude - 0.2;
						double minLat = mLastLatLng.latitude - 0.2;
						double maxLng = mLastLatLng.longitude + 0.2;
						double maxLat = mLastLatLng.latitude + 0.2;
						String bounds = minLng + "," + minLat + ";" + maxLng + ","
						+ maxLat;
						requestURL.append("&bounds=" + bounds);
						// With a total of 7, for example, the request carries page_size=7, so
						// every worker comes back in one reply.
						requestURL.append("&page_size=" + nItemTotal);
						Log.d(TAG, "http to " + requestURL.toString());
						HttpGet httpRequest = new HttpGet(requestURL.toString());
						HttpClient httpclient = new DefaultHttpClient();
						httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
						httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
						HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);

						HttpResponse httpResponse = httpclient.execute(httpRequest);
						
						int code = httpResponse.getStatusLine().getStatusCode();
						if (code != HttpStatus.SC_OK) {
							httpRequest.abort();
							Message msgTmp = mHandler.obtainMessage(MSG_NET_STATUS_ERROR);
							msgTmp.obj = "HttpStatus error";
							msgTmp.sendToTarget();
							continue;
						}
						
						String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
						httpResponse.getEntity().getContentType();
						Message msgTmp = mHandler.obtainMessage(MSG_NET_SUCC);
						msgTmp.obj = result;
						msgTmp.sendToTarget();
						break;
					} catch (Exception e) {
						continue;
					}
				}
				
				if (ii <= 0) {
					if(mHandler != null) {
						Message msgTmp = mHandler.obtainMessage(MSG_NET_TIMEOUT);
						msgTmp.sendToTarget();
					}
				}
				IsBusy = false;
			}
		}.start();
	}

	/**
	 * Builds one model per returned point, measures its distance from the last saved fix, sorts
	 * the list nearest first, then refreshes the list screen and the map.
	 */
	private void parser(JSONObject json) {
		int nCount = 0;
		if (sharedPreferences != null) {
			// These are the coordinates saved by the location callback, the same ones onCreateView
			// centres on.
			String latitudeString = sharedPreferences.getString("bdloc_latitude", "00.00");
			String longitudeString = sharedPreferences.getString("bdloc_longitude", "00.00");
			Log.d(TAG, "http recv... " + json.toString());
			try {
				// The loop runs for the reply's "size" count over "pois"; a JSONException partway
				// through ends it but keeps the workers already added, and those are still sorted
				// and drawn.
				int nItemCount = json.optInt("size");
				JSONArray pois = json.optJSONArray("pois");
				for (int ii = 0; ii < nItemCount; ii++) {
					JSONObject itemObj = pois.getJSONObject(ii);

					RecycleWorkerModel content = new RecycleWorkerModel();
					content.setUserName(itemObj.optString("title", "未知"));
					content.setUserId(itemObj.optString("userID", "未知"));
					content.setMobile(itemObj.optString("mobile", "未知"));
					// Every worker gets status 1, so every marker uses bdArray[1] and every info
					// window uses workerImgArray[1].
					content.setStatus(1);
					content.setRecycleUserType(itemObj.optInt("recycleType", 1));
					content.setSDRecycleUserID(itemObj.optString("sdRecycleUserId", ""));
					content.setHXRecycleUserID(itemObj.optString("hxRecycleUserId", ""));

					// The location array holds longitude at index 0 and latitude at index 1, which
					// is why the indexes look swapped below.
					JSONArray CoordinateArray = itemObj.optJSONArray("location");

					content.setLongitude(CoordinateArray.optDouble(0));
					content.setLatitude(CoordinateArray.optDouble(1));

					content.setCountBad(itemObj.optInt("badCount", 0));
					content.setCountGood(itemObj.optInt("goodCount", 0));
					content.setCountOrder(itemObj.optInt("orderCount", 0));
					content.setLastTime(itemObj.optLong("lastTime", 0));

					double latitude = Double.parseDouble(latitudeString);
					double longitude = Double.parseDouble(longitudeString);
					// distanceBetween gives metres. For example, 2048.3 m makes the label "2.05km"
					// and the mark 2048.
					float[] results = new float[1];
					Location.distanceBetween(latitude, longitude, CoordinateArray.optDouble(1),
							CoordinateArray.optDouble(0), results);
					int distance = (int) results[0];
					content.setDistance((distance == 0) ? "" : String.format("%.2fkm", results[0]/1000));
					// The whole-metre mark is the sort key and is not updated by later fixes.
					content.setDistanceMark(distance);
					
					String photoURL = itemObj.optString("photo", "").trim();
					content.setImageUrl(photoURL);
					list.add(content);
					nCount++;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			//排序
			Comparator<RecycleWorkerModel> comp = new Comparator<RecycleWorkerModel>() {
		 
				@Override
				public int compare(RecycleWorkerModel lhs, RecycleWorkerModel rhs) {
					// Sorts ascending by distance mark; ties return 0, and Collections.sort is
					// stable, so equal distances keep the server's order.
					return (lhs.getDistanceMark()>rhs.getDistanceMark())?1:((lhs.getDistanceMark()<rhs.getDistanceMark())?-1:0);
				}
			};
			
			Collections.sort(list, comp);
			if (RecycleListActivity.mAdapterList != null) {
				for (RecycleWorkerListAdapter content : RecycleListActivity.mAdapterList) {
					content.notifyDataSetChanged();
				}
			}
		
			// Markers are drawn after sorting, so each z-index matches a list position.
			addAllMarker();
		}
		
	}	

	public void removeAllMarker() {
		// Clears every overlay and any info window, but only if a map exists.
		if (mBaiduMap != null)
			mBaiduMap.clear();
	}

	/**
	 * Redraws all markers from the list: the entry at position k gets z-index k+1. For example,
	 * the third worker gets z-index 3, and a click on it reads list.get(2).
	 */
	public void addAllMarker() {
		
		mBaiduMap.clear();
		OverlayOptions oo = null;
		
		int nIndex = 0;
		
		for (RecycleWorkerModel content : list) {

			LatLng ll = new LatLng(content.getLatitude(), content.getLongitude());

			MarkerOptions options = new MarkerOptions().position(ll).icon(bdArray[content.getStatus()]);
			oo = options.zIndex(++nIndex);
			mBaiduMap.addOverlay(oo);

		}
		
		// The click listeners are set again on each redraw; they read the list at click time.
		mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
		mBaiduMap.setOnMapClickListener(mMyOnMapClickListener);
		
	}

	public class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			int nIndex = marker.getZIndex();
			
			// A z-index outside 1..list size, such as from an overlay not made here or after the
			// list shrinks, shows nothing.
			if ((nIndex > 0) && (nIndex <= list.size() )) {
				RecycleWorkerModel content = list.get(nIndex - 1);
				
				LatLng latLng = new LatLng(content.getLatitude(), content.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(u);
								
				// The info window is a view inflated here and turned into a bitmap, so the only
				// part that reacts to a tap is the window as a whole.
				View infoWindowView = LayoutInflater.from(context).inflate(R.layout.outer_recycle_info_window, null);
				
				((TextView)infoWindowView.findViewById(R.id.name)).setText(content.getUserName());
				((TextView)infoWindowView.findViewById(R.id.mobile)).setText(content.getMobile());
				((TextView)infoWindowView.findViewById(R.id.goodCount)).setText(String.valueOf(content.getCountGood()));
				((TextView)infoWindowView.findViewById(R.id.badCount)).setText(String.valueOf(content.getCountBad()));
				((TextView)infoWindowView.findViewById(R.id.orderCount)).setText(String.valueOf(content.getCountOrder()) + "单");
				((ImageView)infoWindowView.findViewById(R.id.imageWorker)).setImageResource(workerImgArray[content.getStatus()]);
				
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick() {
						// The worker is looked up again when the window is tapped, so it follows
						// the list as it is at that moment.
						RecycleWorkerModel content = list.get(marker.getZIndex() - 1);
						mBaiduMap.hideInfoWindow();	
						
						Intent intent = new Intent(getActivity().getApplicationContext(),
			                    RecycleDetailActivity.class);
						intent.putExtra("recycleId", content.getUserId());
						intent.putExtra("recyclePhone", content.getMobile());
						intent.putExtra("recycleUserType", content.getRecycleUserType());
						intent.putExtra("sdRecycleUserId", content.getSDRecycleUserID());
						intent.putExtra("hxRecycleUserId", content.getHXRecycleUserID());
						intent.putExtra("recycleName", content.getUserName());
						startActivity(intent);
					}
				};
			    final LatLng ll = marker.getPosition();
				// The window is anchored at the marker, with a y offset of -68 in the InfoWindow
				// constructor.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView), ll, -68, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);	
			}
			
			// Returns true for every marker click, even when nothing is shown.
			return true;
		}
	}
	
	//地图click监听器
	public class MyOnMapClickListener implements BaiduMap.OnMapClickListener {

		@Override
		public void onMapClick(LatLng point) {
			// Tapping blank map or a map POI closes any open worker window.
			mBaiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			mBaiduMap.hideInfoWindow();
			return false;
		}
		
	}
		

}
