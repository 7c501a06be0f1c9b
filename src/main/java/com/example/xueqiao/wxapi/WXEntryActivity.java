/*
 * Shares a link card through the WeChat SDK and shows the outcome. onCreate registers the API and
 * hands the launching intent to handleIntent, which is how the SDK's answer reaches onResp. A
 * button click builds the message and sends it, and onResp shows a toast and closes the activity.
 */
package com.example.xueqiao.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.xueqiao.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    public IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wxentry);
		
	    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	    wxApi.registerApp("YOUR_WX_APP_ID");
	    wxApi.handleIntent(getIntent(), this);
	    
	}
	public void BtnOnClick(View view){
		
		switch (view.getId()) {
		case R.id.ivFriend:
			// The flag becomes req.scene directly, so these values must match the SDK's scene
			// numbers; the ivFriend button sends 0 and ivShare sends 1.
			share2weixin(0);
			break;
		case R.id.ivShare:
			share2weixin(1);
			break;
		default:
			break;
		}
		
	}
	private void share2weixin(int flag) {
		// 检查手机或者模拟器是否安装了微信
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
			return;
		}
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.xueqiao#opened";
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题、描述
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Scene 0 gets a title plus a description; the other scene puts all the text in the title
		// and leaves the description empty.
		if( flag ==0 ){
			msg.title 		= "雪橇";
			msg.description = "送的快，怪我咯？同城速递，代跑一小时精准送达！";
		}
		else {
			msg.title 		= "雪橇！ 送的快，怪我咯？同城速递，代跑一小时精准送达！";
			msg.description = "";
		}
		
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon);
		msg.thumbData = Util.bmpToByteArray(thumb,true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}
	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		// Any code other than success, user cancel or authorization denied shows the generic
		// failure text; the activity finishes in every case.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功!";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消分享!";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "授权拒绝!";
			break;
		default:
			result = "分享失败!";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
		
	}
	public void BackOnClick (View v){
		finish();
	}
	
}
