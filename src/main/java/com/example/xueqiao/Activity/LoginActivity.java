/*
 * Shows the login form, prefilled from the "userInfo" preferences, and when the login button is
 * pressed sends the typed name and password to the server's login action synchronously. Before
 * sending, it writes the credentials and both the "mima" and "auto" flags back to the preferences.
 * A reply whose "info" code is "OK" and that carries a "user" map fills a UserBean on the shared
 * GlobalVarApp, and the activity then finishes with result MainActivity.GoBack_Login. Registration
 * is opened for a result, and when it returns GoBack_Regist this activity passes that code up and
 * closes.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

//登录页面
public class LoginActivity extends FragmentActivity {
	/**
	 * Holds the looked-up views; init fills it, so init must run before judge reads the text
	 * fields.
	 */
	private ViewControl vc;
	/**
	 * Opened in judge and reused by the login handler, so judge must run before any click.
	 */
	private SharedPreferences myShared;
	private String strUrl;
	private GlobalVarApp gv;
	private ProgressDialog dialog;
	private ToastUtil toastUtil;
	
	/**
	 * Used as the request code for RegistActivity and also as the result code sent up after
	 * registration; its value 1000 equals MainActivity.GoBack_Login, so MainActivity treats a
	 * return from registration like a return from login.
	 */
	public static final int GoBack_Regist  = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		gv = (GlobalVarApp) getApplicationContext();
		toastUtil = new ToastUtil(this);
		// 初始化页面组件
		init();
		
		// 判断是否记住密码
		judge();
	}

	public void init() {
		vc = new ViewControl();
		vc.etUserName = (EditText)findViewById(R.id.etUserName);
		vc.etUserPwd = (EditText)findViewById(R.id.etUserPwd);
		vc.tv_reg = (TextView) findViewById(R.id.tv_reg);
		vc.tv_reg.setOnClickListener(new BtnRegOnClick());
		vc.btn_login = (Button) findViewById(R.id.btn_login);
		vc.btn_login.setOnClickListener(new BtnLoginOnClick());
	}
	
	/**
	 * A missing "mima" entry defaults to true, so on a first run both fields are filled with the
	 * empty-string defaults.
	 */
	public void judge(){
		myShared = getSharedPreferences("userInfo", MODE_PRIVATE);
		boolean remPwd = myShared.getBoolean("mima", true);
		myShared.getBoolean("auto", true);
		// 如果记住密码
		if (remPwd) {
			// 显示保存的数据
			vc.etUserName.setText(myShared.getString("userName", ""));
			vc.etUserPwd.setText(myShared.getString("userPwd", ""));
		}
	}

	class BtnRegOnClick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
			startActivityForResult(intent, GoBack_Regist);
		}
	}
	
	class BtnLoginOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The dialog cannot be cancelled by the user, so every exit path below dismisses it
			// before showing a toast.
			dialog = ProgressDialog.show(LoginActivity.this, "请稍等...",
					"获取数据中...", true, false);
			dialog.setContentView(R.layout.loading_login);
			dialog.show();
			Gson gson = new Gson();
			strUrl = gv.getUrl()+"/AndroidSend_AndroidGetLogin.action";
			String userName = vc.etUserName.getText().toString();
			String userPwd = vc.etUserPwd.getText().toString();
			// The preferences are written before the server answers, so even a failed attempt
			// leaves these credentials stored and "auto" set for the next MainActivity start.
			SharedPreferences.Editor editor = myShared.edit();
			// 保存记住密码的数据
			editor.putBoolean("mima", true);
			editor.putBoolean("auto", true);
			editor.putString("userName", userName);
			editor.putString("userPwd", userPwd);
			editor.commit();
			
			// 请求发送到服务器
			UserBean bean = new UserBean();
			bean.setUserName(userName);
			bean.setUserPwd(userPwd);
			// Login type "0" is the same value MainActivity's automatic login sends.
			bean.setTypeLogin("0");
			String result;
			// 向服务端验证用户名和密码是否正确
			try {
				// The request runs on the UI thread that handles the click, and the body is REG=
				// followed by the bean as JSON; any exception ends the click with a
				// connection-failure toast.
				result = Connect.GetServerData(strUrl, "REG=" + gson.toJson(bean));
			} catch (Exception e) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// 提示产生错误
				toastUtil.toast_short("连接失败");
				e.printStackTrace();
				return;
			}
			Type type = new TypeToken<Map<String, Object>>() {}.getType();
			// 将Json数据解析
			Map<String, Object> temp;
			// A reply that cannot be parsed is treated like an empty one: temp becomes null and
			// the generic failure branch runs.
			try {
				temp = gson.fromJson(result, type);
			} catch (Exception e) {
				temp = null;
			}

			if (temp == null) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// 提示用户名或密码错误
				toastUtil.toast_short("登录失败");	
			} else if (temp.containsKey("info")) {
				// The string form of the "info" value is parsed again as an ErrorBean, and only
				// the code "OK" counts as accepted.
				result = temp.get("info").toString();
				type = new TypeToken<ErrorBean>() {}.getType();
				ErrorBean errorMap = gson.fromJson(result, type);
				if ("OK".equals(errorMap.getCode())) {
					// 设置极光推送别名
					JPushInterface.setAlias(LoginActivity.this,
							StringTool.ObjToString(temp.get("tel")), null);
					// 保存数据
					if (temp.containsKey("user")) {
						// The push alias is set from the top-level "tel" before "user" is checked,
						// so it is set even when the login then fails for lack of a user map. Each
						// user field is converted with StringTool.ObjToString.
						Map<String, Object> temp1 = (Map<String, Object>) temp.get("user");
						bean.setId(StringTool.ObjToString((temp1.get("id"))));
						bean.setNickName(StringTool.ObjToString((temp1
								.get("nickName"))));
						bean.setUserName(StringTool.ObjToString((temp1
								.get("userName"))));
						bean.setName(StringTool.ObjToString((temp1.get("name"))));
						bean.setUserPwd(StringTool.ObjToString((temp1
								.get("userPwd"))));
						bean.setTel(StringTool.ObjToString((temp1.get("tel"))));
						bean.setIdentity(StringTool.ObjToString((temp1
								.get("identity"))));
						bean.setHeadImg(StringTool.ObjToString((temp1
								.get("headImg"))));
						// Replaces the shared user bean that MainActivity checks through
						// Login.IFLogin and reads in setChioceItem.
						gv.setuBean(bean);
						if (dialog != null) {
							dialog.dismiss();
						}
						toastUtil.toast_short("登陆成功");			
						// MainActivity switches on this result code (1000) to hide its login
						// button and show the home tab.
						setResult(MainActivity.GoBack_Login);
						finish();
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
						toastUtil.toast_short("登录失败");
					}
				} else {
					// 提示用户名或密码错误
					if (dialog != null) {
						dialog.dismiss();
					}
					toastUtil.toast_short("登录失败");	
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				// 提示登录失败
				toastUtil.toast_short("登录失败");	
			}

		}

	}
	
	/**
	 * A plain view holder whose package-private fields are set only in init.
	 */
	class ViewControl {
		EditText etUserName, etUserPwd;
		Button btn_login;
		TextView tv_reg;
	}

	
	
	/**
	 * Closes without calling setResult, so the caller receives the default cancelled result code
	 * 0, which matches no case in MainActivity.onActivityResult.
	 */
	public void BackOnClick(View view){
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Switches on the result code, not the request code; when RegistActivity returns 1000, the
		// same code is passed up to MainActivity and this screen closes.
		switch (resultCode) {

		case  GoBack_Regist: {
			setResult(GoBack_Regist);
			finish();
			break;
		}
		
		default:
			break;
		}

	}
	
}
