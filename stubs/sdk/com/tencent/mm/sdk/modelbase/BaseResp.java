// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp (the WeChat client's answer to a request).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Only three of the SDK's codes; the SDK also has ERR_COMM (-1) and ERR_SENT_FAILED (-3).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/** The command type of the request answered: 2 = send a message (share), 5 = pay. */
	public abstract int getType();
}
