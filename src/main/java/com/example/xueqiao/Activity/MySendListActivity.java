/*
 * Shows the current user's orders in three tabs. One of three order fragments fills the list area,
 * and a pair of button and underline views marks the active tab. onCreate wires the tab buttons
 * and shows the send tab. Each click goes through onClick, which calls setChoiseItem only when the
 * tab changes; setChoiseItem recolors the tabs and swaps in a new fragment that is handed this
 * activity. The three fetch methods each post a user-scoped request, keep the raw rows as maps and
 * append converted rows to one shared bean list. GetData merges the map rows, and getData and
 * getBeans hand out prefixes of those lists.
 */
package com.example.xueqiao.Activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.xueqiao.Adapter.MySendAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BillingAdapterBean;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.Fragment.MyOrderBringFragment;
import com.example.xueqiao.Fragment.MyOrderBuyFragment;
import com.example.xueqiao.Fragment.MyOrderSendFragment;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySendListActivity extends FragmentActivity implements View.OnClickListener {
    private MySendAdapter mAdapter;
    /**
     * Buy, send and bring rows joined by GetData in that order; it stays null until GetData
     * reaches its assignment after all three fetches.
     */
    private List<Map<String, Object>> mAllHashMaps;
    /**
     * Raw rows of the last send, buy and bring fetch; each may be null when the response was empty
     * or could not be fetched.
     */
    private List<Map<String, Object>> mSendHashMaps;
    private List<Map<String, Object>> mBuyHashMaps;
    private List<Map<String, Object>> mBringHashMaps;
    FragmentManager fragmentManager;
    private Context context=this;
    private Button btnSend,btnBuy,btnBring;
    private View vSend,vBuy,vBring;
    /**
     * Rows from every fetch, in the order the fetch methods ran; the fetch methods only append to
     * it, so each new call adds its rows after the earlier ones.
     */
    private List<BillingAdapterBean> billingAdapterBeens=new ArrayList<>();
    private MyOrderBringFragment myOrderBringFragment;
    private MyOrderBuyFragment myOrderBuyFragment;
    private MyOrderSendFragment myOrderSendFragment;
    private int i=6;
    private static final int SEND_FRAGMENT=0;
    private static final int BUY_FRAGMENT=1;
    private static final int BRING_FRAGMENT=2;
    /**
     * Tab now shown; it starts at SEND_FRAGMENT to match the tab onCreate selects, and lets
     * onClick skip re-selecting it.
     */
    private int currentList=0;
    private GlobalVarApp global;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysend);
        global=(GlobalVarApp)getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        initView();
        // fragmentManager and initView must both be ready before this call: setChoiseItem begins a
        // transaction on the manager, and FragmentReplace recolors the views that initView looks
        // up.
        setChoiseItem(SEND_FRAGMENT);
        mHandler=new Handler();
    }

    private void initView(){
        btnSend=(Button) findViewById(R.id.btnSend);
        btnBuy=(Button) findViewById(R.id.btnBuy);
        btnBring=(Button)findViewById(R.id.btnBring);
        btnSend.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnBring.setOnClickListener(this);
        vSend=findViewById(R.id.vSend);
        vBuy=findViewById(R.id.vBuy);
        vBring=findViewById(R.id.vBring);
    }

    /**
     * Returns a new list holding the first n merged rows, with n clamped to the list size. For
     * example, n=10 with 4 rows yields all 4, and a null or empty merged list yields an empty
     * list. The map objects are the same ones held in mAllHashMaps.
     */
    private List<Map<String,Object>> getData(int n){
        List<Map<String,Object>> temp=new ArrayList<>();
        if (mAllHashMaps==null||mAllHashMaps.isEmpty()){
            return temp;
        }
        n=n>mAllHashMaps.size()?mAllHashMaps.size():n;
        for (int a=0;a<n;a++){
            Map<String,Object> map=mAllHashMaps.get(a);
            temp.add(map);
        }
        return temp;
    }

    /**
     * Same prefix rule as getData, applied to the shared bean list: i=3 with 7 beans returns the
     * first 3.
     */
    private List<BillingAdapterBean> getBeans(int i){
       List<BillingAdapterBean> temp=new ArrayList<>();
        if (billingAdapterBeens==null||billingAdapterBeens.isEmpty()){
            return temp;
        }
        i=i>billingAdapterBeens.size()?billingAdapterBeens.size():i;
        for (int a=0;a<i;a++){
            BillingAdapterBean billingAdapterBean=billingAdapterBeens.get(a);
            temp.add(billingAdapterBean);
        }
        return temp;
    }
    /**
     * Requests the user's send orders for the range begin 0 to end 50 and stores them twice: as
     * raw maps in mSendHashMaps and as Send-tagged beans appended to billingAdapterBeens. It needs
     * the application's user bean to be set, since its id is read directly.
     */
    public void GetSendData(){
        global=(GlobalVarApp)getApplicationContext();
        UserBean uBean =global.getuBean();
        String server=global.getUrl();
        String url=server+"/AndroidSend_AndroidGetMySendData.action";
        Gson gson=new Gson();
        SendBean bean=new SendBean();
        bean.setUserId(uBean.getId());
        bean.setBegin(0);
        bean.setEnd(50);
        // The body is a single REG field whose value is the request bean serialized to JSON.
        String str = "REG=" + gson.toJson(bean);
        String listJson = "";
        try {
            // A failed request is only logged and listJson stays empty. Gson turns an empty string
            // into null, so both parses below then yield null rather than a list.
            listJson = Connect.GetServerData(url, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        mSendHashMaps = new ArrayList<Map<String, Object>>();
        mSendHashMaps = gson.fromJson(listJson, type);

        // The same JSON is parsed a second time into typed beans, so their getters can fill the
        // adapter beans.
        Type type1= new TypeToken<List<SendBean>>() {
        }.getType();
        List<SendBean> sendBeens=gson.fromJson(listJson,type1);
        if (sendBeens!=null&&!sendBeens.isEmpty()){
            for (SendBean sendBean:sendBeens){
                BillingAdapterBean billingAdapterBean=new BillingAdapterBean("Send");
                billingAdapterBean.setSendDistance(sendBean.getDistribution());
                billingAdapterBean.setSourAddress(sendBean.getSouAddress());
                billingAdapterBean.setTarAddress(sendBean.getTarAddress());
                billingAdapterBean.setRemarks(sendBean.getRemark());
                billingAdapterBean.setStatus(sendBean.getStatus());
                billingAdapterBean.setMoney(sendBean.getPay());
                billingAdapterBeens.add(billingAdapterBean);
            }
        }

    }

    /**
     * Same flow as GetSendData for buy orders, with the user id sent as sendUserID and rows tagged
     * Buy.
     */
    public void GetBuyData(){
        global=(GlobalVarApp)getApplicationContext();
        String server=global.getUrl();
        String url=server+"/AndroidSend_AndroidGetBuy.action";
        Gson gson=new Gson();
        BuyBean bean=new BuyBean();
        bean.setSendUserID(global.getuBean().getId());
        bean.setBegin(0);
        bean.setEnd(50);
        String str = "REG=" + gson.toJson(bean);

        String listJson = "";
        try {
            listJson = Connect.GetServerData(url, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        mBuyHashMaps = new ArrayList<Map<String, Object>>();
        mBuyHashMaps = gson.fromJson(listJson, type);

        Type type1= new TypeToken<List<BuyBean>>() {
        }.getType();
        List<BuyBean> buyBeens=gson.fromJson(listJson,type1);
        if (buyBeens!=null&&!buyBeens.isEmpty()){
            for (BuyBean buyBean:buyBeens){
                BillingAdapterBean billingAdapterBean=new BillingAdapterBean("Buy");
                billingAdapterBean.setBuyName(buyBean.getName());
                billingAdapterBean.setReceiveAddress(buyBean.getTarAddress());
                billingAdapterBean.setBuyAddress(buyBean.getBuyAddress());
                billingAdapterBean.setBuyRequirement(buyBean.getBuyRequire());
                billingAdapterBean.setCreateTime(buyBean.getSendTime());
                billingAdapterBean.setStatus(buyBean.getStatus());
                billingAdapterBean.setMoney(buyBean.getPay());
                billingAdapterBeens.add(billingAdapterBean);
            }
        }
    }

    /**
     * Same flow again for bring orders. The request reuses BuyBean with sendUserID, and each row
     * becomes a Bring bean carrying route, times, vehicle and bus status.
     */
    public void GetBringData(){
        global=(GlobalVarApp)getApplicationContext();
        String server=global.getUrl();
        String url=server+"/AndroidSend_AndroidGetBring.action";
        Gson gson=new Gson();
        BuyBean bean=new BuyBean();
        bean.setBegin(0);
        bean.setEnd(50);
        bean.setSendUserID(global.getuBean().getId());
        String str = "REG=" + gson.toJson(bean);

        String listJson = "";
        try {
            listJson = Connect.GetServerData(url, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        mBringHashMaps = new ArrayList<Map<String, Object>>();
        mBringHashMaps = gson.fromJson(listJson, type);

        Type type1= new TypeToken<List<BringBean>>() {
        }.getType();
        List<BringBean> bringBeens=gson.fromJson(listJson,type1);
        if (bringBeens!=null&&!bringBeens.isEmpty()){
            for (BringBean bringBean:bringBeens){
                BillingAdapterBean billingAdapterBean=new BillingAdapterBean("Bring");
                billingAdapterBean.setBusStatus(bringBean.getStatusBus());
                billingAdapterBean.setSourAddress(bringBean.getTarAddress());
                billingAdapterBean.setByAddress(bringBean.getByAddress());
                billingAdapterBean.setTarAddress(bringBean.getEndAddress());
                billingAdapterBean.setTarTime(bringBean.getBeginTime());
                billingAdapterBean.setEndTime(bringBean.getEndTime());
                billingAdapterBean.setTransports(bringBean.getVeichle());
                billingAdapterBean.setStatus(bringBean.getStatus());
                billingAdapterBean.setMoney(bringBean.getPay());
                billingAdapterBeens.add(billingAdapterBean);
            }
        }
    }

    /**
     * Runs the three fetches in the order buy, send, bring and concatenates their map rows in that
     * same order, skipping any null or empty result. Request failures are caught inside each
     * fetch, but an exception thrown by one fetch (such as a parse error) stops the later fetches
     * here. It also leaves mAllHashMaps as it was, because that field is only replaced after all
     * three return.
     */
    private  void GetData(){
        try {
            GetBuyData();
            GetSendData();
            GetBringData();
            mAllHashMaps=new ArrayList<>();
            if (mBuyHashMaps!=null&&!mBuyHashMaps.isEmpty()){
                for (int i=0;i<mBuyHashMaps.size();i++){
                    mAllHashMaps.add(mBuyHashMaps.get(i));
                }
            }
            if (mSendHashMaps!=null&&!mSendHashMaps.isEmpty()){
                for(int i=0;i<mSendHashMaps.size();i++){
                    mAllHashMaps.add(mSendHashMaps.get(i));
                }
            }
            if (mBringHashMaps!=null&&!mBringHashMaps.isEmpty()){
                for (int i=0;i<mBringHashMaps.size();i++){
                    mAllHashMaps.add(mBringHashMaps.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void BackOnClick(View v){
        finish();
    }

    /**
     * Highlights the chosen tab and replaces whatever fragment is in R.id.lvOrderList with a fresh
     * instance given this activity. An index other than the three constants commits an empty
     * transaction and leaves the highlight unchanged.
     */
    public void setChoiseItem(int i){
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        switch (i){
            case SEND_FRAGMENT:
                FragmentReplace(SEND_FRAGMENT);
                myOrderSendFragment=new MyOrderSendFragment(this);
                transaction.replace(R.id.lvOrderList,myOrderSendFragment);
                break;
            case BUY_FRAGMENT:
                FragmentReplace(BUY_FRAGMENT);
                myOrderBuyFragment=new MyOrderBuyFragment(this);
                transaction.replace(R.id.lvOrderList,myOrderBuyFragment);
                break;
            case BRING_FRAGMENT:
                FragmentReplace(BRING_FRAGMENT);
                myOrderBringFragment=new MyOrderBringFragment(this);
                transaction.replace(R.id.lvOrderList,myOrderBringFragment);
                break;
        }
        transaction.commit();
    }


    /**
     * Resets all three buttons to the unselected text color and all underline views to white
     * before marking one, so exactly one tab is green for a known id and none for any other value.
     */
    public void FragmentReplace(int id){
        Resources resources=getResources();
        ColorStateList unColor=resources.getColorStateList(R.color.order_text_color);
        ColorStateList Color=resources.getColorStateList(R.color.green);
        btnSend.setTextColor(unColor);
        btnBuy.setTextColor(unColor);
        btnBring.setTextColor(unColor);
        vSend.setBackgroundResource(R.color.white);
        vBuy.setBackgroundResource(R.color.white);
        vBring.setBackgroundResource(R.color.white);
        switch (id){
            case SEND_FRAGMENT:
                btnSend.setTextColor(Color);
                vSend.setBackgroundResource(R.color.green);
                break;
            case BUY_FRAGMENT:
                btnBuy.setTextColor(Color);
                vBuy.setBackgroundResource(R.color.green);
                break;
            case BRING_FRAGMENT:
                btnBring.setTextColor(Color);
                vBring.setBackgroundResource(R.color.green);
                break;
        }

    }

    @Override
    public void onClick(View v){
        // Each branch logs the tab shown before the click, then switches only if a different tab
        // was clicked, so tapping the active tab does not rebuild its fragment; currentList is
        // updated after the switch.
        switch (v.getId()){
            case R.id.btnSend:
                Log.d("TAG",String.valueOf(currentList));
                if (currentList!=SEND_FRAGMENT){
                    setChoiseItem(SEND_FRAGMENT);
                    currentList=SEND_FRAGMENT;
                }
                break;
            case R.id.btnBuy:
                Log.d("TAG", String.valueOf(currentList));
                if (currentList != BUY_FRAGMENT) {
                    setChoiseItem(BUY_FRAGMENT);
                    currentList = BUY_FRAGMENT;
                }
                break;
            case R.id.btnBring:
                Log.d("TAG", String.valueOf(currentList));
                if (currentList != BRING_FRAGMENT) {
                    setChoiseItem(BRING_FRAGMENT);
                    currentList = BRING_FRAGMENT;
                }
                break;
        }
    }
}
