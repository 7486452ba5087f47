/*
 * Wheel adapter over an array: items are shown by their toString, and the maximum length is the
 * caller's number, not computed from the items.
 */
package com.sd.widget.time;

/**
 * 数组滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int length;

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
