/*
 * Shows one order's details and lets the user confirm its completion with a verification code. The
 * intent extra "ConfirmBean" supplies an order number, which is sent to the server; the reply's
 * nested "detail" JSON replaces the field map and fills the text views and up to four images. One
 * button asks the server for a code and starts a 60-second countdown: a background thread posts a
 * tick each second, and the handler updates the button from the shared num counter. Another button
 * submits the code. Both buttons and the phone actions read map, which init rebuilds.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.ConfirmBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.DateTimeUtil;
import com.example.xueqiao.Util.StringTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ReceiveConfirmActivity extends Activity{
	
	/**
	 * 全局参数类
	 */
	private GlobalVarApp global;
	/**
	 * 数据集
	 */
	private HashMap<String, String> map;
	/**
	 * 验证码60S
	 */
	private int num=60;
	/**
	 * 倒计时线程
	 */
	private Thread myThread;
	/**
	 * Receives the countdown ticks (what == 1) posted by TimeRunnable.
	 */
	private Handler myHandler;
	/**
	 * Kept as a field so the handler and the code-request listener can change its text, state and
	 * background.
	 */
	private Button btnVerifyCode;
	
	
//	生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiveconfirm);
		myHandler=new MyHandler();
		myThread=new Thread(new TimeRunnable());
		// The extra is a JSON object of string pairs; init reads only its "orderNumber".
		String obj=getIntent().getStringExtra("ConfirmBean");
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>() {}.getType();
		map=gson.fromJson(obj,type);
		// Supplies the server base URL and the time interval used for the expiry display.
		global=(GlobalVarApp)this.getApplication();
		init();
	}
	
	
//	初始化
	public void init(){
		// A missing order number is sent as an empty value rather than skipped.
		String orderNumber=map.containsKey("orderNumber")?map.get("orderNumber") : "";
		String urlAction=global.getUrl()+"/AndroidSend_AndroidSelectOrderInfo.action";
		String data="REG="+orderNumber;
		try {
			data=Connect.GetServerData(urlAction, data);
			// An empty reply is handled like a failed request: the user is told, and the screen
			// closes before any view is filled.
			if(StringTool.IfNull(data)){
				Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			this.finish();
			return;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>() {}.getType();
		// The reply carries a "code" and a "detail" value, and "detail" is itself a JSON string,
		// so it is parsed a second time below.
		map=gson.fromJson(data,type);
		if("FAIL".equals(map.get("code"))){
			Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}else{
			String obj=map.get("detail");
			map=gson.fromJson(obj,type);
			//设置时间;
			TextView tvTime=(TextView) this.findViewById(R.id.tvTime);
			try {
				// Expiry is the creation time plus the configured interval plus one minute; for
				// example, an interval of "30" gives 31 minutes after CcreateTime.
				int minute=Integer.parseInt(global.getTimeInterval())+1;
				String stime=map.containsKey("CcreateTime")?map.get("CcreateTime") : "";
				//计算过期时间
				String time=DateTimeUtil.TimeCompute(stime, minute);
				//计算差多少分钟
				long lday= DateTimeUtil.getMinuteDistance(time, DateTimeUtil.getNowTime());
				// Only a positive remaining count is shown; zero or a negative result shows "0分钟".
				if(lday>0){
					tvTime.setText(String.valueOf(lday)+"分钟");
				}else{
					tvTime.setText("0分钟");
				}
			} catch (Exception e) {
				// A bad interval or time string leaves tvTime with its layout text, and the rest
				// of the screen is still filled.
				e.printStackTrace();
			}
			
			//设置数据
			TextView tvOrderNumber=(TextView) this.findViewById(R.id.tvOrderNumber);
			tvOrderNumber.setText(map.containsKey("orderNumber")?map.get("orderNumber") : "");
			TextView tvPremium=(TextView) this.findViewById(R.id.tvPremium);
			tvPremium.setText(map.containsKey("premium")?map.get("premium") : "");
			TextView tvGuaranteeCost=(TextView) this.findViewById(R.id.tvGuaranteeCost);
			tvGuaranteeCost.setText(map.containsKey("guaranteeCost")?map.get("guaranteeCost") : "");
			TextView tvRemark=(TextView) this.findViewById(R.id.tvRemark);
			tvRemark.setText(map.containsKey("remark")?map.get("remark") : "");
			TextView tvSouAddress=(TextView) this.findViewById(R.id.tvSouAddress);
			tvSouAddress.setText(map.containsKey("souAddress")?map.get("souAddress") : "");
			TextView tvTarAddress=(TextView) this.findViewById(R.id.tvTarAddress);
			tvTarAddress.setText(map.containsKey("tarAddress")?map.get("tarAddress") : "");
			TextView tvDistinctionSend=(TextView) this.findViewById(R.id.tvDistinctionSend);
			tvDistinctionSend.setText(map.containsKey("Cdistr")?map.get("Cdistr") : "");
			TextView tvDistinctionReceive=(TextView) this.findViewById(R.id.tvDistinctionReceive);
			tvDistinctionReceive.setText(map.containsKey("distribution")?map.get("distribution") : "");
			TextView tvName=(TextView) this.findViewById(R.id.tvName);
			tvName.setText(map.containsKey("name")?map.get("name") : "");
			TextView tvPrice=(TextView) this.findViewById(R.id.tvPrice);
			tvPrice.setText(map.containsKey("price")?map.get("price") : "");
			TextView tvSendTel=(TextView) this.findViewById(R.id.tvSendTel);
			tvSendTel.setText(map.containsKey("telephone")?map.get("telephone") : "");
			TextView tvRecieveName=(TextView) this.findViewById(R.id.tvRecieveName);
			tvRecieveName.setText(map.containsKey("recieveName")?map.get("recieveName") : "");
			TextView tvReciceveTel=(TextView) this.findViewById(R.id.tvReciceveTel);
			tvReciceveTel.setText(map.containsKey("reciceveTel")?map.get("reciceveTel") : "");
			EditText etPhone=(EditText) this.findViewById(R.id.etPhone);
			// Prefilled with the receiver's number; the code request and the call button both read
			// this field, so the user's edits apply to both.
			etPhone.setText(map.containsKey("reciceveTel")?map.get("reciceveTel") : "");
			Button btnOver=(Button) this.findViewById(R.id.btnOver);
			btnOver.setOnClickListener(new BtnOverOnClick());
			Button bCall=(Button) this.findViewById(R.id.bCall);
			bCall.setOnClickListener(new BCallOnClick());
			btnVerifyCode=(Button) this.findViewById(R.id.btnVerifyCode);
			btnVerifyCode.setOnClickListener(new BtnVerifyCodeOnClick());
			
			//状态为2时,结束和验证码按钮不可用
			if("2".equals(map.get("cStatus"))){
				// With status "2", the countdown and submit paths cannot start; calling stays
				// enabled.
				btnOver.setEnabled(false);
				btnVerifyCode.setEnabled(false);
				bCall.setEnabled(true);
			}
			//添加图片
			initImg();
			//返回
			ImageView ivBack=(ImageView) this.findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReceiveConfirmActivity.this.finish();
				}
			});
		}
		
	}
	
	
	/**
	 * 添加图片
	 */
	public void initImg(){
		// Each of the four image slots is filled only when its key has a non-empty value; bitmaps
		// are fetched one after another before the method returns.
		if(!StringTool.IfNull(map.get("img1"))){
			ImageView ivImg1=(ImageView) this.findViewById(R.id.ibtnImg1);
			ivImg1.setImageBitmap(Connect.getBitmapFromServer(map.get("img1")));
		}
		if(!StringTool.IfNull(map.get("img2"))){
			ImageView ivImg2=(ImageView) this.findViewById(R.id.ibtnImg2);
			ivImg2.setImageBitmap(Connect.getBitmapFromServer(map.get("img2")));
		}
		if(!StringTool.IfNull(map.get("img3"))){
			ImageView ivImg3=(ImageView) this.findViewById(R.id.ibtnImg3);
			ivImg3.setImageBitmap(Connect.getBitmapFromServer(map.get("img3")));
		}
		if(!StringTool.IfNull(map.get("img4"))){
			ImageView ivImg4=(ImageView) this.findViewById(R.id.ibtnImg4);
			ivImg4.setImageBitmap(Connect.getBitmapFromServer(map.get("img4")));
		}
	}
	
	
//	图片点击事件
	public void BtnImgOnClick(View v){
		String img="";
		int [] screenLocation=new int[2];
		ImageView iv=(ImageView) v;
		// The thumbnail's on-screen position and size go to ShowBigPictureActivity with the image
		// address.
		iv.getLocationOnScreen(screenLocation);
		Intent intent=new Intent(this,ShowBigPictureActivity.class);
		intent.putExtra("locationX",screenLocation[0]);
		intent.putExtra("locationY", screenLocation[1]);
		intent.putExtra("width", iv.getWidth());
		intent.putExtra("height", iv.getHeight());
		// An id outside the four image views matches no case, so the activity starts without an
		// "images" extra.
		switch(v.getId()){
		case R.id.ibtnImg1:
			img=map.containsKey("img1")?map.get("img1") : "";
			if(!StringTool.IfNull(img)){
				intent.putExtra("images",img);
			}else{
				// Tapping an empty slot opens nothing.
				return;
			}
			break;
		case R.id.ibtnImg2:
			img=map.containsKey("img2")?map.get("img2") : "";
			if(!StringTool.IfNull(img)){
				intent.putExtra("images",img);
			}else{
				return;
			}
			break;
		case R.id.ibtnImg3:
			img=map.containsKey("img3")?map.get("img3") : "";
			if(!StringTool.IfNull(img)){
				intent.putExtra("images",img);
			}else{
				return;
			}
			break;
		case R.id.ibtnImg4:
			img=map.containsKey("img4")?map.get("img4") : "";
			if(!StringTool.IfNull(img)){
				intent.putExtra("images",img);
			}else{
				return;
			}
			break;
		}
		this.startActivity(intent);
		// Passing zeros turns off the default window transition.
		overridePendingTransition(0,0);
	}

//	电话事件
	public void IVCallOnClick(View v){
		TextView telephoneTV;
		switch(v.getId()){
		case R.id.ivSendCall:
			telephoneTV=(TextView) this.findViewById(R.id.tvSendTel);
			break;
		case R.id.ivReciceveCall:
			telephoneTV=(TextView) this.findViewById(R.id.tvReciceveTel);
			break;
		default:
			// An unknown id gets an empty TextView, so its text is "" and the branch below shows
			// the error toast.
			telephoneTV=new TextView(this.getApplicationContext());
			break;
		}
		String telephone=telephoneTV.getText().toString();
		// Only an exactly 11-character number is dialled; ACTION_CALL starts the call directly
		// rather than opening the dialer.
		if(!"".equals(telephone)&& telephone.length()==11){
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+telephone));
			startActivity(intent);
		}else{
			Toast.makeText(this.getApplicationContext(), "手机号不对!", Toast.LENGTH_LONG).show();
		}
	}
	
//	验证码事件
	class BtnVerifyCodeOnClick implements OnClickListener
	{
		@Override
		public void onClick(View arg0) {
			try {
				//请求发送验证码;
				String urlAction=global.getUrl()+"/AndroidSend_AndroidGetMessage.action";
				String data;
				Gson gson = new Gson();
				ConfirmBean user=new ConfirmBean();
				// The detail field "Cid" identifies the record, and the phone field's text is sent
				// in the verifyNo slot.
				user.setId(map.get("Cid"));
				EditText etPhone=(EditText) ReceiveConfirmActivity.this.findViewById(R.id.etPhone);
				user.setVerifyNo(etPhone.getText().toString());
				data="REG="+gson.toJson(user);
				data=Connect.GetServerData(urlAction, data);
				ErrorBean ebean=gson.fromJson(data,new TypeToken<ErrorBean>() {}.getType());
				// When the reply is refused, the server's description is shown and no countdown
				// starts.
				if(!"OK".equals(ebean.getCode())){
					Toast.makeText(ReceiveConfirmActivity.this, ebean.getDesc(), Toast.LENGTH_LONG).show();
					return;
				}
				//启动倒计时线程;
				myThread=new Thread(new TimeRunnable());
				myThread.start();
				// Resetting after start is enough, because the thread sleeps a second before it
				// first reads num.
				num=60;
				btnVerifyCode.setEnabled(false);
				btnVerifyCode.setBackgroundResource(R.drawable.jiedan_yanzhengma_gray);
			} catch (Exception e) {
				e.printStackTrace();
				// If the code request throws or gets no reply, the whole screen closes.
				ReceiveConfirmActivity.this.finish();
			}
		}
	}
	
	
	
//	结束事件
	class BtnOverOnClick implements OnClickListener 
	{
		ProgressDialog proDialog;
		
		@Override
		public void onClick(View arg0) {
			// The dialog cannot be cancelled, so it must be dismissed on every exit path below.
			proDialog = ProgressDialog.show(ReceiveConfirmActivity.this, "Loading...", "Please wait...", true, false);
			try {
				//提交确认结束;
				String urlAction=global.getUrl()+"/AndroidSend_AndroidConfirmOver.action";
				String data;
				Gson gson = new Gson();
				ConfirmBean user=new ConfirmBean();
				// The detail's "id" goes in as sendId and "Cid" as id, next to the entered code.
				user.setSendId(map.get("id"));
				user.setId(map.get("Cid"));
				EditText etVerify=(EditText) ReceiveConfirmActivity.this.findViewById(R.id.etVerify);
				// An empty code is rejected before any request is sent.
				if(StringTool.IfNull(etVerify.getText().toString())){
					if (proDialog != null) proDialog.dismiss();
					Toast.makeText(ReceiveConfirmActivity.this, "验证码不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				user.setVerifyNo(etVerify.getText().toString());
				data="REG="+gson.toJson(user);
				data=Connect.GetServerData(urlAction, data);
				// The dialog is dismissed before the reply is parsed, so a parse failure in the
				// catch finds it already closed.
				if (proDialog != null) proDialog.dismiss();
				Type type=new TypeToken<ErrorBean>() {
				}.getType();
				ErrorBean ebean=gson.fromJson(data,type);
				if("OK".equals(ebean.getCode())){
					Toast.makeText(ReceiveConfirmActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ReceiveConfirmActivity.this, ebean.getDesc(), Toast.LENGTH_LONG).show();
					return;
				}
			} catch (Exception e) {
				if (proDialog != null) proDialog.dismiss();
				e.printStackTrace();
				Toast.makeText(ReceiveConfirmActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
				return;
			}
			// Only a confirmation the server accepted sets the result to OK and closes the screen;
			// a refused or failed one keeps it open so the code can be entered again.
			ReceiveConfirmActivity.this.setResult(RESULT_OK);
			ReceiveConfirmActivity.this.finish();
		}
	}
	
//	电话点击
	private class BCallOnClick implements OnClickListener 
	{

		@Override
		public void onClick(View arg0) {
			EditText etPhone=(EditText) ReceiveConfirmActivity.this.findViewById(R.id.etPhone);
			String telephone=etPhone.getText().toString();
			if("".equals(telephone) || telephone.length()!=11){
				Toast.makeText(ReceiveConfirmActivity.this.getApplicationContext(), "手机号不对!", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+telephone));
			startActivity(intent);
		}
	}
	
	
//	倒计时更新验证码按钮
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Shows the value before decrementing: the first tick displays 60, and the 61st
				// displays 0 and leaves num at -1.
				int i=num--;
				btnVerifyCode.setText("获取验证码("+i+")");
				// Once the count passes zero, the label returns to 60 and the button is re-enabled
				// with its normal background.
				if(num<0){
					btnVerifyCode.setText("获取验证码(60)");
					btnVerifyCode.setEnabled(true);
					btnVerifyCode.setBackgroundResource(R.drawable.jiedan_yanzhengma);
				}
				break;
				}
			}
	}
	
//	倒计时线程
	private class TimeRunnable implements Runnable
	{
		
		/**
		 * Checked once per loop, so Stop ends the thread only after the current iteration
		 * finishes.
		 */
		Boolean flag=true;
		@Override
		public void run() {
			while(flag){
				try {
					Thread.sleep(1000);
					// After Stop the message is still sent, so the handler gets one more tick; it
					// sees num below zero again and restores the label.
					if(num<0) Stop();
					Message mess = new Message();
					mess.what = 1;
					myHandler.sendMessage(mess);
				}catch (Exception e) {
					// Any exception, such as an interrupt during sleep, also ends the loop.
					Stop();
					e.printStackTrace();
				}
			}
		}
		
		public void Stop(){
			flag=false;
		}
	}

	
	
	
}
