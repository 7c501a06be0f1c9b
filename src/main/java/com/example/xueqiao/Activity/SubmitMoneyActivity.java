/*
 * Lets the logged-in user ask for a withdrawal from a screen with one button. On creation it binds
 * the button and runs init. init posts the user's id and name as a REG= JSON parameter to the
 * account-status action, and greys the button unless the reply allows a request. A click posts the
 * same parameter to the add-account action. init must run before any click, because it sets the
 * global field that the click handler reads.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SubmitMoneyActivity extends Activity {
	private Button BtnSubMon;
	private String strUrl;
	private GlobalVarApp global;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitmoney);
		BtnSubMon = (Button) findViewById(R.id.btnSubMon);
		BtnSubMon.setOnClickListener(new BtnSubMonOnClick());
		init();
	}

	// 初始化
	public void init() {
		try {
			// The application object holds the logged-in user bean and the server base URL that
			// both requests use.
			global = ((GlobalVarApp) getApplicationContext());
			Gson gson = new Gson();
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("userId", global.getuBean().getId());
			temp.put("userName", global.getuBean().getUserName());
			String Parameter = "REG=" + gson.toJson(temp);
			strUrl = global.getUrl() + "/AndroidSend_AndroidGetAccountStatus.action";
			String data = Connect.GetServerData(strUrl, Parameter);
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			// The reply is read as a flat string-to-string JSON object. If it parses to null, the
			// check below is skipped and the button stays enabled.
			HashMap map = gson.fromJson(data, type);
			// An account the server does not clear for a withdrawal (code other than "OK") gets the
			// disabled button, as after a request.
			if (map != null && !"OK".equals(map.get("code"))) {
				BtnSubMon.setEnabled(false);
				BtnSubMon.setBackgroundResource(R.drawable.jiedan_yanzhengma_gray);
			}
		} catch (Exception e) {
			Toast.makeText(this, "初始化失败!", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	public void BackOnClick(View v) {
		finish();
	}

	private class BtnSubMonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			try {

				// The button is greyed before the request starts, so a second tap cannot fire
				// another one. Only the exception path below turns it back on.
				BtnSubMon.setEnabled(false);
				BtnSubMon.setBackgroundResource(R.drawable.jiedan_yanzhengma_gray);
				Gson gson = new Gson();
				strUrl = global.getUrl() + "/AndroidSend_AndroidAddAccount.action";
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("userId", global.getuBean().getId());
				temp.put("userName", global.getuBean().getUserName());
				String Parameter = "REG=" + gson.toJson(temp);
				String data = Connect.GetServerData(strUrl, Parameter);
				Type type = new TypeToken<HashMap<String, String>>() {
				}.getType();
				HashMap map = gson.fromJson(data, type);
				// A null parse result makes map.get throw, which lands in the catch block and
				// closes the screen.
				if ("OK".equals(map.get("code"))) {
					BtnSubMon.setEnabled(false);
					BtnSubMon.setBackgroundResource(R.drawable.jiedan_yanzhengma_gray);
					Toast.makeText(SubmitMoneyActivity.this, "恭喜，提现申请成功!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SubmitMoneyActivity.this, "申请失败!", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

				BtnSubMon.setEnabled(true);
				BtnSubMon.setBackgroundResource(R.drawable.fadan_jisuanfeiyong);
				Toast.makeText(SubmitMoneyActivity.this, "申请失败!", Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

}
