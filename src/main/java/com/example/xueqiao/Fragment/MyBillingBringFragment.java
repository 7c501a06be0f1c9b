/*
 * Shows the current user's bring-order history, six rows at first and six more per load-more step,
 * and opens BringOrderInfoActivity for a tapped row. GetBringData posts the user's id to the
 * server and fills data (raw maps) and mbillingAdapterBeans (display beans) from the same reply,
 * so both line up by index. getBean and getData hand the first i of each to a new
 * MySendHisAdapter. onCreateView starts the first load through onRefresh, so rows appear only
 * after the one-second delay, and a return from the detail screen triggers a new fetch through
 * onActivityResult.
 */
package com.example.xueqiao.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.MySendHisAdapter;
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

public class MyBillingBringFragment extends Fragment implements ListViewShare.IXListViewListener{

    private Context context;
    private ToastUtil toast;
    private Handler handler;    //延时提交刷新和加载任务
    /**
     * Request code for the detail screen; onActivityResult compares against it.
     */
    public static final int Re_ListViewOnItemClick = 1;
    //用于获取全局变量
    private GlobalVarApp global;
    private List<AdapterBean> beans;
    private List<Map<String, Object>> data;
    /**
     * Rows shown; reset to 6 on refresh and raised by 6 on each load-more.
     */
    private int i = 6;
    private List<BillingAdapterBean> mbillingAdapterBeans;
    private ListViewShare lvBringList;
    private MySendHisAdapter mAdapter;

    public MyBillingBringFragment() {

    }
    @SuppressLint("ValidFragment")
    public MyBillingBringFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, also when the system recreates the fragment through the no-argument
        // constructor.
        context = getActivity();
        toast = new ToastUtil(context);
        mbillingAdapterBeans = new ArrayList<>();
        // Needed before the first fetch, which reads the server URL and the signed-in user from
        // it.
        global = (GlobalVarApp) getActivity().getApplicationContext();
    }

    /**
     * Android fragment 生命周期：
     *      当fragment被加入到activity中，按顺序执行以下方法：
     * onAttach()--->onCreate()--->onCreateView()--->onActivityCreated()
     *     当fragment从activity中移除，按顺序执行以下方法：
     * onDestroyView()--->onDestroy()--->onDetach()
     * */

    /** onCreateView()完成视图的创建，最终返回整个Fragment要展示的视图 */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myBringList_view;
        myBringList_view = inflater.inflate(R.layout.mybringlistfragment_layout, container, false);

        lvBringList = (ListViewShare) myBringList_view.findViewById(R.id.myBringList);
        lvBringList.setPullLoadEnable(true);
        lvBringList.setXListViewListener(this);
        lvBringList.setOnItemClickListener(new ListViewItemClick());
        handler = new Handler();
        // The first load goes through the same delayed path as a pull to refresh, which is why
        // handler is created just above.
        onRefresh();

        return myBringList_view;
    }

    private void onLoad() {
        lvBringList.stopRefresh();
        lvBringList.stopLoadMore();
        lvBringList.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetBringData();
                i = 6;
                // Built after the fetch, so the first six rows come from the new reply.
                mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
                mAdapter.notifyDataSetChanged();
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
                int length = 0;
                // Null or empty data from a failed or empty response counts as zero rows, so
                // load-more then only shows the bottom toast.
                if (data != null && !data.isEmpty()) {
                    length = data.size();
                }
                // For example, with 14 rows i goes 6, 12, 18, and the step from 18 only shows the
                // bottom toast.
                if (i >= length) {
                    toast.toast_short("已拉至最底部");
                    onLoad();
                } else {
                    i = i + 6;
                    mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
                    lvBringList.setAdapter(mAdapter);
                    onLoad();
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a reply intent from the detail screen, the rows are fetched now and fetched again
        // by the delayed refresh, which also resets to six rows.
        if (requestCode == Re_ListViewOnItemClick && data != null) {
            GetBringData();
            onRefresh();
            mAdapter.notifyDataSetChanged();
        } else {
            // Any other result refetches at once and rebuilds with the current i, so the number of
            // rows shown is kept.
            GetBringData();
            mAdapter = new MySendHisAdapter(context, getBean(i), getData(i));
            lvBringList.setAdapter(mAdapter);
            lvBringList.setXListViewListener(this);
        }

    }

    //得到单数
    private List<Map<String, Object>> getData(int n) {
        List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();
        if (data != null && !data.isEmpty()) {

            int length = 0;
            if (n > data.size()) {
                length = data.size();
            } else {
                length = n;
            }

            for (int i=0; i<length; i++) {
                Map<String,Object> map = data.get(i);
                temp.add(map);
            }
        }
        return temp;
    }
    /**
     * Same cut over mbillingAdapterBeans, so with equal-length lists the beans match getData row
     * for row.
     */
    private List<BillingAdapterBean> getBean(int n) {
        List<BillingAdapterBean> beens = new ArrayList<BillingAdapterBean>();
        if (mbillingAdapterBeans != null && !mbillingAdapterBeans.isEmpty()) {

            int length = 0;
            if (n > mbillingAdapterBeans.size()) {
                length = mbillingAdapterBeans.size();
            } else {
                length = n;
            }

            for (int i=0; i<length; i++) {
                BillingAdapterBean bean = mbillingAdapterBeans.get(i);
                beens.add(bean);
            }
        }
        return beens;
    }

    private void GetBringData() {
        String urlString = global.getUrl() + "/AndroidSend_AndroidGetBringHistory.action";
        Gson gson = new Gson();     //将获取的BuyBean转化为json字符串
        BuyBean bean = new BuyBean();
        bean.setBegin(0);
        bean.setEnd(50);
        // Filters by the signed-in user's id as receiveUserID; this runs outside the try, so
        // getuBean() has to return a user.
        bean.setReceiveUserID(global.getuBean().getId());
        String reg = gson.toJson(bean);
        String bringStr = "";
        try {
            bringStr = Connect.GetServerData(urlString, "REG="+reg);
            Type type= new TypeToken<List<Map<String, Object>>>(){}.getType();
            data = new ArrayList<>();
            // Parsed twice from the same reply, as maps for item clicks and paging and as
            // BringBean objects for the display beans; an empty reply makes data null, which
            // getData and onLoadMore treat as no rows.
            data = gson.fromJson(bringStr, type);

            Type type1 = new TypeToken<List<BringBean>>(){}.getType();
            List<BringBean> list = gson.fromJson(bringStr, type1);
            // 重新加载时清除旧数据，与data保持一致
            mbillingAdapterBeans.clear();
            if (list != null && !list.isEmpty()) {
                for (BringBean bringBean : list) {
                    BillingAdapterBean adapterBean = new BillingAdapterBean("Bring");
                    adapterBean.setBusStatus(bringBean.getStatusBus());
                    adapterBean.setSourAddress(bringBean.getTarAddress());
                    adapterBean.setTarAddress(bringBean.getEndAddress());
                    adapterBean.setByAddress(bringBean.getByAddress());
                    adapterBean.setTarTime(bringBean.getBeginTime());
                    adapterBean.setEndTime(bringBean.getEndTime());
                    adapterBean.setTransports(bringBean.getVeichle());
                    adapterBean.setStatus(bringBean.getStatus());
                    adapterBean.setMoney(bringBean.getPay());
                    mbillingAdapterBeans.add(adapterBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Leaves both lists empty rather than stale, so paging and clicks see zero rows.
            data = new ArrayList<>();
            mbillingAdapterBeans.clear();
            toast.toast_short("获取数据失败");
        }
    }
    private class ListViewItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Intent intent = new Intent();
            // position is used as an index into data, so the shown rows have to be in data's
            // order; orderNumber has to be a string in the reply, or the cast throws.
            String orderNumber = (String) data.get(position).get("orderNumber");
            intent.putExtra("orderNumber", orderNumber);
            intent.putExtra("orderKind", "Billing");
            // The adapter row id is passed as text under "item".
            intent.putExtra("item", String.valueOf(l));
            intent.setClass(context, BringOrderInfoActivity.class);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with the same request code.
            startActivityForResult(intent, Re_ListViewOnItemClick);
        }
    }

}
