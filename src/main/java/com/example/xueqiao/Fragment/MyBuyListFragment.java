/*
 * Shows the server's buy entries in a pull-to-refresh list that grows six rows at a time. Each
 * refresh is posted one second after the pull and calls GetBuyData, which fills two parallel lists
 * from the same JSON reply: raw maps in data and display beans in adapterBeens. getData and
 * getBean then take the first i rows of each, and every refresh or load-more sets a new
 * MySimpleAdapter. The counter i is the shared paging state: refresh resets it to six, and
 * load-more adds six until it reaches the row count.
 */
package com.example.xueqiao.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.MySimpleAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.AdapterBean;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*我帮人买*/
public class MyBuyListFragment extends Fragment implements ListViewShare.IXListViewListener {

    //fragment绑定的Activity上下文
    private Context context;

    //上下文全局变量类
    private GlobalVarApp global;
    //我帮人买的视图滑动列表
    private ListViewShare lvBuyList;

    //我帮人买的数据列表Map,AdapterBean
    private List<Map<String,Object>> data;
    private List<AdapterBean> beans;

    /*适配器*/
    /*我帮人买的MySimpleAdapter*/
    private MySimpleAdapter mAdapter;

    /*上拉加载和下拉刷新功能*/
    private List<AdapterBean> adapterBeens;
    private Handler handler;
    /**
     * Number of rows handed to the adapter, before it is clamped to the list size. It moves in
     * steps of six.
     */
    private int i = 6;

    //Toast工具类，显示提示内容
    private ToastUtil toast;

    /**
     * Used when the system recreates the fragment. onCreate then fills in context from the host
     * activity.
     */
    public MyBuyListFragment(){}
    /**
     * Keeps references to the caller's lists. GetBuyData replaces data and adapterBeens on every
     * refresh, and getData and getBean page through those.
     */
    @SuppressLint("ValidFragment")
    public MyBuyListFragment(Context context, List<AdapterBean> beans, List<Map<String, Object>> data) {
        this.context = context;
        this.beans = beans;
        this.data = data;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor, used when the system recreates the fragment, sets no context.
        context = getActivity();
        //初始化Toast工具类
        toast = new ToastUtil(context);
        //初始化上下文全局变量
        global = (GlobalVarApp)getActivity().getApplicationContext();
        //初始化从服务器获取的条目列表
        adapterBeens = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mybuylistfragment_layout, container, false);
        lvBuyList = (ListViewShare)view.findViewById(R.id.myBuyList);
        // Turns on the pull-up footer so that onLoadMore is called. The listener set below
        // receives both callbacks.
        lvBuyList.setPullLoadEnable(true);
        lvBuyList.setXListViewListener(this);

        // Created here on the main thread, so each posted refresh and load-more runs there and may
        // touch lvBuyList directly.
        handler = new Handler();
        // Loads the first page one second after the view exists.
        onRefresh();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh or load-more still pending would run after the list is gone; the next
        // onCreateView refreshes again.
        handler.removeCallbacksAndMessages(null);
    }

    /*停止刷新，重置刷新时间*/
    private void onLoad(){
        // Stops both indicators, since this one helper ends refresh and load-more alike. It also
        // casts context, the host activity, to MainActivity, so the fragment must be shown in one.
        lvBuyList.stopRefresh();
        lvBuyList.stopLoadMore();
        lvBuyList.setRefreshTime("刚刚");

        ((MainActivity)context).SetReceive();
    }

    /* 下拉刷新
    * */
    @Override
    public void onRefresh() {
        // Inside the runnable the fetch, the adapter swap and onLoad run in that order, so the
        // indicator stops only after the new rows are set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //todo : 刷新数据
                GetBuyData();

                // Back to the first page, even if load-more had grown i, because the fetch may
                // have changed the rows.
                i = 6;
                mAdapter = new MySimpleAdapter(context, getBean(i), getData(i));
                lvBuyList.setAdapter(mAdapter);

                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example with 14 rows: 6 < 14, so i becomes 12; then 12 < 14, so i becomes 18 and
                // getData clamps it to 14; then 18 >= 14 shows the bottom toast. Null or empty
                // data counts as 0 rows, so it always toasts.
                int size = 0;
                if (data != null && ! data.isEmpty()){
                    size = data.size();
                }
                if (i >= size){
                    toast.toast_short("已拉至最底部");
                    onLoad();
                }else {
                    i += 6;
                    // A whole new adapter over the longer prefix, so the list is rebuilt from the
                    // first row rather than appended to.
                    mAdapter = new MySimpleAdapter(context, getBean(i), getData(i));
                    lvBuyList.setAdapter(mAdapter);

                    onLoad();
                }
            }
        }, 1000);
    }

    /**
     * Returns a new list with the first i maps of data, at most all of them, as the same map
     * objects. It is empty when data is null or empty.
     */
    private List<Map<String,Object>> getData(int i){
        List<Map<String,Object>> temp = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return temp;
        }
        if (i > data.size()) {
            i = data.size();
        }
        for (int j = 0; j < i; j++){
            Map<String,Object> map = data.get(j);
            temp.add(map);
        }
        return temp;
    }

    /**
     * Same paging as getData, but over adapterBeens, the rows of the last fetch.
     */
    private List<AdapterBean> getBean(int i){
        List<AdapterBean> temp = new ArrayList<>();
        if (adapterBeens == null || adapterBeens.isEmpty()) {
            return temp;
        }
        if (i > adapterBeens.size()) {
            i = adapterBeens.size();
        }
        for (int j = 0; j < i; j++){
            AdapterBean bean = adapterBeens.get(j);
            temp.add(bean);
        }
        return temp;
    }

    /**
     * Sends the query and replaces data and adapterBeens with the parsed reply. It returns only
     * after the request has finished.
     */
    private void GetBuyData() {
        //todo Async
        String url = global.getUrl() + "/AndroidSend_AndroidGetBuy.action";
        Gson gson = new Gson();
        BuyBean bean = new BuyBean();
        bean.setBegin(0);
        bean.setEnd(50);
        bean.setStatus("0");

        // The query bean goes to the server as JSON in a REG form parameter, asking for entries 0
        // to 50 with status "0".
        String REG = "REG=" + gson.toJson(bean);
        // Stays empty when the request throws. Gson then returns null for both parses, which
        // leaves data null. A reply that is no JSON array also leaves both lists empty.
        String jsonData = "";

        try {
            jsonData = Connect.GetServerData(url,REG);
        } catch (Exception e) {
            e.printStackTrace();
            toast.toast_short("获取数据失败");
        }
        Type mapType = new TypeToken<List<Map<String,Object>>>(){}.getType();
        // Preset so that, if the map parse throws, data is an empty list rather than the previous
        // refresh's rows.
        data = new ArrayList<>();
        try {
            data = gson.fromJson(jsonData, mapType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            toast.toast_short("获取数据失败");
            // Cleared so the BuyBean parse below reads empty text and returns null, instead of
            // failing again on the same reply.
            jsonData = "";
        }

        Type beanType = new TypeToken<List<BuyBean>>(){}.getType();
        // Parses the same reply a second time, now into typed beans, so data and adapterBeens line
        // up row by row.
        List<BuyBean> datas = gson.fromJson(jsonData, beanType);
        // A fresh list on every fetch, so earlier rows never remain. It stays empty when datas is
        // null.
        adapterBeens = new ArrayList<>();
        if (datas != null) {
            for (BuyBean b : datas) {
                // Every row gets the "Buy" tag and the same icon, and the name serves both as the
                // first text and as the layout value.
                AdapterBean ab = new AdapterBean("Buy", R.drawable.jiedan_bangwomai);
                ab.setItem1Content(b.getName());
                ab.setItem2Content(b.getTarAddress());
                ab.setItem3Content(b.getSendTime());
                ab.setLayout(b.getName());
                ab.setMoney(b.getPay());//设置费用
                ab.setStatus(b.getStatus());

                adapterBeens.add(ab);
            }
        }



    }
    /**
     * Refreshes only on RESULT_OK, whatever the request code. Any other result leaves the list
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.d("TAG_MyBuyListFragment", "成功回调");
                onRefresh();
                break;
                default:
                break;
        }
    }
}
