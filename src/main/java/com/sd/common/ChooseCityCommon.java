package com.sd.common;

/** One city of the choose-city list: its name and index letter. */
public class ChooseCityCommon {
	private String mName;
	private char mIndex;

	public void set(String name, char index) {
		mName = name;
		mIndex = index;
	}

	public String getName() {
		return mName;
	}

	public char getIndex() {
		return mIndex;
	}
}
