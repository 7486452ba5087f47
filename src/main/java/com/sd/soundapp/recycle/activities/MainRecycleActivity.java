/*
 * Recycler's main screen: a title bar over a three-page pager (orders, messages, person centre)
 * with a matching radio tab bar. onCreate first sends a recycler with no stored member id to the
 * login screen, then builds the title, the pager and the tabs in that order. The radio group and
 * the pager drive each other: checking a tab sets the title and the page, and the pager listener
 * checks the tab of the selected page. The title bar's right text switches the app to the seller's
 * MainActivity.
 */
package com.sd.soundapp.recycle.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.home_tab.CustomViewPager;
import com.sd.soundapp.home_tab.MainPageViewPagerAdapter;
import com.sd.soundapp.recycle.home_tab.MainPageViewPagerRecycleListener;
import com.sd.soundapp.recycle.home_tab.RecycleListFragment;
import com.sd.soundapp.recycle.home_tab.RecycleMessageFragment;
import com.sd.soundapp.recycle.home_tab.RecyclePersonalFragment;

import java.util.ArrayList;

//回收员主界面

public class MainRecycleActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	String TAG = "MainRecycleActivity";

	/**
	 * Index of the shown page, 0 to 2; it starts from the tab extra and is then kept by
	 * onCheckedChanged.
	 */
	int current = 0;

	Handler handle = new RecycleApplication.AppHandler();

	SharedPreferences sharedPreferences;

	private RadioGroup main_page_radioGroup;
	private CustomViewPager main_page_viewpager;
	private ArrayList<Fragment> fragmentList;

	TextView tv_title;											//主界面标题
	TextView tv_left_text, tv_right_text;
	ImageView iv_right_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "MainRecycleActivity onCreate");
		// The tab extra picks the opening page and must be 0, 1 or 2, as initTabButton uses it to
		// index a three-entry array.
		current = getIntent().getIntExtra("tab", 0);
		sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
		//回收员未登录时先登录
		if ("".equals(sharedPreferences.getString("memberId_recycle", ""))) {
			// Reached when memberId_recycle is absent or stored empty; the requested tab goes
			// along to the login screen, and finish plus return stop the rest of onCreate from
			// building this screen.
			Intent intent = new Intent(this, RecyclingLoginActivity.class);
			intent.putExtra("tab", current);
			startActivity(intent);
			finish();
			return;
		}
		RecycleApplication.mainActivityContext = this;
		RecycleApplication.getInstance().setHandler(handle);
		setContentView(R.layout.main_recycle);
		RecycleApplication.getInstance().cheakUpdate();
		// Order matters: initTabButton checks a tab, which fires onCheckedChanged and so needs
		// tv_title and the pager already set up.
		initTitle();
		initViewPager();
		initTabButton();
	}

	public void initTitle() {
		tv_title = (TextView) findViewById(R.id.tv_title_middle);
		tv_left_text = (TextView) findViewById(R.id.tv_left_text);
		tv_right_text = (TextView) findViewById(R.id.tv_right_text);
		iv_right_image = (ImageView) findViewById(R.id.tv_right_image_accept);

		iv_right_image.setImageResource(R.drawable.change_sellorbuy);
		iv_right_image.setVisibility(View.VISIBLE);

		tv_left_text.setVisibility(View.GONE);
		tv_right_text.setOnClickListener(this);
		tv_right_text.setVisibility(View.VISIBLE);
		tv_right_text.setText("我要卖废品");
	}

	/**
	 * 初始化ViewPager：0 回收订单，1 消息，2 个人中心
	 */
	public void initViewPager() {
		main_page_viewpager = (CustomViewPager) findViewById(R.id.main_ViewPager);
		fragmentList = new ArrayList<Fragment>(3);
		fragmentList.add(new RecycleListFragment());
		fragmentList.add(new RecycleMessageFragment());
		fragmentList.add(new RecyclePersonalFragment());

		main_page_viewpager.setAdapter(new MainPageViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		// With three pages, a limit of 2 keeps all three fragments alive whichever page is shown.
		main_page_viewpager.setOffscreenPageLimit(2);
	}

	/**
	 * 初始化Tab按钮，并打开 tab 指定的页面
	 */
	public void initTabButton() {
		main_page_radioGroup = (RadioGroup) findViewById(R.id.main_page_radiogroup);
		main_page_radioGroup.setOnCheckedChangeListener(this);
		main_page_viewpager.setOnPageChangeListener(
				new MainPageViewPagerRecycleListener(main_page_viewpager, main_page_radioGroup, null));
		int[] tabs = { R.id.main_page_tab_recycle_list, R.id.main_page_tab_message, R.id.main_page_tab_personcenter };
		main_page_radioGroup.check(tabs[current]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_page_tab_recycle_list:
			current = 0;
			tv_title.setText("回收订单");
			break;
		case R.id.main_page_tab_message:
			current = 1;
			tv_title.setText("消息");
			break;
		case R.id.main_page_tab_personcenter:
			current = 2;
			tv_title.setText("个人中心");
			break;
		}
		// Without this guard a page change would check a tab, which would set the same page again;
		// the check ends that round trip.
		if (main_page_viewpager.getCurrentItem() != current) {
			main_page_viewpager.setCurrentItem(current);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_text: {
			//切换到卖家
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("tab", 0);
			startActivity(intent);
			// Records is_sell as true; commit writes it synchronously.
			sharedPreferences.edit().putBoolean("is_sell", true).commit();
			break;
		}
		}
	}
}
