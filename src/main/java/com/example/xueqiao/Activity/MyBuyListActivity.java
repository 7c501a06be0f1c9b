/*
 * Shows the buy orders the current user posted, in a pull-to-refresh list that grows six rows at a
 * time. GetData fetches one batch into mHashMaps, and getData copies the first i cached rows into
 * a new MyBuyAdapter. Refresh fetches again and resets i to 6, while load-more raises i by 6
 * without a new request. Both do their work one second later through mHandler and then call
 * onLoad. Tapping a row opens BuyOrderInfoActivity for that order.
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
import com.example.xueqiao.Adapter.MyBuyAdapter;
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

/***
 * 我的代购发布列表,我帮买
 *
 */
public class MyBuyListActivity extends Activity implements ListViewShare.IXListViewListener
{
	private MyBuyAdapter mAdapter;
	private GlobalVarApp global;
	private ListViewShare mListView;
	private Handler mHandler;
	private List<Map<String, Object>> mHashMaps;
	/**
	 * Number of rows now shown; refresh resets it to 6 and each load-more that finds more cached
	 * rows adds 6.
	 */
	private int i = 6;
	private String[] arrStrKey;
	private int[] arrIntControl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuylist);
		mListView = (ListViewShare)findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		// Parallel to arrIntControl: the n-th key's value goes into the n-th view id, so both
		// arrays need the same order and length.
		arrStrKey = new String[] { "name", "pay", "buyAddress", "tarAddress",
				"sendTime", "buyRequire" };
		arrIntControl = new int[] { R.id.tvName, R.id.tvPay, R.id.tvBuyAddress,
				R.id.tvTarAddress, R.id.tvSendTime, R.id.tvBuyRequire };
		// Fills mHashMaps before getData(i) builds the first adapter from it.
		GetData();
		mAdapter = new MyBuyAdapter(this, getData(i),R.layout.mybuylist_item,arrStrKey,arrIntControl);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new ListViewOnItemClick());
		mHandler = new Handler();

		// 返回
		ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Called after every delayed refresh or load-more, so the list leaves whichever loading state
	 * started.
	 */
	private void onLoad() 
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() 
	{
		mHandler.postDelayed(new Runnable() 
		{
	        public void run() 
	        {
	        	// Resets the window so the newly fetched data starts from its first six rows.
	        	i = 6;
	            //首先重新获取数据，然后重新加载ListView!!!!!!!
	        	GetData();
				mAdapter = new MyBuyAdapter(MyBuyListActivity.this, getData(i),R.layout.mybuylist_item,arrStrKey,arrIntControl);
				mListView.setAdapter(mAdapter);
	            onLoad();
	        }
	    }, 1000);
	}

	@Override
	public void onLoadMore() 
	{
		mHandler.postDelayed(new Runnable() 
		{
	        public void run() 
	        {
	        	// Reads only the cached rows; load-more sends no request.
	        	int length = mHashMaps.size();
	        	// With 8 cached rows, i=6 is below 8, so i becomes 12 and all 8 rows show; the
	        	// next pull finds 12>=8 and only shows the toast.
	        	if(i >= length)
	        	{
	        		Toast.makeText(MyBuyListActivity.this, "已拉至最底部", Toast.LENGTH_SHORT).show();
	        		onLoad();
	        	}
	        	else
	        	{
	        		i = i + 6;
					mAdapter = new MyBuyAdapter(MyBuyListActivity.this, getData(i),R.layout.mybuylist_item,arrStrKey,arrIntControl);
					mListView.setAdapter(mAdapter);
	        		onLoad();
	        	}
	        }
	    }, 1000);
	}

	/**
	 * Builds a new list with the first nLength cached rows, sharing their map objects with
	 * mHashMaps; a null or empty cache yields an empty list.
	 */
	private List<Map<String, Object>> getData(int nLength)
	{
		List<Map<String, Object>> tempItems = new ArrayList<Map<String,Object>>();
		if(mHashMaps != null && !mHashMaps.isEmpty())
		{
			int nLocalLength;
			
			//判断现在ListView显示到第几条了
			if(nLength > mHashMaps.size())
			{
				nLocalLength = mHashMaps.size();
			}
			else
			{
				nLocalLength = nLength;
			}
			
			for(int i = 0 ; i < nLocalLength ; i++)
			{
				Map<String, Object> tempMap = mHashMaps.get(i);
				tempItems .add(tempMap);
			}
		}
		return tempItems;
	}
	
	/**
	 * Requests rows 0 to 50, posted as "REG=" plus the bean's JSON. If the call throws, strResult
	 * stays "", and Gson yields null from it; mHashMaps is then left empty.
	 */
	public void GetData()
	{
        global = (GlobalVarApp)getApplicationContext();
		String strUrl = global.getUrl() + "/AndroidSend_AndroidGetBuy.action";		
		Gson gson = new Gson();
		BuyBean vBuyBean = new BuyBean();
		vBuyBean.setSendUserID(global.getuBean().getId()); //发送者
		vBuyBean.setBegin(0);
		vBuyBean.setEnd(50);
		String strEntity = gson.toJson(vBuyBean);
		strEntity = "REG=" + strEntity;

		String strResult = "";
		try 
		{ 
			strResult = Connect.GetServerData(strUrl, strEntity);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(MyBuyListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		Type type = new TypeToken<List<Map<String,Object>>>()
		{}.getType();
		mHashMaps = new ArrayList<Map<String,Object>>();
		mHashMaps = gson.fromJson(strResult, type);	
		// A non-null mHashMaps lets onLoadMore and the click handler call size() and get() without
		// checks.
		if(mHashMaps == null) mHashMaps = new ArrayList<Map<String,Object>>();
	}
	
	private class ListViewOnItemClick implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{
			Intent intent = new Intent();
			Gson gson = new Gson();
			// The row id is used as the index into mHashMaps, so list order must match the cache
			// order.
			Map<String, Object> temp = mHashMaps.get((int)id);
			
			// The info screen loads the order by its number; "type" "0" is the poster's view.
			intent.putExtra("orderNumber", (String) temp.get("orderNumber"));
			intent.putExtra("type", "0");
			intent.setClass(getApplicationContext(), BuyOrderInfoActivity.class);
			startActivity(intent);
		}
	}
}
