/*
 * Shows the details of a buy-on-behalf order passed in as JSON and lets a courier accept it. init
 * parses the "buyBean" intent extra into a string map held in temp, fills each TextView from it
 * and keeps the order number. BtnOKOnClick later reads the same map to build the accept request.
 * Accepting checks login, then courier identity, then that the order is not the user's own, before
 * posting to the server. On success, control moves to BuyOrderInfoActivity and this screen
 * finishes.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 
 * 代买
 * 
 *
 */
public class BuyOrderDetailActivity extends Activity {

	private ToastUtil toastUtil;
	private GlobalVarApp global;
	private ViewControl vc;
	private Gson gson; 
	private String strUrl;
	private String item;
	/**
	 * Flat key/value view of the order; the accept handler reads "id" and "sendUserID" from it, so
	 * init must fill it before any click.
	 */
	private Map<String, String> temp;
	/**
	 * Kept separately so the success path can hand it to the info page; empty when the JSON has no
	 * "orderNumber".
	 */
	private String orderNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyorderdetail);
		init();
	}

	private void init(){
		
		toastUtil = new ToastUtil(this);
		global = ((GlobalVarApp)getApplicationContext());
		gson = new Gson();
		vc = new ViewControl();

		Intent intent = getIntent();
		String buyBean = intent.getStringExtra("buyBean");
		item = intent.getStringExtra("item");
		String strType = intent.getStringExtra("type");
		
		// TypeToken captures the generic Map<String,String> type, which a plain class literal
		// cannot express; the extra is expected to be a JSON object whose values read as strings.
		Type type = new TypeToken<Map<String,String>>(){}.getType();
        temp = gson.fromJson(buyBean,type);
        
        //订单号
        vc.tvOrderNumber = (TextView)findViewById(R.id.tvOrderNumber);
        // Each field falls back to an empty string when its key is absent, so a partial order
        // still renders.
        vc.tvOrderNumber.setText(temp.containsKey("orderNumber") ? temp.get("orderNumber") : "");
        orderNumber = temp.containsKey("orderNumber") ? temp.get("orderNumber") : "";
        //配送时间
        vc.tvSendTime = (TextView)findViewById(R.id.tvSendTime);
        vc.tvSendTime.setText(temp.containsKey("sendTime") ? temp.get("sendTime") : "");
        
        //酬金
        vc.tvPay = (TextView)findViewById(R.id.tvPay);
        vc.tvPay.setText(temp.containsKey("pay") ? temp.get("pay") : "");
        
        //发件人
        vc.tvName = (TextView)findViewById(R.id.tvName);
        vc.tvName.setText(temp.containsKey("name") ? temp.get("name") : "");

        //购买品地址
        vc.tvBuyAddress = (TextView)findViewById(R.id.tvBuyAddress);
        vc.tvBuyAddress.setText(temp.containsKey("buyAddress") ? temp.get("buyAddress") : "");
        
        //发件人要求
        vc.tvBuyRequire = (TextView)findViewById(R.id.tvBuyRequire);
        vc.tvBuyRequire.setText(temp.containsKey("buyRequire") ? temp.get("buyRequire") : "");
        
        //收件人地址
        vc.tvTarAddress = (TextView)findViewById(R.id.tvTarAddress);
        vc.tvTarAddress.setText(temp.containsKey("tarAddress") ? temp.get("tarAddress") : "");

        //下单人电话
        vc.tvTelephone = (TextView)findViewById(R.id.tvTelephone);
        vc.tvTelephone.setText(temp.containsKey("telephone") ? temp.get("telephone") : "");

        //备注
        vc.tvRemark = (TextView)findViewById(R.id.tvRemark);
        vc.tvRemark.setText(temp.containsKey("remark") ? temp.get("remark") : "");
        
        //接单
		vc.btnOK = (Button)findViewById(R.id.btnOK);
		vc.btnOK.setOnClickListener(new BtnOKOnClick());
        
        
        //判断不是接单
        if("0".equals(strType)){
        	// A type of "0" opens the page read-only by removing the accept button, so
        	// BtnOKOnClick cannot run; any other value, including a missing extra, leaves the
        	// button visible.
        	vc.btnOK.setVisibility(View.GONE);
        }

	}

	private class BtnOKOnClick implements View.OnClickListener {
		
		public void onClick(View arg0) {
			 
			 // A null user name or password counts as not logged in and sends the user to the
			 // login screen instead of accepting.
			 if(global.getuBean().getUserName() == null || global.getuBean().getUserPwd() == null) {
             	Intent intent = new Intent(BuyOrderDetailActivity.this, LoginActivity.class);
 				startActivity(intent);
 	        }
             else 
             {
            	//查看身份
            	if("0".equals(global.getuBean().getIdentity()))
            	{
               	 	// Identity "0" marks a non-courier; the dialog is not cancelable, so the user
               	 	// must pick one of its two buttons.
               	 	AlertDialog.Builder dialog = new AlertDialog.Builder(BuyOrderDetailActivity.this);
               	 	dialog.setTitle("提示");
               	 	dialog.setMessage("您还不是配送员，是否申请成为配送员");
               	 	dialog.setCancelable(false);
               	 	dialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {
               	 		public void onClick(DialogInterface dialog, int which) 
               	 		{
                			Intent intent = new Intent(BuyOrderDetailActivity.this, ApplyActivity.class);
            	            startActivity(intent); 
               	 		}});
               	 
               	 	dialog.setNegativeButton("现在不要", new DialogInterface.OnClickListener() {
               	 		public void onClick(DialogInterface dialog, int which) {
               	 			dialog.dismiss();
               	 		}});
               	 	dialog.show();
            	}
            	else
            	{
					//判断接受的订单的用户Id是不是自己的ID
					String sendUserId = temp.containsKey("sendUserID") ? temp.get("sendUserID") : "";
					
					// If the order has no "sendUserID", the empty string is compared, so the check
					// passes for any non-empty user id.
					if(sendUserId.equals(global.getuBean().getId())){
						toastUtil.toast_long("您不能接受您自己的订单！");
						return;
					}

					try 
					{
        				strUrl = global.getUrl()+"/AndroidSend_AndroidBuyRecv.action";
        				gson = new Gson();
    		 	        // Only id, receiver id, receiver phone and status are set, and status "1"
    		 	        // goes with this accept request.
    		 	        BuyBean bean = new BuyBean();
    		 	        bean.setId(temp.get("id"));
    		 	        bean.setReceiveUserID(global.getuBean().getId());
    		 	        bean.setReceiveTel(global.getuBean().getTel());
            			bean.setStatus("1");
    		 	        
    		 	        // The server receives form data with the bean's JSON under the REG key.
    		 	        String data = "REG=" +gson.toJson(bean);
    		 	        String jsonStr = Connect.GetServerData(strUrl, data);
    		        
    		 	        Type type = new TypeToken<ErrorBean>(){}.getType();
    		 	        ErrorBean eBean = gson.fromJson(jsonStr,type);
    		 	        // Only the literal code "FAIL" counts as an error; any other code,
    		 	        // including null, is treated as success.
    		 	        if("FAIL".equals(eBean.getCode()))
    		 	        {
        		        	Toast.makeText(BuyOrderDetailActivity.this, eBean.getDesc(), Toast.LENGTH_LONG).show();
        		        }
        		        else {

        		        	Toast.makeText(BuyOrderDetailActivity.this, "接单成功!", Toast.LENGTH_LONG).show();
	                 	 
            		        // This opens the info page with type "1", the taker's view, and closes
            		        // this screen, so Back does not return to an order already taken.
            		        toInfoActivity(orderNumber);
		     	        }
				           
					} catch (Exception e) {
				 	        // Any exception in building, sending or parsing ends up here, for
				 	        // example a null reply that leaves eBean null; the screen then closes.
				 	        e.printStackTrace();
				 	        Toast.makeText(BuyOrderDetailActivity.this, "接单失败!",Toast.LENGTH_LONG).show();
				 	        finish();
					}
				}
			}
		}
	}
	
	//跳到订单详情页面
	private void toInfoActivity(String orderNumber){
		// Called only after a successful accept; the order number comes from the field set in
		// init, so it can be empty.
		Intent orderInfo = new Intent(BuyOrderDetailActivity.this, BuyOrderInfoActivity.class);
		orderInfo.putExtra("orderNumber", orderNumber);
		orderInfo.putExtra("type", "1");
		startActivity(orderInfo);
		finish();
	}
	
	public void IVCallOnClick(View v){
   	 
		// Reads the number back from the displayed view rather than from temp, so it matches what
		// init showed.
		TextView tvPhone = (TextView) findViewById(R.id.tvTelephone); 
		String phone = tvPhone.getText().toString();
   	 
   	 	// Only an 11-character string passes; a 10-digit value or the empty fallback from init
   	 	// shows the error toast.
   	 	if("".equals(phone) || phone.length() != 11)
		{
			Toast.makeText(getApplicationContext(), "手机号不对!", Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent intent = new Intent();  
			// ACTION_CALL dials directly without the dialer confirmation and needs the CALL_PHONE
			// permission.
			intent.setAction(Intent.ACTION_CALL);  
			intent.setData(Uri.parse("tel:"+phone));  
			startActivity(intent);  
		}
    } 
	
	public void BackOnClick(View v){
   	 
   	 	// Closes the screen, the same as the system Back.
   	 	finish();
	}
	
    /**
     * Holder for the widget references looked up once in init.
     */
    private class ViewControl{
		 EditText etReceiveTel;
	     TextView tvOrderNumber, tvTelephone, tvBuyAddress, tvReceiveTel, 
	     tvSendTime, tvPay, tvName, tvBuyRequire, tvTarAddress, tvRemark, tvSendID;
	     Button btnOK;
	}
}
