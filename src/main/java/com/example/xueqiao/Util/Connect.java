/*
 * Blocking HTTP helpers for the server: form POSTs that return the reply body as UTF-8 text, an
 * image download, and JPEG-plus-Base64 encoding of an ImageView's picture for upload. Both
 * GetServerData overloads pass the single form field through EncodeParam, may append map entries,
 * and hand the body to Post. Post opens one connection per call and always disconnects it. Because
 * the calls block, callers must run them off Android's main thread; POST failures propagate as
 * exceptions, while getBitmapFromServer turns them into null.
 */
package com.example.xueqiao.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与服务器的连接。请求在调用线程上同步执行，返回服务器的应答。
 */
public class Connect {

	/**
	 * POST表单。param是完整的表单("REG=..."), 为null或""时不带参数；"="后的值在这里做URL编码。
	 */
	public static String GetServerData(String url, String param) throws Exception {
		return Post(url, EncodeParam(param));
	}

	/**
	 * 同上，再把map中的每一项(如图片img1)作为一个表单字段附加上去
	 */
	public static String GetServerData(String url, String param,
			Map<String, String> map) throws Exception {
		StringBuilder body = new StringBuilder(EncodeParam(param));
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The '&' is skipped only while the body is empty, so an empty param leaves no leading
			// separator.
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are encoded in full, unlike param, whose name before '=' is sent as
			// given.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return Post(url, body.toString());
	}

	/**
	 * 把ImageView显示的图片转成JPEG再做Base64编码，没有图片时返回null
	 */
	public static byte[] transform(ImageView iv) {
		Drawable drawable = iv.getDrawable();
		// A missing drawable, any drawable that is not a BitmapDrawable, or one without a bitmap
		// yields null.
		if (!(drawable instanceof BitmapDrawable)
				|| ((BitmapDrawable) drawable).getBitmap() == null) {
			return null;
		}
		// The bitmap is compressed as JPEG at quality 100, the highest the format allows, before
		// encoding.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
		// The result is the ASCII bytes of the Base64 text; NO_WRAP keeps line breaks out of the
		// form field.
		return Base64.encode(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 下载path(完整的网址)上的图片，失败时返回null
	 */
	public static Bitmap getBitmapFromServer(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			try {
				// decodeStream returns null for a body that is not an image, which callers cannot
				// tell apart from a failed download.
				return BitmapFactory.decodeStream(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String EncodeParam(String param) throws Exception {
		if (param == null || param.length() == 0) {
			return "";
		}
		// indexOf gives -1 when there is no '=', so index becomes 0 and the whole string is
		// encoded; for "REG=a b" only "a b" is encoded.
		int index = param.indexOf('=') + 1;
		return param.substring(0, index)
				+ URLEncoder.encode(param.substring(index), "UTF-8");
	}

	private static String Post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written and the stream closed before getInputStream, which then waits
			// for the reply.
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For an error status (400 and up) getInputStream throws, so error replies reach
			// callers as exceptions rather than text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			// The bytes are decoded as UTF-8 only after the whole body is read, so a multi-byte
			// character split across reads is not broken.
			return new String(data.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
