/*
 * Encodes a Bitmap as PNG bytes, which PNG compresses losslessly, so the quality value 100 has no
 * effect. When needRecycle is true the bitmap is recycled after compressing, and the caller must
 * not draw or reuse it afterwards.
 */
package com.example.xueqiao.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** The bitmap as PNG bytes; the bitmap is recycled afterwards when needRecycle is true. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
