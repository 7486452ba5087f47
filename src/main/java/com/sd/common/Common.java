package com.sd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Common {
	private static long lastClick = -1000;

	/** Today as "yyyy-MM-dd". */
	public static String getDateStr() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The whole days from startDate to endDate ("yyyy-MM-dd"); a date that can't be read counts as long ago. */
	public static long dateSub(String endDate, String startDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return (format.parse(endDate).getTime() - format.parse(startDate).getTime()) / 86400000L;
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}

	/** False for a click that comes under half a second after the last effective one. */
	public static boolean isEffectiveClick() {
		long now = SystemClock.uptimeMillis();
		if (now >= lastClick && now - lastClick < 500)
			return false;
		lastClick = now;
		return true;
	}

	/** The photo at path, decoded to about width x height and brought under maxBytes as JPEG. */
	public static Bitmap ImgCompress(String path, float width, float height, int maxBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = (int) Math.max(options.outWidth / width, options.outHeight / height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxBytes && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
