/*
 * Shows a pull-to-refresh list of bring records fetched from the server, and lets the user add one
 * or open one. GetData fetches rows 0 to 50 with status 0 into mHashMaps, and getData copies the
 * first pageSize rows into temp, which backs a new BringAdapter each time the page changes.
 * Refresh and load-more run after a one-second delay through mHandler. Returning from the add
 * screen reloads the list, and returning from a detail screen removes the chosen row.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.xueqiao.Adapter.BringAdapter;
import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.ListViewShare.IXListViewListener;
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

public class BringListActivity extends Activity implements IXListViewListener {
	private GlobalVarApp global;
	
	private ListViewShare mListView;
	private BringAdapter mAdapter;
	/**
	 * Every row from the last fetch. It can be null after a failed or empty reply, which getData
	 * and onLoadMore both check.
	 */
	private List<Map<String,Object>> mHashMaps;
	/**
	 * Rows currently handed to the adapter, always a prefix of mHashMaps.
	 */
	private List<Map<String,Object>> temp;
	private Handler mHandler;
	/**
	 * Number of rows to show. It starts at 6, grows by 6 on load-more, and refresh sets it back to
	 * 6.
	 */
	private int pageSize = 6;
	/**
	 * Parallel to arrIntControl: the value under key i is shown in view i, so both arrays must
	 * keep the same order and length.
	 */
	private String[] arrStrKey;
	private int[] arrIntControl;
	
	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	public static final int Re_BtnAddOnClick = 0;
	public static final int Re_ListViewOnItemClick = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bringlist);
		
		mListView = (ListViewShare) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		arrStrKey = new String[] { 
				"tarAddress",
				"byAddress",
				"endAddress",
				"beginTime",
				"endTime",
				"veichle",
				"pay",
				"statusBus" 
				};

		arrIntControl = new int[] {
			R.id.tvTarAddress,
			R.id.tvByAddress,
			R.id.tvEndAddress,
			R.id.tvBeginTime,
			R.id.tvEndTime,
			R.id.tvVeichle,
			R.id.tvPay,
			R.id.tvStatusBus };
		
		// The fetch must come before getData, or the first page would be built from an empty list.
		GetData();
		mAdapter = new BringAdapter(this, getData(pageSize),R.layout.bringlist_item, arrStrKey, arrIntControl);
		
		mListView.setAdapter(mAdapter);
		// 设置XListView可以加载+刷新
		mListView.setXListViewListener(this);
		// 列表项点击事件
		mListView.setOnItemClickListener(new ListViewOnItemClick());
		mHandler = new Handler();

		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new BtnAddOnClick());
		
		ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns the row index in the item extra, and that row is dropped from
		// temp and mHashMaps, so clicks and load-more keep matching the rows shown. Any other
		// result reloads the list from the server.
		if(requestCode == Re_ListViewOnItemClick && data!=null){
			String strItem = data.getStringExtra("item");
			int index = Integer.parseInt(strItem);
			temp.remove(index);
			mHashMaps.remove(index);
			mAdapter.notifyDataSetChanged();
		}else{
			GetData();
			mAdapter = new BringAdapter(this, getData(pageSize),R.layout.bringlist_item, arrStrKey, arrIntControl);
			
			mListView.setAdapter(mAdapter);
			// 设置XListView可以加载+刷新
			mListView.setXListViewListener(this);
		}
	}
	
	
	/**
	 * Ends whichever indicator is running, refresh or load-more, and stamps the refresh time
	 * label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/** 这是点击刷新时，做的操作，此方法为IXListViewListener中的方法。 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresh refetches everything and shows only the first page again.
				pageSize = 6;// 当刷新的时候，要重新返回第一页。
				GetData();
				mAdapter = new BringAdapter(BringListActivity.this, getData(pageSize),R.layout.bringlist_item, arrStrKey, arrIntControl);
				
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 1000);

	}

	/**
	 * 点击加载更多时，做的操作，为IXListViewListener的方法。
	 * */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With 14 rows the list shows 6, then 12, then 18 capped to 14, and the next pull
				// shows the bottom toast because 18 >= 14.
				int size = mHashMaps == null ? 0 : mHashMaps.size();// 获得数据总条数
				if (pageSize >= size) {
					// 如果加载多次后将列表加载到最底部时，就提示用户。
					Toast.makeText(BringListActivity.this, "已拉至最底部", Toast.LENGTH_SHORT).show();// 提示
					onLoad();
				} else {
					pageSize += 6;// pageSize每次增加6条数据。
					mAdapter = new BringAdapter(BringListActivity.this, getData(pageSize),R.layout.bringlist_item, arrStrKey, arrIntControl);
					
					mListView.setAdapter(mAdapter);
					onLoad();
				}
			}
		}, 1000);
	}

	/**
	 * Shows n = min(size, total) rows: size 12 with 8 rows fetched gives 8. It returns an empty
	 * list when nothing was fetched, and temp is replaced on every call.
	 */
	private List<Map<String, Object>> getData(int size) {
		temp = new ArrayList<Map<String, Object>>();
		if (mHashMaps != null && !mHashMaps.isEmpty()) {
			int n = 0;
			if (size > mHashMaps.size()) {
				n = mHashMaps.size();
			} else {
				n = size;
			}
			for (int i = 0; i < n; i++) {
				Map<String, Object> map = mHashMaps.get(i);
				temp.add(map);
			}
			return temp;
		} else
			return temp;
	}
	
    public void GetData() {
    	global = (GlobalVarApp) getApplicationContext();
		String url = global.getUrl() +"/AndroidSend_AndroidGetBring.action";
    	String Parameter;
    	String data;
		Gson gson = new Gson();

		BuyBean bean = new BuyBean();
    	
		
		// Requests rows 0 through 50 with status 0. Load-more only pages through this fetched set
		// and never asks the server for more.
		bean.setBegin(0);
		bean.setEnd(50);
		bean.setStatus("0");
		Parameter = "REG="+gson.toJson(bean);
		
		data="";
		// On failure, data stays an empty string after the toast, and it is still handed to the
		// parser below.
		try {
			data = Connect.GetServerData(url, Parameter);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(BringListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
        Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();  
        mHashMaps = new ArrayList<Map<String, Object>>();
        mHashMaps = gson.fromJson(data, type);
    }
    
    class BtnAddOnClick implements OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), BringOrderActivity.class);
			// The add screen returns under code 0, which takes the reload branch of
			// onActivityResult.
			startActivityForResult(intent, Re_BtnAddOnClick);
		}
    	
    }
    
    class ListViewOnItemClick implements OnItemClickListener{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    	Intent intent = new Intent();
	    	Gson gson = new Gson();
			// The row is looked up in mHashMaps by id and sent as JSON. The same id goes as the
			// item extra, which the detail screen hands back so onActivityResult can remove that
			// row.
			Map<String, Object> temp = mHashMaps.get((int)id);
			intent.putExtra("bringBean", gson.toJson(temp));
			intent.putExtra("item", String.valueOf(id));
			intent.setClass(getApplicationContext(), BringOrderDetailActivity.class);
			startActivityForResult(intent, Re_ListViewOnItemClick);
	    }
	    
    }

	
}
