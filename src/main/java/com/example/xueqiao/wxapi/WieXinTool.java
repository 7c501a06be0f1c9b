/*
 * Fills a PayReq for one prepay id, adding fixed app and partner ids, the package value, a fresh
 * nonce and a timestamp.
 */
package com.example.xueqiao.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

/**
 * Builds the WeChat Pay request for a prepay order the server created. The ids are placeholders like
 * the app id in WXPayEntryActivity; the app holds no merchant key, so the sign is a placeholder too.
 */
public class WieXinTool {

	public PayReq GenPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// A random UUID without hyphens gives a 32-character hex nonce that differs for each
		// request.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Unix time in whole seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.sign = "YOUR_WX_SIGN";
		return req;
	}
}
