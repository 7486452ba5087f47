/*
 * Pages a list of worker records handed in through the intent, showing ten at a time in a
 * pull-to-refresh list. onCreate slices the list into consecutive pages, each with its own adapter
 * in the static mAdapterList. Pull-refresh moves to the previous page and load-more to the next,
 * each time swapping the adapter and resetting DisplayListNow to the matching slice so item clicks
 * map to the right record. Tapping a record opens its detail screen for a result, and an OK result
 * closes this list as well.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.me.maxwin.view.XListView;
import com.me.maxwin.view.XListView.IXListViewListener;
import com.sd.soundapp.R;
import com.sd.soundapp.adapter.RecycleWorkerListAdapter;
import com.sd.soundapp.model.RecycleWorkerModel;

import java.util.ArrayList;
import java.util.List;

public class RecycleListActivity extends Activity implements OnClickListener, IXListViewListener{
	private static final String TAG = "RecycleListActivity";
	/**
	 * Request code that onActivityResult matches to recognise the detail screen's reply.
	 */
	private static final int gIntentResultMark = 0x409;
	
	TextView tv_title;
	TextView tv_left_text;
	
	private XListView mListView;
	private int nCurrentPage = 0;
	private int nPageSize = 10;
	
	
	/**
	 * Static, and cleared in every onCreate, so it holds the pages of the most recently created
	 * instance.
	 */
	public static List<RecycleWorkerListAdapter> mAdapterList = new ArrayList<RecycleWorkerListAdapter>();
	
	private List<RecycleWorkerModel> list = new ArrayList<RecycleWorkerModel>();
    /**
     * Must stay the slice behind the adapter on screen; item positions are translated through it.
     */
    private List<RecycleWorkerModel> DisplayListNow = new ArrayList<RecycleWorkerModel>();
    
    public OnRecycleListItemClickListener mOnItemClickListener = new OnRecycleListItemClickListener();
    public class OnRecycleListItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if( position == 0){
				onRefresh();
			}
			else if(position > DisplayListNow.size()){
				onLoadMore();
			}
			else{
				// position 0 is the list header, so items start at 1
				RecycleWorkerModel content = DisplayListNow.get(position - 1);
				Intent intent = new Intent(RecycleListActivity.this, RecycleDetailActivity.class);
				intent.putExtra("recycleId", content.getUserId());
				intent.putExtra("recyclePhone", content.getMobile());
				intent.putExtra("recycleUserType", content.getRecycleUserType());
				intent.putExtra("sdRecycleUserId", content.getSDRecycleUserID());
				intent.putExtra("hxRecycleUserId", content.getHXRecycleUserID());
				intent.putExtra("recycleName", content.getUserName());
				startActivityForResult(intent,gIntentResultMark);
			}
		}
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recyclelist);
		// The "list" extra must be present, since its size is read directly.
		list = (List<RecycleWorkerModel>) getIntent().getSerializableExtra("list");
		
		int nTotalItem = list.size();
		int nStartRecords;
		// split the list into pages, one adapter per page; an empty list still gets one (empty) page
		mAdapterList.clear();
		for(nStartRecords = 0; nStartRecords == 0 || nStartRecords < list.size(); nStartRecords += nPageSize){
			// With 23 records the loop creates slices [0,10), [10,20) and [20,23), giving three
			// adapters.
			DisplayListNow = list.subList(nStartRecords, (nStartRecords+nPageSize) > nTotalItem ? nTotalItem:(nStartRecords+nPageSize));
			RecycleWorkerListAdapter mAdapter = new RecycleWorkerListAdapter(this, DisplayListNow);
			mAdapterList.add(mAdapter);
		}
		
		initTopBar();
		
		mListView = (XListView)findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setAdapter(mAdapterList.get(nCurrentPage));
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setXListViewListener(this);
		
		// The loop leaves DisplayListNow on the last slice, so it is reset to page 0 here; with 23
		// records it goes from [20,23) back to [0,10).
		int nTotalNumber = mAdapterList.get(nCurrentPage).getCount();
		int nStartrecord = nCurrentPage * nPageSize;
		int nEndrecord = nStartrecord + nTotalNumber;
		
		DisplayListNow = list.subList(nStartrecord, nEndrecord);
	}
	
	private void initTopBar() {
		RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		tv_title = (TextView) findViewById(R.id.tv_title_middle);
		tv_left_text = (TextView) findViewById(R.id.tv_left_text);
		ImageView tv_reback = (ImageView) findViewById(R.id.tv_left_image_reback);

		// Buttons are wired only when the top bar exists in the layout.
		if (rl_top != null) {
			TextView tv_left = (TextView) rl_top.findViewById(R.id.tv_left_text);
			if (tv_left != null) {
				tv_left.setVisibility(View.GONE);
				tv_left.setOnClickListener(this);
			}
			if (tv_reback != null) {
				tv_reback.setVisibility(View.VISIBLE);
				tv_reback.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_left_image_reback:
			finish();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case gIntentResultMark:
			// An OK result from the detail screen finishes this list too, returning straight to
			// the screen before it.
			if(resultCode == RESULT_OK){
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if(mAdapterList.size() == 0){
			mListView.stopRefresh();
		}
		else if(nCurrentPage == 0)
		{
			// Already on the first page, so there is nothing earlier to show and only the spinner
			// stops.
			mListView.stopRefresh();
		}
		else
		{
			nCurrentPage--;
			// Slice bounds come from the page number and its adapter's count; for page 2 of 23
			// records, start is 20 and end is 23.
			int nTotalNumber = mAdapterList.get(nCurrentPage).getCount();
			int nStartrecord = nCurrentPage * nPageSize;
			int nEndrecord = nStartrecord + nTotalNumber;
			
			DisplayListNow = list.subList(nStartrecord, nEndrecord);

			mListView.setAdapter(mAdapterList.get(nCurrentPage));
			mListView.stopRefresh();
		}
		
	}

	@Override
	public void onLoadMore() {
		if(mAdapterList.size() == 0){
			mListView.stopLoadMore();
		}
		else{
			
			// Advances only while a later page exists; on the last page a toast is shown instead.
			if(nCurrentPage < mAdapterList.size()-1)
			{
				nCurrentPage++;
				int nTotalNumber = mAdapterList.get(nCurrentPage).getCount();
				int nStartrecord = nCurrentPage * nPageSize;
				int nEndrecord = nStartrecord + nTotalNumber;
				
				DisplayListNow = list.subList(nStartrecord, nEndrecord);
				
				mListView.setAdapter(mAdapterList.get(nCurrentPage));
			}
			else
			{
				Toast.makeText(this, "没有更多的数据.", Toast.LENGTH_SHORT).show();
			}	
			// Stopped in both branches so the footer spinner never stays running.
			mListView.stopLoadMore();
		}	
	}
}
