/*
 * Displays one image full screen: the images extra goes to Connect.getBitmapFromServer, and the
 * bitmap it returns is set on the image view. onCreate does the fetch, so every launch loads the
 * image again.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;

/**
 * 查看大图：显示 "images" 指向的图片，点击或返回键关闭
 */
public class ShowBigPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbigpicture);
		ImageView ivBigPicture = (ImageView) findViewById(R.id.ivBigPicture);
		ivBigPicture.setImageBitmap(Connect.getBitmapFromServer(getIntent().getStringExtra("images")));
	}

	public void BackOnClick(View v) {
		finish();
	}
}
