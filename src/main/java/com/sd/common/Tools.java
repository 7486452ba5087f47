package com.sd.common;

import android.os.Environment;

public class Tools {

	/** The external storage folder. */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
