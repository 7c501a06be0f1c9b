/*
 * No overrides, so each row's mapped values are bound by SimpleAdapter's default text and image
 * handling.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the buy orders the user posted (MyBuyListActivity).
 */
public class MyBuyAdapter extends SimpleAdapter {

	public MyBuyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
