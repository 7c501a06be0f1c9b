/*
 * Shows short or long toasts using the Context given at construction; calls must come from a
 * thread with a Looper, normally the main thread.
 */
package com.example.xueqiao.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示信息
 */
public class ToastUtil {
	private Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public void toast_short(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void toast_long(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
