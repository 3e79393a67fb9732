package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's response (a billing service, not rebuilt here): the result code. */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
