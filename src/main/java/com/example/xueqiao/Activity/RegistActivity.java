/*
 * Runs a registration screen. The user first requests a verification code for a phone number. They
 * can pick or photograph a head image, which is cropped and shown in the image button. They then
 * submit a nickname and password. The phone and code held from the verification reply gate the
 * submit, so a code must be fetched first. On a server "OK", it logs in with the same credentials
 * and returns to the caller. A background TimeRunnable posts a message each second to MyHandler,
 * which counts num down on the button. Picture requests chain code 1 (camera) or 2 (gallery) into
 * 3 (crop).
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.SdCardTool;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends Activity {
	private ViewControl vc;
	/**
	 * Shared by every request and overwritten each time, so each value is only meaningful right
	 * after it is assigned.
	 */
	private String parameter;
	private String strUrl;
	private Gson gson;
	
	/**
	 * VerCode stays null until a verification reply succeeds; equals against null is false, so
	 * submit refuses until then.
	 */
	private String VerCode;
	private String Mobile;
	private ImageView iv;
	private Bitmap bitmap;
	private File tempFile;
	/**
	 * Sent as the name field of every registration, whatever the user types in etName.
	 */
	private final String Name = "雪橇";
	private SharedPreferences myShared;
	  
	private Button btnVerifyCode;
	/**
	 * Countdown seconds: reset to 60 per code request, decremented on the UI thread by MyHandler
	 * and read by the timer thread.
	 */
	private int num = 60;
	private Handler myHandler;
	private Thread myThread;
	
	private GlobalVarApp gv;
	private ToastUtil toastUtil;
	private GlobalVarApp gl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		myHandler = new MyHandler();
		// GetVerCode replaces this with a fresh thread before starting one.
		myThread = new Thread(new TimeRunnable());
		gl=(GlobalVarApp)getApplication();
		gson = new Gson();
		toastUtil=new ToastUtil(this);
		init();
	}
	public void init() {
		gv = (GlobalVarApp) getApplicationContext();
    	vc=new ViewControl();
    	vc.ibImg=(ImageButton)findViewById(R.id.ibImg);
		vc.ibImg.setOnClickListener(new IbImgOnClick());
		vc. etPhone= (EditText) findViewById(R.id.etPhone);
		vc.etVerification = (EditText) findViewById(R.id.etVerification);
		btnVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
		vc.etNickName = (EditText) findViewById(R.id.etNickName);
		vc.etName = (EditText) findViewById(R.id.etName);
		vc.etCPwd= (EditText) findViewById(R.id.etCPwd);
		vc.etPwd = (EditText) findViewById(R.id.etPwd);
		
	}
	
	/**
	 * Checks run in order and the first failing one shows its toast and stops. The phone and code
	 * must match the values from the last verification reply.
	 */
	public void BtnCommitOnClick(View v){
		UserBean bean = new UserBean(); 
		if(StringTool.IfNull(vc.etPhone.getText().toString())){
			toastUtil.toast_long("请输入手机号");
		}else {
			
			if(StringTool.IfNull(vc.etVerification.getText().toString())){
				toastUtil.toast_long("请输入验证码");
			}else{
				if(StringTool
						.IfNull(vc.etNickName.getText().toString())){
					toastUtil.toast_long("请输入昵称");				
				}else if(StringTool
						.IfNull(vc.etPwd.getText().toString())){
					toastUtil.toast_long("请输入密码");
				}else if(!vc.etCPwd.getText().toString()
						.equals(vc.etPwd.getText().toString())){
					toastUtil.toast_long("两个密码不同");
				}else if(!vc.etPhone.getText().toString().equals(Mobile)){
					toastUtil.toast_long("手机号码有误");
				}else if(!vc.etVerification.getText().toString().equals(VerCode)){
					toastUtil.toast_long("验证码输入有误");
				}else{
					bean.setNickName(vc.etNickName.getText().toString());
					// The verified phone serves as both the login user name and the tel field.
					bean.setUserName(Mobile);
					bean.setName(Name);
					bean.setUserPwd(vc.etPwd.getText().toString());
					bean.setTel(Mobile);
					bean.setStatus("1");
					bean.setIdentity("0");
					
					Map<String, String> temp=new HashMap<String, String>();
					
					try{	    
						// A non-empty byte result is turned into a String with the platform
						// default charset and sent as the extra form field "img1".
						byte[] tempByte = Connect.transform(vc.ibImg);
						if (tempByte != null && tempByte.length > 0) {
							String img1 = new String(tempByte);
							temp.put("img1", img1);
						}
					    // The request body is the form field REG whose value is the bean as JSON.
					    parameter = "REG="+gson.toJson(bean);
						strUrl=gl.getUrl()+"/AndroidSend_AndroidRegisterUser.action";
						String data = Connect.GetServerData(strUrl,parameter,temp);
						
						Type type=new TypeToken<ErrorBean>(){}.getType();
						ErrorBean eBean = gson.fromJson(data,type);
						
						// Putting the literal first keeps a null code from throwing. A null bean
						// from an empty reply throws here, and the catch below reports it as a
						// failure.
						if ("OK".equals(eBean.getCode())) {
							toastUtil.toast_long("注册成功，正在登陆中");
							AutoLogin(vc.etPhone.getText().toString(),
									vc.etPwd.getText().toString());
						} else {
							toastUtil.toast_long("注册失败，请输入新的手机号！");
							return;
						}
					} catch (Exception e) {
						toastUtil.toast_long("注册失败，请输入新的手机号！");
						e.printStackTrace();
						return;
					} 
					// Reached only on the OK path, because both failure branches return.
					finish();
				}
				
			
			}
		}
		
	}
	
	/**
	 * Stores the credentials with the "mima" and "auto" flags before contacting the server, so
	 * they are kept even if login fails. The reply is read as a generic map. Its "info" entry
	 * decides success, and its "user" entry fills the bean kept in the application object.
	 */
	public void AutoLogin(String userName, String userPwd) {
		Log.d("TAG_RegistActivity", "start");

		final ProgressDialog dialog = ProgressDialog
				.show(this, "请稍等...", "获取数据中...", true);

		Gson gson = new Gson();
		strUrl = gv.getUrl() + "/AndroidSend_AndroidGetLogin.action";
		myShared = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = myShared.edit();
		editor.putBoolean("mima", true);
		editor.putBoolean("auto", true);
		editor.putString("userName", userName);
		editor.putString("userPwd", userPwd);
		editor.commit();

		UserBean bean = new UserBean();
		bean.setUserName(userName);
		bean.setUserPwd(userPwd);
		bean.setTypeLogin("0");

		String result;
		try {
			result = Connect.GetServerData(strUrl, "REG="
					+ gson.toJson(bean));
		} catch (Exception e) {
			dialog.dismiss();
			toastUtil.toast_long("连接失败");
			e.printStackTrace();
			return;
		}
		// Gson yields nested maps for JSON objects. A parse failure is folded into null so it
		// takes the same failure path.
		Type type = new TypeToken<Map<String, Object>>() {
		}.getType();
		Map<String, Object> temp;
		try {
			temp = gson.fromJson(result, type);
		} catch (Exception e) {
			temp = null;
		}
		if (temp == null) {
			dialog.dismiss();
			toastUtil.toast_long("登陆失败");
			
		} else {
			if(temp.containsKey("info")){
			// The info value is converted back to text and parsed again as an ErrorBean.
			result=temp.get("info").toString();
			type=new TypeToken<ErrorBean>(){}.getType();
			ErrorBean eBean=gson.fromJson(result, type);
			if ("OK".equals(eBean.getCode())) {

				if (temp.containsKey("user")) {
					Map<String, Object> temp1 = (Map<String, Object>) temp
							.get("user");
					bean.setId(StringTool.ObjToString(temp1.get("id")));
					bean.setNickName(StringTool.ObjToString(temp1
							.get("nickName")));
					bean.setUserName(StringTool.ObjToString(temp1
							.get("userName")));
					bean.setName(StringTool.ObjToString(temp1.get("name")));
					bean.setUserPwd(StringTool.ObjToString(temp1
							.get("userPwd")));
					bean.setTel(StringTool.ObjToString(temp1.get("tel")));
					bean.setIdentity(StringTool.ObjToString(temp1
							.get("identity")));
					bean.setHeadImg(StringTool.ObjToString(temp1
							.get("headImg")));
					gv.setuBean(bean);
					dialog.dismiss();
					toastUtil.toast_short("登陆成功");

					// Tells the calling LoginActivity that registration ended in a login, then
					// closes this screen.
					setResult(LoginActivity.GoBack_Regist);
					finish();

				}
			} else {
				dialog.dismiss();
				toastUtil.toast_long("登陆失败");
			}
			}else{
				if(dialog!=null){
					dialog.dismiss();
				}
				toastUtil.toast_long("登陆失败");
			}
		}
	}
	
	//获取验证码
	public void GetVerCode(View v) {	
		try{	
			// Taken from the input first; a successful reply replaces it with the server's
			// "mobile" value.
			Mobile = vc.etPhone.getText().toString();
			if(StringTool.IfNull(Mobile)){
				toastUtil.toast_long("请输入手机号！");
			}else{	
				// A Thread cannot be restarted, so each request gets a new one.
				myThread = new Thread(new TimeRunnable());
				myThread.start();
				
				
				// Reset after the start, which is still in time because the first tick comes after
				// a one-second sleep.
				num = 60;
				btnVerifyCode.setEnabled(false);
				btnVerifyCode.setBackgroundResource(R.drawable.bg_button_unable);		
					HashMap<String,String> temp=new HashMap<String,String>();
					temp.put("mobile", Mobile);
					strUrl=gl.getUrl()+"/AndroidSend_AndroidGetVerificationCode.action";
					parameter = "REG="+gson.toJson(temp);
					String data = Connect.GetServerData(strUrl,parameter);
					Type type=new TypeToken<ErrorBean>(){}.getType();
					ErrorBean eBean = gson.fromJson(data,type);
					
					if ("OK".equals(eBean.getCode())) {
						type = new TypeToken<HashMap<String, String>>(){}.getType();
						// The reply's desc is itself a JSON object carrying the "mobile" and
						// "vercode" strings.
						HashMap<String, String>temp1 = gson.fromJson(eBean.getDesc(),type);	
						Mobile = temp1.get("mobile");		
						VerCode = temp1.get("vercode");
					} else {
						toastUtil.toast_long("获取验证码出错！");
					}
				}
		}catch (Exception e) {
			toastUtil.toast_long("获取验证码出错！");
				e.printStackTrace();
			}

	}
	
	//启动图库
	public void Gallery(){
		Intent intent=new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}
	//启动相机
	public void Camera(){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (SdCardTool.HasSdcard()) {
			// Without a card no output file is set. onActivityResult then refuses the photo, since
			// it only reads this same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "temp_photo.jpg")));
		}
		
		startActivityForResult(intent, 1);
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//获取图片 
		if (requestCode == 2) {
			// Only a null intent is checked here, not resultCode, so any returned intent goes on
			// to cropping.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		}else if(requestCode == 1 && resultCode == RESULT_OK){
			if (SdCardTool.HasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						"temp_photo.jpg");
				crop(Uri.fromFile(tempFile));
			}else {
				toastUtil.toast_long("未找到存储卡，无法存储照片！");
			 
			}	
		}else if(requestCode == 3 && resultCode == RESULT_OK && data != null){
			try{	
				// Because crop asks for return-data, the cropped bitmap arrives in the "data"
				// extra. iv was set to the image button when the picker dialog opened.
				bitmap = data.getParcelableExtra("data");
				iv.setImageBitmap(bitmap);				
				}catch(Exception e){
					e.printStackTrace();
					finish();					
	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	//裁剪头像
	private void crop(Uri uri) {
		// Requests a square 1:1 crop scaled to 270 by 270 pixels as JPEG, with result code 3
		// routed back to onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 270);
		intent.putExtra("outputY", 270);
		intent.putExtra("outputFormat", "JPEG");	
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	class ItemOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which){			
        	// which is the index into the option array built in IbImgOnClick: 0 is the album, 1 is
        	// the camera.
        	switch(which){
				case 0:
					Gallery();
					break;
				case 1:
					Camera();
					break;
				default:
				break;
			}
		}
    	
    }
	//选择头像
	class IbImgOnClick implements View.OnClickListener{
		public void onClick(View v) {
			iv = vc.ibImg;
			AlertDialog.Builder builder = 
	    	new AlertDialog.Builder(RegistActivity.this);
	    	builder.setTitle("获取图片");
	    	String[] cities = 
	    	{"从相册里获取", "直接拍照"};
	    	builder.setItems(cities, new ItemOnClickListener());
	    	builder.show();
		}
    	
    }
	
	public void BackOnClick(View v) {	
		finish();

	}
	

	
	class ViewControl{
		ImageButton ibImg;
		EditText etPhone;
		EditText etName;
		EditText etNickName;
		EditText etVerification;
		EditText etCPwd;
		EditText etPwd;
	}
	
	public class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Shows num, then decrements it. From 60 the label reads 60, 59 and so on. After
				// the label shows 0, num is -1, so the button is restored and re-enabled.
				btnVerifyCode.setText("获取验证码(" + (num--) + ")");
				if (num < 0) {
					btnVerifyCode.setText("获取验证码(60)");
					btnVerifyCode.setEnabled(true);
					btnVerifyCode.setBackgroundResource(R.drawable.bg_button);
				}
				break;

		}}
	}
	
	private class TimeRunnable implements Runnable {
		Boolean flag = true;

		public void run() {
			while (flag) {
				try {
					Thread.sleep(1000);// 设置休眠时间

					// Once num is below 0 the loop ends, but one last message is still sent. It
					// shows -1, drops num to -2 and restores the button again.
					if (num < 0) {
						this.Stop();
					}
					Message mess = new Message();
					mess.what = 1;// 将消息的What属性设为1
					myHandler.sendMessage(mess);// 用MyHandler进行消息传递
				} catch (Exception e) {
					this.Stop();
					e.printStackTrace();
				}
			}
		}

		public void Stop() {
			flag = false;
		}
	}
}
