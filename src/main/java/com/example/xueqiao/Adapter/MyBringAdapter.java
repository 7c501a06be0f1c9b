/*
 * No overrides: rows bind through plain SimpleAdapter, so a statusBus value here shows raw, unlike
 * in BringAdapter's rows.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the bring orders the user posted (MyBringListActivity).
 */
public class MyBringAdapter extends SimpleAdapter {

	public MyBringAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
