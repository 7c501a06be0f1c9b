/*
 * Sends the text in the feedback box to the server with the current user's id, and closes the
 * screen when the server answers OK. The request body is a two-key map that Gson serializes after
 * a REG= prefix, and the reply is read as an ErrorBean.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity {

	private ViewControl vc;
	private GlobalVarApp global;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		global = (GlobalVarApp) getApplicationContext();
		toastUtil = new ToastUtil(FeedBackActivity.this);
		vc = new ViewControl();
		vc.etContent = (EditText) findViewById(R.id.etContent);
	}

	/**
	 * 提交反馈
	 */
	public void BtnCommitOnClick(View v) {
		String content = vc.etContent.getText().toString();
		// Blank content never reaches the server; the user stays on the screen to type.
		if (StringTool.IfNull(content)) {
			toastUtil.toast_long("请输入反馈内容!");
			return;
		}
		try {
			Gson gson = new Gson();
			HashMap<String, String> temp = new HashMap<String, String>();
			// A null user bean makes this line throw, which the catch turns into the failure
			// toast.
			temp.put("userId", global.getuBean().getId());
			temp.put("content", content);
			String url = global.getUrl() + "/AndroidSend_AndroidAddFeedBack.action";
			String data = Connect.GetServerData(url, "REG=" + gson.toJson(temp));
			Type type = new TypeToken<ErrorBean>() {
			}.getType();
			ErrorBean ebean = gson.fromJson(data, type);
			// Only an OK code closes the screen; a FAIL or missing code leaves the text in place
			// so it can be sent again.
			if ("OK".equals(ebean.getCode())) {
				toastUtil.toast_long("提交成功!");
				finish();
			} else {
				toastUtil.toast_long("提交失败!");
			}
		} catch (Exception e) {
			// Network and parse errors show the same message as a rejected submission.
			toastUtil.toast_long("提交失败!");
			e.printStackTrace();
		}
	}

	public void BackOnClick(View v) {
		finish();
	}

	private class ViewControl {
		EditText etContent;
	}
}
