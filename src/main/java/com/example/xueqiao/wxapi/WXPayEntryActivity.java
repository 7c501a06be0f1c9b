/*
 * Starts a WeChat payment for the prepay id carried by the launching intent, then reports the
 * outcome to the caller. onCreate builds the PayReq through WieXinTool and sends it; the SDK's
 * answer reaches onResp through handleIntent, which also runs for later intents in onNewIntent.
 */
package com.example.xueqiao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.xueqiao.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	
	private WieXinTool wxTool;
	
	private PayReq req;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpayentry);
		
		api.handleIntent(this.getIntent(), this);
		
		wxTool = new WieXinTool();
		//获取预支付订单号
		String prepay_id = this.getIntent().getStringExtra("prepay_id");
		//获取订单信息
		req = wxTool.GenPayReq(prepay_id);
		
		//调用微信支付功能，启动微信客户端，回调
		api.sendReq(req);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK reads it.
		this.setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		Intent intent = new Intent();
		
		//支付回调（类型5为微信支付）
		if (resp.getType() == 5 ) {
			//成功
            if(resp.errCode == BaseResp.ErrCode.ERR_OK){
           
            	intent.putExtra("code", "OK");
              
            }else{//失败
            	
            	intent.putExtra("code", "FAIL");
            }
		}
		else{
        	
        	intent.putExtra("code", "FAIL");
        }
		// The result code is always 1000; callers tell the outcome apart by the code extra, which
		// is OK only for a successful pay-type response.
		setResult(1000, intent);
    	this.finish();
	}
}
