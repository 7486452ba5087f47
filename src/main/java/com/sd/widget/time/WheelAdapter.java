/*
 * Supplies a wheel's item text by index, its item count and maximum text length.
 */
package com.sd.widget.time;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	String getItem(int index);
    int getItemsCount();
    int getMaximumLength();
}
