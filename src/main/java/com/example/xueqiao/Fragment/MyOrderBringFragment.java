/*
 * Lists the current user's bring history from the server in a pull-to-refresh list, six rows at a
 * time. A refresh is posted one second after the pull and calls GetBringData, which sends the
 * user's id. From the same reply it fills data with raw JSON maps and billingAdapterBeens with
 * BillingAdapterBean rows. getData and getBean then give the first i of each to a new
 * MySendAdapter. The counter i is six after each refresh and grows by six per load-more until it
 * reaches the row count.
 */
package com.example.xueqiao.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.MySendAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.AdapterBean;
import com.example.xueqiao.Bean.BillingAdapterBean;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*我帮人带历史订单*/
public class MyOrderBringFragment extends Fragment implements ListViewShare.IXListViewListener {

    //fragment绑定的Activity上下文
    private Context context;

    //上下文全局变量类
    private GlobalVarApp global;
    //我帮人带历史订单的视图滑动列表
    private ListViewShare lvBringList;

    //我帮人带历史订单的数据列表Map,BillingAdapterBean
    private List<Map<String,Object>> data;
    private List<BillingAdapterBean> billingAdapterBeens;
    private List<AdapterBean> beans;

    /*适配器*/
    /*我帮人带历史订单的MySendAdapter*/
    private MySendAdapter mAdapter;

    /*上拉加载和下拉刷新功能*/
    private Handler handler;
    /**
     * Rows requested from getData and getBean. It is six after a refresh and grows by six per
     * load-more.
     */
    private int i = 6;

    //Toast工具类，显示提示内容
    private ToastUtil toast;

    /**
     * Used on system recreation. onCreate sets context either way.
     */
    public MyOrderBringFragment(){}
    @SuppressLint("ValidFragment")
    public MyOrderBringFragment(Context context) {
        this.context = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, also when the system recreates the fragment through the no-argument
        // constructor.
        context = getActivity();
        //初始化Toast工具类
        toast = new ToastUtil(context);
        //初始化传入适配器的条目列表
        billingAdapterBeens = new ArrayList<>();
        //初始化上下文全局变量
        global = (GlobalVarApp)getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mybringlistfragment_layout, container, false);
        lvBringList = (ListViewShare)view.findViewById(R.id.myBringList);
        lvBringList.setPullLoadEnable(true);
        lvBringList.setXListViewListener(this);

        // Bound to the main thread's looper here, so the posted runnables run on it and can set
        // the adapter directly.
        handler = new Handler();
        // Fills the list one second after the view exists.
        onRefresh();

        return view;
    }

    /*停止刷新，重置刷新时间*/
    private void onLoad(){
        lvBringList.stopRefresh();
        lvBringList.stopLoadMore();
        lvBringList.setRefreshTime("刚刚");
    }

    /* 下拉刷新
    * */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //todo : 刷新数据
                GetBringData();

                // Reset so a refresh always starts from the first page.
                i = 6;
                mAdapter = new MySendAdapter(context, getBean(i), getData(i));
                lvBringList.setAdapter(mAdapter);

                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example with 8 rows: 6 < 8, so i becomes 12 and getData clamps it to all 8; the
                // next pull finds 12 >= 8 and shows the bottom toast. Null data counts as 0 rows.
                int size = 0;
                if (data != null && ! data.isEmpty()){
                    size = data.size();
                }
                if (i >= size){
                    toast.toast_short("已拉至最底部");
                    onLoad();
                }else {
                    i += 6;
                    //todo ：此处应该再加一个参数，判断是买的历史单还是卖的历史单
                    mAdapter = new MySendAdapter(context, getBean(i), getData(i));
                    lvBringList.setAdapter(mAdapter);

                    onLoad();
                }
            }
        }, 1000);
    }

    /**
     * Copies references to the first i maps, at most data.size(). It returns an empty list when
     * data is null or empty, so a failed fetch gives an empty adapter.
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

    private List<BillingAdapterBean> getBean(int i){
        List<BillingAdapterBean> temp = new ArrayList<>();
        if (billingAdapterBeens == null || billingAdapterBeens.isEmpty()) {
            return temp;
        }
        if (i > billingAdapterBeens.size()) {
            i = billingAdapterBeens.size();
        }
        for (int j = 0; j < i; j++){
            BillingAdapterBean bean = billingAdapterBeens.get(j);
            temp.add(bean);
        }
        return temp;
    }

    /**
     * Replaces data and refills billingAdapterBeens from one request made on the calling thread.
     * Both lists end empty on any exception.
     */
    private void GetBringData() {
        //todo Async
        String url = global.getUrl() + "/AndroidSend_AndroidGetBringHistory.action";
        Gson gson = new Gson();
        BuyBean bean = new BuyBean();
        bean.setBegin(0);
        bean.setEnd(50);//设置参数
        // The query carries the id of the user bean held in the application's global state, with
        // entries 0 to 50.
        bean.setSendUserID(global.getuBean().getId());

        String REG = "REG=" + gson.toJson(bean);
        // If the request or a parse throws, the catch empties both lists and shows a toast.
        String jsonData = "";

        try {
            jsonData = Connect.GetServerData(url,REG);
            Type mapType = new TypeToken<List<Map<String,Object>>>(){}.getType();
            data = new ArrayList<>();
            // Empty reply text makes Gson return null here, which getData and onLoadMore treat as
            // zero rows.
            data = gson.fromJson(jsonData, mapType);

            Type beanType = new TypeToken<List<BringBean>>(){}.getType();
            List<BringBean> datas = gson.fromJson(jsonData, beanType);
            // Cleared in place rather than replaced. Earlier adapters are not affected because
            // getBean gives them new lists.
            billingAdapterBeens.clear();
            if (datas != null && !datas.isEmpty()) {
                for (BringBean b : datas) {
                    //新建两种bean中的一种，设置值，在添加到要传入的集合中
                    BillingAdapterBean ab = new BillingAdapterBean("Bring");

                    ab.setBusStatus(b.getStatusBus());
                    ab.setSourAddress(b.getTarAddress());
                    ab.setByAddress(b.getByAddress());
                    ab.setTarAddress(b.getEndAddress());
                    ab.setTarTime(b.getBeginTime());
                    ab.setEndTime(b.getEndTime());
                    ab.setTransports(b.getVeichle());
                    ab.setStatus(b.getStatus());
                    ab.setMoney(b.getPay());//设置费用

                    billingAdapterBeens.add(ab);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Both lists end empty, so no rows from the previous refresh are shown alongside the
            // error toast.
            data = new ArrayList<>();
            billingAdapterBeens.clear();
            toast.toast_short("获取数据失败");
        }
    }
}
