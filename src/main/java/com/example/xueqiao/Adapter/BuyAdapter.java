/*
 * A SimpleAdapter subclass with no overrides, so each row binds each from key to its matching to
 * view exactly as SimpleAdapter does.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the open buy orders (BuyListActivity). It keeps the caller's list, so a row removed
 * from it goes after notifyDataSetChanged().
 */
public class BuyAdapter extends SimpleAdapter {

	public BuyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
