/*
 * Shows the logged-in user's delivery history in a pull-to-refresh list that pages six rows at a
 * time over one server batch. onCreateView binds the list and triggers onRefresh. After one
 * second, onRefresh calls GetSendData, resets i to 6 and installs a fresh MySendHisAdapter.
 * GetSendData stores the reply both as raw maps (data) and as "Send" BillingAdapterBean rows built
 * from SendBean objects. onLoadMore raises i by six while it is below data.size(); getData and
 * getBean cut both lists to the first i entries for the adapter.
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
import com.example.xueqiao.Adapter.MySendHisAdapter;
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

public class MyBillingSendFragment extends Fragment implements ListViewShare.IXListViewListener {

    private ListViewShare lvSendList;
    private Handler handler;
    private MySendHisAdapter mAdapter;
    private ToastUtil toast;

    private List<Map<String, Object>> data;
    /**
     * Number of rows currently shown. It is set to 6 on refresh, grows in steps of 6, and is
     * clipped to the list lengths when read.
     */
    private int i = 6;
    private Context context;
    private List<AdapterBean> beans;
    private List<BillingAdapterBean> mbillingAdapterBeans;
    private GlobalVarApp global;


    public MyBillingSendFragment() {

    }

    @SuppressLint("ValidFragment")
    public MyBillingSendFragment(Context context) {
        // ToastUtil and the adapters use context; onCreate sets it again from the activity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also set when the system recreates the fragment through the no-argument constructor.
        context = getActivity();
        toast = new ToastUtil(context);
        // Needed by GetSendData for the base URL and the current user; the application object must
        // be a GlobalVarApp.
        global = (GlobalVarApp) getActivity().getApplicationContext();

        // Created before onCreateView's first refresh, since GetSendData and its catch block both
        // clear it directly.
        mbillingAdapterBeans = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mysendlistfragment_layout, container, false);

        lvSendList = (ListViewShare) view.findViewById(R.id.mySendList);
        lvSendList.setPullLoadEnable(true);
        lvSendList.setXListViewListener(this);
        // Created before the onRefresh call below, which posts to it. Runnables run on the thread
        // that built it.
        handler = new Handler();

        onRefresh();

        return view;
    }

    /**
     * 响应拖拽功能的方法
     */
    private void onLoad() {
        lvSendList.stopRefresh();
        lvSendList.stopLoadMore();
        lvSendList.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetSendData();
                // The reset follows the fetch, so the window always starts over at the first six
                // rows of the new batch.
                i = 6;
                // A new adapter is built on each refresh rather than updating the old one.
                mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
                lvSendList.setAdapter(mAdapter);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int temp = 0;
                // When data is null or empty, temp stays 0, so i >= temp holds and load-more only
                // shows the end-of-list toast.
                if (data != null && !data.isEmpty()) {
                    temp = data.size();
                }
                // Example with 9 records: i = 6 < 9 becomes 12, and getData returns all 9. The
                // next pull has 12 >= 9, so it just toasts and stops the spinners.
                if (i >= temp) {
                    toast.toast_short("已拉至最底部");
                    onLoad();
                } else {
                    i = i + 6;
                    mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
                    lvSendList.setAdapter(mAdapter);
                    onLoad();
                }
            }
        }, 1000);
    }

    /**
     * 筛选出相应条目供展示的方法
     */
    private List<Map<String, Object>> getData(int i) {
        List<Map<String, Object>> temp = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            // Example: i = 12 with 9 maps copies 9. Entries are shared, not copied, so edits to a
            // map show in data too.
            int temp1 = i > data.size() ? data.size() : i;
            for (int j = 0; j < temp1; j++) {
                Map<String, Object> map = data.get(j);
                temp.add(map);
            }
        }
        return temp;
    }
    private List<BillingAdapterBean> getBean(int i) {
        List<BillingAdapterBean> beens = new ArrayList<>();
        if (mbillingAdapterBeans != null && !mbillingAdapterBeans.isEmpty()) {
            // Same clip as getData, applied to the built rows, so the adapter receives lists cut
            // to the same window i.
            int temp1 = i > mbillingAdapterBeans.size() ? mbillingAdapterBeans.size() : i;
            for (int j = 0; j < temp1; j++) {
                BillingAdapterBean bean = mbillingAdapterBeans.get(j);
                beens.add(bean);
            }
        }
        return beens;
    }

    /**
     * 获取配送纪录的方法
     */
    private void GetSendData() {
        // Any exception in the fetch or the parsing empties data and mbillingAdapterBeans and shows
        // a toast.
        try {
            String uri = global.getUrl() + "/AndroidSend_AndroidGetMyConfirm.action";
            Gson gson = new Gson();
            UserBean muBean = global.getuBean();
            SendBean msendBean = new SendBean();

            // The request carries the user ID with range 0 to 50. This single batch is all that
            // onLoadMore can page through.
            msendBean.setUserId(muBean.getId());//接单者ID
            msendBean.setBegin(0);
            msendBean.setEnd(50);

            // Posted as one form field, REG, whose value is the request bean as JSON.
            String sendData = "REG=" + gson.toJson(msendBean);
            String re = "";

            re = Connect.GetServerData(uri, sendData);

            Type type = new TypeToken<List<Map<String, Object>>>() {
            }.getType();//当Json为数组时
            data = new ArrayList<Map<String, Object>>();
            // This replaces the placeholder list. An empty reply makes Gson return null, which the
            // null checks in getData and onLoadMore handle.
            data = gson.fromJson(re, type);

            Type type1 = new TypeToken<List<SendBean>>() {
            }.getType();
            //转化成list
            List<SendBean> sendBeens = gson.fromJson(re, type1);
            BillingAdapterBean billingAdapterBean;

            // Cleared first so a refresh replaces rows instead of appending to the previous batch.
            mbillingAdapterBeans.clear();
            if (sendBeens != null && !sendBeens.isEmpty()) {
                for (SendBean temp : sendBeens) {
                    // "Send" tags each row as a delivery record for the shared adapter. The
                    // setters below copy SendBean fields one to one.
                    billingAdapterBean = new BillingAdapterBean("Send");

                    billingAdapterBean.setAwayFromDistance(temp.getName());
                    billingAdapterBean.setSourAddress(temp.getSouAddress());
                    billingAdapterBean.setTarAddress(temp.getTarAddress());
                    billingAdapterBean.setRemarks(temp.getRemark());
                    billingAdapterBean.setPatStatus(temp.getStatusPay());
                    billingAdapterBean.setSendDistance(temp.getDistribution());
                    billingAdapterBean.setStatus(temp.getStatus());
                    billingAdapterBean.setMoney(temp.getPay());

                    mbillingAdapterBeans.add(billingAdapterBean);
                }
            }

        }
        catch (Exception e){
            data = new ArrayList<Map<String, Object>>();
            mbillingAdapterBeans.clear();
            toast.toast_short("获取数据失败");
        }

    }


}
