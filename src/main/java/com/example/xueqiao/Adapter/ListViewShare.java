/*
 * onTouchEvent tracks drag distance to grow the header for pull-to-refresh and to count upward
 * pull at the list end for load-more, then lets ListView handle the event as usual. A refresh or
 * load stays in progress until the owner calls stopRefresh or stopLoadMore, and while it does, no
 * new one starts. Load-more also needs setPullLoadEnable(true), which shows the footer.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xueqiao.R;

/**
 * ListView that asks its listener for a refresh when pulled down past a threshold at the top, and
 * for more rows when its footer is tapped or pulled up past the threshold at the end.
 * Header and footer are added once, not selectable, so callers may call setAdapter again and again
 * and a row's item id stays its index in the adapter's data.
 */
public class ListViewShare extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private LinearLayout llHeaderContent;
	private TextView tvHeaderHint;
	private TextView tvHeaderTime;
	private TextView tvFooterHint;
	private int mThreshold;// px
	private int mHeaderHeight;
	/**
	 * -1 means no gesture is being tracked; ACTION_UP and ACTION_CANCEL set it back.
	 */
	private float mLastY = -1;
	private float mPullUp;// upward distance moved while the footer is on screen
	/**
	 * mRefreshing and mLoading block a second refresh or load until the matching stop call;
	 * mPullLoad turns load-more on or off as a whole.
	 */
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mPullLoad;

	public ListViewShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both pull distances are compared with 60 dp in pixels; for example, density 2.0 gives
		// 120 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.listviewshare_header, this, false);
		llHeaderContent = (LinearLayout) header.findViewById(R.id.llHeaderContent);
		tvHeaderHint = (TextView) header.findViewById(R.id.tvHeaderHint);
		tvHeaderTime = (TextView) header.findViewById(R.id.tvHeaderTime);
		// The header starts collapsed, so the list looks normal until it is pulled.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.listviewshare_footer, this, false);
		tvFooterHint = (TextView) footer.findViewById(R.id.tvFooterHint);
		tvFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		tvFooterHint.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		tvFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		// Collapses the header fully, so the next pull starts from zero height.
		setHeaderHeight(0);
		tvHeaderHint.setText(R.string.listviewshare_pull);
	}

	public void stopLoadMore() {
		mLoading = false;
		tvFooterHint.setText(R.string.listviewshare_more);
	}

	public void setRefreshTime(String time) {
		tvHeaderTime.setText(getContext().getString(R.string.listviewshare_time, time));
	}

	// The header's outer view wraps its content, so the content's height is what shows.
	private void setHeaderHeight(int height) {
		// Clamped at zero, so an upward drag can shrink a partly open header but never make its
		// height negative.
		mHeaderHeight = Math.max(height, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		llHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		tvFooterHint.setText(R.string.listviewshare_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The down went to a row that handles its own clicks: start from here.
			if (mLastY == -1) {
				mLastY = y;
				mPullUp = 0;
			}
			// dy is positive for a downward move; for example, raw y going from 300 to 340 gives
			// 40, which adds 40 px to the header.
			float dy = y - mLastY;
			mLastY = y;
			// The header resizes only at the top of the list, and only when it is already open or
			// the move is downward, so scrolling up at the top without pulling leaves it alone.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
				setHeaderHeight(mHeaderHeight + (int) dy);
				tvHeaderHint.setText(mHeaderHeight >= mThreshold ? R.string.listviewshare_ready
						: R.string.listviewshare_pull);
			}
			// At the last position, upward moves add to mPullUp (dy is negative, so subtracting it
			// adds); any downward move resets it, so only one steady upward pull counts.
			if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				mPullUp -= dy;
			} else if (dy > 0) {
				mPullUp = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			// Releasing an open header either starts a refresh and parks the header at the
			// threshold height, or snaps it shut; a load can start only when no header is open.
			if (!mRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight >= mThreshold) {
					mRefreshing = true;
					setHeaderHeight(mThreshold);
					tvHeaderHint.setText(R.string.listviewshare_refreshing);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullUp >= mThreshold) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A cancelled gesture closes a half-pulled header but leaves a refreshing one in
			// place.
			if (!mRefreshing) {
				setHeaderHeight(0);
				tvHeaderHint.setText(R.string.listviewshare_pull);
			}
			break;
		}
		// The event is always passed on, so normal scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}
}
