/*
 * Shows the user's order history under three tabs (send, buy, bring) by swapping a fragment into
 * R.id.lvOrderList and highlighting the chosen tab's button and underline view. onCreate wires the
 * buttons and opens the send tab; onClick uses currentList to ignore taps on the tab already
 * shown, and setChoiseItem recolors the tabs through FragmentReplace before committing a replace
 * transaction. GetSendData, GetBuyData and GetBringData each post "REG=" plus a JSON request
 * through Connect.GetServerData and parse the reply twice: into raw maps, and into typed beans
 * that become BillingAdapterBean rows. GetData runs all three and merges their maps into
 * mAllgHashMaps, which getData slices.
 */
package com.example.xueqiao.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.example.xueqiao.Adapter.MySendHisAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BillingAdapterBean;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.Fragment.MyBillingBringFragment;
import com.example.xueqiao.Fragment.MyBillingBuyFragment;
import com.example.xueqiao.Fragment.MyBillingSendFragment;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySendHisListActivity extends FragmentActivity implements View.OnClickListener {
	private Context context = this;
	private List<Map<String, Object>> mSendHashMaps;
	private List<Map<String, Object>> mBuyHashMaps;
	private List<Map<String, Object>> mBringHashMaps;
	private List<Map<String, Object>> mAllgHashMaps;
	/**
	 * Filled only by appending in the three Get*Data methods and never cleared, so running a fetch
	 * a second time adds duplicate rows.
	 */
	private List<BillingAdapterBean> mbillingAdapterBeans = new ArrayList<BillingAdapterBean>();
	private MySendHisAdapter mAdapter;
	private Handler mHandler;
	private GlobalVarApp global;
	private ProgressDialog prog;
	private int i = 6;
	private Button btnSend;
	private Button btnBuy;
	private Button btnBring;
	private View vSend;
	private View vBuy;
	private View vBring;
	/**
	 * Starts at SEND_FRAGMENT to match the tab onCreate opens, so a first tap on Send changes
	 * nothing.
	 */
	private int currentList = 0;
	FragmentManager fragmentManager;
	/**
	 * These three values are the tab indices shared by setChoiseItem, FragmentReplace and onClick.
	 */
	private static final int SEND_FRAGMENT = 0;
	private static final int BUY_FRAGMENT = 1;
	private static final int BRING_FRAGMENT = 2;

	/* Fragment Variable */
	private MyBillingSendFragment myOrderSendFragment;
	private MyBillingBuyFragment myOrderBuyFragment;
	private MyBillingBringFragment myOrderBringFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysendhislist);
		// The manager must exist before setChoiseItem begins a transaction on it, and initView
		// must run first because FragmentReplace recolors the buttons and views it looks up.
		fragmentManager = getSupportFragmentManager();
		initView();
		setChoiseItem(SEND_FRAGMENT);

		mHandler = new Handler();

	}

	private void initView() {
		btnSend = (Button) findViewById(R.id.btnSend);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBring = (Button) findViewById(R.id.btnBring);
		btnSend.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnBring.setOnClickListener(this);
		vSend = findViewById(R.id.vSend);
		vBuy = findViewById(R.id.vBuy);
		vBring = findViewById(R.id.vBring);
	}

	/**
	 * Returns at most count maps from the front of the merged list, capped at its size. For
	 * example, count 6 with 4 merged entries gives all 4. A null or empty merged list gives an
	 * empty list, never null. The maps themselves are the same objects, not copies.
	 */
	private List<Map<String, Object>> getData(int count) {
		List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
		int countmatch = count;
		if ((mAllgHashMaps != null) && (!mAllgHashMaps.isEmpty())) {
			if (count > mAllgHashMaps.size()) {
				countmatch = mAllgHashMaps.size();
			}
			for (int a = 0; a < countmatch; a++) {
				Map<String, Object> map = mAllgHashMaps.get(a);
				temp.add(map);
			}
		}
		return temp;
	}

	/**
	 * Same capping as getData, applied to the accumulated adapter beans; with 10 beans and count
	 * 6, only the first 6 are returned.
	 */
	private List<BillingAdapterBean> getBeans(int count) {
		List<BillingAdapterBean> beens = new ArrayList<BillingAdapterBean>();
		int countmatch = count;
		if ((mbillingAdapterBeans != null) && (!mbillingAdapterBeans.isEmpty())) {
			if (count > mbillingAdapterBeans.size()) {
				countmatch = mbillingAdapterBeans.size();
			}
			for (int a = 0; a < countmatch; a++) {
				BillingAdapterBean bean = mbillingAdapterBeans.get(a);
				beens.add(bean);
			}
		}
		return beens;
	}

	/**
	 * Requests the user's send orders, rows 0 to 50, with the user id taken from the application
	 * object. If the request throws, outString stays empty and Gson parses it to null, so both
	 * parse results below can be null.
	 */
	public void GetSendData() {
		global = (GlobalVarApp) getApplicationContext();
		UserBean uBean = global.getuBean();
		String Url = global.getUrl() + "/AndroidSend_AndroidGetMyConfirm.action";
		String UserString = "";
		Gson gson = new Gson();
		SendBean sendBean = new SendBean();
		sendBean.setUserId(uBean.getId());
		sendBean.setBegin(0);
		sendBean.setEnd(50);
		UserString = gson.toJson(sendBean);
		String RegParam = "REG=";
		String outString = "";
		RegParam += UserString;
		try {
			outString = Connect.GetServerData(Url, RegParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Type listType1 = new TypeToken<List<Map<String, Object>>>() {
		}.getType();

		// The empty list is immediately replaced by the parse result, which may be null; GetData
		// checks for that before merging.
		mSendHashMaps = new ArrayList<Map<String, Object>>();
		mSendHashMaps = gson.fromJson(outString, listType1);

		Type listType2 = new TypeToken<List<SendBean>>() {
		}.getType();

		// The same reply text is parsed again into SendBean objects, and each one is copied field
		// by field into a row tagged "Send".
		List<SendBean> sendBeans = gson.fromJson(outString, listType2);
		if ((sendBeans != null) && (!sendBeans.isEmpty())) {
			for (SendBean sbean : sendBeans) {
				BillingAdapterBean adapterBean = new BillingAdapterBean("Send");
				adapterBean.setAwayFromDistance(sbean.getName());
				adapterBean.setSourAddress(sbean.getSouAddress());
				adapterBean.setTarAddress(sbean.getTarAddress());
				adapterBean.setRemarks(sbean.getRemark());
				adapterBean.setPatStatus(sbean.getStatusPay());
				adapterBean.setSendDistance(sbean.getDistribution());
				adapterBean.setStatus(sbean.getStatus());
				adapterBean.setMoney(sbean.getPay());
				mbillingAdapterBeans.add(adapterBean);
			}
		}
	}

	/**
	 * Builds the same kind of request as GetSendData, but keyed by receiver id. On failure it also
	 * calls finish(), which only schedules the close, so parsing still runs on the empty string.
	 */
	public void GetBuyData() {
		global = (GlobalVarApp) getApplicationContext();
		String Url = global.getUrl() + "/AndroidSend_AndroidGetBuy.action";
		String UserString = "";
		Gson gson = new Gson();
		BuyBean buy = new BuyBean();
		buy.setReceiveUserID(global.getuBean().getId());
		buy.setBegin(0);
		buy.setEnd(50);
		UserString = gson.toJson(buy);

		String RegParam = "REG=";
		String outString = "";
		RegParam += UserString;
		try {
			outString = Connect.GetServerData(Url, RegParam);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		Type listType1 = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		mBuyHashMaps = new ArrayList<Map<String, Object>>();
		mBuyHashMaps = gson.fromJson(outString, listType1);

		Type listType2 = new TypeToken<List<BuyBean>>() {
		}.getType();
		List<BuyBean> buyBeans = gson.fromJson(outString, listType2);

		if ((buyBeans != null) && (!buyBeans.isEmpty())) {
			for (BuyBean bbean : buyBeans) {
				BillingAdapterBean adapterBean = new BillingAdapterBean("Buy");
				adapterBean.setBuyName(bbean.getName());
				adapterBean.setReceiveAddress(bbean.getTarAddress());
				adapterBean.setBuyAddress(bbean.getBuyAddress());
				adapterBean.setBuyRequirement(bbean.getBuyRequire());
				adapterBean.setCreateTime(bbean.getSendTime());
				adapterBean.setMoney(bbean.getPay());
				adapterBean.setStatus(bbean.getStatus());
				mbillingAdapterBeans.add(adapterBean);
			}
		}
	}

	/**
	 * Unlike the send and buy requests, this one sets no begin or end range before serializing the
	 * bean.
	 */
	public void GetBringData() {
		global = (GlobalVarApp) getApplicationContext();
		String Url = global.getUrl() + "/AndroidSend_AndroidGetBring.action";
		String UserString = "";
		Gson gson = new Gson();
		BuyBean buy = new BuyBean();
		buy.setReceiveUserID(global.getuBean().getId());
		UserString = gson.toJson(buy);
		String RegParam = "REG=";
		String outString = "";
		RegParam += UserString;
		try {
			outString = Connect.GetServerData(Url, RegParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Type listType1 = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		mBringHashMaps = new ArrayList<Map<String, Object>>();
		mBringHashMaps = gson.fromJson(outString, listType1);

		Type listType2 = new TypeToken<List<BringBean>>() {
		}.getType();
		List<BringBean> bringBeans = gson.fromJson(outString, listType2);

		if ((bringBeans != null) && (!bringBeans.isEmpty())) {
			for (BringBean bngbean : bringBeans) {
				BillingAdapterBean adapterBean = new BillingAdapterBean("Bring");
				adapterBean.setBusStatus(bngbean.getStatusBus());
				// The bring record's getTarAddress fills the row's source slot and getEndAddress
				// fills its target slot.
				adapterBean.setSourAddress(bngbean.getTarAddress());
				adapterBean.setTarAddress(bngbean.getEndAddress());
				adapterBean.setByAddress(bngbean.getByAddress());
				adapterBean.setTarTime(bngbean.getBeginTime());
				adapterBean.setEndTime(bngbean.getEndTime());
				adapterBean.setTransports(bngbean.getVeichle());
				adapterBean.setStatus(bngbean.getStatus());
				adapterBean.setMoney(bngbean.getPay());
				mbillingAdapterBeans.add(adapterBean);
			}
		}
	}

	/**
	 * Fetches in the order send, buy, bring, so both mbillingAdapterBeans and mAllgHashMaps list
	 * send rows first. An exception anywhere is caught and logged, which can leave the merged list
	 * partly filled.
	 */
	private void GetData() {
		try {
			Log.d("TAG_MySendHisList", "GetData()");
			GetSendData();
			GetBuyData();
			GetBringData();
			Log.d("TAG_MySendHisList", "GetData finished");
			// A fresh list on each call keeps the merged maps free of duplicates, unlike the bean
			// list, which keeps growing.
			mAllgHashMaps = new ArrayList<Map<String, Object>>();
			// Each source list may be null when its reply was empty or failed, so it is checked
			// before copying.
			if ((mSendHashMaps != null) && (!mSendHashMaps.isEmpty())) {
				for (int i = 0; i < mSendHashMaps.size(); i++) {
					this.mAllgHashMaps.add(this.mSendHashMaps.get(i));
				}
			}
			if ((mBuyHashMaps != null) && (!mBuyHashMaps.isEmpty())) {
				for (int i = 0; i < mBuyHashMaps.size(); i++) {
					this.mAllgHashMaps.add(this.mBuyHashMaps.get(i));
				}
			}
			if ((mBringHashMaps != null) && (!mBringHashMaps.isEmpty())) {
				for (int i = 0; i < mBringHashMaps.size(); i++) {
					this.mAllgHashMaps.add(this.mBringHashMaps.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows an indeterminate dialog for any returning result; the last two arguments make it
		// indeterminate and not cancelable.
		prog = ProgressDialog.show(this, "Loading...", "Please wait...", true, false);
	}

	public void BackOnClick(View view) {
		finish();
	}

	/**
	 * Builds a new fragment instance on every call, passing this activity, and replaces whatever
	 * fragment R.id.lvOrderList held. It does not update currentList; onClick does that after
	 * calling it.
	 */
	public void setChoiseItem(int index) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		switch (index) {
		case SEND_FRAGMENT:
			FragmentReplace(SEND_FRAGMENT);
			myOrderSendFragment = new MyBillingSendFragment(this);
			fragmentTransaction.replace(R.id.lvOrderList, myOrderSendFragment);
			break;
		case BUY_FRAGMENT:
			FragmentReplace(BUY_FRAGMENT);
			myOrderBuyFragment = new MyBillingBuyFragment(this);
			fragmentTransaction.replace(R.id.lvOrderList, myOrderBuyFragment);
			break;
		case BRING_FRAGMENT:
			FragmentReplace(BRING_FRAGMENT);
			myOrderBringFragment = new MyBillingBringFragment(this);
			fragmentTransaction.replace(R.id.lvOrderList, myOrderBringFragment);
			break;
		}
		// The commit is shared by all cases; an index outside the three constants commits an empty
		// transaction.
		fragmentTransaction.commit();
	}	
	
	/**
	 * Resets all three tabs to the unselected text color and a white underline, then highlights
	 * only the chosen one, so an unknown index leaves every tab unselected.
	 */
	public void FragmentReplace(int index) {
		Resources res = getResources();
		ColorStateList unColor = res.getColorStateList(R.color.order_text_color);
		ColorStateList Color = res.getColorStateList(R.color.green);
		btnSend.setTextColor(unColor);
		btnBuy.setTextColor(unColor);
		btnBring.setTextColor(unColor);
		vSend.setBackgroundResource(R.color.white);
		vBuy.setBackgroundResource(R.color.white);
		vBring.setBackgroundResource(R.color.white);
		switch (index) {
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
	public void onClick(View v) {
		// Each branch skips setChoiseItem when that tab is already current, so the fragment is not
		// rebuilt, and then records the new tab in currentList.
		switch (v.getId()) {
			case R.id.btnSend:
				Log.d("TAG", String.valueOf(currentList));
				if (currentList != SEND_FRAGMENT) {
					setChoiseItem(SEND_FRAGMENT);
					currentList = SEND_FRAGMENT;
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
