/*
 * Drives a two-wheel picker in a dialog: one wheel lists days from a given date, the other fixed
 * hourly slots from 7:00 to 21:00. m_screenheight must be set and initDateTimePicker called first,
 * because it finds both wheels in the dialog and sizes their text. The getters then turn the
 * selected positions back into a date string, an hour or a combined date-time string.
 */
package com.sd.widget.time;

import android.app.Dialog;
import android.view.View;

import com.sd.soundapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZDataWheelMain {
	private Dialog m_dlg;
	// 公共Date
	public Date m_currentDate;
	public int m_screenheight;
	// 日历框
	private WheelView m_wv_date;
	// 小时单位
	private WheelView m_wv_hour;

	private String[] mHourDisplayList = new String[] { "7:00 ~ 8:00",
			"8:00 ~ 9:00", "9:00 ~ 10:00", "10:00 ~ 11:00", "11:00 ~ 12:00",
			"12:00 ~ 13:00", "13:00 ~ 14:00", "14:00 ~ 15:00", "15:00 ~ 16:00",
			"16:00 ~ 17:00", "17:00 ~ 18:00", "18:00 ~ 19:00", "19:00 ~ 20:00",
			"20:00 ~ 21:00" };

	public ZDataWheelMain(Dialog dlg) {
		super();
		m_dlg = dlg;
		setDialog(dlg);
	}

	public ZDataWheelMain(Dialog dlg, boolean hasSelectTime) {
		super();
		m_dlg = dlg;
		setDialog(dlg);
	}

	public Dialog getDialog() {
		return m_dlg;
	}

	public void setDialog(Dialog dlg) {
		m_dlg = dlg;
	}

	/**
	 * @Description: 初始化日期时间选择器
	 */
	public void initDateTimePicker(Date date, int hour, int min) {
		m_currentDate = date;
		m_wv_date = (WheelView) m_dlg.findViewById(R.id.picker_date);
		m_wv_date.setAdapter(new ZDateWheelAdapter(m_currentDate));
		m_wv_date.setCyclic(false);
		m_wv_date.setLabel(null);
		// Item 1 preselects the day after the start date.
		m_wv_date.setCurrentItem(1);

		m_wv_hour = (WheelView) m_dlg.findViewById(R.id.hour);
		m_wv_hour.setVisibility(View.VISIBLE);
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(
				mHourDisplayList, mHourDisplayList.length);
		m_wv_hour.setAdapter(hourAdapter);
		m_wv_hour.setCyclic(false);
		m_wv_hour.setLabel("");
		// The slot index is the hour minus 7, so hour 9 selects item 2, 9:00 ~ 10:00.
		m_wv_hour.setCurrentItem(hour - 7);

		// 字体大小
		int textSize = (m_screenheight / 100) * 3;
		// The size uses integer division before multiplying: a height of 1920 gives 19 * 3 = 57,
		// and a height left at 0 gives 0.
		m_wv_date.TEXT_SIZE = textSize;
		m_wv_hour.TEXT_SIZE = textSize;
	}

	public String getDate() {
		StringBuffer resultDateTime = new StringBuffer();
		// Adds the selected item's count of whole days in milliseconds, so item 1 adds 86,400,000
		// ms.
		Date date = new Date(m_currentDate.getTime() + m_wv_date.getCurrentItem() * 24 * 60 * 60 * 1000);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return resultDateTime.append(format.format(date)).toString();
	}
	
	public int getHour() {
		return m_wv_hour.getCurrentItem() + 7;
	}

	public String getTime() {
		StringBuffer resultDateTime = new StringBuffer();
		Date date = new Date(m_currentDate.getTime() + m_wv_date.getCurrentItem() * 24 * 60 * 60 * 1000);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		resultDateTime = resultDateTime.append(format.format(date)).append(" ");
		// The hour is not zero-padded: item 0 gives 7:00:00 after the date and a space.
		return resultDateTime.append(String.valueOf(m_wv_hour.getCurrentItem()
				+ 7) + ":00:00").toString();
	}
}
