/*
 * Changes the logged-in user's password. The old password must match the one in the global user
 * bean, and the new one must be non-empty and typed the same twice. A bean carrying only the id
 * and the new password is posted to the server. Unless the reply code is FAIL, the new password is
 * written to the global bean and to the userInfo shared preferences.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.StringTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ChangePwdActivity extends Activity {

	private ViewControl vc;
	private GlobalVarApp gv;
	private Gson gson;
	private String strUrl;
	private String data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		init();
	}

	// 初始化数据
	public void init() {
		gv = (GlobalVarApp) getApplicationContext();
		vc = new ViewControl();
		vc.etOldPwd=(EditText) findViewById(R.id.etOldPwd);
		vc.etPwd = (EditText) findViewById(R.id.etPwd);
		vc.etCPwd = (EditText) findViewById(R.id.etCPwd);
		vc.bCommit = (Button) findViewById(R.id.bCommit);
	}

	// 提交修改密码

	public void bCommitOnClick() {
		try {

			// Only the id and the new password are filled in, so the server receives no other
			// profile fields.
			UserBean bean = new UserBean();
			bean.setId(gv.getuBean().getId());
			String OldPwd=vc.etOldPwd.getText().toString();
			String pwd = vc.etPwd.getText().toString();
			String cPwd = vc.etCPwd.getText().toString();
			// Validation failures return before setResult and finish, which leaves the screen open
			// for another try.
			if (StringTool.IfNull(OldPwd) || !OldPwd.equals(gv.getuBean().getUserPwd())) {
				Toast.makeText(this, "密码不对!", Toast.LENGTH_LONG).show();
				return;
			}
			if (StringTool.IfNull(pwd) || !pwd.equals(cPwd)) {
				Toast.makeText(this, "重复密码不对!", Toast.LENGTH_LONG).show();
				return;
			}
			
			bean.setUserPwd(pwd);
			gson = new Gson();
			strUrl = gv.getUrl() + "/AndroidSend_AndroidEditPwd.action";
			data = Connect.GetServerData(strUrl, "REG=" + gson.toJson(bean));
			// 反解析回来
			Type type = new TypeToken<ErrorBean>() {
			}.getType();
			// 解析JSON对象
			ErrorBean eBean = gson.fromJson(data, type);
			// Any code other than FAIL counts as success. A null parse throws inside the try and
			// shows the failure toast.
			if ("FAIL".equals(eBean.getCode())) {
				Toast.makeText(this, eBean.getDesc(), Toast.LENGTH_LONG).show();
			} else {
				gv.getuBean().setUserPwd(pwd);
				// Updates the same userInfo key that ChangeInfoActivity.AutoLogin writes, so the
				// stored credentials match the new password.
				getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("userPwd", pwd).commit();
				Toast.makeText(this, eBean.getDesc(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "修改个人信息失败!", Toast.LENGTH_LONG).show();
		}
		// Every path that reaches this point, failure included, closes the screen with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * 按钮监听事件
	 */
	public void BtnCommitOnClick(View v) {
		switch (v.getId()) {
		case R.id.bCommit:
			bCommitOnClick();
			break;
		}
	}

	/**
	 * 返回键
	 */
	public void BackOnClick(View v) {
		finish();
	}

	/**
	 * 私类 定义界面控件
	 */
	private class ViewControl {
		Button bCommit;
		EditText etOldPwd;
		EditText etPwd;
		EditText etCPwd;
	}
}
