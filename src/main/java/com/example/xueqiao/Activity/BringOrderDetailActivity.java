/*
 * Shows the details of one delivery order and lets the signed-in user accept it. The previous
 * screen passes the order in as a JSON map. init parses that map into temp and fills the views
 * from it. It also sets kindOrder from statusBus, and the login and courier flags from the global
 * user bean. The accept button's listener branches on these flags. To accept, it posts a BringBean
 * as "REG=" plus JSON to the server's receive action and reads the reply as an ErrorBean. If the
 * reply is not "FAIL", it opens the order info screen and closes this one.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BringBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class BringOrderDetailActivity extends Activity {
	private ToastUtil toastUtil;
	/**
	 * Set in init only when the global user's identity is "1". It decides which accept branch
	 * BtnOkOnClick runs.
	 */
	private boolean isCourier = false;
	/**
	 * True only when both the user name and the password on the global user bean are non-null.
	 * When false, the accept button sends the user to LoginActivity.
	 */
	private boolean isLogin = false;
	/**
	 * Holds "passenger" when statusBus is "1", and "owner" otherwise. A user who is not a courier
	 * cannot accept a passenger order and is offered the courier application instead.
	 */
	private String kindOrder = null;
	private String strUrl;
	private int item;
	private String orderNumber;
	private String statusBus;// 接单状态

	private GlobalVarApp global;

	private ViewControl vc;
	/**
	 * Every lookup below falls back to "" when a key is missing, so a missing field shows as blank
	 * text.
	 */
	private Map<String, String> temp;// 保存上个活动传过来的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bringorderdetail);

		init();

	}

	@SuppressWarnings("unchecked")
	private void init() {
		global = (GlobalVarApp) getApplicationContext();
		Gson gson = new Gson();
		toastUtil = new ToastUtil(BringOrderDetailActivity.this);

		vc = new ViewControl();
		Intent intent = getIntent();// 获取上一个活动传过来的数据
		String bringBean = intent.getStringExtra("bringBean");

		item = intent.getIntExtra("item", 1);// 默认是1

		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		// The TypeToken keeps the generic Map<String, String> type at runtime, so every value
		// comes back as a String.
		temp = gson.fromJson(bringBean, type);// 注意gson中类型的书写，特别是复杂类型的时候

		vc.tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);// 订单编号
		vc.tvOrderNumber
				.setText(temp.containsKey("orderNumber") ? temp
						.get("orderNumber") : "");
		// Kept in a field so ToOrderInfo can pass the order number to the next screen.
		this.orderNumber = temp.containsKey("orderNumber") ? temp
				.get("orderNumber") : "";

		vc.tvStatusBus = (TextView) findViewById(R.id.tvStatusBus);// 接单状态
		vc.tvStatusBus.setText(StringTool.GetStatusBusValues(temp
				.containsKey("statusBus") ? temp.get("statusBus") : ""));

		this.statusBus = temp.containsKey("statusBus") ? temp.get("statusBus")
				: "";

		vc.llByAddress = (LinearLayout) findViewById(R.id.byAddress);// 经停点布局
		// A statusBus of "1" hides the stop-address layout and marks the order as a passenger
		// order.
		if (statusBus.equals("1")) {
			vc.llByAddress.setVisibility(View.GONE);
			kindOrder = "passenger";// 乘客
		} else {
			kindOrder = "owner";
		}

		vc.tvPayOrGet = (TextView) findViewById(R.id.tvPayOrGet);// 付款/收件
		vc.tvPayOrGet.setText(StringTool.GetPayOrGetStatus(temp
				.containsKey("statusBus") ? temp.get("statusBus") : ""));

		vc.tvTarAddress = (TextView) findViewById(R.id.tvTarAddress);// 出发地址
		vc.tvTarAddress.setText(temp.containsKey("tarAddress") ? temp
				.get("tarAddress") : "");

		vc.tvByAddress = (TextView) findViewById(R.id.tvByAddress);// 经停点
		vc.tvByAddress.setText(temp.containsKey("byAddress") ? temp
				.get("byAddress") : "");

		vc.tvEndAddress = (TextView) findViewById(R.id.tvEndAddress);// 目的地址
		vc.tvEndAddress.setText(temp.containsKey("endAddress") ? temp
				.get("endAddress") : "");

		vc.tvBegin = (TextView) findViewById(R.id.tvBegin);// 起始时间
		vc.tvBegin.setText(temp.containsKey("beginTime") ? temp
				.get("beginTime") : "");

		vc.tvEnd = (TextView) findViewById(R.id.tvEnd);// 截止时间
		vc.tvEnd.setText(temp.containsKey("endTime") ? temp.get("endTime") : "");

		vc.tvVeichle = (TextView) findViewById(R.id.tvVeichle);// 交通工具
		vc.tvVeichle.setText(temp.containsKey("veichle") ? temp.get("veichle")
				: "");

		vc.tvPay = (TextView) findViewById(R.id.tvPay);
		vc.tvPay.setText(temp.containsKey("pay") ? temp.get("pay") : "");

		vc.tvDetail = (TextView) findViewById(R.id.tvDetail);// 详情
		vc.tvDetail.setText(temp.containsKey("detail") ? temp.get("detail")
				: "");

		vc.tvSendID = (TextView) findViewById(R.id.tvSendID);// 下单人
		vc.tvSendID.setText(temp.containsKey("linkman") ? temp.get("linkman")
				: "");

		vc.tvTelephone = (TextView) findViewById(R.id.tvReceiveTel);// 下单人电话
		vc.tvTelephone.setText(temp.containsKey("telephone") ? temp
				.get("telephone") : "");

		vc.btnOk = (Button) findViewById(R.id.btnOk);// 接单按钮
		vc.btnOk.setOnClickListener(new BtnOkOnClick());

		// The login check only tests for non-null values. It does not verify them against the
		// server.
		if (global.getuBean().getUserName() != null
				&& global.getuBean().getUserPwd() != null) {
			isLogin = true;
		}
		if ("1".equals(global.getuBean().getIdentity())) {
			isCourier = true;
		}

	}

	/**
	 * Passes the order number and the fixed kind "Billing" to the info screen. It then finishes
	 * this screen, so pressing back does not return to an order that was just accepted.
	 */
	private void ToOrderInfo() {
		Intent intent = new Intent(BringOrderDetailActivity.this,
				BringOrderInfoActivity.class);
		intent.putExtra("orderNumber", orderNumber);// 订单编号

		intent.putExtra("orderKind", "Billing");

		startActivity(intent);
		finish();
	}

	public void IVCallOnClick(View v) {// 打电话
		// The number is read back from the view, not from temp. It must be exactly 11 characters,
		// so "1380013800" (10 characters) shows the error toast and nothing is dialled.
		TextView tvPhone = (TextView) findViewById(R.id.tvReceiveTel);
		String phone = tvPhone.getText().toString();
		if ("".equals(phone) || phone.length() != 11) {
			toastUtil.toast_long("手机号不对！");
		} else {
			Intent intent = new Intent();
			// ACTION_CALL places the call directly, without the dialer confirmation that
			// ACTION_DIAL gives.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone)); // 需要注意格式tel:和电话号之间不能有空格
			startActivity(intent);
		}

	}

	public void BackOnClick(View v) {// 返回
		finish();
	}

	private class ViewControl {
		TextView tvOrderNumber;// 订单编号

		TextView tvStatusBus;// 接单状态

		LinearLayout llByAddress;// 经停点布局

		TextView tvPayOrGet;// 付款/收件

		TextView tvTarAddress;// 出发地址

		TextView tvByAddress;// 经停点

		TextView tvEndAddress;// 目的地址

		TextView tvBegin;// 起始时间

		TextView tvEnd;// 截止时间

		TextView tvVeichle;// 交通工具

		TextView tvSendID;// 下单人

		TextView tvTelephone;// 下单人电话

		TextView tvPay;

		TextView tvDetail;// 详情

		Button btnOk;// 确定接单

	}

	class BtnOkOnClick implements View.OnClickListener {// 确定接单

		@Override
		public void onClick(View view) {
			if (isLogin) {
				String userId = "";
				// userId stays "" when the key is absent, so the own-order comparison below never
				// throws on it.
				if (temp.containsKey("sendUserID")) {
					userId = temp.get("sendUserID");
				}
				if (isCourier) {
					if (userId.equals(global.getuBean().getId())) {
						toastUtil.toast_long("您不能接受您自己的订单！");
					} else {
						try {
							strUrl = global.getUrl()
									+ "/AndroidSend_AndroidBringRecv.action";

							Gson gson = new Gson();
							BringBean bean = new BringBean();

							// Only the courier path sets this 0–50 range and sends status "1".
							bean.setBegin(0);
							bean.setEnd(50);

							bean.setId(temp.get("id"));// 带取订单的ID
							bean.setReceiveUserID(global.getuBean().getId());// 接单人ID
							bean.setReceiveTel(global.getuBean().getTel());
							bean.setStatus("1");// 接取单子

							// The server expects a form-style body: the literal "REG=" followed by
							// the bean's JSON.
							String parameter = "REG=" + gson.toJson(bean);
							String data = Connect.GetServerData(strUrl,
									parameter);

							Type type = new TypeToken<ErrorBean>() {
							}.getType();
							ErrorBean eBean = gson.fromJson(data, type);

							// Only the code "FAIL" counts as a rejection. Any other code,
							// including a missing one, is treated as success.
							if ("FAIL".equals(eBean.getCode())) {
								toastUtil.toast_long(eBean.getDesc());
							} else {
								toastUtil.toast_long("接单成功！");
								ToOrderInfo();
							}
						} catch (Exception e) {
							e.printStackTrace();
							toastUtil.toast_long("接单失败！");
							finish();
						}
					}
				} else {// 不是配送员
					if (kindOrder.equals("passenger")) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								BringOrderDetailActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("您还不是配送员，是否申请成为配送员");
						dialog.setCancelable(false);
						// Accepting the dialog opens ApplyActivity but leaves this screen on the
						// back stack. The dialog cannot be dismissed by tapping outside it.
						dialog.setPositiveButton("好的",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												BringOrderDetailActivity.this,
												ApplyActivity.class);
										startActivity(intent);
									}
								});
						dialog.setNegativeButton("现在不要",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					} else if (userId.equals(global.getuBean().getId())) {
						toastUtil.toast_long("您不能接受您自己的订单！");
					} else {
						try {
							strUrl = global.getUrl()
									+ "/AndroidSend_AndroidBringRecv.action";

							Gson gson = new Gson();
							BringBean bean = new BringBean();
							bean.setId(temp.get("id"));// 带取订单的ID
							bean.setReceiveUserID(global.getuBean().getId());// 接单人ID
							bean.setReceiveTel(global.getuBean().getTel());
							// Unlike the courier path, this one sends status "2" and sets no
							// begin/end range. The rest of the request and reply handling matches
							// the courier path.
							bean.setStatus("2");// 接取单子

							String parameter = "REG=" + gson.toJson(bean);
							String data = Connect.GetServerData(strUrl,
									parameter);

							Type type = new TypeToken<ErrorBean>() {
							}.getType();
							ErrorBean eBean = gson.fromJson(data, type);

							if ("FAIL".equals(eBean.getCode())) {
								toastUtil.toast_long(eBean.getDesc());
							} else {
								toastUtil.toast_long("接单成功！");
								ToOrderInfo();
							}
						} catch (Exception e) {
							e.printStackTrace();
							toastUtil.toast_long("接单失败！");
							finish();
						}
					}
				}
			} else {
				// A user who is not logged in goes to the login screen, and this screen finishes.
				// The order must be opened again after logging in.
				Intent intent = new Intent(BringOrderDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}
}
