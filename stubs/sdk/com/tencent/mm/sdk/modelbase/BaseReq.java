// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq (a request sent to the WeChat client).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** The command type: 2 = send a message (share), 5 = pay. */
	public abstract int getType();

	/** Whether the request holds what the WeChat client needs to carry it out. */
	public abstract boolean checkArgs();
}
