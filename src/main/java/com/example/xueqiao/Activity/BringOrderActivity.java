/*
 * Collects an errand order from a form and posts it to the server in one of two modes held in
 * Flag: passenger mode, which init sets by default, or delivery-person mode, which also shows the
 * by-address and vehicle rows. Tapping the start or end address opens MapActivity for a result,
 * and onActivityResult writes the returned "location" text back into that field. The time fields
 * open a date-time picker instead of the keyboard. On OK, BtnOkOnClick checks the fields, sends
 * them as "REG=" plus JSON, and on an "OK" code opens BringOrderInfoActivity with the returned
 * order number, while a background TimeRunnable counts the shared num field down and tells
 * MyBringHandler to re-enable the button.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.R;
import com.example.xueqiao.TimeControl.TimeActivity;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.DateTimeUtil;
import com.example.xueqiao.Util.Login;
import com.example.xueqiao.Util.PictureTailorTool;
import com.example.xueqiao.Util.SdCardTool;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BringOrderActivity extends Activity {
	/**
	 * Request codes for the two MapActivity launches; both differ from the codes 1, 2 and 3 that
	 * onActivityResult uses for pictures, so each result reaches exactly one branch.
	 */
	public int Result_Tar = 0xf001;
	public int Result_End = 0xf002;
	
	private ViewControl vc;
	private GlobalVarApp global;
	//判断状态是乘客还是配送员
	private boolean Flag;
	private String strDate;
	private ImageView iv;
	/**
	 * Set before the camera or crop is launched and read again when the crop result arrives, so it
	 * must keep its value between those calls.
	 */
	private String PicPath;//本地路径
	private ToastUtil toastUtil;
	private PictureTailorTool ptt;
	private Bitmap bitmap;
	private Thread myThread;
	private MyBringHandler myBringHandler;
	/**
	 * Countdown shared by the UI thread and TimeRunnable: the thread decrements it, and
	 * MyBringHandler puts it back to 2 once the button is enabled again.
	 */
	private int num = 2;
	/**
	 * Filled from the "desc" key of a successful reply; if the key is absent it stays null and is
	 * passed on as null.
	 */
	private String orderNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bringorder);
		init();
	}
	private void init() {
		ptt = new PictureTailorTool(this);
		vc = new ViewControl();
		global = (GlobalVarApp) getApplicationContext();
		strDate = DateTimeUtil.getNowTime2();
		// Created on the main thread, so its messages are handled on the main thread, where the OK
		// button may be changed.
		myBringHandler = new MyBringHandler();
		
		vc.etTarAddress = (TextView) findViewById(R.id.etTarAddress);
		vc.etTarAddress.setOnClickListener(new OpenBaiDuMap());
		
		vc.etByAddress = (EditText) findViewById(R.id.etByAddress);
		
		vc.etEndAddress = (TextView) findViewById(R.id.etEndAddress);
		vc.etEndAddress.setOnClickListener(new OpenBaiDuMap());
		
		vc.etBegin = (EditText) findViewById(R.id.etBegin);
		// Both focus flags are off so a tap reaches EtBeginOnClick and opens the picker instead of
		// the keyboard; etEnd below is set up the same way.
		vc.etBegin.setFocusable(false);
		vc.etBegin.setFocusableInTouchMode(false);
		vc.etBegin.setOnClickListener(new EtBeginOnClick());
		vc.etEnd = (EditText) findViewById(R.id.etEnd);
		vc.etEnd.setFocusable(false);
		vc.etEnd.setFocusableInTouchMode(false);
		vc.etEnd.setOnClickListener(new EtEndOnClick());
		
		vc.etVeichle = (EditText) findViewById(R.id.etVeichle);
		vc.etPay = (EditText) findViewById(R.id.etPay);
		vc.etDetail = (EditText) findViewById(R.id.etDetail);
		vc.etLinkman = (EditText) findViewById(R.id.etLinkman);
		vc.etTelephone = (EditText) findViewById(R.id.etTelephone);
		vc.btnOk = (Button) findViewById(R.id.btnOk);
		vc.btnOk.setOnClickListener(new BtnOkOnClick());
		vc.btnOwner = (Button) findViewById(R.id.btnOwner);
		vc.vIsOwner = findViewById(R.id.isCheckOwner);
		vc.btnPassenger = (Button) findViewById(R.id.btnPassenger);
		vc.vIsPassenger = findViewById(R.id.isCheckPassenger);
		vc.lLayoutByAddress = (LinearLayout) findViewById(R.id.lLayoutByAddress);
		vc.lLayoutVeichle = (LinearLayout) findViewById(R.id.lLayoutVeichle);
		//初始化界面
		vc.lLayoutByAddress.setVisibility(View.GONE);
		vc.lLayoutVeichle.setVisibility(View.GONE);
		vc.btnOwner.setTextColor(getResources().getColor(R.color.order_text_color));
		vc.btnPassenger.setTextColor(getResources().getColor(R.color.green));
		vc.vIsOwner.setBackground(null);
		vc.vIsPassenger.setBackgroundResource(R.drawable.green_background);
	    vc.etByAddress.setText("");
	    vc.etVeichle.setText("");
	    // Flag true matches the passenger layout just applied, the same state the btnPassenger
	    // branch of BtnStatusOnClick sets.
	    Flag = true;
	 // 返回按钮
  		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
  		ivBack.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				BringOrderActivity.this.finish();
  			} });
  		toastUtil = new ToastUtil(this);
	}
	
	/**
	 * 跳到待提交跑腿订单详情
	 * @param orderNumber
	 */
	private void toInfoActivity(String orderNumber) {
		// Hands the order number and the kind "Order" to the detail screen, then closes this form
		// so going back does not return to it.
		Intent intent = new Intent(this, BringOrderInfoActivity.class);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("orderKind", "Order");
		startActivity(intent);
		this.finish();
	}
	private class OpenBaiDuMap implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both address fields share this listener; the view id picks the request code so
			// onActivityResult knows which field to fill.
			switch (v.getId()) {
			case R.id.etTarAddress:
				startActivityForResult(new Intent(BringOrderActivity.this,MapActivity.class), Result_Tar);
				break;
			case R.id.etEndAddress:
				startActivityForResult(new Intent(BringOrderActivity.this,MapActivity.class), Result_End);
				break;
			}
		}	
	}
	/**
	 * Switches modes for the tapped tab. Owner mode needs a logged-in user whose identity is "1";
	 * with no user or no login the tap does nothing, and a logged-in user with another identity is
	 * sent to ApplyActivity and this screen closes.
	 */
	public void BtnStatusOnClick(View v) {
		switch (v.getId()) {
		case R.id.btnOwner:
			if (global.getuBean() == null || !Login.IFLogin(global.getuBean())) {

			} else {
				if ("1".equals(global.getuBean().getIdentity())) {
					Flag = false;
					vc.lLayoutByAddress.setVisibility(View.VISIBLE);
					vc.lLayoutVeichle.setVisibility(View.VISIBLE);
					vc.btnOwner.setTextColor(getResources().getColor(R.color.green));
					vc.btnPassenger.setTextColor(getResources().getColor(R.color.order_text_color));
					vc.vIsOwner.setBackgroundResource(R.drawable.green_background);
					vc.vIsPassenger.setBackground(null);
				} else {
					toastUtil.toast_long("请先申请成为配送员");
					Intent intent = new Intent(BringOrderActivity.this, ApplyActivity.class);
					BringOrderActivity.this.startActivity(intent);
					BringOrderActivity.this.finish();
				}
			}
			break;
		case R.id.btnPassenger:
			Flag = true;
			vc.lLayoutByAddress.setVisibility(View.GONE);
			vc.lLayoutVeichle.setVisibility(View.GONE);
			
			vc.btnOwner.setTextColor(getResources().getColor(R.color.order_text_color));
			vc.btnPassenger.setTextColor(getResources().getColor(R.color.green));
			vc.vIsOwner.setBackground(null);
			vc.vIsPassenger.setBackgroundResource(R.drawable.green_background);
			// Leaving owner mode clears these fields so owner values are not sent; by-address is
			// still sent in passenger mode, as an empty string.
			vc.etByAddress.setText("");
			vc.etVeichle.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode alone: 2 is a gallery pick, 1 a camera shot, 3 the crop output,
		// then the two map codes.
		if (requestCode == 2) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				// 从相册获取
				PicPath = global.getAppPicPath() + "/temp/"
						+ DateTimeUtil.getNowTime1() + ".jpg";
				ptt.crop(uri, 512, PicPath);
			}
		} else if (requestCode == 1) {
			// 如果是直接从相机获取
			if (SdCardTool.HasSdcard()) {
				// The camera wrote to the old PicPath, so it is kept in f as the crop source while
				// PicPath gets a new timestamped name for the cropped file.
				String f = PicPath;
				PicPath = global.getAppPicPath()
						+ "/temp/"
						+ DateTimeUtil.getNowTime1() + ".jpg";
				ptt.crop(PictureTailorTool.GetUri(f), 512, PicPath);// 先裁剪
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 3) {
			try {
				// Loads the cropped file named by PicPath into the image view chosen in
				// IBtnImgOnClick; if loading or display throws, the screen closes.
				bitmap = ptt.DecodeUriToBitmap(PicPath);
				iv.setImageBitmap(bitmap);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
		else if(requestCode == Result_Tar)
		{
			// A null intent clears the field, so an earlier address does not remain after a return
			// without data.
			if (data != null) {
				String location = data.getStringExtra("location");
				vc.etTarAddress.setText(location);
			}
			else
			{
				vc.etTarAddress.setText("");
			}
		}
	else if(requestCode == Result_End)
	{
		if (data != null) {
			String location = data.getStringExtra("location");
			vc.etEndAddress.setText(location);
		}
		else
		{
			vc.etEndAddress.setText("");
		}
	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 判断多图片选择按钮组
	 */
	private class IBtnImgOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Remembers which image button was tapped in iv, so the later crop result is shown
			// there, then offers gallery or camera.
			if (view.getId() == R.id.ibtnImg1) {
				iv = vc.ibtnImg1;
			} else if (view.getId() == R.id.ibtnImg2) {
				iv = vc.ibtnImg2;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(BringOrderActivity.this);
			builder.setTitle("获取图片");
			String[] cities = { "从相册里获取", "直接拍照" };
			builder.setItems(cities, new ItemOnClickListener());
			builder.show();
		}

	}

	/**
	 * 点击事件：选择获取图片的方式（相册或拍照）
	 */
	private class ItemOnClickListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Item 0 opens the gallery; item 1 first fixes a new PicPath as the camera's output
			// file, which the code 1 branch later uses as the crop source.
			switch (which) {
			case 0:
				ptt.Gallery();
				break;
			case 1:
				PicPath = global.getAppPicPath() + "/temp/" + DateTimeUtil.getNowTime1() + ".jpg";
				ptt.Camera(PicPath);
				break;
			}

		}

	}
	/**
	 * Holds the view references found in init so every listener shares them.
	 */
	class ViewControl {
		public Button btnOk;
		public TextView etTarAddress, etEndAddress;
		public EditText etByAddress, etVeichle, etBegin, etEnd, etPay, etDetail,
				etLinkman, etTelephone;
		public ImageButton ibtnImg1, ibtnImg2;
		public LinearLayout lLayoutByAddress, lLayoutVeichle;
		public Button btnOwner, btnPassenger;
		public View vIsOwner, vIsPassenger;
	}
	class EtBeginOnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Each tap builds a new picker helper bound to this activity and gives it the field to
			// fill.
			TimeActivity ta = new TimeActivity(BringOrderActivity.this);
			ta.showDateTimePicker(vc.etBegin);
		}
	}
	class EtEndOnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			TimeActivity ta = new TimeActivity(BringOrderActivity.this);
			ta.showDateTimePicker(vc.etEnd);
		}
	}
	
	
	class BtnOkOnClick implements View.OnClickListener {
		/**
		 * Kept on the listener so each early return and the catch block can dismiss it.
		 */
		private ProgressDialog dialog;
		@Override
		public void onClick(View view) {
			// The countdown starts before any check, so the button stays disabled for the whole
			// countdown even when a field check fails and returns at once.
			myThread = new Thread(new TimeRunnable());
			myThread.start();
			vc.btnOk.setClickable(false);
			
			dialog = ProgressDialog.show(BringOrderActivity.this, "提示", "正在向服务器提交...");
			String S;
			Gson g;
			Type type, type1;
			String strUrl;
			ErrorBean ebean;
			try {
				strUrl = global.getUrl() + "/AndroidSend_AndroidAddBring.action";
				g = new Gson(); // 创建Gson对象
					
				// 创建BringBean对象，并对其属性成员赋值
				BringBean bean = new BringBean();
				// Required fields are checked in form order and the first empty one shows its own
				// toast, dismisses the dialog and returns. Required are start, end, begin time,
				// vehicle in owner mode only, pay, contact and telephone; by-address, end time and
				// detail are not checked.
				if (StringTool.IfNull(vc.etTarAddress.getText().toString()))
				{
					Toast.makeText(BringOrderActivity.this, "起始地址不能为空!",Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				bean.setTarAddress(vc.etTarAddress.getText().toString());
				
				
				
				bean.setByAddress(vc.etByAddress.getText().toString());
				
				if (StringTool.IfNull(vc.etEndAddress.getText().toString()))
				{
					Toast.makeText(BringOrderActivity.this, "终点不能为空!",Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				bean.setEndAddress(vc.etEndAddress.getText().toString());
				String begin = vc.etBegin.getText().toString();
				if (StringTool.IfNull(begin))
				{
					Toast.makeText(BringOrderActivity.this, "出发时间不能为空!",Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				// Turns the picker's text into dashes, e.g. "Y年M月D日 hh:mm" becomes "Y-M-D hh:mm";
				// the end time gets the same replacement even when empty.
				begin = begin.replace("年", "-").replace("月", "-").replace("日", "");
				bean.setBeginTime(begin);
				String end = vc.etEnd.getText().toString().replace("年", "-")
						.replace("月", "-").replace("日", "");
				bean.setEndTime(end);
				if (!Flag) {
					if (StringTool.IfNull(vc.etVeichle.getText().toString()))
					{
						Toast.makeText(BringOrderActivity.this, "交通工具不能为空!",Toast.LENGTH_LONG).show();
						if (dialog != null) {
							dialog.dismiss();
						}
						return;
					}
					bean.setVeichle(vc.etVeichle.getText().toString());
				}
				if (StringTool.IfNull(vc.etPay.getText().toString()))
				{
					Toast.makeText(BringOrderActivity.this, "收取费用不能为空!",Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				bean.setPay(vc.etPay.getText().toString());
				bean.setDetail(vc.etDetail.getText().toString());
				bean.setStatus("0");
				if (StringTool.IfNull(vc.etLinkman.getText().toString()))
				{
					Toast.makeText(BringOrderActivity.this, "联系人不能为空!",Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				bean.setLinkman(vc.etLinkman.getText().toString());
				if (StringTool.IfNull(vc.etTelephone.getText().toString()))
				{
					Toast.makeText(BringOrderActivity.this, "联系电话不能为空!",Toast.LENGTH_LONG).show();
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				bean.setTelephone(vc.etTelephone.getText().toString());
				// StatusBus is "1" for passenger mode and "0" for delivery-person mode.
				if (Flag) {
					bean.setStatusBus("1");
				} else {
					bean.setStatusBus("0");
				}
				// A null user bean raises an exception here, which the catch block turns into the
				// error toast.
				bean.setSendUserID(global.getuBean().getId());

				// 将bean转化成REG=JSON的形式
				S = "REG=" + g.toJson(bean);

				// 向服务器提交并获取返回数据
				String data = Connect.GetServerData(strUrl, S);
				
				// 隐藏对话框
				if (dialog != null) {
					dialog.dismiss();
				}

				// 对后台返回的json字符串进行解析
				type = new TypeToken<ErrorBean>() {
				}.getType();
				// The same reply is parsed twice: as ErrorBean for its code, and as a string map
				// to read the optional "desc" key with the order number.
				type1 = new TypeToken<HashMap<String, String>>() {
				}.getType();
				ebean = g.fromJson(data, type);
				HashMap<String, String> temp = g.fromJson(data, type1);

				// 根据返回结果提示
				if ("OK".equals(ebean.getCode())) {
					// 如果数据中出现“desc”的key值
					if(temp.containsKey("desc"))
					{
						orderNumber = temp.get("desc");
					}
					Toast.makeText(BringOrderActivity.this, "发单成功!",Toast.LENGTH_LONG).show();
					//显示待提交跑腿订单详情界面
					toInfoActivity(orderNumber);
				} else {
					// The dialog is already dismissed here, and the button returns when the
					// countdown ends, so the user can send again.
					Toast.makeText(BringOrderActivity.this, "添加失败!",Toast.LENGTH_LONG).show();
					return;
				}
			} catch (Exception e) {
				// 隐藏对话框
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(BringOrderActivity.this, "添加出错!",	Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return;
			}
			// This runs only after success. The validation returns, a failed response and an exception
			// skip it, so the form stays open for correction or another try.
			BringOrderActivity.this.setResult(RESULT_OK);
			BringOrderActivity.this.finish();
			
		}

	}
	/**
	 * 定义一个Handler，用于刷新UI
	 */
	public class MyBringHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only one sent, by TimeRunnable when its countdown ends; it
			// re-enables OK and resets num to 2 for the next click.
			switch (msg.what) {
			case 1:				
				vc.btnOk.setClickable(true);
				num = 2;
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 定义一个Runnable，倒计时结束后通过Handler通知恢复按钮
	 * 
	 */
	private class TimeRunnable implements Runnable {
		/**
		 * Loop condition, cleared only by Stop.
		 */
		Boolean flag = true;

		public void run() {
			// Trace from num = 2: after each one-second sleep the check sees 2, 1, 0 and then -1;
			// only at -1 is Stop called, num still drops to -2, and the loop exits, releasing the
			// button after about four seconds.
			while (flag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (num < 0) {
					Stop();
				}
				//用于倒计时，当点击按钮后，按钮将在时间内无法点击
				num--;

			}
			// Sent through the handler because the button may only be changed on the main thread,
			// not on this background thread.
			Message msg = new Message();
			msg.what = 1;
			myBringHandler.sendMessage(msg);
		}

		private void Stop() {
			flag = false;
		}
	}
}
