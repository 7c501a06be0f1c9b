/*
 * Shows a list of buy requests from the server, revealed six at a time. GetData requests entries 0
 * to 50 with status "0" into mHashMaps, and getData(i) copies the first i of them into temp as the
 * adapter's data. Pull-to-refresh resets i to 6 and refetches, while load-more only raises i and
 * makes no new request. Tapping a row opens a detail screen with that row as JSON, and the add
 * button opens an order form. On return, the list either removes one row locally or refetches.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.xueqiao.Adapter.BuyAdapter;
import com.example.xueqiao.Adapter.ListViewShare;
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

public class BuyListActivity extends Activity implements ListViewShare.IXListViewListener{
	/**
	 * Number of rows currently shown; starts at 6 and grows by 6 per load-more.
	 */
	private int i=6;
	/**实现列表上拉下滑 ,数据刷新
	 * 
	 */
	public static final int Re_BtnAddOnClick = 0; 
	/**
	 * Only results for this request code that carry data are handled as a single-row removal.
	 */
	public static final int Re_ListViewOnItemClick = 1;
	
	private GlobalVarApp global;//全局变量
	private ListViewShare mListView;
    private List<Map<String,Object>> mHashMaps;//用于存放原始数据源
    private List<Map<String,Object>> temp;//用于存放数据源
    /**
     * Paired with arrIntControl by index, e.g. "name" fills tvName and "createTime" fills
     * tvSendTime.
     */
    private String[] arrStrKey;//key与arrIntControl配合使用
    private int[] arrIntControl;
    private Handler mHandler;
    private BuyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buylist);

        mListView = (ListViewShare)findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        
        arrStrKey = new String[]{"name","pay","buyAddress","tarAddress","buyRequire","createTime"};
        arrIntControl = new int[]{R.id.tvName,R.id.tvPay,R.id.tvBuyAddress,R.id.tvTarAddress,R.id.tvBuyRequire,R.id.tvSendTime};
        //从服务器获取列表数据
        GetData();
        // GetData must run first because getData(i) reads mHashMaps; with no data the adapter gets
        // an empty list.
        mAdapter = new BuyAdapter(
        		BuyListActivity.this, 
        		getData(i), 
        		R.layout.buylist_item, 
        		arrStrKey, 
        		arrIntControl);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new ListViewOnItemClick());
        mHandler = new Handler();
        
        Button btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new BtnAddOnClick());
        
        ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(
        		new View.OnClickListener(){
        			@Override
        			public void onClick(View v){
        				finish();
        			}
        		}
        );

	}
	
	class BtnAddOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v){
			Intent intent = new Intent();
	    	intent.setClass(getApplicationContext(), BuyOrderActivity.class);
	    	// A return from the add form falls into the refetch branch of onActivityResult.
	    	startActivityForResult(intent, Re_BtnAddOnClick);
		}
	}
	
	@Override  
	public void onActivityResult(int requestCode,int resultCode,Intent data){  
		// A detail screen that returned data removes its row locally by index from temp, the
		// adapter's list, and from mHashMaps, so clicks and load-more keep matching the rows shown.
		// Every other return, including from adding, refetches.
		if(requestCode==Re_ListViewOnItemClick && data!=null){  
			String item = data.getStringExtra("item");
			// Expects "item" to be the decimal index string set in onItemClick; parseInt throws on
			// anything else.
			temp.remove(Integer.parseInt(item));
			mHashMaps.remove(Integer.parseInt(item));
			mAdapter.notifyDataSetChanged();
		}else{
			//重新从服务器获取数据源
			GetData();
			mAdapter = new BuyAdapter(
					BuyListActivity.this,
					getData(i),
					R.layout.buylist_item, 
					arrStrKey, 
					arrIntControl);
        	mListView.setAdapter(mAdapter);
        	mListView.setXListViewListener(this);
		}
	}
	
	/**
	 * Ends both the refresh and load-more indicators and sets the refresh-time label.
	 */
	private void onLoad(){
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
 
    @Override
    public void onRefresh(){
        // The work runs after 1000 ms on the thread that owns mHandler, created in onCreate.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
            	i = 6;//(初始值为6,进行刷新的操作时重新初始化)
            	GetData();
                mAdapter = new BuyAdapter(
                		BuyListActivity.this,
                		getData(i),
                		R.layout.buylist_item,
                		arrStrKey,
                		arrIntControl);
                mListView.setAdapter(mAdapter);
                onLoad();
            }
        }, 1000);
    }
 
    @Override
    public void onLoadMore(){
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
            	// E.g. with 50 entries and i at 48, i becomes 54 and getData caps it at 50; the
            	// next load-more sees 54 >= 50 and only shows the bottom toast.
            	int size = mHashMaps.size();
            	if(i >= size){
            		Toast.makeText(BuyListActivity.this, "已拉至最底部", Toast.LENGTH_SHORT).show();
            		onLoad();
            	}else{
            		i=i+6;//一次增加6条数据
            		mAdapter = new BuyAdapter(
            				BuyListActivity.this,
		                    getData(i),
		                    R.layout.buylist_item,
		                    arrStrKey,
		                    arrIntControl);
		            mListView.setAdapter(mAdapter);
		            onLoad();
            	}
            }
        }, 1000);
    }
    
    /**
     * 取出前 currentCount 条列表数据
     * @param currentCount 需要显示的记录数
     * @return 列表数据
     */
    private List<Map<String,Object>> getData(int currentCount){
    	// temp is replaced on each call; it holds the same map objects as mHashMaps, in the same
    	// order.
    	temp = new ArrayList<>();
    	if(mHashMaps!=null && !mHashMaps.isEmpty()){
    		if(currentCount > mHashMaps.size()){
    			currentCount = mHashMaps.size();
    		}
    		for(int i=0;i<currentCount;i++){
                Map<String,Object> map = mHashMaps.get(i);
                temp.add(map);
            }
    	}
        return temp;
    }
    
    /**
     * 从服务器获取需要显示的列表内容
     * 
     */
    public void GetData(){
    	global = (GlobalVarApp)getApplicationContext();
    	String url = global.getUrl() + "/AndroidSend_AndroidGetBuy.action";
    	
    	Gson gson = new Gson();
    	BuyBean buyBean = new BuyBean();
    	// Asks for range 0 to 50 with status "0", so load-more can never show more rows than this
    	// one request returned.
    	buyBean.setBegin(0);
    	buyBean.setEnd(50);
    	buyBean.setStatus("0");
    	String reg = "REG="+gson.toJson(buyBean);
    	String json="";
    	try{
    		//获取服务器返回结果
    		json = Connect.GetServerData(url, reg);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(BuyListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }
    	//数据处理转为列表(由服务器返回结果Json转为数据)
    	Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
        mHashMaps = new ArrayList<>();//获取全部数据数，用于上拉下滑时加载更多
        // If the request failed, json is "" and Gson returns null; the list is then left empty.
        mHashMaps = gson.fromJson(json, type);
        if(mHashMaps == null) mHashMaps = new ArrayList<>();
    }
    
    /**
     * ListView的item单击事件
     */
    private class ListViewOnItemClick implements AdapterView.OnItemClickListener{
    	@Override
    	public void onItemClick(AdapterView<?> parent,View v,int arg2,long id){
    		Intent intent = new Intent();
    		//当前元素的key-values数据
    		Gson gson = new Gson();
    		// (int) id is used as an index into mHashMaps, so it must match the row's position;
    		// this works because temp holds mHashMaps' first i entries in order.
    		Map<String,Object> map = mHashMaps.get((int)id);
    		String mapjson = gson.toJson(map);
        	intent.putExtra("buyBean",mapjson);
        	// Sent as a string so the detail screen can return it for onActivityResult to remove
        	// the row.
        	intent.putExtra("item", String.valueOf(id));
        	intent.setClass(getApplicationContext(), BuyOrderDetailActivity.class);
        	startActivityForResult(intent, Re_ListViewOnItemClick);
    	}
    }
	

    
}
