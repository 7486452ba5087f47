package com.sd.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts down on a "get code" button: disabled with the seconds left, then text again. */
public class TimeCount extends CountDownTimer {
	private TextView mView;
	private String mText;

	public TimeCount(Context context, long millisInFuture, long interval, TextView view, String text) {
		super(millisInFuture, interval);
		mView = view;
		mText = text;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mView.setEnabled(false);
		mView.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		mView.setText(mText);
		mView.setEnabled(true);
	}
}
