package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK's AdError (the SDK is served by no registry): the code and
 * message of a failed ad load. The stand-in serves no ads, so every load ends with NO_AD.
 */
public class AdError {

	/** no ad to serve ("no fill") */
	public static final int NO_AD = 5004;

	private final int errorCode;
	private final String errorMsg;

	public AdError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
