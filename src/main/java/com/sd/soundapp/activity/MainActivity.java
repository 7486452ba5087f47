/*
 * Hosts the five-tab home screen: a bottom RadioGroup and a CustomViewPager kept in step, under a
 * title bar whose text follows the selected tab. onCreate registers the activity with
 * RecycleApplication, builds the title bar, then the tab buttons, then the pager, and only at the
 * end publishes itself in the static instance field. The static CheckNeedLogin relies on that
 * field and on the static sharedPreferences, so it works only once onCreate has run. A radio
 * change sets current, restyles the BottomButtons, may open LoginActivity for the mall, parcel and
 * personal-centre tabs, and then moves the pager.
 */
package com.sd.soundapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.home_tab.CustomViewPager;
import com.sd.soundapp.home_tab.MainPageViewPagerAdapter;
import com.sd.soundapp.home_tab.MainPageViewPagerListener;
import com.sd.soundapp.home_tab.MallFragment;
import com.sd.soundapp.home_tab.OuterRecycleFragment;
import com.sd.soundapp.home_tab.PersonCenterFragment;
import com.sd.soundapp.home_tab.PriceFragment;
import com.sd.soundapp.home_tab.QuickExpressFragment;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;
import com.woozzu.android.widget.BottomButton;

import java.util.ArrayList;

//主界面

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	
	String TAG =  "MainActivity" ;
	
	/**
	 * Page index of the selected tab, 0 to 4, in the same order as fragmentList; onCreate seeds it
	 * from the "tab" extra and onCheckedChanged overwrites it.
	 */
	int current = 0 ;
	
	/**
	 * Handed to RecycleApplication in onCreate so the application object can post work to this
	 * screen.
	 */
	Handler handle = new RecycleApplication.AppHandler() ;
	
	/**
	 * Set at the end of onCreate and read by the static CheckNeedLogin to start LoginActivity; it
	 * stays null until the first onCreate finishes.
	 */
	public static MainActivity    instance = null ;					//主界面单例
	/**
	 * Opened on the "UserInfo" file in onCreate and shared by CheckNeedLogin, which reads memberId
	 * and last_login, and by onClick, which writes is_sell.
	 */
	public static SharedPreferences  sharedPreferences  ;				//键值对
	
	private RadioGroup main_page_radioGroup;
	private CustomViewPager main_page_viewpager;
	private ArrayList<Fragment> fragmentList;
	
	private BottomButton main_page_tab_home;							//好嘞Tab
	private BottomButton main_page_tab_price;						//废品价格tab
	private BottomButton main_page_tab_mall;							//回收商城Tab
	private BottomButton main_page_tab_personcenter;					//个人中心Tab
	private BottomButton main_page_tab_quickexpress;					//快递柜Tab
	
	TextView tv_title   ;										//主界面标题
	static TextView tv_left_text,tv_right_text ;
	ImageView iv_right_image ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "to sell2222 onCreate start:" + String.valueOf(System.currentTimeMillis())) ;
        Log.e(TAG, "MainActivity onCreate" );
        // Both registrations come before setContentView, so the application can reach this
        // activity and its handler from the start; cheakUpdate runs only once the layout is set.
        RecycleApplication.mainActivityContext = this ;
        RecycleApplication.getInstance().setHandler(handle);
    	setContentView(R.layout.activity_main);    	
    	RecycleApplication.getInstance().cheakUpdate() ;
    	initTitle();   
    	
    	{
    		// getInt falls back to 0 when the extras have no "tab" entry.
    		current = getIntent().getExtras().getInt("tab", 0) ;
    	}
    	
    	// Must be assigned before the tabs are wired, because tab changes can call CheckNeedLogin,
    	// which reads it.
    	sharedPreferences = this.getSharedPreferences( "UserInfo",MODE_PRIVATE) ;
    	initTabButton();
    	initViewPager();
    	instance = this ;
    	Log.e(TAG, "to sell2222 onCreate finish:" + String.valueOf(System.currentTimeMillis())) ;
    }

    @Override 
    protected void onDestroy()
    {    	
    	super.onDestroy() ;    	
    	Log.e(TAG, "MainActivity onDestroy" );
    }
	

    public void initTitle(){
		tv_title = (TextView) findViewById(R.id.tv_title_middle);
		tv_left_text = (TextView) findViewById(R.id.tv_left_text) ;
		tv_right_text = (TextView) findViewById(R.id.tv_right_text) ;
		iv_right_image = (ImageView) findViewById(R.id.tv_right_image_accept) ;		
		
        // Decodes the change_sellorbuy drawable into a bitmap and shows it as the right-hand icon
        // beside the sell text.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.change_sellorbuy);  
        iv_right_image.setImageBitmap(bm);  
        iv_right_image.setVisibility(View.VISIBLE);    		
		
		// Both title texts route to onClick, which acts only on the right one.
		tv_left_text.setOnClickListener(this) ;		
		tv_right_text.setOnClickListener(this) ;		
		tv_left_text.setVisibility(View.VISIBLE) ;
		tv_left_text.setText("全国") ;		
		
		tv_right_text.setVisibility(View.VISIBLE) ;
		tv_right_text.setText("我要收废品") ;  	
	}
        
	/**
	 * 初始化Tab主按钮
	 * 
	 * @return void
	 */
    public void initTabButton() {
    	main_page_radioGroup = (RadioGroup) findViewById(R.id.main_page_radiogroup);
    	// The home tab is checked before the listener is attached, so this first selection does
    	// not run onCheckedChanged.
    	main_page_radioGroup.check(R.id.main_page_tab_home);
    	main_page_radioGroup.setOnCheckedChangeListener(this);

    	main_page_tab_home = (BottomButton) findViewById(R.id.main_page_tab_home);
    	main_page_tab_price = (BottomButton) findViewById(R.id.main_page_tab_price);
    	main_page_tab_mall = (BottomButton) findViewById(R.id.main_page_tab_mall);
    	main_page_tab_personcenter = (BottomButton) findViewById(R.id.main_page_tab_personcenter);
    	main_page_tab_quickexpress = (BottomButton) findViewById(R.id.main_page_tab_quickexpress);
    	
	}
    

    
    /**
     * 初始化ViewPager
     * 
     * @return void
     */
    public void initViewPager() {
    	main_page_viewpager = (CustomViewPager) findViewById(R.id.main_ViewPager);
		// The list indices are the page numbers onCheckedChanged puts into current: 0 home, 1
		// mall, 2 parcel lockers, 3 prices, 4 personal centre. Reordering the list means changing
		// those cases too.
		fragmentList = new ArrayList<Fragment>(5);
		Fragment outerRecycleFragment = new OuterRecycleFragment();	          //好嘞
		Fragment tabPrice = new PriceFragment();							  //废品价格
		Fragment recycle = new MallFragment();     					          //回收商城
		Fragment personcenter = new PersonCenterFragment();				      //个人中心
		Fragment tabQuickExpress = new QuickExpressFragment();             //快递柜

		fragmentList.add(0, outerRecycleFragment);
		fragmentList.add(1, recycle);
		fragmentList.add(2, tabQuickExpress);
		fragmentList.add(3, tabPrice);
		fragmentList.add(4, personcenter);
		
		main_page_viewpager.setAdapter(new MainPageViewPagerAdapter(this.getSupportFragmentManager(), fragmentList));
		main_page_viewpager.setCurrentItem(0);
	    // With five pages, a limit of 4 keeps every fragment alive once it has been created, so
	    // switching tabs does not rebuild them.
	    main_page_viewpager.setOffscreenPageLimit(4);
		main_page_viewpager.setOnPageChangeListener(new MainPageViewPagerListener(main_page_viewpager, main_page_radioGroup));
    }

	/**
	 * Lets other code turn swipe paging on or off; the pager is assigned only in initViewPager, so
	 * call this after onCreate.
	 */
	public void setViewpagerPagingEnabled(boolean bEnabled){
    	main_page_viewpager.setPagingEnabled(bEnabled);    		
    }
    
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case sets current and the title, then checks one BottomButton and unchecks the
		// other four; an unknown id only resets the title and leaves current as it was.
		switch (checkedId) {  
        
        case R.id.main_page_tab_home:
        	current = 0 ;
    		tv_title.setText("好嘞") ;  
    		main_page_tab_home.onChecked();
    		main_page_tab_price.onUnChecked();
    		main_page_tab_mall.onUnChecked();
    		main_page_tab_personcenter.onUnChecked();
    		main_page_tab_quickexpress.onUnChecked();
    		break ;
    		
        case R.id.main_page_tab_mall:
        	current = 1 ;
        	tv_title.setText("快速预约") ;
        	// Starts LoginActivity with tab 1 when no member is stored or the last login is too
        	// old; the return value is ignored, so the tab switch below still happens.
        	CheckNeedLogin(1) ;
    		main_page_tab_mall.onChecked();
    		main_page_tab_home.onUnChecked();
    		main_page_tab_price.onUnChecked();
    		main_page_tab_personcenter.onUnChecked();
    		main_page_tab_quickexpress.onUnChecked();    		
    		break ;
    		
        case R.id.main_page_tab_quickexpress:
        	tv_title.setText("寄包裹") ;
        	current = 2 ;
        	CheckNeedLogin(2) ;
    		main_page_tab_quickexpress.onChecked();
    		main_page_tab_home.onUnChecked();
    		main_page_tab_mall.onUnChecked();
    		main_page_tab_personcenter.onUnChecked();
    		main_page_tab_price.onUnChecked();
    		break;
    		
        case R.id.main_page_tab_price:
        	current = 3 ;
    		tv_title.setText("好嘞") ;  
    		main_page_tab_price.onChecked();
    		main_page_tab_home.onUnChecked();
    		main_page_tab_mall.onUnChecked();
    		main_page_tab_personcenter.onUnChecked();
    		main_page_tab_quickexpress.onUnChecked();
    		break ;
    		
        case R.id.main_page_tab_personcenter:
        	tv_title.setText("个人中心") ;
        	current = 4 ;
        	CheckNeedLogin(4) ;
    		main_page_tab_personcenter.onChecked();
    		main_page_tab_home.onUnChecked();
    		main_page_tab_mall.onUnChecked();
    		main_page_tab_price.onUnChecked();
    		main_page_tab_quickexpress.onUnChecked();
    		break;
    		
        default:
        	tv_title.setText("好嘞") ;   
            break;  
        }  
		// Moves the pager only when it is not already on the chosen page; for example, picking the
		// price tab while on page 0 sets current to 3 and calls setCurrentItem(3).
		if(main_page_viewpager.getCurrentItem()!= current){
			main_page_viewpager.setCurrentItem(current) ;
		}

	}
    
	/**
	 * 点击Tab按钮响应函数
	 * 
	 * @return void
	 */
	public void btnOnClick(final View view) {
		switch (view.getId()) {
		
		}
	}
	

	public void onClick(View v) {
		switch( v.getId())
		{
		case R.id.tv_right_text:{
			Log.e( TAG ,  "to sell start:" + String.valueOf(System.currentTimeMillis()) ) ;
			
			Intent intent = new  Intent(this, MainRecycleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//保证只有一个主界面
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.putExtra("tab", 0);
        	startActivity(intent);
			Log.e( TAG ,  "to sell start activity:" + String.valueOf(System.currentTimeMillis()) ) ;
			// commit writes is_sell=false synchronously on the UI thread, after the new activity
			// has been requested.
			sharedPreferences.edit().putBoolean("is_sell", false).commit() ;
			break ;
		}

		}
		
	}
	

	
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. A press at t=10,000 ms shows the toast and stores
		// 10,000; a press at 11,500 ms gives 1,500, which is not above 2,000, so the process ends,
		// while one at 12,500 ms gives 2,500 and only toasts again. exitTime starts at 0, so the
		// first press always toasts, and repeatCount 0 ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
                // Runs the onDestroy logging directly, then System.exit ends the whole process
                // rather than just finishing the activity.
                this.onDestroy () ;
                System.exit(0) ;
			}
			// Back is consumed in both branches, so the default handling that would finish the
			// activity never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public CustomViewPager getViewPager(){
		return main_page_viewpager ;
	}
	/**
	 * Returns true when it started LoginActivity and passes the requested tab in the "tab" extra.
	 * An empty memberId, which is also the default when none is stored, triggers it, and so does a
	 * Common.dateSub result above 7 between today's date string and last_login.
	 */
	public static boolean CheckNeedLogin(int tab)
	{
		String memberId= sharedPreferences.getString("memberId", "") ;
		String last_login = sharedPreferences.getString("last_login", "") ;
		boolean b_ret = false ;
		if("".equals(memberId) || Common.dateSub(Common.getDateStr(),last_login) > 7 )
		{
			Intent intent = new Intent(MainActivity.instance,LoginActivity.class);
			intent.putExtra("tab", tab) ;
			instance.startActivity(intent) ;
			b_ret = true ;
		}
		
		return b_ret ;
	}
}
