/*
 * Fills the about screen once, in onCreate. The version label comes from the build's version name,
 * and the service phone comes from the application object, which must be a GlobalVarApp or the
 * cast fails. BackOnClick takes a View and is public, as Android requires for handlers named in a
 * layout's onClick attribute.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.BuildConfig;
import com.example.xueqiao.R;

/**
 * 关于我们：应用名称、版本和客服电话
 */
public class AboutMeActivity extends Activity {

	private ViewControl vc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
		GlobalVarApp global = (GlobalVarApp) getApplicationContext();
		vc = new ViewControl();
		vc.tvVersion = (TextView) findViewById(R.id.tvVersion);
		vc.tvServicePhone = (TextView) findViewById(R.id.tvServicePhone);
		vc.tvVersion.setText("版本 " + BuildConfig.VERSION_NAME);
		vc.tvServicePhone.setText(global.getServicePhone());
	}

	public void BackOnClick(View v) {
		finish();
	}

	private class ViewControl {
		TextView tvVersion, tvServicePhone;
	}
}
