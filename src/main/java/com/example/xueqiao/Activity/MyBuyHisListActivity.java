/*
 * Lists buy orders that name the current user as receiver, growing six rows at a time as the user
 * pulls up. GetData posts "REG=" plus a BuyBean's JSON asking for rows 0 to 50 and parses the
 * reply into mHashMaps. getData then copies the first i rows into a fresh MyBuyHisAdapter. Refresh
 * fetches again and resets i, and load-more widens i over the cached rows, each after a one-second
 * delay on mHandler followed by onLoad. Tapping a row opens BuyOrderInfoActivity with type "1".
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.MyBuyHisAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBuyHisListActivity extends Activity implements ListViewShare.IXListViewListener {

	private MyBuyHisAdapter mAdapter;
	private GlobalVarApp global;
	private ListViewShare mListView;
	private Handler mHandler;
	private List<Map<String, Object>> mHashMaps;
	/**
	 * Rows now shown: reset to 6 on refresh and raised by 6 on each load-more that finds rows past
	 * the window.
	 */
	private int i = 6;
	private String[] arrStrKey;
	private int[] arrIntControl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyhislist);

		arrStrKey = new String[] { "name", "pay", "buyAddress", "tarAddress",
				"sendTime", "buyRequire" };
		arrIntControl = new int[] { R.id.tvName, R.id.tvPay, R.id.tvBuyAddress,
				R.id.tvTarAddress, R.id.tvSendTime, R.id.tvBuyRequire };
		// Runs before getData(i) below, which reads mHashMaps without a null check.
		GetData();

		mListView = (ListViewShare) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mAdapter = new MyBuyHisAdapter(this, getData(i),
				R.layout.mybuyhislist_item, arrStrKey, arrIntControl);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new ListViewOnItemClick());
		mHandler = new Handler();

		// 返回
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				i = 6;
				// 首先重新获取数据，然后重新加载ListView!!!!!!!
				GetData();
				mAdapter = new MyBuyHisAdapter(MyBuyHisListActivity.this,
						getData(i), R.layout.mybuyhislist_item, arrStrKey,
						arrIntControl);
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 1000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				int length = mHashMaps.size();
				// For example, with 8 cached rows, i=6 becomes 12 and all 8 rows show; the next
				// pull finds 12>=8 and only shows the toast.
				if (i >= length) {
					Toast.makeText(MyBuyHisListActivity.this, "已拉至最底部",
							Toast.LENGTH_SHORT).show();
					onLoad();
				} else {
					i = i + 6;
					mAdapter = new MyBuyHisAdapter(MyBuyHisListActivity.this,
							getData(i), R.layout.mybuyhislist_item, arrStrKey,
							arrIntControl);
					mListView.setAdapter(mAdapter);
					onLoad();
				}
			}
		}, 1000);
	}

	/**
	 * Depends on GetData having set mHashMaps to a list, possibly empty. With nLength 12 and 8
	 * cached rows, it returns rows 0 to 7.
	 */
	private List<Map<String, Object>> getData(int nLength) {
		List<Map<String, Object>> tempItems = new ArrayList<Map<String, Object>>();
		int nLocalLength;

		// 判断现在ListView显示到第几条了
		if (nLength > mHashMaps.size()) {
			nLocalLength = mHashMaps.size();
		} else {
			nLocalLength = nLength;
		}

		for (int i = 0; i < nLocalLength; i++) {
			Map<String, Object> tempMap = mHashMaps.get(i);
			tempItems.add(tempMap);
		}
		return tempItems;
	}

	public void GetData() {
		global = (GlobalVarApp) getApplicationContext();
		String strUrl = global.getUrl() + "/AndroidSend_AndroidGetBuy.action";
		Gson gson = new Gson();
		BuyBean vBuyBean = new BuyBean();
		String strResult = "";

		// The request carries the user's id as the receiver id and sets no sender id. This is the
		// only difference from the request in MyBuyListActivity.
		vBuyBean.setReceiveUserID(global.getuBean().getId());
		vBuyBean.setBegin(0);
		vBuyBean.setEnd(50);

		String strEntity = gson.toJson(vBuyBean);
		strEntity = "REG=" + strEntity;
		try {
			strResult = Connect.GetServerData(strUrl, strEntity);
		} catch (Exception e) {
			e.printStackTrace();
			// On a failed request the activity finishes, but the parsing below still runs with
			// strResult left as "".
			this.finish();
		}
		Type type = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		mHashMaps = new ArrayList<Map<String, Object>>();
		// Gson returns null for an empty string. A JSON array becomes a list of maps in which
		// numbers are read as Double.
		mHashMaps = gson.fromJson(strResult, type);
		// Keeps mHashMaps non-null for getData, onLoadMore and item clicks.
		if (mHashMaps == null) mHashMaps = new ArrayList<Map<String, Object>>();
	}

	private class ListViewOnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Intent intent = new Intent();
			Gson gson = new Gson();
			// The row id serves as the index into mHashMaps.
			Map<String, Object> temp = mHashMaps.get((int) id);

			intent.putExtra("orderNumber", (String) temp.get("orderNumber"));
			// Sends type "1", where the poster's list in MyBuyListActivity sends "0" to the same
			// info screen.
			intent.putExtra("type", "1");
			intent.setClass(getApplicationContext(), BuyOrderInfoActivity.class);
			startActivity(intent);
		}
	}
}
