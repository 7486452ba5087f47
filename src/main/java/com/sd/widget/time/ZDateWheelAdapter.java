/*
 * Supplies seven day labels starting at a base date: item 0 reads as today, each later item as
 * month and day, and all are followed by the weekday in parentheses.
 */
package com.sd.widget.time;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ZDateWheelAdapter implements WheelAdapter {

    private static final String TAG = "ZDateWheelAdapter";
    public static final int DEFAULT_MAX_VALUE = 15;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_SPACE = 7;// 最大间隔天数
	
	private Date mCurrentDate;
	
	public ZDateWheelAdapter(Date date) {
		this.mCurrentDate = date;
	}

    @Override
    public int getItemsCount() {
        // Seven items: the base date and the six days after it.
        return DEFAULT_MAX_SPACE;
    }

    /**
     * Num展示为
     * 0：今天+是周*
     * 1：月日 + 是周*
     * @param index the item index
     * @return 显示文本
     */
    @Override
    public String getItem(int index) {
        // The offset is computed in int; with seven items the largest is 6 * 86,400,000 =
        // 518,400,000 ms, within int range.
        Date itemDate = new Date(mCurrentDate.getTime() + index * 24 * 60 * 60 * 1000);
        SimpleDateFormat format = new SimpleDateFormat("M月dd日");
        Calendar cal = Calendar.getInstance();
		cal.setTime(itemDate);
        String additionInfo = getWeekDesplay(cal.get(Calendar.DAY_OF_WEEK));
        // Example: with a Monday base date, index 3 gives the month and day (day zero-padded,
        // month not) followed by ( 周四 ); index 0 shows 今天 instead of the date but keeps the
        // weekday.
        return index == 0 ? "今天 ( "+additionInfo+" ) " : (format.format(itemDate) + " ( "+additionInfo+" ) ");
    }

    @Override
    public int getMaximumLength() {
        return DEFAULT_MAX_VALUE;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, SUNDAY as 1 through SATURDAY as 7, to a Chinese weekday label;
     * any other value returns an empty string and logs an error.
     */
    private String getWeekDesplay(int dayOfWeek) {
        String weekResult;

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekResult = "周日";
                break;
            case Calendar.MONDAY:
                weekResult = "周一";
                break;
            case Calendar.TUESDAY:
                weekResult = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekResult = "周三";
                break;
            case Calendar.THURSDAY:
                weekResult = "周四";
                break;
            case Calendar.FRIDAY:
                weekResult = "周五";
                break;
            case Calendar.SATURDAY:
                weekResult = "周六";
                break;
            default :
                weekResult = "";
                Log.e(TAG, "date To Week error" + String.valueOf(dayOfWeek));
        }

        return weekResult;
    }
}
