/*
 * Shows the logged-in user's buy-request history in a pull-to-refresh list that grows six rows at
 * a time. onCreateView sets up the list and calls onRefresh. After a one-second delay on the
 * fragment's Handler, onRefresh fetches one batch through GetBuyData, resets the window i to six
 * and builds a new MySendHisAdapter. GetBuyData parses the same JSON reply twice: as raw maps into
 * data, and as BuyBean objects turned into "Buy" rows in mbillingAdapterBeans. onLoadMore only
 * widens i over that batch, and getData and getBean clip both lists to i.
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

public class MyBillingBuyFragment extends Fragment implements ListViewShare.IXListViewListener {

    private ListViewShare lvBuyList;
    private Handler handler;
    private MySendHisAdapter mAdapter;
    private ToastUtil toast;

    private List<Map<String, Object>> data;
    /**
     * Count of rows to show, not an index: set to 6 on each refresh and raised by 6 on each
     * load-more. It can exceed the list sizes because getData and getBean clip it.
     */
    private int i = 6;
    private Context context;
    private List<AdapterBean> beans;
    private List<BillingAdapterBean> mbillingAdapterBeans;
    private GlobalVarApp global;

    public MyBillingBuyFragment() {

    }

    @SuppressLint("ValidFragment")
    public MyBillingBuyFragment(Context context) {
        // ToastUtil and every adapter built here receive context; onCreate sets it again from the
        // activity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also set when the system recreates the fragment through the no-argument constructor.
        context = getActivity();
        toast = new ToastUtil(context);
        // Supplies the server base URL and the logged-in user for GetBuyData; the cast needs the
        // application class to be GlobalVarApp.
        global = (GlobalVarApp) getActivity().getApplicationContext();

        // Must exist before the first refresh, because GetBuyData calls clear() on it without a
        // null check.
        mbillingAdapterBeans = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mybuylistfragment_layout, container, false);

        lvBuyList = (ListViewShare) view.findViewById(R.id.myBuyList);
        lvBuyList.setPullLoadEnable(true);
        lvBuyList.setXListViewListener(this);
        // The Handler binds to the thread running onCreateView, so the delayed runnables run
        // there. It must be assigned before onRefresh posts to it below.
        handler = new Handler();

        // The first load takes the same delayed path as a user pull-to-refresh.
        onRefresh();

        return view;
    }

    /**
     * 响应拖拽功能的方法
     */
    private void onLoad() {
        lvBuyList.stopRefresh();
        lvBuyList.stopLoadMore();
        lvBuyList.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetBuyData();
                // The window goes back to six only after the new batch is stored, so a refresh
                // always shows the first rows of the new data.
                i = 6;
                mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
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
                int temp = 0;
                // With no data, temp stays 0, and any load-more only shows the bottom-of-list
                // toast.
                if (data != null && !data.isEmpty()) {
                    temp = data.size();
                }
                // Example with 14 records: i is 6, so 6 < 14 and it becomes 12; then 12 < 14, so
                // it becomes 18 and getData clips the view to 14. The next pull has 18 >= 14 and
                // only toasts.
                if (i >= temp) {
                    toast.toast_short("已拉至最底部");
                    onLoad();
                } else {
                    i = i + 6;
                    mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
                    lvBuyList.setAdapter(mAdapter);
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
            // Example: i = 18 with 14 maps returns all 14; i = 6 returns the first 6. A null or
            // empty data yields an empty list.
            int temp1 = i > data.size() ? data.size() : i;
            for (int j = 0; j < temp1; j++) {
                Map<String, Object> map = data.get(j);
                temp.add(map);
            }
        }
        return temp;
    }
    /**
     * Applies the same clip rule to the BillingAdapterBean rows, so the adapter gets two lists cut
     * to the same window.
     */
    private List<BillingAdapterBean> getBean(int i) {
        List<BillingAdapterBean> beens = new ArrayList<>();
        if (mbillingAdapterBeans != null && !mbillingAdapterBeans.isEmpty()) {
            int temp1 = i > mbillingAdapterBeans.size() ? mbillingAdapterBeans.size() : i;
            for (int j = 0; j < temp1; j++) {
                BillingAdapterBean bean = mbillingAdapterBeans.get(j);
                beens.add(bean);
            }
        }
        return beens;
    }

    /**
     * 从服务器端获取求购纪录的方法
     */
    private void GetBuyData() {
        String uri = global.getUrl()+"/AndroidSend_AndroidGetBuyHistory.action";
        Gson gson = new Gson();
        BuyBean mbuyBean = new BuyBean();

        // The request asks for entries 0 to 50 for this user ID. Load-more never asks the server
        // again; it only pages within this batch.
        mbuyBean.setReceiveUserID(global.getuBean().getId());//接单者ID
        mbuyBean.setBegin(0);
        mbuyBean.setEnd(50);

        // The body is sent as a single form field, REG, holding the JSON of the request bean.
        String sendData = "REG=" + gson.toJson(mbuyBean);

        String re = "";
        try{
            re = Connect.GetServerData(uri, sendData);

            Type type = new TypeToken<List<Map<String, Object>>>() {
            }.getType();//当Json为数组时
            data = new ArrayList<Map<String, Object>>();
            // This replaces the empty list above. Gson returns null for an empty reply, and
            // getData and onLoadMore treat null as no rows.
            data = gson.fromJson(re, type);

            Type type1 = new TypeToken<List<BuyBean>>() {
            }.getType();

            List<BuyBean> BuyBeens = gson.fromJson(re, type1);
            BillingAdapterBean billingAdapterBean;
            // The list is cleared before refilling, so repeated refreshes do not pile up duplicate
            // rows.
            mbillingAdapterBeans.clear();
            if (BuyBeens != null && !BuyBeens.isEmpty() ) {
                for (BuyBean temp : BuyBeens) {
                    // The "Buy" tag marks the row kind for the shared BillingAdapterBean and
                    // adapter.
                    billingAdapterBean = new BillingAdapterBean("Buy");

                    billingAdapterBean.setBuyName(temp.getName());
                    billingAdapterBean.setReceiveAddress(temp.getTarAddress());
                    billingAdapterBean.setBuyAddress(temp.getBuyAddress());
                    billingAdapterBean.setBuyRequirement(temp.getBuyRequire());
                    billingAdapterBean.setCreateTime(temp.getSendTime());
                    billingAdapterBean.setMoney(temp.getPay());
                    billingAdapterBean.setStatus(temp.getStatus());

                    mbillingAdapterBeans.add(billingAdapterBean);

                }
            }
        } catch (Exception e) {
            // On any fetch or parse failure, both lists are left empty, so the refresh that
            // follows shows an empty list.
            e.printStackTrace();
            data = new ArrayList<>();
            mbillingAdapterBeans.clear();
            toast.toast_short("获取数据失败");
        }
    }
}
