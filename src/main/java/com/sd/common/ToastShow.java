package com.sd.common;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastShow {

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Keeps the text up about seconds long (at most as long as a long toast). */
	public static void showShortToast(Context context, String text, int seconds) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, seconds * 1000);
	}
}
