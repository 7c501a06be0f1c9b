/*
 * Shows the current user's past orders in a pull-to-refresh list, six rows at a time. GetData
 * fetches the whole list from the server into mHashMaps, and getData(i) copies its first i entries
 * into a fresh adapter. Refresh resets i to 6 and fetches again. Load-more adds 6 rows from the
 * data already fetched without calling the server. Both run one second later on the handler and
 * end with onLoad. Tapping a row opens BringOrderInfoActivity for that order.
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

import com.example.xueqiao.Adapter.BringHisAdapter;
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

public class MyBringHisListActivity extends Activity implements ListViewShare.IXListViewListener {
    private ListViewShare mListView;
    private BringHisAdapter mAdapter;
    private List<Map<String, Object>> mHashMaps;
    /**
     * Rebuilt on each getData call; it holds the same map objects as mHashMaps, not copies.
     */
    private List<Map<String, Object>> temp;
    private String[] arrStrKey;
    private int[] arrIntControl;

    private GlobalVarApp global;

    /**
     * Number of rows shown: 6 at start and after refresh, plus 6 per load-more.
     */
    private int i = 6;
    private Handler mHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybringhislist);

        mListView = (ListViewShare) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        // Parallel to arrIntControl: the value under key k is shown in view k, so both arrays must
        // keep the same order and length.
        arrStrKey = new String[]{"tarAddress",
                "byAddress",
                "endAddress",
                "beginTime",
                "endTime",
                "veichle",
                "pay",
                "detail",
                "statusBus"};

        arrIntControl = new int[]{R.id.tvTarAddress,
                R.id.tvByAddress,
                R.id.tvEndAddress,
                R.id.tvBeginTime,
                R.id.tvEndTime,
                R.id.tvVeichle,
                R.id.tvPay,
                R.id.tvDetail,
                R.id.tvStatusBus
        };

        // Must run before getData(i), or the first adapter is built from a null list and comes out
        // empty.
        GetData();

        mAdapter = new BringHisAdapter(this, getData(i), R.layout.mybringhis_item, arrStrKey, arrIntControl);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new ListViewOnItemClick());
        mHandler = new Handler();

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both paths call this, including load-more's early return, so the list's refresh and load
     * states are always ended.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset before fetching so a refreshed list again shows only its first six rows.
                i = 6;
                GetData();
                mAdapter = new BringHisAdapter(MyBringHisListActivity.this, getData(i), R.layout.mybringhis_item, arrStrKey, arrIntControl);
                mListView.setAdapter(mAdapter);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int totalCount = mHashMaps.size();
                // With 14 orders, i goes 6, 12, 18 (getData clamps to 14 rows), and the next call
                // finds 18 >= 14 and only shows the toast.
                if (i >= totalCount) {
                    Toast.makeText(MyBringHisListActivity.this, "已拉至最底部", Toast.LENGTH_SHORT).show();
                    onLoad();
                    return;
                }
                i = i + 6;
                mAdapter = new BringHisAdapter(MyBringHisListActivity.this, getData(i), R.layout.mybringhis_item, arrStrKey, arrIntControl);

                mListView.setAdapter(mAdapter);
                onLoad();
            }
        }, 1000);
    }

    /**
     * Returns the first min(i, size) entries; the parameter shadows the field i, so clamping here
     * leaves the field unchanged.
     */
    private List<Map<String, Object>> getData(int i) {
        temp = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;

        if (mHashMaps == null || mHashMaps.isEmpty()) {
            return this.temp;
        }
        if (i > mHashMaps.size()) {
            i = mHashMaps.size();
        }
        for (int m = 0; m < i; m++) {
            map = mHashMaps.get(m);
            this.temp.add(map);
        }
        return this.temp;
    }

    public void GetData() {
        global = (GlobalVarApp) getApplicationContext();
        // Posts "REG=" plus the JSON of a BuyBean holding only the logged-in user's id as
        // receiver.
        String strUrl = global.getUrl() + "/AndroidSend_AndroidGetBring.action";
        String strData = "";
        Gson json = new Gson();
        BuyBean buyBeanTemp = new BuyBean();
        buyBeanTemp.setReceiveUserID(global.getuBean().getId());
        String params = "REG=" + json.toJson(buyBeanTemp);
        try {
            strData = Connect.GetServerData(strUrl, params);
        } catch (Exception e) {
            // On failure strData is "". Gson then returns null, and mHashMaps is left empty.
            strData = "";
            e.printStackTrace();
            Toast.makeText(MyBringHisListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }

        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();

        mHashMaps = new ArrayList<Map<String, Object>>();
        // Gson returns null for empty input, which the next line turns into an empty list.
        mHashMaps = json.fromJson(strData, type);
        if (mHashMaps == null) mHashMaps = new ArrayList<Map<String, Object>>();
    }

    class ListViewOnItemClick implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent();
            Gson json = new Gson();
            // BringOrderInfoActivity loads the order by its number, as the one who took it.
            Map<String, Object> tem = mHashMaps.get((int) id);
            // The row id indexes the full fetched list, whose first i entries are what the adapter
            // shows.
            intent.putExtra("orderNumber", (String) tem.get("orderNumber"));
            intent.putExtra("orderKind", "Billing");
            intent.putExtra("type", "1");
            intent.setClass(getApplicationContext(), BringOrderInfoActivity.class);
            startActivity(intent);
        }
    }
}
