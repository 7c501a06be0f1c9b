/*
 * Lists open delivery orders for the main page, fetched by the device's position and shown six
 * rows at a time in a pull-to-refresh list. Each refresh is posted with a one-second delay on the
 * handler made in onCreateView. It sends the longitude and latitude with status "0" to the server
 * and parses the one reply both as raw maps into data and as SendBean objects turned into
 * adapterBeens. After every refresh, load-more and item removal, the adapter is rebuilt from the
 * first i entries of both lists. Each finished load also calls SetReceive on the hosting
 * MainActivity.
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

import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.MySimpleAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.AdapterBean;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MySendListFragment
 * @Description: 主页面发布内容listview的fragment处理类
 */
public class MySendListFragment extends Fragment implements ListViewShare.IXListViewListener {
    /**
     * Rows given to the adapter: 6 after a refresh, plus 6 per load-more while i is below the size
     * of data. Removing an item leaves it unchanged.
     */
    private int i=6;
    private ListViewShare lvSendList;
    private GlobalVarApp global;
    private List<AdapterBean> adapterBeens;
    private MySimpleAdapter mAdapter;
    private Handler handler;
    private Context context;
    private ToastUtil toast;
    private List<AdapterBean> beans;
    private double Longitude;
    private double Latitude;
    private String City;
    private List<Map<String,Object>> data;

    public MySendListFragment() {}

    @SuppressLint("ValidFragment")
    public MySendListFragment(Context context, List<AdapterBean> Beans,List<Map<String,Object>> data,double Longitude,double Latitude,String City) {
        this.context=context;
        beans = Beans;
        this.data=data;
        this.Longitude = Longitude;
        this.Latitude = Latitude;
        this.City = City;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the no-argument constructor, the location fields stay unset.
        context=getActivity();
        toast=new ToastUtil(context);
        // Throws ClassCastException unless the application class is GlobalVarApp, which supplies
        // the server URL.
        global=(GlobalVarApp)this.getActivity().getApplicationContext();
        adapterBeens=new ArrayList<AdapterBean>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.mysendlistfragment_layout, container, false);
        lvSendList=(ListViewShare)fragmentView.findViewById(R.id.mySendList);
        lvSendList.setPullLoadEnable(true);
        lvSendList.setXListViewListener(this);
        handler=new Handler();
        onRefresh();
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh or load-more still pending would run after the list is gone; the next
        // onCreateView refreshes again.
        handler.removeCallbacksAndMessages(null);
    }

    private void onLoad(){
        lvSendList.stopRefresh();
        lvSendList.stopLoadMore();
        lvSendList.setRefreshTime("刚刚");
        ((MainActivity) context).SetReceive();
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetSendData();
                i=6;
                mAdapter=new MySimpleAdapter(context,getBean(i),getData(i));
                lvSendList.setAdapter(mAdapter);
                onLoad();
            }
        },1000);

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int size=0;
                if(data!=null&&!data.isEmpty()){
                    size=data.size();
                }
                // After a failed fetch data is null, so size stays 0 and every pull-up ends with
                // the bottom toast.
                if(i>=size){
                    toast.toast_short("已拉至最底部");
                    onLoad();
                }else {
                    i+=6;
                    mAdapter=new MySimpleAdapter(context,getBean(i),getData(i));
                    lvSendList.setAdapter(mAdapter);
                    onLoad();
                }
            }
        },1000);
    }

    private  List<Map<String,Object>> getData(int i){
        List<Map<String,Object>> temp=new ArrayList<Map<String,Object>>();
        if(data!=null&&!data.isEmpty()){
            int end=i;
            if(i>data.size()){
                end=data.size();
            }
            for (int n=0;n<end;n++){
                Map<String,Object> map= data.get(n);
                temp.add(map);
            }
        }
        return temp;
    }
    /**
     * Copies the first min(i, adapterBeens.size()) beans, matching getData row for row; the result
     * is empty when the list is null or empty.
     */
    private List<AdapterBean> getBean(int i){
        List<AdapterBean> temp=new ArrayList<AdapterBean>();
        if(adapterBeens!=null&&!adapterBeens.isEmpty()){
            int end=i;
            if(i>adapterBeens.size()){
                end=adapterBeens.size();
            }
            for(int n=0;n<end;n++){
                AdapterBean bean = adapterBeens.get(n);
                temp.add(bean);
            }
        }
        return temp;
    }

    /**
     * @Method: GetSendData
     * @Description: 从服务器获取所有发布的单子
     */
    private void GetSendData(){
        // A failed request or parse leaves data and adapterBeens empty and says so.
        try {
            String url = global.getUrl()+"/AndroidSend_AndroidGetSendData.action";
            Gson gson=new Gson();
            //向服务器端请求数据
            SendBean send = new SendBean();
            // Sent as "longitude,latitude": 116.4 and 39.9 become "116.4,39.9". With the
            // no-argument constructor both fields stay 0.0, giving "0.0,0.0".
            String str=Longitude+","+Latitude;
            send.setSource(str);//设置用户所在的位置
            send.setStatus("0");//0为尚未抢单的好
            String REG = "REG=" + gson.toJson(send);
            String s = Connect.GetServerData(url,REG);
            Type samplesType = new TypeToken<List<Map<String,Object>>>(){}.getType();
            data=new ArrayList<Map<String, Object>>();
            // Gson yields null for an empty reply; getData and onLoadMore treat a null data as no
            // rows.
            data=gson.fromJson(s,samplesType);
            Type samplesType1 = new TypeToken<List<SendBean>>(){}.getType();
            List<SendBean> sendBeans=gson.fromJson(s,samplesType1);
            adapterBeens=new ArrayList<AdapterBean>();
            if(sendBeans!=null){
                for (SendBean sendBean:sendBeans
                        ) {
                    // Each order gets the same "Send" tag and icon. The setter order decides that
                    // items 1 to 4 show the name, source address, target address and pickup time.
                    AdapterBean adapterBean=new AdapterBean("Send",R.drawable.jiedan_bangwosong);
                    adapterBean.setItem1Content(sendBean.getName());
                    adapterBean.setItem2Content(sendBean.getSouAddress());
                    adapterBean.setItem3Content(sendBean.getTarAddress());
                    adapterBean.setItem4Content(sendBean.getGetTime());
                    adapterBean.setLayout(sendBean.getDistribution());
                    adapterBean.setMoney(sendBean.getPay());
                    adapterBean.setStatus(sendBean.getStatus());
                    adapterBeens.add(adapterBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure data becomes null while adapterBeens becomes an empty list, so the list
            // shows no rows until a later refresh succeeds.
            data=null;
            adapterBeens=new ArrayList<AdapterBean>();
            toast.toast_short("获取数据失败");
        }
    }
    //用来删除选中的listview条目
    public void RemoveListViewItem(int position){
        // position indexes data and adapterBeens alike, since the list shows their first i rows; the
        // adapter gets new copies of both.
        data.remove(position);
        adapterBeens.remove(position);
        // i is not lowered, so a hidden row moves up when one exists. With 10 rows and i at 6,
        // removing row 2 leaves 9 rows and the list still shows 6.
        mAdapter=new MySimpleAdapter(context,getBean(i),getData(i));
        mAdapter.notifyDataSetChanged();
        lvSendList.setAdapter(mAdapter);
    }
}
