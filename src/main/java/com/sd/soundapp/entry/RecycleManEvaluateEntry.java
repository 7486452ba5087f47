/*
 * Holds one evaluation entry: a phone, a time string, evaluation text and a good flag, all set by
 * the constructor and read through getters, with no setters.
 */
package com.sd.soundapp.entry;

public class RecycleManEvaluateEntry {
	String phone;
	String time;
	String evaluate;
	boolean good;
	public RecycleManEvaluateEntry(String phone, String time, String evaluate, boolean good){
		this.phone = phone;
		this.time = time;
		this.evaluate = evaluate;
		this.good = good;
	}
	public String getPhone(){
		return phone;
	}
	public String getTime(){
		return time;
	}
	public String getEvaluate(){
		return evaluate;
	}
	public boolean isGood(){
		return good;
	}
}
