package com.example.xueqiao.Util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 在后台线程下载图片，下载成功后在UI线程显示到ImageView上
 */
public class PictureLoadTool {
	private Handler handler = new Handler(Looper.getMainLooper());

	public void getPicture(final String url, final ImageView iv) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = Connect.getBitmapFromServer(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 圆形头像(CircleImageView本身已裁成圆形)
	 */
	public void getPictureCircle(String url, ImageView iv) {
		getPicture(url, iv);
	}
}
