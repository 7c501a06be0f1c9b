/*
 * Shows a downloaded image in an ImageView: the URL goes to a new AsynImageLoader, and the view is
 * set in its callback, which runs on the main thread. The circle variant makes the same call.
 */
package com.example.xueqiao.Util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 在后台线程下载图片(AsynImageLoader)，下载成功后在UI线程显示到ImageView上
 */
public class PictureLoadTool {

	public void getPicture(String url, final ImageView iv) {
		// The return value is ignored, so the view changes only when the callback fires; a failed
		// download leaves the current image.
		new AsynImageLoader().loadDrawable(url, new AsynImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				iv.setImageDrawable(imageDrawable);
			}
		});
	}

	/**
	 * 圆形头像(CircleImageView本身已裁成圆形)
	 */
	public void getPictureCircle(String url, ImageView iv) {
		getPicture(url, iv);
	}
}
