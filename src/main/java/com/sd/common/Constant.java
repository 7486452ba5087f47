package com.sd.common;

public class Constant {

	/** Implemented by the update classes. */
	public interface UpdateConstant {
	}
}
