/*
 * Shows nearby open orders in four tabs (send, buy, bring and a merged all list), each as a child
 * fragment filled from server data. onCreate starts a Baidu location client and a non-cancelable
 * progress dialog. The first location callback with nonzero coordinates and a city runs GetData,
 * which posts three requests, parses each reply twice (into raw maps and into typed beans turned
 * into AdapterBean rows), merges the maps, and then opens the send tab. Tab buttons call
 * setChoiseItem, which recolours the tabs through FragmentReplace and swaps a new list fragment
 * into the lvOrderList container. The fetched lists only grow, so flag limits loading to a single
 * run.
 */
package com.example.xueqiao.Fragment;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Adapter.MySimpleAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.AdapterBean;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.BaiduMap;
import com.example.xueqiao.Util.StringTool;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 订单列表Fragment，其中View中的内容均为服务器端获取
 */
public class SendListFragment extends Fragment implements View.OnClickListener {

    /**
     * Rows that RemoveListViewItem deletes from by position; nothing else in this class fills it.
     */
    private List<Map<String, Object>> temp=new ArrayList<Map<String,Object>>();

    private MyBuyListFragment myBuyListFragment;
    private MySendListFragment mySendListFragment;
    private MyBringListFragment myBringListFragment;
    private MyAllListFragment myAllListFragment;

    /**
     * Every AdapterBean row from all three fetches, in send, buy, bring order; when each reply
     * parses both ways it lines up index by index with mAllHashMap, and the all tab receives it
     * whole.
     */
    private List<AdapterBean> adapterBeans=new ArrayList<AdapterBean>();

    /**
     * Per-type rows; setChoiseItem hands only the first i of each to its tab, and like
     * adapterBeans they are appended to and never cleared.
     */
    private List<AdapterBean> sendAdapterBeens=new ArrayList<AdapterBean>();
    private List<AdapterBean> buyAdapterBeans=new ArrayList<AdapterBean>();
    private List<AdapterBean> bringAdapterBeens=new ArrayList<AdapterBean>();



    /** 每个列表展示的最大条目数*/
    private int i=6;
    /** 查询用户当前位置经纬度*/
    private double Longitude,Latitude;
    /**
     * Last city a location callback reported as set; together with nonzero Latitude and Longitude
     * it gates the first load, and GetSendData sends it to the server.
     */
    private String City;
    private LocationClient location;
    private MySimpleAdapter mAdapter;//ListView的适配器
    /**
     * Raw reply rows per type plus the merged list; each may be null when never fetched or when
     * Gson returns null, and getData treats null as empty.
     */
    private List<Map<String, Object>> mSendHashMaps,mBuyHashMaps,mBringHashMaps,mAllHashMap;
    private Handler mHandler;
    /**
     * Set in onCreate and cleared after the first load, so later location fixes only update the
     * stored position.
     */
    private boolean flag;//首次定位成功后加载数据所需标志
    /**
     * Starts at SEND_FRAGMENT, matching the tab the first load opens, so a first tap on Send does
     * nothing.
     */
    private int currentList=0;//当前展示的list
    private static final int SEND_FRAGMENT=0,BUY_FRAGMENT=1,BRING_FRAGMENT=2,ALL_FRAGMENT=3;
    private boolean isLogin=false;//是否登录
    private boolean isCourier=false;//是否为快递员
    private ProgressDialog progressDialog;
    private SendListFragment xListViewFg;//保存当前fragment
    private BDLocationListener myLocationListener;//定义百度监听
    private Button btnSend,btnBuy,btnBring,btnAll;
    private View vSend,vBuy,vBring,vAll;//下划线
    /** 此Fragment管理的FragmentManager*/
    private FragmentManager fragmentManager;
    private GlobalVarApp global;//全局变量
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**启动一次定位请求*/
        location = new LocationClient(getActivity());
        myLocationListener=new MyLocationListener();
        location.registerLocationListener(myLocationListener);// 定位起始点和目的地
        location.setLocOption(GetInitLocation());
        location.start();
        flag=true;//定位标志置为真
        // The last argument makes it non-cancelable; it stays up until GetData ends, GetSendData
        // fails, or a location callback lacks coordinates or a city.
        progressDialog=ProgressDialog.show(getActivity(), "Loading...","Please wait...", true, false);
        progressDialog.setContentView(R.layout.loading_dialog);
        fragmentManager=this.getChildFragmentManager();
        global=((GlobalVarApp) getActivity().getApplicationContext());
        // Counts as logged in only when both name and password are non-null; identity "1" marks a
        // courier.
        if(global.getuBean().getUserName()!=null&&global.getuBean().getUserPwd()!=null){
            isLogin=true;
            if("1".equals(global.getuBean().getIdentity()))
                isCourier=true;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_xlist_view, container, false);
        // The four tab buttons route their clicks to onClick on this fragment.
        btnSend=(Button)view.findViewById(R.id.btnSend);
        btnBuy=(Button)view.findViewById(R.id.btnBuy);
        btnBring=(Button)view.findViewById(R.id.btnBring);
        btnAll=(Button)view.findViewById(R.id.btnAll);
        btnSend.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnBring.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        // Underline views under each tab, recoloured by FragmentReplace.
        vSend=view.findViewById(R.id.vSend);
        vBuy=view.findViewById(R.id.vBuy);
        vBring=view.findViewById(R.id.vBring);
        vAll=view.findViewById(R.id.vAll);
        xListViewFg=this;
        mHandler=new Handler();
        return view;
    }
    /**
     * Returns a new list of the first min(i, size) rows: with i=6, 10 rows give rows 0 to 5 and 3
     * rows give all 3; null or empty input gives an empty list. The parameter i shadows the field
     * i.
     */
    private List<Map<String,Object>> getData(int i,List<Map<String,Object>> hashMap){
        List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();
        if(hashMap==null||hashMap.isEmpty())
            return temp;
        if(i>hashMap.size())
            i=hashMap.size();
        for(int j=0;j<i;j++){
            Map<String, Object> map = hashMap.get(j);
            temp.add(map);
        }
        return temp;
    }
    /**
     * Same cut as getData, for display rows: getBean(6, list of 8) returns the first 6 in order,
     * null or empty returns an empty list, and the passed list is left unchanged.
     */
    public List<AdapterBean> getBean(int i,List<AdapterBean> tempAdapterBeans){
        List<AdapterBean> beansList = new ArrayList<AdapterBean>();
        if(tempAdapterBeans==null||tempAdapterBeans.isEmpty())
            return beansList;
        if(i>tempAdapterBeans.size())
            i=tempAdapterBeans.size();
        for(int j=0;j<i;j++){
            AdapterBean ab = tempAdapterBeans.get(j);
            beansList.add(ab);
        }
        return beansList;
    }
    public void RemoveListViewItem(int position)
    {
        // Position must lie inside temp, or List.remove throws IndexOutOfBoundsException.
        temp.remove(position);
        mAdapter.notifyDataSetChanged();
    }
    public void GetSendData(){
        try{
            String strURL = global.getUrl()+"/AndroidSend_AndroidGetSendData.action";//URL为该地址
            Gson gson= new Gson();
            SendBean sb=new SendBean();
            // The source is sent as "longitude,latitude"; for example 116.4 and 39.9 become
            // "116.4,39.9".
            String strSource=Longitude+","+Latitude;
            sb.setSource(strSource);
            sb.setCity(City);
            // Asks for rows 0 to 50 with status "0"; the buy and bring requests use the same range
            // and status.
            sb.setBegin(0);
            sb.setEnd(50);
            sb.setStatus("0");
            String Parameter="REG="+gson.toJson(sb);
            String Receive;
            Receive = Connect.GetServerData(strURL,Parameter);//调用Connect获取数据方法
            Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
            // Pre-setting an empty list means a throw inside fromJson leaves mSendHashMaps empty
            // rather than null.
            mSendHashMaps=new ArrayList<Map<String,Object>>();
            mSendHashMaps=gson.fromJson(Receive, type);

            // The same reply is parsed a second time into typed beans to build display rows; any
            // failure here skips the rest and lands in the catch.
            Type type1 = new TypeToken<List<SendBean>>(){}.getType();
            List<SendBean> sendBeens=gson.fromJson(Receive, type1);
           if(sendBeens!=null){
               for(SendBean stemp:sendBeens){
                   // Send rows show name, source, target and time, use distribution as layout, and
                   // go into both the merged list and the send list.
                   AdapterBean adapterBean=new AdapterBean("Send", R.drawable.jiedan_bangwosong);
                   adapterBean.setItem1Content(stemp.getName());
                   adapterBean.setItem2Content(stemp.getSouAddress());
                   adapterBean.setItem3Content(stemp.getTarAddress());
                   adapterBean.setItem4Content(stemp.getGetTime());
                   adapterBean.setLayout(stemp.getDistribution());
                   adapterBean.setMoney(stemp.getPay());
                   adapterBean.setStatus(stemp.getStatus());
                   adapterBeans.add(adapterBean);
                   sendAdapterBeens.add(adapterBean);
               }
           }

        }catch (Exception e) {
            // The failure is swallowed here; GetData goes on with the buy and bring fetches, and
            // mSendHashMaps keeps whatever it held at the throw.
            if(progressDialog!=null)
                progressDialog.dismiss();
            e.printStackTrace();
        }
    }
    public void GetBuyData(){
        // Unlike GetSendData, this request carries no position or city.
        String Receive="",strURL = global.getUrl()+"/AndroidSend_AndroidGetBuy.action";//URL为该地址
        Gson gson= new Gson ();
        BuyBean bb=new BuyBean();
        bb.setBegin(0);
        bb.setEnd(50);
        bb.setStatus("0");
        String Parameter="REG="+gson.toJson(bb);
        try {
            Receive = Connect.GetServerData(strURL,Parameter);//调用Connect获取数据方法
        } catch (Exception e1) {
            // A failed request becomes an empty reply, so the parsing below still runs instead of
            // the method ending.
            Receive="";
            e1.printStackTrace();
        }
        Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
        mBuyHashMaps=new ArrayList<Map<String,Object>>();
        // A reply that is no JSON array counts as a failed request.
        try {
            mBuyHashMaps=gson.fromJson(Receive, type);
        } catch (JsonSyntaxException e1) {
            // Clearing Receive keeps the typed parse below from seeing text that has already
            // failed as JSON.
            Receive="";
            e1.printStackTrace();
        }

        Type type1 = new TypeToken<List<BuyBean>>(){}.getType();
        // Parsed again into BuyBean to build rows; a JsonSyntaxException here is not caught and
        // propagates to the caller.
        List<BuyBean> buyBeens=gson.fromJson(Receive, type1);
        if(buyBeens!=null){
            for(BuyBean stemp:buyBeens){
                // Buy rows show name, target address and send time; the name also fills the layout
                // field.
                AdapterBean adapterBean=new AdapterBean("Buy",R.drawable.jiedan_bangwomai);
                adapterBean.setItem1Content(stemp.getName());
                adapterBean.setItem2Content(stemp.getTarAddress());
                adapterBean.setItem3Content(stemp.getSendTime());
                adapterBean.setLayout(stemp.getName());
                adapterBean.setMoney(stemp.getPay());
                adapterBean.setStatus(stemp.getStatus());
                adapterBeans.add(adapterBean);
                buyAdapterBeans.add(adapterBean);
            }
        }
    }
    public void GetBringData(){
          String Receive="",strURL = global.getUrl()+"/AndroidSend_AndroidGetBring.action";//URL为该地址
        Gson gson= new Gson ();
        // The bring request reuses BuyBean for its body, with the same range and status as buy.
        BuyBean bb=new BuyBean();
        bb.setBegin(0);
        bb.setEnd(50);
        bb.setStatus("0");
        String Parameter="REG="+gson.toJson(bb);
        try {
            Receive = Connect.GetServerData(strURL,Parameter);//调用Connect获取数据方法
        } catch (Exception e1) {
            Receive="";
            e1.printStackTrace();
        }
        Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
        mBringHashMaps=new ArrayList<Map<String,Object>>();
        try {
            mBringHashMaps=gson.fromJson(Receive, type);
        } catch (JsonSyntaxException e1) {
            Receive="";
            e1.printStackTrace();
        }

        Type type1 = new TypeToken<List<BringBean>>(){}.getType();
        // As in GetBuyData, a parse error at this step is not caught.
        List<BringBean> bringBeens=gson.fromJson(Receive, type1);
        if(bringBeens!=null){
            for(BringBean stemp:bringBeens){
                // Bring rows show target and end address and begin time, with statusBus as layout.
                AdapterBean adapterBean=new AdapterBean("Bring",R.drawable.jiedan_shaodai);
                adapterBean.setItem1Content(stemp.getTarAddress());
                adapterBean.setItem2Content(stemp.getEndAddress());
                adapterBean.setItem3Content(stemp.getBeginTime());
                adapterBean.setLayout(stemp.getStatusBus());
                adapterBean.setMoney(stemp.getPay());
                adapterBean.setStatus(stemp.getStatus());
                adapterBeans.add(adapterBean);
                bringAdapterBeens.add(adapterBean);
            }
        }
    }
    /**
     * Runs the three fetches one after another on the calling thread, then appends all send, then
     * buy, then bring maps into a fresh mAllHashMap. For example, 2, 0 and 3 rows give 5 rows,
     * with send at indexes 0 and 1 and bring at 2 to 4.
     */
    public void GetData(){
        GetSendData();
        GetBuyData();
        GetBringData();
        mAllHashMap=new ArrayList<Map<String,Object>>();
        if(mSendHashMaps!=null&&!mSendHashMaps.isEmpty()){
            for(int i=0;i<mSendHashMaps.size();i++){
                Map<String, Object> temp = mSendHashMaps.get(i);
                mAllHashMap.add(temp);
            }
        }
        if(mBuyHashMaps!=null&&!mBuyHashMaps.isEmpty()){
            for(int i=0;i<mBuyHashMaps.size();i++){
                Map<String, Object> temp = mBuyHashMaps.get(i);
                mAllHashMap.add(temp);
            }
        }
        if(mBringHashMaps!=null&&!mBringHashMaps.isEmpty()){
            for(int i=0;i<mBringHashMaps.size();i++){
                Map<String, Object> temp = mBringHashMaps.get(i);
                mAllHashMap.add(temp);
            }
        }
        // Closes the loading dialog only after every fetch has returned.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    /** 四个按钮点击事件处理*/
    @Override
    public void onClick(View v) {
        // Each tab rebuilds only when it differs from currentList, so repeated taps add no
        // transactions.
        switch (v.getId()) {
            case R.id.btnSend:
                if(currentList!=SEND_FRAGMENT) {
                    setChoiseItem(SEND_FRAGMENT);
                    currentList=SEND_FRAGMENT;
                }
                break;
            case R.id.btnBuy:
                if(currentList!=BUY_FRAGMENT){
                    setChoiseItem(BUY_FRAGMENT);
                    currentList=BUY_FRAGMENT;
                }
                break;
            case R.id.btnBring:
                if(currentList!=BRING_FRAGMENT){
                    setChoiseItem(BRING_FRAGMENT);
                    currentList=BRING_FRAGMENT;
                }
                break;
            case R.id.btnAll:
                if(currentList!=ALL_FRAGMENT){
                    setChoiseItem(ALL_FRAGMENT);
                    currentList=ALL_FRAGMENT;
                }
                break;

            default:
                break;
        }
    }
    /** 根据标志选择Fragment*/
    public void setChoiseItem(int index) {
        // Uses the child manager, so the list fragments live inside this fragment's lvOrderList
        // container.
        FragmentTransaction transaction =this.fragmentManager.beginTransaction();
        switch (index) {
            case SEND_FRAGMENT://SendFragment
                FragmentReplace(SEND_FRAGMENT);
                // Send gets the first i rows plus the position and city as they stand when the tab
                // is built.
                mySendListFragment=new MySendListFragment(getActivity(), getBean(i,sendAdapterBeens),getData(i, mSendHashMaps),Longitude, Latitude, City);
                transaction.replace(R.id.lvOrderList, mySendListFragment);
                break;
            case BUY_FRAGMENT://BuyFragment
                FragmentReplace(BUY_FRAGMENT);
                myBuyListFragment=new MyBuyListFragment(getActivity(), getBean(i,buyAdapterBeans),getData(i, mBuyHashMaps));
                transaction.replace(R.id.lvOrderList, myBuyListFragment);
                break;
            case BRING_FRAGMENT:
                FragmentReplace(BRING_FRAGMENT);
                myBringListFragment=new MyBringListFragment(getActivity(), getBean(i,bringAdapterBeens),getData(i, mBringHashMaps));
                transaction.replace(R.id.lvOrderList, myBringListFragment);
                break;
            case ALL_FRAGMENT:
                FragmentReplace(ALL_FRAGMENT);
                // The all list keeps the merged rows whole and pages over them itself.
                myAllListFragment=new MyAllListFragment(getActivity(), adapterBeans, mAllHashMap);
                transaction.replace(R.id.lvOrderList, myAllListFragment);
                break;
            default:
                break;
        }
        // Every switch, including the first, adds a back stack entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }
    /** 按钮和View的改变*/
    public void FragmentReplace(int i) {
        // Resets all four tabs to the plain colour and a white underline first, then marks the
        // chosen one green; an unknown index leaves none marked.
        Resources resource = getActivity().getResources();
        ColorStateList unColor =	resource.getColorStateList(R.color.order_text_color);
        ColorStateList Color =	resource.getColorStateList(R.color.green);
        btnSend.setTextColor(unColor);
        btnBuy.setTextColor(unColor);
        btnBring.setTextColor(unColor);
        btnAll.setTextColor(unColor);
        vSend.setBackgroundResource(R.color.white);
        vBuy.setBackgroundResource(R.color.white);
        vBring.setBackgroundResource(R.color.white);
        vAll.setBackgroundResource(R.color.white);
        switch (i) {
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
            case ALL_FRAGMENT:
                btnAll.setTextColor(Color);
                vAll.setBackgroundResource(R.color.green);
                break;
            default:
                break;
        }
    }
    /**
     * 程序回到此界面时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts again what onPause stopped, so a first fix that came after a pause still loads
        // the lists; start does nothing while the client runs.
        location.start();
    }
    /**
     * 程序在切换到其他界面时调用
     */
    @Override
    public void onPause() {
        super.onPause();
        // Updates stop whenever the fragment is paused until onResume starts them again, and stop
        // is called again in onDestroy before the superclass call.
        location.stop();
    }
    /**
     * 程序在destory时调用
     */
    @Override
    public void onDestroy() {
        location.stop(); // 关闭定位
        super.onDestroy();
    }
    /**百度地图定位初始化*/
    public LocationClientOption GetInitLocation(){
        // Options come from the BaiduMap helper; this fragment adds none of its own.
        return new BaiduMap().GetInitLocation();
    }

    /** 定位信息变化监听类*/
    public class MyLocationListener implements  BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Zero coordinates are ignored so the last known value stays; the fields start at 0,
            // so the load check below fails until a nonzero fix arrives.
            if(location.getLatitude()!=0.0)
                Latitude=location.getLatitude();
            if(location.getLongitude()!=0.0)
                Longitude=location.getLongitude();
            // City is taken whenever StringTool.IfNull reports it set, whatever the fix type; the
            // GPS and network branches below set it the same way.
            if(!StringTool.IfNull(location.getCity()))
                City=location.getCity();
            // Only the failure types below show a toast; any other type goes straight to the load
            // check with the stored values.
            if (location.getLocType() == BDLocation.TypeGpsLocation){//GPS定位结果，GPS定位成功会返回此定位结果
                //GPS定位结果，GPS定位成功会返回此定位结果
                if(!StringTool.IfNull(location.getCity()))
                    City=location.getCity();
            }else if (location.getLocType() == BDLocation.TypeNetWorkLocation){//网络定位结果，网络定位成功会返回此定位结果
                //网络定位结果，网络定位成功会返回此定位结果
                if(!StringTool.IfNull(location.getCity()))
                    City=location.getCity();
            }else if (location.getLocType() == BDLocation.TypeOffLineLocationFail){
                //定位失败
                Toast.makeText(getActivity().getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
            }else if (location.getLocType() == BDLocation.TypeServerError){
                //服务端网络定位失败
                Toast.makeText(getActivity().getApplicationContext(), "服务端网络定位失败", Toast.LENGTH_SHORT).show();
            }else if (location.getLocType() == BDLocation.TypeNetWorkException){
                //网络不同导致定位失败，请检查网络是否通畅
                Toast.makeText(getActivity().getApplicationContext(), "网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_SHORT).show();
            }else if (location.getLocType() == BDLocation.TypeCriteriaException){
                //无法获取有效定位依据导致定位失败
                Toast.makeText(getActivity().getApplicationContext(), "无法获取有效定位依据导致定位失败", Toast.LENGTH_SHORT).show();
            }
            // Loads once: the first callback with both coordinates nonzero and a city fetches the
            // data and opens the send tab, and then flag blocks reloads. For example, a fix with
            // latitude 0 keeps the earlier Latitude, and if that is still 0 the else branch runs.
            if(Latitude!=0&&Longitude!=0&&!StringTool.IfNull(City)){
                if (flag){
                    GetData();
                    setChoiseItem(SEND_FRAGMENT);
                    flag=false;
                }
            }else {
                // This branch runs on every callback without a usable position or city, also after
                // the first load; the cast below needs the host activity to be MainActivity, or it
                // throws ClassCastException.
                if(progressDialog!=null)
                    progressDialog.dismiss();
                ((MainActivity) getActivity()).SetReceive();
            }
        }
    }

}
