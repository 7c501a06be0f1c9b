/*
 * Starts image activities for one Activity, with a request code for each so its onActivityResult
 * can tell them apart: 2 for a gallery pick, 1 for a camera capture written to a file, 3 for a
 * square crop written to a file. A Uri from a pick or capture can be passed to crop, and the
 * crop's output file read back with DecodeUriToBitmap. IFFilePath creates the target folder before
 * a file path is used.
 */
package com.example.xueqiao.Util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 为Activity获取图片：相册(请求码2)、拍照(请求码1)、裁剪(请求码3)
 */
public class PictureTailorTool {
	private Activity activity;

	public PictureTailorTool(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 文件夹不存在时创建它，创建失败时抛出异常
	 */
	public static void IFFilePath(String path) throws Exception {
		File file = new File(path);
		// mkdirs also creates missing parents; a path that already exists passes without error,
		// even if it is a plain file.
		if (!file.exists() && !file.mkdirs()) {
			throw new Exception("图片路径创建失败");
		}
	}

	public static Uri GetUri(String path) {
		return Uri.fromFile(new File(path));
	}

	//启动图库
	public void Gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 2);
	}

	//启动相机，照片保存到path
	public void Camera(String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, GetUri(path));
		activity.startActivityForResult(intent, 1);
	}

	//裁剪成size*size的图片，保存到path
	public void crop(Uri uri, int size, String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with outputX and outputY both set to size gives a size×size square,
		// for example 200×200.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// With return-data false the crop is written to EXTRA_OUTPUT instead of coming back as a
		// bitmap in the result.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, GetUri(path));
		activity.startActivityForResult(intent, 3);
	}

	public Bitmap DecodeUriToBitmap(String path) {
		// Null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(path);
	}
}
