/*
 * Adds no behaviour of its own: every row goes through BringAdapter's setViewText, including the
 * status-word conversion.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Rows of the bring orders the user took (MyBringHisListActivity), shown as BringAdapter shows
 * its rows.
 */
public class BringHisAdapter extends BringAdapter {

	public BringHisAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
