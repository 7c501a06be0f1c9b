/*
 * Shows the details of one purchase order fetched from the server and lets the viewer act on it,
 * in one of two modes picked by the launching Intent. A customer can confirm payment or cancel a
 * waiting order. A courier can mark a paid order as finished. onCreate picks init or initCourier,
 * and either one fills the views, the shared detail map temp, and the status fields. The click
 * handlers then read that same state to build their follow-up requests (pay, finish, cancel), and
 * on success they update the same views without reloading.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.DateTimeUtil;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The Activity is its own button listener. IVCallOnClick and BackOnClick are public with a View
 * parameter, the form Android uses for handlers bound by name from the layout.
 */
public class BuyOrderInfoActivity extends Activity implements View.OnClickListener {	
	private ViewControl vc;
	/**
	 * Holds the reply wrapper for a moment, then the decoded "detail" map for the rest of the
	 * screen's life. overBuyOrder and payBuyOrder read "id", "receiveUserID" and "receiveTel" from
	 * it, so it must not be reassigned after init.
	 */
	private HashMap<String, String> temp;
	private GlobalVarApp gv;
	private Intent intent;
	private String orderNumber;
	/**
	 * Raw status codes from the order detail. onClick only opens the cancel dialog when status is
	 * "0".
	 */
	private String status, statusPay;
	/**
	 * True when the "type" extra is "1". It picks the setup method, the meaning of btnPay and the
	 * cancel refusal message.
	 */
	private boolean isCourier = false;
	private Gson gson;
	private ToastUtil toastUtil;
	/**
	 * The launching Intent must carry a "type" extra, since equals is called on it directly. Any
	 * value other than "1" gives the customer view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyorderinfo);
		gv = (GlobalVarApp) getApplicationContext();
		toastUtil = new ToastUtil(this);
		intent = getIntent();
		if(intent.getStringExtra("type").equals("1")){
			isCourier = true;
		}
		if(isCourier){
			initCourier();
		}else{
			init();
		}
	}

	/**
	 * Customer-mode setup. It fetches the order by the "orderNumber" extra, checks the reply, then
	 * copies each detail field into its view and sets button visibility from the payment and order
	 * status.
	 */
	private void init() {

		gson = new Gson();
		vc = new ViewControl();
		String OrNumber = intent.getStringExtra("orderNumber");
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();

		Type type1 = new TypeToken<BuyBean>() {
		}.getType();

		// The order number is sent as the raw REG value. The courier path uses the same request.
		String urlAction = gv.getUrl() + "/AndroidSend_AndroidSelectOrderInfo.action";
		String parameter = "REG=" + OrNumber;
		String data = "";
		try {
			data = Connect.GetServerData(urlAction, parameter);
			// An empty reply or a thrown request both end the screen with a toast. The return
			// matters, because the code below would otherwise parse data that is not there.
			if (StringTool.IfNull(data)) {
				Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			this.finish();
			return;
		}

		// 有结果
		temp = gson.fromJson(data, type);
		// The reply is a wrapper whose "code" is checked first. Any code other than "FAIL", even a
		// missing one, is taken as success, and "detail" is then decoded as a second JSON string
		// of key/value pairs.
		if ("FAIL".equals(temp.get("code"))) {
			Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
			this.finish();
		}else{
			String detail = temp.get("detail");
			temp = gson.fromJson(detail, type);
			Log.d("TAG_temp", String.valueOf(temp));
			Log.d("TAG_temp", String.valueOf(temp));
			// 订单号
			vc.tvOrderNumber = (TextView) this.findViewById(R.id.tvOrderNumber);
			// Each field falls back to an empty string when its key is absent, so the views never
			// show "null". orderNumber is kept because the cancel request sends it.
			orderNumber = temp.containsKey("orderNumber") ? temp.get("orderNumber") : "";
			vc.tvOrderNumber.setText(orderNumber);

			// 发货时间
			vc.tvSendTime = (TextView) this.findViewById(R.id.tvSendTime);
			vc.tvSendTime.setText(temp.containsKey("sendTime") ? temp.get("sendTime") : "");
            try {
                // The remaining-minutes label is worked out from the app's time-interval setting
                // plus one and the order's createTime. For example, a setting of "30" becomes 31,
                // DateTimeUtil.TimeCompute combines it with createTime, and the gap in minutes
                // from that result to now is shown. A gap of zero or less shows "0分钟". If parsing
                // or date handling throws, the exception is caught and tvTime keeps its layout
                // text.
                int x = Integer.parseInt(gv.getTimeInterval());//时间间隔
                x += 1;
                String createTime = temp.containsKey("createTime") ? temp.get("createTime") : "";
                String oldTime = DateTimeUtil.TimeCompute(createTime, x);
                String nowTime = DateTimeUtil.getNowTime();
                long minute = DateTimeUtil.getMinuteDistance(oldTime,nowTime);
                if (minute>0) {
                    TextView tvTime = (TextView) this.findViewById(R.id.tvTime);
                    tvTime.setText(String.valueOf(minute)+"分钟");
                } else {
                    TextView tvTime = (TextView) this.findViewById(R.id.tvTime);
                    tvTime.setText("0分钟");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
			// 支付
			vc.tvPay = (TextView) this.findViewById(R.id.tvPay);
			vc.tvPay.setText(temp.containsKey("pay") ? temp.get("pay") : "");

			// 发件人姓名
			vc.tvName = (TextView) this.findViewById(R.id.tvName);
			vc.tvName.setText(temp.containsKey("name") ? temp.get("name") : "");

			// 购买地点
			vc.tvBuyAddress = (TextView) this.findViewById(R.id.tvBuyAddress);
			vc.tvBuyAddress.setText(temp.containsKey("buyAddress") ? temp.get("buyAddress") : "");

			// 购买要求
			vc.tvBuyRequire = (TextView) this.findViewById(R.id.tvBuyRequire);
			vc.tvBuyRequire.setText(temp.containsKey("buyRequire") ? temp.get("buyRequire") : "");

			// 发件人手机号
			vc.tvTelephone = (TextView) this.findViewById(R.id.tvTelephone);
			vc.tvTelephone.setText(temp.containsKey("telephone") ? temp.get("telephone") : "");

			// 收货人地址
			vc.tvTarAddress = (TextView) this.findViewById(R.id.tvTarAddress);
			vc.tvTarAddress.setText(temp.containsKey("tarAddress") ? temp.get("tarAddress") : "");

			// 收件人手机号
			vc.tvReceiveTel = (TextView) this.findViewById(R.id.tvReceiveTel);
			vc.tvReceiveTel.setText(temp.containsKey("receiveTel") ? temp.get("receiveTel") : "");

			// 发件人ID
			vc.tvSendID = (TextView) this.findViewById(R.id.tvSendID);
			vc.tvSendID.setText(temp.containsKey("linkman") ? temp.get("linkman") : "");

			// 收件人ID
			vc.tvReceiveID = (TextView) this.findViewById(R.id.tvReceiveID);
			vc.tvReceiveID.setText(temp.containsKey("Uname") ? temp.get("Uname") : "");
			
			// llReceiver is only looked up in customer mode. It is hidden for waiting and
			// cancelled orders, where no receiver is shown.
			vc.llReceiver = (LinearLayout) this.findViewById(R.id.llReceiver);
			
			vc.btnPay = (Button)this.findViewById(R.id.btnPay);
			vc.btnPay.setOnClickListener(this);
			vc.btnCancel = (Button)this.findViewById(R.id.btnCancel);
			vc.btnCancel.setOnClickListener(this);

			// 订单状态
			vc.tvStatus = (TextView) this.findViewById(R.id.tvStatus);
			status = temp.containsKey("status") ? temp.get("status") : "";

			vc.tvStatusPay = (TextView) this.findViewById(R.id.tvStatusPay);
			statusPay = temp.containsKey("statusPay") ? temp.get("statusPay") : "";
			
			// Payment status is applied first, then order status, so the order status can override
			// it. For example, statusPay "0" with status "2" first shows 未付款, then changes it to
			// 已付款 and hides both buttons. statusPay "0" with status "0" hides pay but keeps
			// cancel. An unknown status leaves tvStatus as it is in the layout.
			if ("1".equals(statusPay)) {
				vc.tvStatusPay.setText("已付款");
				vc.btnPay.setVisibility(View.GONE);
				vc.btnCancel.setVisibility(View.GONE);
			} else {
				vc.tvStatusPay.setText("未付款");
			}
			// 0 待接单, 1 配送中, 2 已完成, 3 已取消
			if ("0".equals(status)) {
				vc.tvStatus.setText("等待接单");
				vc.btnPay.setVisibility(View.GONE);
				vc.llReceiver.setVisibility(View.GONE);
			} else if ("2".equals(status)) {
				vc.tvStatusPay.setText("已付款");
				vc.tvStatus.setText("已完成");
				vc.btnPay.setVisibility(View.GONE);
				vc.btnCancel.setVisibility(View.GONE);
			} else if ("1".equals(status)) {
				vc.tvStatus.setText("配送中");
			}else if("3".equals(status)){
				vc.tvStatus.setText("已取消");
				vc.llReceiver.setVisibility(View.GONE);
				vc.btnPay.setVisibility(View.GONE);
				vc.btnCancel.setVisibility(View.GONE);
			}
		}
		
	}

    /**
     * Courier-mode setup. The request and field filling match init, but btnPay is relabelled as
     * the finish button and starts hidden. It is only shown for a paid order that is not waiting,
     * finished or cancelled.
     */
    private void initCourier() {

        gson = new Gson();
        vc = new ViewControl();
        String OrNumber = intent.getStringExtra("orderNumber");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        String urlAction = gv.getUrl() + "/AndroidSend_AndroidSelectOrderInfo.action";
        String parameter = "REG=" + OrNumber;
        String data = "";
        try {
            data = Connect.GetServerData(urlAction, parameter);
            if (StringTool.IfNull(data)) {
                Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
                this.finish();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            this.finish();
            return;
        }

        // 有结果
        temp = gson.fromJson(data, type);
        if ("FAIL".equals(temp.get("code"))) {
            Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
            this.finish();
        }else{
            String detail = temp.get("detail");
            temp = gson.fromJson(detail, type);
            Log.d("TAG_temp", String.valueOf(temp));
            // 订单号
            vc.tvOrderNumber = (TextView) this.findViewById(R.id.tvOrderNumber);
            orderNumber = temp.containsKey("orderNumber") ? temp.get("orderNumber") : "";
            vc.tvOrderNumber.setText(orderNumber);

            // 发货时间
            vc.tvSendTime = (TextView) this.findViewById(R.id.tvSendTime);
            vc.tvSendTime.setText(temp.containsKey("sendTime") ? temp.get("sendTime") : "");
            try {

                int x = Integer.parseInt(gv.getTimeInterval());//时间间隔
                x += 1;
                String createTime = temp.containsKey("createTime") ? temp.get("createTime") : "";
                String oldTime = DateTimeUtil.TimeCompute(createTime, x);
                String nowTime = DateTimeUtil.getNowTime();
                long minute = DateTimeUtil.getMinuteDistance(oldTime,nowTime);
                if (minute>0) {
                    TextView tvTime = (TextView) this.findViewById(R.id.tvTime);
                    tvTime.setText(String.valueOf(minute)+"分钟");
                } else {
                    TextView tvTime = (TextView) this.findViewById(R.id.tvTime);
                    tvTime.setText("0分钟");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // 支付
            vc.tvPay = (TextView) this.findViewById(R.id.tvPay);
            vc.tvPay.setText(temp.containsKey("pay") ? temp.get("pay") : "");

            // 发件人姓名
            vc.tvName = (TextView) this.findViewById(R.id.tvName);
            vc.tvName.setText(temp.containsKey("name") ? temp.get("name") : "");

            // 购买地点
            vc.tvBuyAddress = (TextView) this.findViewById(R.id.tvBuyAddress);
            vc.tvBuyAddress.setText(temp.containsKey("buyAddress") ? temp.get("buyAddress") : "");

            // 购买要求
            vc.tvBuyRequire = (TextView) this.findViewById(R.id.tvBuyRequire);
            vc.tvBuyRequire.setText(temp.containsKey("buyRequire") ? temp.get("buyRequire") : "");

            // 发件人手机号
            vc.tvTelephone = (TextView) this.findViewById(R.id.tvTelephone);
            vc.tvTelephone.setText(temp.containsKey("telephone") ? temp.get("telephone") : "");

            // 收货人地址
            vc.tvTarAddress = (TextView) this.findViewById(R.id.tvTarAddress);
            vc.tvTarAddress.setText(temp.containsKey("tarAddress") ? temp.get("tarAddress") : "");

            // 收件人手机号
            vc.tvReceiveTel = (TextView) this.findViewById(R.id.tvReceiveTel);
            vc.tvReceiveTel.setText(temp.containsKey("receiveTel") ? temp.get("receiveTel") : "");

            // 发件人ID
            vc.tvSendID = (TextView) this.findViewById(R.id.tvSendID);
            vc.tvSendID.setText(temp.containsKey("linkman") ? temp.get("linkman") : "");

            // 收件人ID
            vc.tvReceiveID = (TextView) this.findViewById(R.id.tvReceiveID);
            vc.tvReceiveID.setText(temp.containsKey("Uname") ? temp.get("Uname") : "");


            // btnPay shares its listener with customer mode. onClick uses isCourier to send this
            // button to overBuyOrder instead of payBuyOrder.
            vc.btnPay = (Button)this.findViewById(R.id.btnPay);
            vc.btnPay.setOnClickListener(this);
            vc.btnPay.setText("确认完成");
            vc.btnPay.setVisibility(View.GONE);
            vc.btnCancel = (Button)this.findViewById(R.id.btnCancel);
            vc.btnCancel.setOnClickListener(this);

            // 订单状态
            vc.tvStatus = (TextView) this.findViewById(R.id.tvStatus);
            status = temp.containsKey("status") ? temp.get("status") : "";

            vc.tvStatusPay = (TextView) this.findViewById(R.id.tvStatusPay);
            statusPay = temp.containsKey("statusPay") ? temp.get("statusPay") : "";

            // For example, statusPay "1" with status "1" leaves the finish button visible and
            // shows 配送中. Status "0" hides it again even when paid. Cancel stays visible unless the
            // order is finished or cancelled.
            if ("1".equals(statusPay)) {
                vc.tvStatusPay.setText("已付款");
                vc.btnPay.setVisibility(View.VISIBLE);
            } else {
                vc.tvStatusPay.setText("未付款");
            }
            // 0 待接单, 1 配送中, 2 已完成, 3 已取消
            if ("0".equals(status)) {
                vc.tvStatus.setText("等待接单");
                vc.btnPay.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                vc.tvStatusPay.setText("已付款");
                vc.tvStatus.setText("已完成");
                vc.btnPay.setVisibility(View.GONE);
                vc.btnCancel.setVisibility(View.GONE);
            } else if ("1".equals(status)) {
                vc.tvStatus.setText("配送中");
            }else if("3".equals(status)){
                vc.tvStatus.setText("已取消");
                vc.btnPay.setVisibility(View.GONE);
                vc.btnCancel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads the number from the text view next to the tapped call icon and starts a direct call.
     * ACTION_CALL needs the CALL_PHONE permission on Android.
     */
    public void IVCallOnClick(View v){
		TextView tv;
		switch(v.getId()){
		case R.id.ivReceiveCall:
			tv = (TextView)this.findViewById(R.id.tvReceiveTel);
			break;
		case R.id.ivTelephoneCall:
			tv = (TextView)this.findViewById(R.id.tvTelephone);
			break;
		// An unknown view gets a fresh TextView with no text, so it always fails the length check
		// below and shows the warning toast.
		default:
			tv = new TextView(getApplicationContext());
		}
		String phone = tv.getText().toString();
		// Only exactly 11 characters are accepted. The characters are not checked further, so any
		// 11-character text is dialled.
		if(!"".equals(phone)&&phone.length()==11){
			Intent intent = new Intent();
			 intent.setAction(Intent.ACTION_CALL);
			 intent.setData(Uri.parse("tel:"+phone));
			 startActivity(intent);
		}else{
			toastUtil.toast_long("手机号码不对");
		}
		
	}
	/**
	 * Bound from the layout. It only closes this screen; nothing is saved.
	 */
	public void BackOnClick(View v){
		this.finish();
	}
	/**
	 * Holds the looked-up views so the click handlers can change them after setup. llReceiver
	 * stays null in courier mode.
	 */
	private class ViewControl {
		TextView tvOrderNumber, tvSendTime, tvPay, tvName, tvBuyAddress, tvBuyRequire, tvTelephone, tvSendID;
		TextView tvTarAddress, tvReceiveTel, tvReceiveID;
		TextView tvStatus,tvStatusPay;
		Button btnPay,btnCancel;
		LinearLayout llReceiver;
	}
	/**
	 * The cancel button only offers cancelling while status is "0". For other states it shows a
	 * toast whose wording depends on the mode. btnPay means finishing in courier mode and
	 * confirming payment in customer mode.
	 */
	@Override
	public void onClick(final View v) {
		//0 未接单, 1 配送中, 2 已完成
		switch(v.getId()){
		case R.id.btnCancel:
			if("0".equals(status)){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("警告");
				dialog.setMessage("是否取消订单？");
				dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// On success only the views change. The status field still holds the value
						// loaded at setup.
						boolean isCancel = onCancel(orderNumber);
						if(isCancel){
							vc.tvStatus.setText("已取消");
							vc.tvStatusPay.setText("已取消");
							vc.btnPay.setVisibility(View.GONE);
							vc.btnCancel.setVisibility(View.GONE);
						}
					}
				});
				dialog.setNegativeButton("不", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}else{
				// No request is sent here. The toast only tells the user who can cancel an order
				// that has already started.
				if(isCourier){
					toastUtil.toast_long("请反馈客服处理");
				}else{
					toastUtil.toast_long("联系配送员或者客服可以取消订单");
				}
			}
			break;
		case R.id.btnPay:
			if(isCourier){
				overBuyOrder();
			}else{
				payBuyOrder();
			}
			
			break;
		default:
			break;
		}
		
	}
	/**
	 * Sends the courier's finish request built from the loaded detail map, with status fixed to
	 * "2". Only a reply code of exactly "OK" hides both buttons and shows 已完成. A missing code,
	 * another code, or a thrown exception, including a reply that cannot be parsed, shows the
	 * failure toast.
	 */
	private void overBuyOrder(){
		String urlAction = gv.getUrl()
				+ "/AndroidSend_AndroidBuyOver.action";
		
		BuyBean bBean = new BuyBean();
		// These values come from the field temp set in initCourier. The local temp declared below
		// shadows it only inside the try block.
		bBean.setId(temp.get("id"));
		bBean.setReceiveUserID(temp.get("receiveUserID"));
		bBean.setReceiveTel(temp.get("receiveTel"));
		bBean.setStatus("2");
		String parameter = "REG=" + gson.toJson(bBean);
		
		try {
			String data = Connect.GetServerData(urlAction, parameter);
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			
			// A null or empty reply makes fromJson return null, and the get call then throws,
			// which lands in the catch and shows the failure toast.
			HashMap<String, String> temp = gson.fromJson(data, type);
			if ("OK".equals(temp.get("code"))) {
				/// 更新成功
				toastUtil.toast_long("确认成功");
				vc.btnPay.setVisibility(View.GONE);
				vc.btnCancel.setVisibility(View.GONE);
				vc.tvStatus.setText("已完成");
			} else {
				toastUtil.toast_long("确认失败");
			}
		} catch (Exception e) {
			toastUtil.toast_long("确认失败");
			e.printStackTrace();
		}
	}
	/**
	 * Marks the order as paid by sending only its id with statusPay "1". On success it hides both
	 * buttons, so the order can no longer be cancelled from this screen.
	 */
	private void payBuyOrder(){
		BuyBean bBean = new BuyBean();
		bBean.setId(temp.get("id"));
		bBean.setStatusPay("1");
		String urlAction = gv.getUrl()
				+ "/AndroidSend_AndroidBuyEditStatusPay.action";
		String parameter = "REG=" + gson.toJson(bBean);
		try {
			String data = Connect.GetServerData(urlAction, parameter);
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			HashMap<String, String> temp = gson.fromJson(data, type);
			// A missing "code" is compared as an empty string, so only an explicit "OK" counts as
			// success.
			if ("OK".equals(temp.containsKey("code")?temp.get("code"):"")) {
				/// 更新成功
				toastUtil.toast_long("确认付款成功");
				vc.btnPay.setVisibility(View.GONE);
				vc.btnCancel.setVisibility(View.GONE);
				vc.tvStatusPay.setText("已付款");
			} else {
				toastUtil.toast_long("确认付款失败");
			}
		} catch (Exception e) {
			toastUtil.toast_long("确认付款失败");
			e.printStackTrace();
		}
	}
	/**
	 * Asks the server to cancel the order by number and returns whether it worked. It uses gson,
	 * so it depends on init having run first.
	 */
	private boolean onCancel(String orNumber) {
		boolean isCancel = false;
		String urlAction = gv.getUrl() + "/AndroidSend_AndroidCancelOrder.action";
		String parameter = "REG=" + orNumber;
		String data = "";
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		try {
			data = Connect.GetServerData(urlAction, parameter);
			// An empty reply or a failed request closes the whole screen, not just the dialog, and
			// returns false so the caller leaves the views unchanged.
			if (StringTool.IfNull(data)) {
				toastUtil.toast_short("订单编号错误");
				this.finish();
				return isCancel;
			}
		} catch (Exception e) {
			toastUtil.toast_short("订单编号错误");
			e.printStackTrace();
			this.finish();
			return isCancel;
		}
		HashMap<String, String> temp = gson.fromJson(data, type);
		// Only an explicit "FAIL" counts as failure. A reply without "code" is reported as a
		// successful cancel.
		boolean is = "FAIL".equals(temp.containsKey("code") ? temp.get("code") : "");
		if (is) {
			// 取消失败
			toastUtil.toast_short("取消失败");
		} else {
			// 取消成功
			toastUtil.toast_short("取消成功");
			isCancel = true;
		}
		return isCancel;
	}
	
}
