/*
 * Shows one order fetched from the server by order number and lets the user complete or cancel it.
 * onCreate calls init, which sends the number from the "orderNumber" extra through
 * Connect.GetServerData. It parses a JSON map whose "detail" field is itself a JSON map, keeps
 * that inner map in temp and fills the ViewControl holder. The "orderKind" extra and the
 * "statusBus" value decide isOwner and which contact panel is hidden. onOk and onCancel reuse
 * temp, status and OrNumber set by init, and a successful completion hands the "item" extra back
 * to the caller.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 订单信息
 * 完结订单或取消订单
 */
public class BringOrderInfoActivity extends Activity implements View.OnClickListener{
	
	private GlobalVarApp global;
	private Gson gson;
	private ToastUtil toastUtil;
	private BringBean bringBean;
	/**
	 * First holds the outer reply, then is replaced by the inner detail map; onOk reads the order
	 * "id" from that inner map, so init must have reached the else branch.
	 */
	private HashMap<String, String> temp;
	/**
	 * Set in init from isOrder and statusBus; when false the complete button is hidden and only
	 * cancel can remain.
	 */
	private boolean isOwner = false;
	/**
	 * True only when the "orderKind" extra equals "Order"; it flips how statusBus maps to isOwner.
	 */
	private boolean isOrder = false;
	private String OrNumber;//订单编号
	/**
	 * Status code from the detail map: "0" not taken, "1" taken, "2" completed, "3" cancelled;
	 * onCancel only contacts the server for "0".
	 */
	private String status;
	/**
	 * Opaque to this screen; passed back unchanged through setResult after a successful
	 * completion.
	 */
	private String item;
	
	/**
	 * 底部栏订单情况：
	 * tvStatus:已接单，未接单，已完结，已取消
	 * btnOk(完结)，btnCancel（取消）
	 */
	private class ViewControl{
		TextView tvStatusBus;//'我要用车'或'开始接单'
		TextView tvStatusPay;
		
		TextView tvByAddress;//经停地
		
		TextView tvPassengerID;//装货人
		TextView tvPassengerTel;//装货人电话
		
		TextView tvReceiveID;//卸货人
		TextView tvReceiveTel;//卸货人电话
		
		TextView tvOrderNumber;//订单编号
		TextView tvTarAddress;//目标地点
		TextView tvEndAddress;
		TextView tvBegin;//开始时间
		TextView tvEnd;//结束时间
		TextView tvVeichle;//车辆
		TextView tvPay;//金额
		TextView tvDetail;//备注
		TextView tvStatus;//订单状态：已接单、已完成、已取消、未接单
		TextView tvOther;//标题，部分情况下显示'备注'
		
		Button btnOk;
		Button btnCancel;
		
		LinearLayout llOwner;
		LinearLayout llPassenger;
		LinearLayout llTransport;
	}
	private ViewControl vc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bringorderinfo);
		global = (GlobalVarApp)getApplicationContext();
		toastUtil = new ToastUtil(BringOrderInfoActivity.this);
		
		gson = new Gson();
		init();
	}
	
	private void init(){
		// This local Gson is what init uses; onOk and onCancel use the field set in onCreate.
		Gson gson = new Gson();
		vc = new ViewControl();
		
		Intent intent = getIntent();
		// The caller must supply "orderKind"; any value other than "Order" leaves isOrder false.
		if(intent.getStringExtra("orderKind").equals("Order")){
			isOrder = true;
		}
		item = intent.getStringExtra("item");
		OrNumber = intent.getStringExtra("orderNumber");
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		
		String url = global.getUrl()+"/AndroidSend_AndroidSelectOrderInfo.action";
		String reg = "REG="+OrNumber;
		String json="";
		try{
			json = Connect.GetServerData(url, reg);
			// An empty reply or an exception toasts and finishes; the return stops the view
			// binding below from running on a screen that is closing.
			if(StringTool.IfNull(json)){
				Toast.makeText(BringOrderInfoActivity.this, "订单编号出错!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}catch(Exception e){
			Toast.makeText(BringOrderInfoActivity.this, "订单编号出错!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			finish();
			return;
		}
		temp = gson.fromJson(json, type);
		// A "FAIL" code closes the screen; the else branch is the only path that binds views, so
		// nothing else runs after finish.
		if("FAIL".equals(temp.get("code"))){
			Toast.makeText(BringOrderInfoActivity.this, "订单编号出错!", Toast.LENGTH_LONG).show();
			finish();
		}else{
			
			json = temp.get("detail");
			
			// Decodes twice: the reply's "detail" value is a JSON string holding the order map,
			// e.g. detail '{"status":"1","statusBus":"1"}' yields a map with those two keys.
			temp = gson.fromJson(json, type);
			
			vc.llOwner = (LinearLayout)findViewById(R.id.llOwner);
			vc.llPassenger = (LinearLayout)findViewById(R.id.llPassenger);
			
			vc.tvStatusBus = (TextView)findViewById(R.id.tvStatusBus);
			
			vc.tvByAddress = (TextView)findViewById(R.id.tvByAddress);
			if(temp.containsKey("byAddress")){
				vc.tvByAddress.setText(temp.get("byAddress"));
			}else{
				vc.tvByAddress.setText("");
			}
			
			vc.tvReceiveTel = (TextView)findViewById(R.id.tvReceiveTel);
			vc.tvReceiveID = (TextView)findViewById(R.id.tvReceiveID);
			
			vc.tvPassengerID = (TextView)findViewById(R.id.tvPassengerID);
			vc.tvPassengerTel = (TextView)findViewById(R.id.tvPassengerTel);
			
			// Default mapping: linkman and telephone go to the unloader fields, passenger and
			// receiveTel to the loader fields; the isOrder branch below may overwrite them.
			if(temp.containsKey("linkman")){
				vc.tvReceiveID.setText(temp.get("linkman"));
			}else{
				vc.tvReceiveID.setText("");
			}
			if(temp.containsKey("telephone")){
				vc.tvReceiveTel.setText(temp.get("telephone"));
			}else{
				vc.tvReceiveTel.setText("");
			}
			if(temp.containsKey("passenger")){
				vc.tvPassengerID.setText(temp.get("passenger"));
			}else{
				vc.tvPassengerID.setText("");
			}
			if(temp.containsKey("receiveTel")){
				vc.tvPassengerTel.setText(temp.get("receiveTel"));
			}else{
				vc.tvPassengerTel.setText("");
			}
			String statusBus;
			if(temp.containsKey("statusBus")){
				statusBus = temp.get("statusBus");
			}else{
				statusBus="";
			}

			vc.tvOther = (TextView)findViewById(R.id.other);
			vc.llTransport = (LinearLayout)findViewById(R.id.transport);

			// isOwner is the opposite of (statusBus is "1") when isOrder, and equal to it
			// otherwise. E.g. isOrder true with statusBus "1" gives isOwner false, hides the
			// loader panel and shows Uname and receiveTel as the unloader.
			if(isOrder){
				if(statusBus.equals("1")){
					isOwner = false;
					vc.tvStatusBus.setText("我要用车");
					vc.llPassenger.setVisibility(View.GONE);
					vc.tvOther.setText("备注");
					vc.tvReceiveID.setText(temp.containsKey("Uname")?temp.get("Uname"):"");
					vc.tvReceiveTel.setText(temp.containsKey("receiveTel")?temp.get("receiveTel"):"");
				}else{
					isOwner = true;
					vc.tvStatusBus.setText("开始接单");
					vc.llOwner.setVisibility(View.GONE);
					vc.tvPassengerID.setText(temp.containsKey("Uname")?temp.get("Uname"):"");
					vc.tvPassengerTel.setText(temp.containsKey("receiveTel")?temp.get("receiveTel"):"");
				}
			}else{
				if(statusBus.equals("1")){
					isOwner = true;
					vc.tvStatusBus.setText("我要用车");
					vc.llOwner.setVisibility(View.GONE);
					vc.tvPassengerID.setText(temp.containsKey("linkman")?temp.get("linkman"):"");
					vc.tvPassengerTel.setText(temp.containsKey("telephone")?temp.get("telephone"):"");
				}else{
					isOwner = false;
					vc.tvStatusBus.setText("开始接单");
					vc.llPassenger.setVisibility(View.GONE);
					vc.tvOther.setText("备注");
					vc.tvReceiveID.setText(temp.containsKey("linkman")?temp.get("linkman"):"");
					vc.tvReceiveTel.setText(temp.containsKey("telephone")?temp.get("telephone"):"");
				}
			}
			
			
			
			vc.tvStatus = (TextView)findViewById(R.id.tvStatus);
			vc.tvStatusPay = (TextView)findViewById(R.id.tvStatusPay);
			
			vc.btnOk = (Button)findViewById(R.id.btnOk);
			vc.btnOk.setOnClickListener(this);
			vc.btnCancel = (Button)findViewById(R.id.btnCancel);
			vc.btnCancel.setOnClickListener(this);
			status = temp.containsKey("status")?temp.get("status"):"";
			// Completed ("2") and cancelled ("3") orders lose both buttons whatever the ownership.
			if("2".equals(status)){
				vc.btnCancel.setVisibility(View.GONE);
				vc.btnOk.setVisibility(View.GONE);
				vc.tvStatus.setText("已完成");
			}
			if("3".equals(status)){
				vc.btnCancel.setVisibility(View.GONE);
				vc.btnOk.setVisibility(View.GONE);
				vc.tvStatus.setText("已取消");
			}
			// All four inner branches give "0" and "1" the same labels, and "0" hides both contact
			// panels. isOwner only changes whether btnOk stays visible.
			if(isOwner){
				if(isOrder){
					if("0".equals(status)){
						vc.tvStatus.setText("未接单");
						vc.llOwner.setVisibility(View.GONE);
						vc.llPassenger.setVisibility(View.GONE);
					}else if("1".equals(status)){
						vc.tvStatus.setText("已接单");
					}
				}else{
					if("1".equals(status)){
						vc.tvStatus.setText("已接单");
					}else if("0".equals(status)){
						vc.tvStatus.setText("未接单");
						vc.llOwner.setVisibility(View.GONE);
						vc.llPassenger.setVisibility(View.GONE);
					}
				}
			}else{
				// A non-owner never sees the complete button, so onOk is reachable only for
				// owners.
				vc.btnOk.setVisibility(View.GONE);
				if(isOrder){
					if("0".equals(status)){
						vc.tvStatus.setText("未接单");
						vc.llOwner.setVisibility(View.GONE);
						vc.llPassenger.setVisibility(View.GONE);
					}else if("1".equals(status)){
						vc.tvStatus.setText("已接单");
					}
				}else{
					if("1".equals(status)){
						vc.tvStatus.setText("已接单");
					}else if("0".equals(status)){
						vc.tvStatus.setText("未接单");
						vc.llOwner.setVisibility(View.GONE);
						vc.llPassenger.setVisibility(View.GONE);
					}
				}
			}
			
			vc.tvOrderNumber = (TextView)findViewById(R.id.tvOrderNumber);
			vc.tvOrderNumber.setText(temp.containsKey("orderNumber")?temp.get("orderNumber"):"");
			vc.tvTarAddress = (TextView)findViewById(R.id.tvTarAddress);
			vc.tvTarAddress.setText(temp.containsKey("tarAddress")?temp.get("tarAddress"):"");
			vc.tvEndAddress = (TextView)findViewById(R.id.tvEndAddress);
			vc.tvEndAddress.setText(temp.containsKey("endAddress")?temp.get("endAddress"):"");
			
			vc.tvBegin = (TextView)findViewById(R.id.tvBegin);
			vc.tvBegin.setText(temp.containsKey("beginTime")?temp.get("beginTime"):"");
			vc.tvEnd = (TextView)findViewById(R.id.tvEnd);
			vc.tvEnd.setText(temp.containsKey("endTime")?temp.get("endTime"):"");
			vc.tvVeichle = (TextView)findViewById(R.id.tvVeichle);
			vc.tvVeichle.setText(temp.containsKey("veichle")?temp.get("veichle"):"");
			vc.tvPay = (TextView)findViewById(R.id.tvPay);
			vc.tvPay.setText(temp.containsKey("pay")?temp.get("pay"):"");
			vc.tvDetail = (TextView)findViewById(R.id.tvDetail);
			// The inner map's "detail" key is the remark text, distinct from the outer "detail"
			// already unwrapped.
			vc.tvDetail.setText(temp.containsKey("detail")?temp.get("detail"):"");
		
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener; other view ids are ignored.
		switch(v.getId()){
		case R.id.btnOk:
			onOk();
			break;
		case R.id.btnCancel:
			onCancel(OrNumber);
			break;
		}
	}
	/**
	 * 订单完结
	 */
	private void onOk(){
		// Builds a BringBean from the order id in temp plus the logged-in user's id and phone from
		// global, with status "2", and sends its JSON as REG. On success the labels and buttons
		// change in place without refetching, and setResult(1) carries item so the list can drop
		// that row. An empty reply or exception closes the screen; "FAIL" keeps it open.
		String url = global.getUrl() + "/AndroidSend_AndroidBringOver.action";
		BringBean brBean = new BringBean();
		brBean.setId(temp.get("id"));
		brBean.setReceiveUserID(global.getuBean().getId());
		brBean.setReceiveTel(global.getuBean().getTel());
		brBean.setStatus("2");
		String reg = "REG="+gson.toJson(brBean);
		HashMap<String, String> hashMaps;
		String json;
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		try{
			json = Connect.GetServerData(url, reg);
			if(StringTool.IfNull(json)){
				toastUtil.toast_long("订单编号错误");
				finish();
			}else{
				hashMaps = gson.fromJson(json, type);
				String code = hashMaps.containsKey("code")?hashMaps.get("code"):"";
				if("FAIL".equals(code)){
					toastUtil.toast_long("完结失败");
				}else{
					toastUtil.toast_long("完结成功");
					vc.tvStatus.setText("已完结");
					vc.btnOk.setVisibility(View.GONE);
					vc.btnCancel.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("item", item);
					setResult(1, intent);
				}
			}
		}catch(Exception e){
			toastUtil.toast_long("订单编号错误");
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * 取消订单
	 * @param OrNumber 订单编号
	 */
	private void onCancel(String OrNumber){
		// Only an order still at "0" is sent to the cancel endpoint; any other status just shows a
		// toast. Unlike onOk, a successful cancel sets no result.
		if("0".equals(status)){
			String url = global.getUrl() + "/AndroidSend_AndroidCancelOrder.action";
			String reg = "REG="+OrNumber;
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();
			HashMap<String, String> hashMaps;
			String json;
			try{
				json = Connect.GetServerData(url, reg);
				if(StringTool.IfNull(json)){
					toastUtil.toast_short("订单编号错误");
					finish();
				}else{
					hashMaps = gson.fromJson(json, type);
					String code = hashMaps.containsKey("code")?hashMaps.get("code"):"";
					if("FAIL".equals(code)){
						toastUtil.toast_short("取消失败");
					}else{
						toastUtil.toast_short("取消成功");
						vc.tvStatus.setText("已取消");
						vc.btnCancel.setVisibility(View.GONE);
						vc.btnOk.setVisibility(View.GONE);
					}
				}
			}catch(Exception e){
				toastUtil.toast_short("订单编号错误");
				e.printStackTrace();
				finish();
			}
		}else{
			toastUtil.toast_short("请联系客服！");
		}
	}
	
	/**
	 * Picks the phone TextView for the tapped call icon; any other id gets a fresh empty TextView,
	 * so the length check rejects it.
	 */
	public void IVCallOnClick(View v){
		TextView tvPhone;
		switch(v.getId()){
		case R.id.ivReceiveCall://卸货人
			tvPhone = (TextView)findViewById(R.id.tvReceiveTel);
			break;
		case R.id.ivPassengerCall://装货人
			tvPhone = (TextView)findViewById(R.id.tvPassengerTel);
			break;
		default:
			tvPhone = new TextView(getApplicationContext());
			break;
		}
		String str = tvPhone.getText().toString();
		// Only text of exactly 11 characters is dialled. ACTION_CALL places the call directly,
		// which Android allows only with the CALL_PHONE permission.
		if("".equals(str) || str.length()!=11){
			Toast.makeText(getApplicationContext(), "手机号不对!", Toast.LENGTH_LONG).show();
		}else{
			Intent intent = new Intent();  
	        intent.setAction(Intent.ACTION_CALL);  
	        Uri data = Uri.parse("tel:" + str);  
	        intent.setData(data);  
	        startActivity(intent); 
		}
	}
	
	public void BackOnClick(View v){
		finish();
	}
}
