/*
 * Shows one paged list that merges send, buy and bring orders, adding six rows per load-more step.
 * The caller's constructor hands in the first beans and maps, and onCreateView shows the first i
 * of them through MySimpleAdapter. A pull to refresh waits one second on mHandler, then GetData
 * resets adapterBeans and calls GetSendData, GetBuyData and GetBringData. Each of those posts a
 * request and appends its rows to that shared list, and the maps are then joined in the same
 * order. The two lists are read side by side by index, so every new list or removal has to touch
 * both.
 */
package com.example.xueqiao.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.MySimpleAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.AdapterBean;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.Bean.SendBean;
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

@SuppressWarnings("deprecation")
public class MyAllListFragment extends Fragment implements ListViewShare.IXListViewListener {

    private ListViewShare lvAllList;
    /**
     * Created in onCreateView; it runs the delayed refresh and load-more tasks on the thread that
     * created the view, and onDestroyView clears its queue.
     */
    private Handler mHandler;
    //用于获取全局变量
    private GlobalVarApp global;
    /**
     * Replaced by a new adapter on every refresh, load-more and removal, never updated in place.
     */
    private MySimpleAdapter mAdapter;

    /**
     * Raw rows of each order kind as parsed from its server reply; GetData joins the three map
     * lists into mAllHashMap in send, buy, bring order, and the bean lists next to them hold the
     * same rows as adapter beans.
     */
    private List<Map<String, Object>> mSendHashMaps;
    private List<AdapterBean> sendAdapterBeens;

    private List<Map<String, Object>> mBuyHashMaps;
    private List<AdapterBean> buyAdapterBeans;

    private List<Map<String, Object>> mBringHashMaps;
    private List<AdapterBean> bringAdapterBeens;

    /**
     * Subsets of the bring rows whose statusBus is "0", filled by GetBringData alongside the full
     * bring lists.
     */
    private List<Map<String, Object>> mBringCourierMaps;
    private List<AdapterBean> bringCourierBeans;

    private List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();
    /**
     * Number of rows shown: it starts at 6, grows by 6 per load-more and returns to 6 on refresh;
     * getBean and getData cap it at the list sizes.
     */
    private int i = 6;

    private Context context;
    /**
     * Merged rows behind the list; element k of mAllHashMap and of adapterBeans describe the same
     * order, which RemoveListViewItem relies on.
     */
    private List<Map<String, Object>> mAllHashMap;
    private List<AdapterBean> adapterBeans;
    private ToastUtil toastUtil;

    /**
     * Leaves context, adapterBeans and mAllHashMap null, so the first view shows no rows until a
     * refresh fills them; getBean and getData return empty lists for null.
     */
    public MyAllListFragment() {

    }

    @SuppressLint("ValidFragment")
    public MyAllListFragment(Context context, List<AdapterBean> allBeans, List<Map<String, Object>> data) {
        this.context = context;
        this.adapterBeans = allBeans;
        this.mAllHashMap = data;
        toastUtil = new ToastUtil(context);
    }

    /**
     * Android fragment 生命周期：
     *      当fragment被加入到activity中，按顺序执行以下方法：
     * onAttach()--->onCreate()--->onCreateView()--->onActivityCreated()
     *     当fragment从activity中移除，按顺序执行以下方法：
     * onDestroyView()--->onDestroy()--->onDetach()
     * */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the server base URL used by the three fetch methods.
        global = (GlobalVarApp) getActivity().getApplicationContext();
    }

    /** onCreateView()完成视图的创建，最终返回整个Fragment要展示的视图 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View allList_view;
        allList_view = inflater.inflate(R.layout.myalllistfragment_layout, container, false);
        lvAllList = (ListViewShare) allList_view.findViewById(R.id.myAllList);
        lvAllList.setPullLoadEnable(true);
        lvAllList.setXListViewListener(this);
        mHandler = new Handler();
        // Shows the first six rows, or fewer if the lists are shorter.
        mAdapter = new MySimpleAdapter(getActivity(), getBean(i, adapterBeans), getData(i, mAllHashMap));
        lvAllList.setAdapter(mAdapter);
        return allList_view;
    }

    /**
     * Ends both pull indicators and lets MainActivity react through SetReceive; getActivity() has
     * to be a MainActivity, or the cast throws.
     */
    private void onLoad() {
        lvAllList.stopRefresh();
        lvAllList.stopLoadMore();
        lvAllList.setRefreshTime("刚刚");
        ((MainActivity) getActivity()).SetReceive();
    }

    @Override
    public void onRefresh() {
        // The fetch runs inside the delayed task, so the list stays in its refreshing state for at
        // least one second and the requests in GetData run on mHandler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shrinks back to the first page before the new data is shown.
                i = 6;
                GetData();
                mAdapter = new MySimpleAdapter(getActivity(), getBean(i, adapterBeans), getData(i, mAllHashMap));
                lvAllList.setAdapter(mAdapter);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int length = mAllHashMap == null ? 0 : mAllHashMap.size();
                // Example: with 14 maps, i goes 6, 12, 18, and at 18 only the bottom toast shows.
                // i is compared with the map count, not the bean count; no maps count as 0.
                if (i >= length) {
                    Toast.makeText(getActivity(), "已拉至最底部", Toast.LENGTH_SHORT).show();
                    onLoad();
                } else {
                    i = i + 6;
                    mAdapter = new MySimpleAdapter(getActivity(), getBean(i, adapterBeans),
                            getData(i, mAllHashMap));
                    lvAllList.setAdapter(mAdapter);
                    onLoad();
                }
            }
        }, 1000);
    }

    /**
     * Returns a new list holding the first min(n, size) maps, or an empty list for null or empty
     * input; for example n = 12 with 8 maps gives 8. The maps themselves are shared, not copied.
     */
    private List<Map<String, Object>> getData(int n, List<Map<String, Object>> hashMap) {
        List<Map<String, Object>> temp = new ArrayList<Map<String,Object>>();
        if (hashMap != null && !hashMap.isEmpty()) {

            int length = 0;
            if (n > hashMap.size()) {
                length = hashMap.size();
            } else {
                length = n;
            }

            for (int i = 0; i < length; i++) {
                Map<String,Object> map = hashMap.get(i);
                temp.add(map);
            }
        }
        return temp;
    }

    /**
     * Same cut as getData, applied to beans, so with equal-length inputs both returned lists line
     * up row for row.
     */
    public List<AdapterBean> getBean(int n, List<AdapterBean> tempAdapterBeans) {
        List<AdapterBean> beans = new ArrayList<AdapterBean>();
        if (tempAdapterBeans != null && !tempAdapterBeans.isEmpty()) {

            int length = 0;
            if (n > tempAdapterBeans.size()) {
                length = tempAdapterBeans.size();
            } else {
                length = n;
            }

            for (int i=0; i<length; i++) {
                AdapterBean bean = tempAdapterBeans.get(i);
                beans.add(bean);
            }
        }
        return beans;
    }


    //从listview对应位置删除点击的位置元素，传递过来是 要删除的元素的id
    public void RemoveListViewItem(int position) {
        // The rows shown are the first i of mAllHashMap and adapterBeans, so position indexes both.
        mAllHashMap.remove(position); //把点击的位置从list中移除
        // Removing from both lists keeps them aligned; a position outside either list throws
        // IndexOutOfBoundsException.
        adapterBeans.remove(position);
        // i is kept, so one more row from below the cut moves into view when there is one.
        mAdapter = new MySimpleAdapter(getActivity(), getBean(i, adapterBeans), getData(i, mAllHashMap));
        mAdapter.notifyDataSetChanged(); // 刷新适配器的数据变化
        lvAllList.setAdapter(mAdapter);
    }

    public void GetSendData() {
        try {
            String urlString = global.getUrl() + "/AndroidSend_AndroidGetSendData.action";
            Gson gson = new Gson();
            //将获取的SendBean转化为json字符串
            SendBean sendBean = new SendBean();
            // Asks for entries 0 to 50 with status "0"; the same values go into the buy and bring
            // requests.
            sendBean.setBegin(0);
            sendBean.setEnd(50);
            sendBean.setStatus("0");
            String reg = gson.toJson(sendBean);
            // Any exception in this method, including a failed request, is printed and leaves no
            // send maps, as there are no send beans; nothing after the failing step runs.
            String sendStr = Connect.GetServerData(urlString, "REG=" + reg);
            Type type= new TypeToken<List<Map<String, Object>>>(){}.getType();
            mSendHashMaps = new ArrayList<Map<String, Object>>();
            // The reply is parsed twice, once as generic maps for mAllHashMap and once as SendBean
            // objects for the adapter rows, so both lists get the same order and length.
            mSendHashMaps = gson.fromJson(sendStr, type);

            sendAdapterBeens = new ArrayList<AdapterBean>();
            Type type1 = new TypeToken<List<SendBean>>(){}.getType();
            List<SendBean> list = gson.fromJson(sendStr, type1);
            if (list != null){
                for (SendBean bean : list) {
                    AdapterBean adapterBean = new AdapterBean("Send",R.drawable.jiedan_bangwosong);
                    adapterBean.setItem1Content(bean.getName());
                    adapterBean.setItem2Content(bean.getSouAddress());
                    adapterBean.setItem3Content(bean.getTarAddress());
                    adapterBean.setLayout(bean.getDistribution());
                    adapterBean.setMoney(bean.getPay());
                    adapterBean.setStatus(bean.getStatus());
                    // Appended to the shared adapterBeans, which GetData has just reset; called on
                    // its own, this method adds rows to whatever the list already holds.
                    adapterBeans.add(adapterBean);
                    sendAdapterBeens.add(adapterBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mSendHashMaps = null;
        }
    }

    public void GetBuyData() {
        String urlString = global.getUrl() + "/AndroidSend_AndroidGetBuy.action";
        Gson gson = new Gson();
        //将获取的BuyBean转化为json字符串
        BuyBean buyBean = new BuyBean();
        buyBean.setBegin(0);
        buyBean.setEnd(50);
        buyBean.setStatus("0");
        String reg = gson.toJson(buyBean);
        // Stays empty when the request throws; Gson returns null for an empty string, so a failed
        // request gives null maps and no buy rows.
        String buyStr = "";
        try {
            buyStr = Connect.GetServerData(urlString, "REG="+reg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type= new TypeToken<List<Map<String, Object>>>(){}.getType();
        mBuyHashMaps = new ArrayList<Map<String, Object>>();
        // A reply that is no JSON array counts as a failed request.
        try {
            mBuyHashMaps = gson.fromJson(buyStr, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            buyStr = "";
        }

        buyAdapterBeans = new ArrayList<AdapterBean>();
        Type type1 = new TypeToken<List<BuyBean>>(){}.getType();
        // Runs outside the try, because buyStr here is either a reply that already parsed as an
        // array or the empty string.
        List<BuyBean> list = gson.fromJson(buyStr, type1);
        if (list != null){
            for (BuyBean bean : list) {
                AdapterBean adapterBean = new AdapterBean("Buy",R.drawable.jiedan_bangwomai);
                adapterBean.setItem1Content(bean.getName());
                adapterBean.setItem2Content(bean.getTarAddress());
                adapterBean.setItem3Content(bean.getSendTime());
                adapterBean.setLayout(bean.getName());
                adapterBean.setMoney(bean.getPay());
                adapterBean.setStatus(bean.getStatus());
                adapterBeans.add(adapterBean);
                buyAdapterBeans.add(adapterBean);
            }
        }

    }

    public void GetBringData() {
        // Fetched again here, the same way as in onCreate.
        global = (GlobalVarApp) getActivity().getApplicationContext();
        String urlString = global.getUrl() + "/AndroidSend_AndroidGetBring.action";
        Gson gson = new Gson();
        //将获取的BuyBean转化为json字符串
        BuyBean buyBean = new BuyBean();
        buyBean.setBegin(0);
        buyBean.setEnd(50);
        buyBean.setStatus("0");
        String reg = gson.toJson(buyBean);
        String bringStr = "";
        try {
            bringStr = Connect.GetServerData(urlString, "REG="+reg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type= new TypeToken<List<Map<String, Object>>>(){}.getType();
        mBringHashMaps = new ArrayList<Map<String, Object>>();
        try {
            mBringHashMaps = gson.fromJson(bringStr, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            bringStr = "";
        }

        mBringCourierMaps = new ArrayList<>();
        // The null check in the loop condition covers a failed or empty reply; only values equal
        // to the string "0" match, so a statusBus parsed as another type is left out.
        for (int i=0; mBringHashMaps != null && i<mBringHashMaps.size(); i++) {
            if (mBringHashMaps.get(i).containsKey("statusBus")) {
                if (mBringHashMaps.get(i).get("statusBus").equals("0")) {
                    mBringCourierMaps.add(mBringHashMaps.get(i));
                }
            }
        }

        bringAdapterBeens = new ArrayList<AdapterBean>();
        bringCourierBeans = new ArrayList<>();
        Type type1 = new TypeToken<List<BringBean>>(){}.getType();
        List<BringBean> list = gson.fromJson(bringStr, type1);
        if (list != null){
            for (BringBean bean : list) {
                AdapterBean adapterBean = new AdapterBean("Bring",R.drawable.jiedan_shaodai);
                adapterBean.setItem1Content(bean.getTarAddress());
                adapterBean.setItem2Content(bean.getEndAddress());
                adapterBean.setItem3Content(bean.getBeginTime());
                adapterBean.setLayout(bean.getStatusBus());
                adapterBean.setMoney(bean.getPay());
                adapterBean.setStatus(bean.getStatus());
                adapterBeans.add(adapterBean);
                bringAdapterBeens.add(adapterBean);

                // Written as "0".equals(...) so a null statusBus simply does not match.
                if ("0".equals(bean.getStatusBus())) {
                    bringCourierBeans.add(adapterBean);
                }
            }
        }
    }

    public void GetData() {
        // Must come first: each fetch method appends to adapterBeans, so without a new list a
        // refresh would stack old and new rows.
        adapterBeans = new ArrayList<>();
        GetSendData();
        GetBuyData();
        GetBringData();

        // Joined in send, buy, bring order, the same order in which the fetch methods appended
        // beans; with 3 send, 2 buy and 4 bring rows, the buy rows sit at indexes 3 and 4 in both
        // lists.
        mAllHashMap = new ArrayList<Map<String, Object>>();
        if (mSendHashMaps != null && !mSendHashMaps.isEmpty()) {
            for (int i = 0; i < mSendHashMaps.size(); i++) {
                Map<String, Object> temp = mSendHashMaps.get(i);
                mAllHashMap.add(temp);
            }
        }

        if (mBuyHashMaps != null && !mBuyHashMaps.isEmpty()) {
            for (int i = 0; i < mBuyHashMaps.size(); i++) {
                Map<String, Object> temp = mBuyHashMaps.get(i);
                mAllHashMap.add(temp);
            }
        }


        if (mBringHashMaps != null && !mBringHashMaps.isEmpty()) {
            for (int i = 0; i < mBringHashMaps.size(); i++) {
                Map<String, Object> temp = mBringHashMaps.get(i);
                mAllHashMap.add(temp);
            }
        }
    }

    /**
     * onPause()之后,Fragment就可能被系统杀死（内存不足时）
     * */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh or load-more still pending would run after the list is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
