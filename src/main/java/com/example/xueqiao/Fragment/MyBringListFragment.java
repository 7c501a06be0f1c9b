/*
 * Lists delivery ("Bring") orders fetched from the server in a pull-to-refresh list, paged locally
 * six rows at a time. onCreateView sets up the list and calls onRefresh. onRefresh, delayed one
 * second, runs GetBringData, resets i and installs a new MySimpleAdapter built from getBean and
 * getData. GetBringData requests entries 0 to 50 with status "0" and parses the reply into raw
 * maps (data) and "Bring" AdapterBean rows (adapterBeens). Each load ends in onLoad, which also
 * calls MainActivity.SetReceive. onActivityResult handles a returned item click by toasting its
 * index and refreshing the adapter.
 */
package com.example.xueqiao.Fragment;

import android.annotation.SuppressLint;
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
import com.example.xueqiao.Bean.BringBean;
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

public class MyBringListFragment extends Fragment implements ListViewShare.IXListViewListener {

    private ListViewShare lvBringList;
    private Handler handler;
    private MySimpleAdapter mAdapter;
    private ToastUtil toast;
    /**
     * Holds the rows of the last fetch; GetBringData replaces it with a new list each time.
     */
    private List<AdapterBean> adapterBeens;

    private List<Map<String, Object>> data;
    /**
     * Rows shown: 6 after each refresh, plus 6 per successful load-more, clipped to list sizes by
     * getData and getBean.
     */
    private int i = 6;
    private Context context;
    private List<AdapterBean> beans;
    private GlobalVarApp global;

    /**
     * Result code compared against resultCode in onActivityResult; other codes are ignored.
     */
    public static final int Re_ListViewItemClick = 1;

    public MyBringListFragment() {

    }

    @SuppressLint("ValidFragment")
    public MyBringListFragment(Context context, List<AdapterBean> beens, List<Map<String, Object>> data) {
        // GetBringData replaces data and adapterBeens on the first refresh, and getData and getBean
        // clip those for display.
        this.context = context;
        this.beans = beens;
        this.data = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor, used when the system recreates the fragment, sets no context.
        context = getActivity();
        toast = new ToastUtil(context);
        // Gives getBean a non-null list even before the first fetch completes.
        adapterBeens = new ArrayList<>();

        global = (GlobalVarApp) getActivity().getApplicationContext();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mybringlistfragment_layout, container, false);

        lvBringList = (ListViewShare) view.findViewById(R.id.myBringList);
        lvBringList.setPullLoadEnable(true);
        lvBringList.setXListViewListener(this);
        // The Handler must exist before onRefresh posts to it; onDestroyView clears its queue.
        handler = new Handler();

        // The initial load uses the same delayed path as a pull-to-refresh.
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

    /**
     * 响应拖拽功能的方法
     */
    private void onLoad() {
        lvBringList.stopRefresh();
        lvBringList.stopLoadMore();
        lvBringList.setRefreshTime("刚刚");

        ((MainActivity) context).SetReceive();


    }

    @Override
    public void onRefresh() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetBringData();
                // The window is reset after the fetch so the new batch is shown from its first six
                // rows.
                i = 6;
                mAdapter = new MySimpleAdapter(context, getBean(i), getData(i));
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
                int temp = 0;
                // Null or empty data leaves temp at 0, so load-more then only shows the
                // bottom-of-list toast.
                if (data != null && !data.isEmpty()) {
                    temp = data.size();
                }
                // Example with 20 records: i goes 6, 12, 18, 24. At 24 the view shows all 20, and
                // the next pull has 24 >= 20, so it toasts.
                if (i >= temp) {
                    toast.toast_short("已拉至最底部");
                    onLoad();
                } else {
                    i = i + 6;
                    mAdapter = new MySimpleAdapter(context, getBean(i), getData(i));
                    lvBringList.setAdapter(mAdapter);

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
            // Example: i = 24 with 20 maps copies 20; i = 6 copies the first 6. The maps are
            // shared with data.
            int temp1 = i > data.size() ? data.size() : i;
            for (int j = 0; j < temp1; j++) {
                Map<String, Object> map = data.get(j);
                temp.add(map);
            }
        }
        return temp;
    }
    /**
     * Clips adapterBeens, the rows of the last fetch, to the same length rule as getData.
     */
    private List<AdapterBean> getBean(int i) {
        List<AdapterBean> temp = new ArrayList<>();
        if (adapterBeens != null && !adapterBeens.isEmpty()) {
            int temp1 = i > adapterBeens.size() ? adapterBeens.size() : i;
            for (int j = 0; j < temp1; j++) {
                AdapterBean bean = adapterBeens.get(j);
                temp.add(bean);
            }
        }
        return temp;
    }

    /**
     * 从服务器获取代取纪录的方法
     */
    private void GetBringData() {
        // global is read again here, so the fetch uses the application's current URL and state.
        global = (GlobalVarApp) getActivity().getApplicationContext();
        String uri = global.getUrl() + "/AndroidSend_AndroidGetBring.action";

        Gson gson = new Gson();
        BuyBean mbuyBean = new BuyBean();
        mbuyBean.setBegin(0);
        mbuyBean.setEnd(50);
        // The request asks for range 0 to 50 and filters by status "0"; load-more pages only
        // within this batch.
        mbuyBean.setStatus("0");


        // The JSON is sent as the value of one form field, REG.
        String sendData = "REG=" + gson.toJson(mbuyBean);

        String re = "";
        try {
            // A failed request shows a toast, and parsing continues with re unchanged.
            re = Connect.GetServerData(uri, sendData);
        } catch (Exception e) {
            e.printStackTrace();
            toast.toast_short("获取数据失败");
        }

        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();//当Json为数组时
        // This is a placeholder that the parse below overwrites. Gson returns null for an empty
        // reply, and null is treated as no rows.
        data = new ArrayList<Map<String, Object>>();

        // The response is parsed both as raw maps and as BringBean rows. A reply that is no JSON
        // array fails as a failed request does, leaving both empty.
        try {
            data = gson.fromJson(re, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            toast.toast_short("获取数据失败");
            // Clearing re makes the BringBean parse below return null instead of hitting the same
            // syntax error.
            re = "";
        }


        Type type1 = new TypeToken<List<BringBean>>() {
        }.getType();
        List<BringBean> bringBeens = gson.fromJson(re, type1);
        AdapterBean bringAdapterBean;

        // Each parsed record becomes a "Bring" row of adapterBeens with the jiedan_shaodai icon.
        adapterBeens = new ArrayList<>();
        // The null check covers an empty or cleared reply, leaving adapterBeens empty.
        if (bringBeens != null) {
            for (BringBean temp : bringBeens) {
                bringAdapterBean = new AdapterBean("Bring", R.drawable.jiedan_shaodai);

                bringAdapterBean.setItem1Content(temp.getTarAddress());
                bringAdapterBean.setItem2Content(temp.getEndAddress());
                bringAdapterBean.setItem3Content(temp.getBeginTime());
                // The row layout is chosen from each record's getStatusBus value.
                bringAdapterBean.setLayout(temp.getStatusBus());
                bringAdapterBean.setMoney(temp.getPay());
                bringAdapterBean.setStatus(temp.getStatus());

                adapterBeens.add(bringAdapterBean);

            }
        }
    }


    /**
     * activity回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG_MyBring", "回调成功1");
        // Only this result code is handled. The Intent parameter here hides the data field, so
        // data means the returned Intent.
        if (resultCode == Re_ListViewItemClick){
            if (data != null){
                Log.d("TAG_MyBring", "回调成功2");
                // Shows the clicked item's index, or 1 when the Intent has no "item" extra.
                toast.toast_long(String.valueOf(data.getIntExtra("item", 1)));
                // This relies on mAdapter having been set by an earlier refresh.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
