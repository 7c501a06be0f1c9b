/*
 * Shows the current user's own bring orders in a pull-to-refresh list that grows six rows at a
 * time. GetData fetches one batch into mHashMaps, and getData copies the first i rows of that
 * cache into a new MyBringAdapter. Refresh fetches again and resets i to 6, while load-more only
 * raises i by 6 and rebuilds the adapter from the cached rows. Both callbacks do their work one
 * second later through mHandler, then call onLoad to end the list's loading state. Tapping a row
 * opens BringOrderInfoActivity for that row's order number.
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
import com.example.xueqiao.Adapter.MyBringAdapter;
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

/**
 * 我的捎带发布列表,我代捎
 *
 */
public class MyBringListActivity extends Activity implements ListViewShare.IXListViewListener 
{
	private MyBringAdapter mAdapter;
	private GlobalVarApp global;
	private ListViewShare mListView;
	private Handler mHandler;
	private List<Map<String, Object>> mHashMaps;
	/**
	 * Count of rows now shown: 6 at start and after each refresh, plus 6 for each successful
	 * load-more.
	 */
	private int i = 6;
	private String[] arrStrKey;
	private int[] arrIntControl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybringlist);
		mListView = (ListViewShare)findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		// arrStrKey and arrIntControl are parallel, so the value under the n-th key goes into the
		// view with the n-th id; both arrays must keep the same order and length.
		arrStrKey = new String[]{"tarAddress","byAddress","endAddress","beginTime","endTime","veichle","pay","detail"};
		arrIntControl = new int[]{R.id.tvTarAddress,R.id.tvByAddress,R.id.tvEndAddress,R.id.tvBeginTime,
				R.id.tvEndTime,R.id.tvVeichle,R.id.tvPay,R.id.tvDetail};
		// Must run before getData(i), because getData builds the adapter's rows from mHashMaps.
		GetData();
		mAdapter = new MyBringAdapter(this, getData(i),R.layout.mybringlist_item,arrStrKey,arrIntControl);
		 mListView.setAdapter(mAdapter);
		 mListView.setXListViewListener(this);
		 mListView.setOnItemClickListener(new ListViewOnItemClick());
		 mHandler = new Handler();
		 
		 //返回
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
	 * Ends both the refresh and the load-more state, whichever one started, and sets the label
	 * shown as the last refresh time.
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
			@Override
			public void run() 
			{
				// Resets the window before fetching again, so a refresh always shows the first six
				// rows of the new data.
				i=6;
				//首先重新获取数据，然后重新加载ListView!!!!!!!
				GetData();
				mAdapter = new MyBringAdapter(MyBringListActivity.this, getData(i),R.layout.mybringlist_item,arrStrKey,arrIntControl);	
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
			@Override
			public void run() 
			{
				// Load-more makes no request and only widens the window over rows already cached.
				int length = mHashMaps.size();
				// With 8 cached rows, i=6 is below 8, so i becomes 12 and getData returns all 8
				// rows; the next pull finds 12>=8 and only shows the bottom-of-list toast.
				if(i >= length)
				{
					Toast.makeText(MyBringListActivity.this, "已拉至最底部", Toast.LENGTH_SHORT).show();
					onLoad();
				}
				else
				{
					i = i + 6;
					mAdapter = new MyBringAdapter(MyBringListActivity.this, getData(i),R.layout.mybringlist_item,arrStrKey,arrIntControl);
					mListView.setAdapter(mAdapter);
					onLoad();
				} 
			}
		}, 1000);
	}

	/**
	 * Returns a new list with the first nLength cached rows in order, sharing the same map objects
	 * as mHashMaps; a null or empty cache gives an empty list.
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
	 * Asks for rows 0 to 50 of bring orders sent by the current user. The body is "REG=" followed
	 * by the JSON bean. If the request throws, strResult stays "", which Gson parses to null, and
	 * mHashMaps is left empty.
	 */
	public void GetData()
	{
        global = (GlobalVarApp)getApplicationContext();
		String strUrl = global.getUrl() + "/AndroidSend_AndroidGetBring.action";		
		Gson gson = new Gson();
		BuyBean vBuyBean = new BuyBean();
		vBuyBean.setBegin(0);
		vBuyBean.setEnd(50);
		vBuyBean.setSendUserID(global.getuBean().getId()); 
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
			Toast.makeText(MyBringListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		Type type = new TypeToken<List<Map<String,Object>>>()
		{}.getType();
		mHashMaps = new ArrayList<Map<String,Object>>();
		mHashMaps = gson.fromJson(strResult, type);
		// Keeps mHashMaps non-null, because onLoadMore calls size() on it and the click handler
		// calls get() on it.
		if(mHashMaps == null) mHashMaps = new ArrayList<Map<String,Object>>();
	}
	
	class ListViewOnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int item,
				long id) 
		{
			Intent intent = new Intent();
			Gson gson = new Gson();
			// The row id is used directly as the index into mHashMaps, so list positions must line
			// up with the cache order.
			Map<String, Object> temp = mHashMaps.get((int)id);
			
			// The info screen loads the order by its number, as its poster.
			intent.putExtra("orderNumber", (String) temp.get("orderNumber"));
			intent.putExtra("orderKind", "Order");
			intent.putExtra("type", "0");
			intent.setClass(getApplicationContext(), BringOrderInfoActivity.class);
			startActivity(intent);
		}	
	}
}
