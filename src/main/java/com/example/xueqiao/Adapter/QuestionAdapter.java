/*
 * A plain SimpleAdapter subclass: each map key listed in from fills the view at the same index in
 * to, with no conversion of the text.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the common questions (QuestionActivity): number, question, answer.
 */
public class QuestionAdapter extends SimpleAdapter {

	public QuestionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
