/*
 * Holder for one recycle-order row with only getters. RecycleListFragment fills it from the
 * server's JSON, and the adapter and the detail-screen intent read it. The state field holds
 * display text, not the server's numeric code.
 */
package com.sd.soundapp.recycle.home_tab;

/**
 * 回收员首页---回收列表项
 *
 */
public class RecycleListEntry {
	String order_sn;
	String order_state;
	String order_name;
	String order_phone;
	String order_time;
	String order_photo;
	
	public RecycleListEntry(String order_sn, String order_state, String order_name, String order_phone, String order_time, String order_photo){
		this.order_sn = order_sn;
		this.order_state = order_state;
		this.order_name = order_name;
		this.order_phone = order_phone;
		this.order_time = order_time;
		this.order_photo = order_photo;
	}
	
	public String getOrderSN() {
		return order_sn;
	}
	
	public String getOrderState() {
		return order_state;
	}
	
	public String getOrderName() {
		return order_name;
	}
	
	public String getOrderPhone() {
		return order_phone;
	}

	public String getOrderTime() {
		return order_time;
	}
	
	public String getOrderPhoto() {
		return order_photo;
	}
}
