// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelpay.PayReq (pay a prepay order in the WeChat client).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public boolean checkArgs() {
		return prepayId != null && prepayId.length() > 0;
	}
}
