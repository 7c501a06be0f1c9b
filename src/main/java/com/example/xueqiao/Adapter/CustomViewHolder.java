/*
 * Cuts repeated inflation and view lookups in list adapters: get hands out one holder per row
 * view, and getView serves children from that holder's cache.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的ViewHolder：第一次时加载布局并存在布局的tag里，之后复用，子控件查找一次后缓存
 */
public class CustomViewHolder {
	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private CustomViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflating with attachToRoot false applies the parent's layout params without adding the
		// view, because the list adds it itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static CustomViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CustomViewHolder(context, parent, layoutId);
		}
		// Any recycled view passed in must have come from this class, because its tag is cast back
		// to CustomViewHolder.
		return (CustomViewHolder) convertView.getTag();
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found is cached as null, so the next call searches again.
			mViews.put(viewId, view);
		}
		return view;
	}

	public View getmConvertView() {
		return mConvertView;
	}
}
