/*
 * Collects a shipment order on one screen, prices it and submits it to the server. At creation it
 * fetches pricing parameters into a ComputingMethod. The pickup hour, the distance between the two
 * map-picked points and the declared value then give the delivery fee and an optional premium.
 * These are recomputed from the compute button, after each map pick and when the premium checkbox
 * toggles. verify copies the fields into a SendBean, and the OK listener adds the total pay and
 * posts the bean as JSON, opening the order details on success. A shared counter, run down by a
 * background thread and reset through MyHandler, keeps the OK button disabled for a few seconds
 * after each tap.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.Bean.TypeBean;
import com.example.xueqiao.R;
import com.example.xueqiao.TimeControl.TimeActivity;
import com.example.xueqiao.Util.BaiduMap;
import com.example.xueqiao.Util.ComputingMethod;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.DateTimeUtil;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendOrderActivity extends Activity {

	/**
	 * Holder for the screen's views; init fills it, so any listener setup that reads it must come
	 * after init.
	 */
	private ViewControl vc ;
	/**
	 * Last fee string returned by ExpressFormula; what verify and the OK listener actually use is
	 * the text shown in tvGuaranteeCost.
	 */
	private String GuaranteeCost; //快递费用
	//计费接口
	private ComputingMethod comput;
	
	private AlertDialog.Builder dialog;
	/**
	 * url and result are shared by every network call in the activity, each overwriting the
	 * previous values.
	 */
	private String orderNumber, result,url;
	private Gson gson;
	private GlobalVarApp global;
	private SendBean sBean;
	private ToastUtil toastUtil;
	private String initStartDateTime = "";
	private BigDecimal bigPrice;
	
	private Thread myThread;
	/**
	 * Countdown shared between TimeRunnable, which decrements it once per second, and MyHandler,
	 * which resets it to 2.
	 */
	private int num = 2;
	private MyHandler myHandler;
	
	
	private Map<String,Object>hashMap = null;
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendorder);
		// vc must exist before init fills it, and global and toastUtil must exist before
		// GetComputeParameter, whose failure path reads both.
		vc = new ViewControl();
		global = (GlobalVarApp) getApplicationContext();
		toastUtil = new ToastUtil(SendOrderActivity.this);
		// Synchronous server request made during creation; if it fails or the reply's code is not
		// "OK", comput stays null. Every later fee calculation that passes its checks then throws
		// a NullPointerException, which the callers catch by showing an error and finishing the
		// activity.
		GetComputeParameter();
		myHandler = new MyHandler();
		myThread = new Thread(new TimeRunnable());
		// init must run before the listener registrations below, since they dereference the views
		// it looks up.
		init();
		
		
		Button btnComputeGuarantee = (Button) findViewById(R.id.btnComputeGuarantee);
		btnComputeGuarantee.setOnClickListener(new BtnComputeGuarantee());	
		
		vc.tvSouAddress.setOnClickListener(new SouAddressClickListener());
		vc.tvTarAddress.setOnClickListener(new TarAddressClickListener());
		
		initStartDateTime = DateTimeUtil.getNowTime2();
		vc.etGetDate.setOnClickListener(new OnDateTimeClickListener());
		// The fee depends on the pickup hour and the premium on the price, so a change to either clears
		// the fee, and verify rejects the order until the fee is recomputed.
		TextWatcher clearFee = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				vc.tvGuaranteeCost.setText("");
			}
			public void afterTextChanged(Editable s) {
			}
		};
		vc.etGetDate.addTextChangedListener(clearFee);
		vc.etPrice.addTextChangedListener(clearFee);
		vc.etType.setOnClickListener(new OnSelectClickListener());
		vc.cbPremium.setOnCheckedChangeListener(new OnPremiumClickChange());
	}
	
	public void init() {
		
		// ADJUST_PAN pans the window instead of resizing it when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            sBean = new SendBean();
            vc.etGetDate = (EditText) findViewById(R.id.etGetDate);
            // The date and type fields are made non-focusable so a tap reaches their click
            // listeners instead of opening the keyboard; their text is set only by the picker and
            // the type dialog.
            vc.etGetDate.setFocusable(false);
            vc.etGetDate.setFocusableInTouchMode(false);
            vc.etType = (EditText) findViewById(R.id.etType);
            vc.etType.setFocusable(false);
            vc.etType.setFocusableInTouchMode(false);
            vc.etName = (EditText) findViewById(R.id.etName);
            vc.etPrice = (EditText) findViewById(R.id.etPrice);
    		vc.tvPremium = (TextView)findViewById(R.id.tvPremium);
    		// Tapping the premium text only shows a hint; its text is written by the fee
    		// calculations.
    		vc.tvPremium.setOnClickListener(new etPremiumOnClick());
    		vc.cbPremium = (CheckBox)findViewById(R.id.cbPremium);
    		vc.tvGuaranteeCost = (TextView)findViewById(R.id.tvGuaranteeCost);
            vc.etRemark = (EditText) findViewById(R.id.etRemark);
            vc.tvSouAddress = (TextView) findViewById(R.id.tvSouAddress);
            vc.tvGoneSource = (TextView) findViewById(R.id.tvGoneSource); 
            vc.tvSourceCity= (TextView) findViewById(R.id.tvSourceCity); 
            vc.tvTarAddress = (TextView) findViewById(R.id.tvTarAddress);
            vc.tvGoneTarget = (TextView) findViewById(R.id.tvGoneTarget);
            vc.tvTargetCity= (TextView) findViewById(R.id.tvTargetCity); 
            vc.etReciceveTel = (EditText) findViewById(R.id.etReciceveTel);
            vc.etRecieveName = (EditText) findViewById(R.id.etRecieveName);
            vc.etSouTel = (EditText) findViewById(R.id.etSouTel);
            vc.etSouName = (EditText) findViewById(R.id.etSouName);
            vc.ivBack = (ImageView) findViewById(R.id.ivBack);
            vc.ivBack.setOnClickListener(new IvBackOnClick());
            vc.btnOk = (Button) findViewById(R.id.btnOK);
            vc.btnOk.setOnClickListener(new OkClickListener());
		toastUtil = new ToastUtil(SendOrderActivity.this);
	}
	
	/**
	 * Parses the reply twice: the outer JSON object is read as a string map, and its "desc" value
	 * is itself a JSON string, decoded into the parameter map given to ComputingMethod.
	 */
	private void GetComputeParameter() {
		try {
			url = global.getUrl()
					+ "/AndroidSend_AndroidGetGlobal.action";
		
			result = Connect.GetServerData(url, "");
			gson = new Gson();	
			Type type = new TypeToken<HashMap<String,String>>(){}.getType(); 
			HashMap<String, String> temp = gson.fromJson(result, type);
			// Any code other than "OK" leaves comput unset without a message.
			if ("OK".equals(temp.get("code"))) {
				HashMap<String, String> temp1 = gson.fromJson(temp.get("desc"), type); 
				comput= new ComputingMethod(temp1);
			}						
		} catch (Exception e) {
			toastUtil.toast_long("计费错误!");
			e.printStackTrace();	
		}
	}
	
	/**
	 * Checks price, date, source and target in that order and stops with a prompt at the first
	 * empty one, so it prices only once all four are filled.
	 */
	private void ComputeGuarantee(){
		try {  
			if(StringTool.IfNull(vc.etPrice.getText().toString())){
				toastUtil.toast_long("请添写物品价值!");	
			}else if(StringTool.IfNull(vc.etGetDate.getText().toString())){
				toastUtil.toast_long("请选择取货时间!");	
			}else if(StringTool.IfNull(vc.tvGoneSource.getText().toString())){
				toastUtil.toast_long("请选择发货地址!");	
			}else if(StringTool.IfNull(vc.tvGoneTarget.getText().toString())){
				toastUtil.toast_long("请选择收货地址!");
			}else{
				String source = vc.tvGoneSource.getText().toString();
				String target = vc.tvGoneTarget.getText().toString();									
				// tvGoneSource and tvGoneTarget hold "longitude,latitude" as written in
				// onActivityResult, so index 1 is latitude and index 0 longitude; GetDistance
				// receives latitude before longitude for each point.
				String[] arrSource = source.split(",");
				String[] arrTarget = target.split(","); 
				BaiduMap bMap = new BaiduMap();
				// The distance string must parse as an int, otherwise parseInt throws and the
				// catch closes the screen.
				String distribution = bMap.GetDistance(arrSource[1],
						arrSource[0], arrTarget[1], arrTarget[0]);							
				String Hour = vc.etGetDate.getText().toString();
				// Takes the hour from the picker text: spaces are removed, then the digits between
				// "日" and ":" are kept, e.g. "M月D日 14:30" becomes "M月D日14:30" and yields "14".
				Hour = Hour.replace(" ", "");
				Hour = Hour.substring(Hour.indexOf("日") + 1,
						Hour.indexOf(":"));
				GuaranteeCost = comput.ExpressFormula(
					Integer.parseInt(Hour),
					Integer.parseInt(distribution));
				BigDecimal bigTemp = new BigDecimal(GuaranteeCost);
				String tempCost = "0";
				BigDecimal bigCost ;
				if (StringTool.IfNull(tempCost)) {
					bigCost = new BigDecimal(0);
				} else {
					bigCost = new BigDecimal(tempCost);
				}					
				bigTemp = bigTemp.add(bigCost);					
				// This displayed fee is what verify requires and what the OK listener sends.
				vc.tvGuaranteeCost.setText(bigTemp.toString());
				
				String price = vc.etPrice.getText().toString();
				// The value must be a whole number; input like "12.5" makes parseInt throw, and
				// the catch shows an error and finishes the activity.
				String Premium = comput.GuaranteeCost(Integer.parseInt(price));
				// The premium is computed either way but shown only when insurance is checked; an
				// empty tvPremium later counts as a premium of 0.
				if(vc.cbPremium.isChecked()){
					vc.tvPremium.setText(Premium);
				}else{
					vc.tvPremium.setText("");
				}
			}			
		} catch (Exception e) {
			toastUtil.toast_long("计费错误!");
			e.printStackTrace();	
			// Any failure here, including a null comput or a bad number, closes the screen instead
			// of leaving a partial fee.
			finish();
		}
	}	
	
	/**
	 * Finishes this screen after launching the details screen, so going back does not return to
	 * the filled form.
	 */
	private void toInfoActivity(String orderNumber) {
		Intent intent = new Intent(SendOrderActivity.this,
				MySendInfoActivity.class);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("orderKind", "Order");
		intent.putExtra("type", "0");
		startActivity(intent);
		finish();
	}	
	
	/**
	 * Checks fields in a fixed order and stops at the first empty one with a single toast. Fields
	 * passed before that point are already copied into sBean, so sBean can be partly updated when
	 * this returns false.
	 */
	public Boolean verify(){	
		Boolean flag = true;
		//Time
		if(StringTool.IfNull(vc.etGetDate.getText().toString())){
			toastUtil.toast_long("取货时间不能为空!");
			flag = false;
		}else{
			// Converts picker text to dash form by replacing 年 and 月 with "-" and dropping 日, e.g.
			// "Y年M月D日 14:30" becomes "Y-M-D 14:30".
			String date = vc.etGetDate.getText().toString().replace("年", "-");
			date = date.replace("月","-");
			date = date.replace("日", "");
			sBean.setGetTime(date);
			//Name
			if(StringTool.IfNull(vc.etName.getText().toString())){
				toastUtil.toast_long("物品名称不能为空!");
				flag = false;
			}else{
				sBean.setName(vc.etName.getText().toString());
				//Price
				if(StringTool.IfNull(vc.etPrice.getText().toString())){
					toastUtil.toast_long("请添写物品价值!");
					flag = false;
				}else{
					sBean.setPrice(vc.etPrice.getText().toString());
					//Source
					if(StringTool.IfNull(vc.tvGoneSource.getText().toString())){
						toastUtil.toast_long("请选择发货地址!");	
						flag = false;
					}else if("".equals(vc.tvGoneTarget.getText().toString())){
						toastUtil.toast_long("请选择收货地址!");
						flag = false;
					}else if(StringTool.IfNull(vc.tvGuaranteeCost.getText().toString())){
						toastUtil.toast_long("快递费用不能为空!");	
						flag = false;
					}else if (StringTool.IfNull(vc.tvGoneSource.getText().toString())) {
						toastUtil.toast_long("发货地不能为空!");
						flag = false;
					} else {
						// The readable address goes to SouAddress and the coordinate pair to
						// Source; the target fields below follow the same split.
						sBean.setSouAddress(vc.tvSouAddress.getText().toString());
						sBean.setSource(vc.tvGoneSource.getText().toString());
						//Target
						if (StringTool.IfNull(vc.tvGoneTarget.getText().toString())) {
							toastUtil.toast_long("收货地不能为空!");
							flag = false;
						} else {
							sBean.setTarAddress(vc.tvTarAddress.getText().toString());
							sBean.setTarget(vc.tvGoneTarget.getText().toString());
							
							//RecieveName
							if (StringTool.IfNull(vc.etRecieveName.getText().toString())) {
								toastUtil.toast_long("收货人不能为空!");
								flag = false;
							} else {
								sBean.setRecieveName(vc.etRecieveName.getText().toString());
								//RecieveTel
								if (StringTool.IfNull(vc.etReciceveTel.getText().toString())) {
									toastUtil.toast_long("收货人电话不能为空!");
									flag = false;
								} else {
									sBean.setReciceveTel(vc.etReciceveTel.getText().toString());
									//Name
									if (StringTool.IfNull(vc.etSouName.getText().toString())) {
										toastUtil.toast_long("发货人姓名不能为空");
										flag = false;
									} else {
										sBean.setRealName(vc.etSouName.getText().toString());
										//Tel
										if (StringTool.IfNull(vc.etSouTel.getText().toString())) {
											toastUtil.toast_long("发货人电话不能为空");
											flag = false;
										} else {
											sBean.setTelephone(vc.etSouTel.getText().toString());
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return flag;
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent changes nothing and also skips the super call.
		if (data != null) {
			String location = data.getStringExtra("location");
			String city = data.getStringExtra("city");
			// Request code 1 comes from SouAddressClickListener and 2 from
			// TarAddressClickListener.
			switch (requestCode) {
			case 1:
				vc.tvSouAddress.setText(location);
				vc.tvSourceCity.setText(city);
				// Stored as "longitude,latitude"; every fee calculation splits this string on the
				// comma.
				vc.tvGoneSource.setText(data.getStringExtra("dLongitude") + ","
						+ data.getStringExtra("dLatitude"));
				// Recomputes the fee at once; it only prompts if price, date or the other address
				// is still empty.
				ComputeGuarantee();
				break;
			case 2:
				vc.tvTarAddress.setText(location);
				vc.tvTargetCity.setText(city);
				vc.tvGoneTarget.setText(data.getStringExtra("dLongitude") + ","
						+ data.getStringExtra("dLatitude"));
				ComputeGuarantee();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	

	/**
	 * Enables the premium text only while checked and clears it when unchecked, so an unchecked
	 * box leads to a premium of 0 at submission.
	 */
	public void PremiumCheckBox(View view) {
		CheckBox cBox = (CheckBox) view;
		if (cBox.isChecked()) {
			vc.tvPremium.setEnabled(true);
			cBox.setText("已投保");				
		} else {
			vc.tvPremium.setEnabled(false);
			cBox.setText("未投保");
			vc.tvPremium.setText("");
		}
	}
	
	/**
	 * Clears the value field; the shared text watcher then also clears the fee.
	 */
	public void PriceOnClick(View view) {
		vc.etPrice.setText("");
	}
	
	
	
	
	/**
	 * Recomputes the premium when insurance is toggled, with the same checks and calculation as
	 * ComputeGuarantee, but leaves the displayed fee untouched. The checkbox state still changes
	 * when a prompt is shown instead.
	 */
	public final class OnPremiumClickChange implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				if (StringTool.IfNull(vc.etPrice.getText().toString())) {
					toastUtil.toast_long("请添写物品价值!");
				} else if (StringTool.IfNull(vc.etGetDate.getText().toString())) {
					toastUtil.toast_long("请选择取货时间!");
				} else if (StringTool.IfNull(vc.tvGoneSource.getText()
						.toString())) {
					toastUtil.toast_long("请选择发货地址!");
				} else if (StringTool.IfNull(vc.tvGoneTarget.getText()
						.toString())) {
					toastUtil.toast_long("请选择收货地址!");
				} else {
					String source = vc.tvGoneSource.getText().toString();
					String target = vc.tvGoneTarget.getText().toString();
					String[] arrSource = source.split(",");
					String[] arrTarget = target.split(",");
					BaiduMap bMap = new BaiduMap();
					String distribution = bMap.GetDistance(arrSource[1],
							arrSource[0], arrTarget[1], arrTarget[0]);
					String Hour = vc.etGetDate.getText().toString().replace(" ",
							"");
					Hour = Hour.substring(Hour.indexOf("日") + 1,
							Hour.indexOf(":"));
					GuaranteeCost = comput.ExpressFormula(
							Integer.parseInt(Hour),
							Integer.parseInt(distribution));
					String price = vc.etPrice.getText().toString();
					String Premium = comput.GuaranteeCost(Integer
							.parseInt(price));
					bigPrice = new BigDecimal(GuaranteeCost);
					if (vc.cbPremium.isChecked()) {
						vc.tvPremium.setText(Premium);
					} else {
						vc.tvPremium.setText("");
					}
				}
			} catch (Exception e) {
				toastUtil.toast_long("计费错误!");
				e.printStackTrace();
				// As in ComputeGuarantee, any failure closes the screen.
				finish();
			}
		};
	}

	/**
	 * Created on the main thread in onCreate, so messages from TimeRunnable are handled there,
	 * where the button may be touched.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					// Re-enables OK and rearms the countdown for the next tap.
					vc.btnOk.setClickable(true);
					num = 2;
					break;
			}
		}
	}
	
	/**
	 * Counts num down once per second and, once it is below zero, posts message 1 so MyHandler
	 * re-enables the OK button.
	 */
	private class TimeRunnable implements Runnable {
		Boolean flag = true;
		@Override
		public void run() {
			while (flag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				// With num at 2 the loop sleeps four times: num goes 2→1→0→-1, the fourth pass
				// sees -1, stops and leaves -2, so the button stays disabled about four seconds.
				if (num < 0) {
					Stop();
				}
				num--;
			}
			// Sent after the loop whatever the outcome of the order attempt.
			Message mess = new Message();
			mess.what = 1;
			myHandler.sendMessage(mess);
		}

		private void Stop() {
			flag = false;
		}
	}	
	
	/**
	 * Handles submission: starts the cooldown, validates, completes sBean with fee, premium and
	 * total, posts it and opens the details screen on success.
	 */
	public final class OkClickListener implements OnClickListener{
		
		ProgressDialog proDialog;
		
		@Override
		public void onClick(View v) {
			// The cooldown starts before verify, so even a rejected attempt keeps the button
			// disabled until MyHandler re-enables it.
			myThread = new Thread(new TimeRunnable());
			myThread.start();
			vc.btnOk.setClickable(false);
			if(verify()){
				sBean.setCity(vc.tvSourceCity.getText().toString());
				sBean.setGuaranteeCost(vc.tvGuaranteeCost.getText().toString());
				BigDecimal bigPremium;
				// An empty premium means insurance is off or was never computed, and is sent as
				// "0".
				if(StringTool.IfNull(vc.tvPremium.getText().toString())){
					sBean.setPremium("0");
					bigPremium = new BigDecimal("0");
				}else{
					sBean.setPremium(vc.tvPremium.getText().toString());
					bigPremium = new BigDecimal(sBean.getPremium());
				}				
				BigDecimal bigGuaranteeCost = new BigDecimal(sBean.getGuaranteeCost());
				// Pay is premium plus fee in BigDecimal, free of binary floating-point rounding,
				// e.g. fee "12" and premium "1.5" give "13.5".
				bigGuaranteeCost = bigPremium.add(bigGuaranteeCost);
				sBean.setPay(bigGuaranteeCost.toString());
				sBean.setRemark(vc.etRemark.getText().toString());
				sBean.setUserId(global.getuBean().getId());
				sBean.setStatus("0");
				sBean.setMarkup("0");
				proDialog = ProgressDialog.show(SendOrderActivity.this,"Loading...", "Please wait...",true, false);
				url = global.getUrl() + "/AndroidSend_AndroidAddSend.action";
				gson = new Gson();
				// The whole bean is sent as JSON in a single REG form parameter.
				String parameter = "REG=" + gson.toJson(sBean);
				try {
					// The request runs synchronously on this thread, and the dialog is dismissed
					// as soon as it returns.
					result = Connect.GetServerData(url,parameter);
					if ( proDialog != null ) { 
					   proDialog.dismiss ();
					}
					Type type = new TypeToken<ErrorBean>(){}.getType();
					Type type1 = new TypeToken<HashMap<String,String>>(){}.getType();
					// The reply is decoded twice: as ErrorBean for its code and as a string map
					// for "desc", which carries the new order number.
					ErrorBean ebean = gson.fromJson(result, type); 
					HashMap<String, String> temp = gson.fromJson(result, type1);
					if ("OK".equals(ebean.getCode())) {
						if(temp.containsKey("desc")){
							// If "desc" is absent, orderNumber keeps its previous value, null on a
							// first order.
							orderNumber = temp.get("desc");
						}					
						toastUtil.toast_long("发单成功!");
						toInfoActivity(orderNumber);
					} else {
						toastUtil.toast_long("发单失败!");
					}
				} catch (Exception e) {
					// The dialog is also dismissed on failure so it does not stay on screen.
					if ( proDialog != null ) { 
					   proDialog.dismiss ();
					}					
					toastUtil.toast_long("发单出错!");
					e.printStackTrace();
				}
			}			
		}
		
	}
	
	private class IvBackOnClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
		}

	}	
	
	/**
	 * Clears the fee because the source is about to change, then opens the map picker with request
	 * code 1 for onActivityResult.
	 */
	public class SouAddressClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			vc.tvGuaranteeCost.setText("");
			startActivityForResult(new Intent(SendOrderActivity.this,
					MapActivity.class), 1);
		}

	}	
	
	/**
	 * Fetches the goods type list from the server on each tap and offers the names in a dialog;
	 * the chosen name is written into etType.
	 */
	public final class OnSelectClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			url = global.getUrl() + "/AndroidSend_AndroidGetGoodsType.action";
			try {
				result = Connect.GetServerData(url, "");
			} catch (Exception e) {
				e.printStackTrace();
				toastUtil.toast_long("获取数据失败");
				// A failed fetch closes the whole screen.
				finish();
				return;
			}
			gson = new Gson();
			Type type = new TypeToken<List<TypeBean>>() {

			}.getType();
			List<TypeBean> temp = gson.fromJson(result, type);
			String[] strArr = null;
			// A null or empty list leaves strArr null, so the dialog is given no items.
			if (temp != null && !temp.isEmpty()) {
				strArr = new String[temp.size()];
				for (int i = 0; i < temp.size(); i++) {
					strArr[i] = temp.get(i).getName();
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SendOrderActivity.this);
			builder.setTitle("选择类型");
			final String[] cities = strArr;
			builder.setItems(cities, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row's index into the same array that built the list.
					vc.etType.setText(cities[which]);
				}
			});
			builder.show();
		}

	}
	
	public final class OnDateTimeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The picker writes into etGetDate, and that text change fires the fee-clearing
			// watcher.
			TimeActivity timeAct = new TimeActivity(SendOrderActivity.this);
			timeAct.showDateTimePicker(vc.etGetDate);
		}

	}
	
	public final class TarAddressClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Like the source listener, but with request code 2, so the result fills the target
			// fields.
			vc.tvGuaranteeCost.setText("");
			startActivityForResult(new Intent(SendOrderActivity.this,
					MapActivity.class), 2);
		}

	}	
	
	private class etPremiumOnClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			toastUtil.toast_long("请点击计算费用");
		}

	}
	
	/**
	 * Compute button handler; prices like ComputeGuarantee but checks date, source, target, then
	 * price, using plain empty-string comparisons instead of StringTool.IfNull.
	 */
	class BtnComputeGuarantee implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			try {
				if("".equals(vc.etGetDate.getText().toString())){
					toastUtil.toast_long("请选择取货时间!");
				}else if("".equals(vc.tvGoneSource.getText().toString())){
					toastUtil.toast_long("请选择发货地址!");
				}else if("".equals(vc.tvGoneTarget.getText().toString())){
					toastUtil.toast_long("请选择收货地址!");
				}else if("".equals(vc.etPrice.getText().toString())){
					toastUtil.toast_long("请添写物品价值!");
				}else{
					String source = vc.tvGoneSource.getText().toString();
					String target = vc.tvGoneTarget.getText().toString();									
					String[] arrSource = source.split(",");
					String[] arrTarget = target.split(","); 
					BaiduMap bMap = new BaiduMap();
					String distribution = bMap.GetDistance(arrSource[1],
							arrSource[0], arrTarget[1], arrTarget[0]);							
					String setHour = vc.etGetDate.getText().toString();
					setHour = setHour.replace(" ", "");
					setHour = setHour.substring(setHour.indexOf("日") + 1,
							setHour.indexOf(":"));
					GuaranteeCost = comput.ExpressFormula(
						Integer.parseInt(setHour),
						Integer.parseInt(distribution));
					BigDecimal bigTemp = new BigDecimal(GuaranteeCost);
					String tempCost = "0";
					BigDecimal bigCost;
					if (StringTool.IfNull(tempCost)) {
						bigCost = new BigDecimal(0);
					} else {
						bigCost = new BigDecimal(tempCost);
					}					
					bigTemp = bigTemp.add(bigCost);					
					vc.tvGuaranteeCost.setText(bigTemp.toString());
					
					String price = vc.etPrice.getText().toString();
					String Premium = comput.GuaranteeCost(Integer.parseInt(price));
					bigPrice = new BigDecimal(GuaranteeCost);
					if(vc.cbPremium.isChecked()){
						vc.tvPremium.setText(Premium);
					}else{
						vc.tvPremium.setText("");
					}					
				}			
			} catch (Exception e) {
				toastUtil.toast_long("计费错误!");
				e.printStackTrace();
				// Any pricing failure closes the screen.
				finish();
			}
		}
		
	}
	
	/**
	 * Plain holder of the screen's views, filled once in init; tvGoneSource and tvGoneTarget hold
	 * coordinate text, while tvSouAddress and tvTarAddress hold the readable addresses.
	 */
	private class ViewControl {
		EditText etGetDate, etType, etName, etPrice, etRemark,
				etReciceveTel, etRecieveName, etSouTel, etSouName; 
		TextView tvPremium,tvSouAddress, tvGoneSource,tvSourceCity,tvTarAddress,
				tvGoneTarget,tvTargetCity,tvGuaranteeCost;
				  
		Button btnOk;
		CheckBox cbPremium;
		ImageView ivBack;
	}
	
}
