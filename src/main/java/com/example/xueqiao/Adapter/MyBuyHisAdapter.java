/*
 * Behaves exactly as SimpleAdapter; it keeps the caller's list, so rows change only when that list
 * is edited and notifyDataSetChanged is called.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the buy orders the user took (MyBuyHisListActivity).
 */
public class MyBuyHisAdapter extends SimpleAdapter {

	public MyBuyHisAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
