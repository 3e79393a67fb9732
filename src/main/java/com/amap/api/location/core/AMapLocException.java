/*
 * Error carried on each AMapLocation rather than thrown; the code is derived from the message, and
 * the no-argument form reports success with the text "success".
 */
package com.amap.api.location.core;

/**
 * 定位结果的错误信息：错误码0为成功，其它为失败。只随定位结果保存，不抛出。
 */
public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int ERROR_CODE_SUCCESS = 0;
	public static final int ERROR_CODE_FAILURE_LOCATION = 1;

	private final int errorCode;

	public AMapLocException() {
		super("success");
		errorCode = ERROR_CODE_SUCCESS;
	}

	/** 有消息即为失败，空消息为成功 */
	public AMapLocException(String message) {
		super(message);
		errorCode = (message == null || message.length() == 0) ? ERROR_CODE_SUCCESS : ERROR_CODE_FAILURE_LOCATION;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
