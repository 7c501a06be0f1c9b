// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, talking to a stand-in WeChat client that is always
// installed. A valid request is answered, through the main thread, to the handler last given to handleIntent, with a
// BaseResp of the request's type: a share with ERR_OK; a pay request unpaid (ERR_USER_CANCEL) unless a test has called
// setPayErrCode(BaseResp.ErrCode.ERR_OK).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class IWXAPI {

	private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	private final Context context;
	private final String appId;
	private IWXAPIEventHandler handler;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Test hook: the errCode every later pay request is answered with (ERR_OK = paid). */
	public static void setPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	/**
	 * Always true and records nothing, unlike the SDK, which registers the app id with the WeChat
	 * client.
	 */
	public boolean registerApp(String appId) {
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	/** Remembers the handler that answers go to; the intent itself carries no answer here. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		this.handler = handler;
		return false;
	}

	public boolean sendReq(final BaseReq req) {
		if (!req.checkArgs()) {
			return false;
		}
		final BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return req.getType();
			}
		};
		resp.errCode = req.getType() == 5 ? payErrCode : BaseResp.ErrCode.ERR_OK;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.onResp(resp);
				}
			}
		});
		return true;
	}
}
