/*
 * Shows the current user's own posted delivery orders in a pull-to-refresh list that grows six
 * rows at a time. Each refresh runs one second after it is requested, on the handler made in
 * onCreateView. It asks the server for the range 0 to 50 of the user's orders and parses the one
 * reply twice: as raw maps into data, and as SendBean objects turned into billingAdapterBeens. The
 * adapter is then rebuilt from the first i entries of both lists, and load-more raises i by six
 * until it reaches the row count of data. The view must exist before onRefresh or onLoadMore runs,
 * since both use handler and lvSendList.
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
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.Bean.UserBean;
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
 *  发送订单界面
 */
public class MyOrderSendFragment extends Fragment implements ListViewShare.IXListViewListener {
    /**
     * Number of rows handed to the adapter: refresh resets it to 6 and each load-more adds 6. With
     * 14 rows the list shows 6, then 12, then 14 (i is 18), and the next pull only shows the
     * bottom toast.
     */
    private int i=6;
    private ListViewShare lvSendList;
    private List<AdapterBean> beans;
    private MySendAdapter mAdapter;
    private Handler handler;
    private Context context;
    private GlobalVarApp global;
    private ToastUtil toast;
    private List<BillingAdapterBean> billingAdapterBeens;
    private List<Map<String,Object>> data;

    public MyOrderSendFragment() {}

    @SuppressLint("ValidFragment")
    public MyOrderSendFragment(Context context) {
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, also when the system recreates the fragment through the no-argument
        // constructor.
        context=getActivity();
        toast=new ToastUtil(context);
        // Throws ClassCastException unless the application class is GlobalVarApp, which supplies
        // the server URL and the signed-in user.
        global=(GlobalVarApp)this.getActivity().getApplicationContext();
        // Starts non-null so that getBean, and the failure branch of GetSendData that calls
        // clear(), both work before the first successful fetch.
        billingAdapterBeens=new ArrayList<BillingAdapterBean>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.mysendlistfragment_layout, container, false);
        lvSendList=(ListViewShare)fragmentView.findViewById(R.id.mySendList);
        lvSendList.setPullLoadEnable(true);
        lvSendList.setXListViewListener(this);
        // Created here rather than in onCreate, so onRefresh and onLoadMore can only run once the
        // view has been built.
        handler=new Handler();
        onRefresh();
        return fragmentView;
    }

    private void onLoad(){
        lvSendList.stopRefresh();
        lvSendList.stopLoadMore();
        lvSendList.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The fetch runs inside the delayed Runnable, so the adapter is built only after
        // GetSendData has replaced data and billingAdapterBeens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetSendData();
                i=6;
                mAdapter=new MySendAdapter(context,getBean(i),getData(i));
                mAdapter.notifyDataSetChanged();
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
                // When data is null or empty, size stays 0 and any pull-up only shows the bottom
                // toast. The test uses the length of data; billingAdapterBeens is parsed from the
                // same reply.
                if(i>=size){
                    toast.toast_short("已拉至最底部");
                    onLoad();
                }else {
                    i+=6;
                    mAdapter=new MySendAdapter(context,getBean(i),getData(i));
                    lvSendList.setAdapter(mAdapter);
                    onLoad();
                }
            }
        },1000);
    }

    /**
     * Returns a new list of the first min(i, data.size()) maps, or an empty list when data is null
     * or empty. getBean does the same for billingAdapterBeens, so both adapter inputs line up row
     * for row.
     */
    private  List<Map<String,Object>> getData(int i){
        List<Map<String,Object>> temp=new ArrayList<Map<String,Object>>();
        if(data!=null&&!data.isEmpty()){
            //当传入数大于集合长度时，取集合最大值，避免数组越界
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
    private List<BillingAdapterBean> getBean(int i){
        List<BillingAdapterBean> temp=new ArrayList<BillingAdapterBean>();
        if(billingAdapterBeens!=null&&!billingAdapterBeens.isEmpty()){
            int end=i;
            if(i>billingAdapterBeens.size()){
                end=billingAdapterBeens.size();
            }
            for(int n=0;n<end;n++){
                BillingAdapterBean bean = billingAdapterBeens.get(n);
                temp.add(bean);
            }
        }
        return temp;
    }
    /**
     * @Method: GetSendData
     * @Description: 从服务器获取个人所有发布的单子
     */
    private void GetSendData(){
        // Any exception, including a missing uBean or a failed parse, empties both lists and shows
        // a toast.
        try {
            String url = global.getUrl()+"/AndroidSend_AndroidGetMySendData.action";
            Gson gson=new Gson();
            UserBean uBean=global.getuBean();
            //向服务器端请求数据
            SendBean send = new SendBean();
            // A null user from getuBean throws here and is handled by the catch.
            send.setUserId(uBean.getId());
            // Load-more only pages through the rows this single request returned.
            send.setBegin(0);
            send.setEnd(50);
            // The request body is one form field, REG, carrying the SendBean as JSON.
            String REG = "REG=" + gson.toJson(send);
            String s = Connect.GetServerData(url,REG);
            Type samplesType = new TypeToken<List<Map<String,Object>>>(){}.getType();
            data=new ArrayList<Map<String, Object>>();
            // Gson yields null for an empty reply, which leaves data null; getData and onLoadMore
            // treat null as no rows.
            data=gson.fromJson(s,samplesType);
            Type samplesType1 = new TypeToken<List<SendBean>>(){}.getType();
            List<SendBean> sendBeens=gson.fromJson(s,samplesType1);
            billingAdapterBeens=new ArrayList<BillingAdapterBean>();
            if(sendBeens!=null&&!sendBeens.isEmpty()){
                for (SendBean sendBean:sendBeens){
                    // Each order becomes a BillingAdapterBean tagged "Send" that copies the
                    // addresses, remark, status and pay; the order's name goes into the
                    // send-distance field.
                    BillingAdapterBean adapterBean=new BillingAdapterBean("Send");
                    adapterBean.setSendDistance(sendBean.getName());
                    adapterBean.setSourAddress(sendBean.getSouAddress());
                    adapterBean.setTarAddress(sendBean.getTarAddress());
                    adapterBean.setRemarks(sendBean.getRemark());
                    adapterBean.setStatus(sendBean.getStatus());
                    adapterBean.setMoney(sendBean.getPay());
                    billingAdapterBeens.add(adapterBean);
                }
            }
        } catch (Exception e) {
            data=new ArrayList<Map<String, Object>>();
            billingAdapterBeens.clear();
            toast.toast_short("获取数据失败");
        }

    }
}
