package com.example.xueqiao.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.xueqiao.R;
import com.example.xueqiao.Util.StringTool;

import java.util.List;
import java.util.Map;

/**
 * Rows of the bring orders the user took (MyBringHisListActivity). statusBus shows as words, as
 * the other lists show it.
 */
public class BringHisAdapter extends SimpleAdapter {

	public BringHisAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (v.getId() == R.id.tvStatusBus) {
			text = StringTool.GetStatusBusValues(text);
		}
		super.setViewText(v, text);
	}
}
