/*
 * Shows one send order fetched by number from the server and offers the single action that fits
 * the viewer and the order's status. onCreate decides from the intent extras whether the viewer is
 * the courier, then init loads the order and fills every field. init runs again when the confirm
 * screen returns RESULT_OK, so it must stay safe to repeat. The poster may cancel an unaccepted
 * order after a dialog, and the courier opens the confirm or income screen with the order number
 * packed as JSON.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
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
 * 帮我送订单信息
 * 发单人：未接单时可取消订单
 * 配送员：已接单时确认送达(ReceiveConfirmActivity)，已完成时查看收入(SendOrderInfoActivity)
 */
public class MySendInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that links the confirm screen's result back to onActivityResult.
	 */
	private static final int Re_Confirm = 1;

	private ViewControl vc;
	private GlobalVarApp global;
	private ToastUtil toastUtil;
	private Gson gson;
	/**
	 * First holds the reply wrapper, then the parsed order detail from the latest init.
	 */
	private HashMap<String, String> temp;
	/**
	 * OrNumber is the number passed in and is used only to fetch; orderNumber is the one inside
	 * the server's detail, and cancel and the follow-up screens use it.
	 */
	private String OrNumber;//订单编号
	private String orderNumber;
	// orderKind "Billing" 或 type "1" 为配送员，SendOrderDetailActivity 不传 type
	private boolean isCourier = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysendinfo);
		global = (GlobalVarApp) getApplicationContext();
		toastUtil = new ToastUtil(MySendInfoActivity.this);
		gson = new Gson();

		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and putting the literal first treats
		// that as no match, so with neither extra the viewer is the poster.
		if ("1".equals(intent.getStringExtra("type"))
				|| "Billing".equals(intent.getStringExtra("orderKind"))) {
			isCourier = true;
		}
		OrNumber = intent.getStringExtra("orderNumber");

		vc = new ViewControl();
		vc.tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		vc.tvStatus = (TextView) findViewById(R.id.tvStatus);
		vc.tvTime = (TextView) findViewById(R.id.tvTime);
		vc.tvGetTime = (TextView) findViewById(R.id.tvGetTime);
		vc.tvName = (TextView) findViewById(R.id.tvName);
		vc.tvPrice = (TextView) findViewById(R.id.tvPrice);
		vc.tvPay = (TextView) findViewById(R.id.tvPay);
		vc.tvSouAddress = (TextView) findViewById(R.id.tvSouAddress);
		vc.tvSendTel = (TextView) findViewById(R.id.tvSendTel);
		vc.tvTarAddress = (TextView) findViewById(R.id.tvTarAddress);
		vc.tvRecieveName = (TextView) findViewById(R.id.tvRecieveName);
		vc.tvReciceveTel = (TextView) findViewById(R.id.tvReciceveTel);
		vc.tvRemark = (TextView) findViewById(R.id.tvRemark);
		vc.btnCancel = (Button) findViewById(R.id.btnCancel);
		vc.btnCancel.setOnClickListener(this);
		vc.btnConfirm = (Button) findViewById(R.id.btnConfirm);
		vc.btnConfirm.setOnClickListener(this);
		vc.btnIncome = (Button) findViewById(R.id.btnIncome);
		vc.btnIncome.setOnClickListener(this);
		init();
	}

	/**
	 * 按订单编号读取订单并显示；出错或 "FAIL" 时提示并关闭
	 */
	private void init() {
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		String url = global.getUrl() + "/AndroidSend_AndroidSelectOrderInfo.action";
		String data;
		try {
			// The raw order number follows the REG= prefix with no JSON around it, unlike the form
			// screens.
			data = Connect.GetServerData(url, "REG=" + OrNumber);
			// An empty reply and an exception both close the screen, since there is no order to
			// show.
			if (StringTool.IfNull(data)) {
				Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			finish();
			return;
		}
		// The first parse yields the wrapper with its code and detail keys.
		temp = gson.fromJson(data, type);
		if ("FAIL".equals(temp.get("code"))) {
			Toast.makeText(this, "订单编号出错!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// detail 本身是JSON字符串，再解析一次
		temp = gson.fromJson(temp.get("detail"), type);

		// orderNumber falls back to an empty string, so later requests send REG= with nothing
		// after it rather than the text null.
		orderNumber = temp.containsKey("orderNumber") ? temp.get("orderNumber") : "";
		vc.tvOrderNumber.setText(orderNumber);
		vc.tvGetTime.setText(temp.containsKey("getTime") ? temp.get("getTime") : "");
		vc.tvName.setText(temp.containsKey("name") ? temp.get("name") : "");
		vc.tvPrice.setText(temp.containsKey("price") ? temp.get("price") : "");
		vc.tvPay.setText(temp.containsKey("pay") ? temp.get("pay") : "");
		vc.tvSouAddress.setText(temp.containsKey("souAddress") ? temp.get("souAddress") : "");
		vc.tvSendTel.setText(temp.containsKey("telephone") ? temp.get("telephone") : "");
		vc.tvTarAddress.setText(temp.containsKey("tarAddress") ? temp.get("tarAddress") : "");
		vc.tvRecieveName.setText(temp.containsKey("recieveName") ? temp.get("recieveName") : "");
		vc.tvReciceveTel.setText(temp.containsKey("reciceveTel") ? temp.get("reciceveTel") : "");
		vc.tvRemark.setText(temp.containsKey("remark") ? temp.get("remark") : "");

		// 剩余时间：接单时间 + 时间间隔 + 1
		try {
			// The configured interval plus one; for example "30" gives 31, which TimeCompute
			// applies to CcreateTime.
			int span = Integer.parseInt(global.getTimeInterval()) + 1;
			String createTime = temp.containsKey("CcreateTime") ? temp.get("CcreateTime") : "";
			String time = DateTimeUtil.TimeCompute(createTime, span);
			// Only a positive minute count is shown; zero or a negative count shows 0.
			long minute = DateTimeUtil.getMinuteDistance(time, DateTimeUtil.getNowTime());
			if (minute > 0) {
				vc.tvTime.setText(String.valueOf(minute) + "分钟");
			} else {
				vc.tvTime.setText("0分钟");
			}
		} catch (Exception e) {
			// A missing or unparsable interval or time only leaves the remaining-time text
			// unchanged; the rest of the screen is still filled.
			e.printStackTrace();
		}

		// 0 未接单, 1 已接单, 2 已完成, 3 已取消
		String status = temp.containsKey("status") ? temp.get("status") : "";
		// An unknown or missing status leaves the status text as it was.
		if ("0".equals(status)) {
			vc.tvStatus.setText("未接单");
		} else if ("1".equals(status)) {
			vc.tvStatus.setText("已接单");
		} else if ("2".equals(status)) {
			vc.tvStatus.setText("已完成");
		} else if ("3".equals(status)) {
			vc.tvStatus.setText("已取消");
		}
		// At most one of the three buttons shows: cancel for the poster of an unaccepted order,
		// confirm for the courier of an accepted one, income for the courier of a finished one.
		// Any other combination hides all three.
		vc.btnCancel.setVisibility(!isCourier && "0".equals(status) ? View.VISIBLE : View.GONE);
		vc.btnConfirm.setVisibility(isCourier && "1".equals(status) ? View.VISIBLE : View.GONE);
		vc.btnIncome.setVisibility(isCourier && "2".equals(status) ? View.VISIBLE : View.GONE);
	}

	/**
	 * ReceiveConfirmActivity 与 SendOrderInfoActivity 从 "ConfirmBean" 中读取 orderNumber
	 */
	private Intent confirmIntent(Class<?> cls) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderNumber", orderNumber);
		Intent intent = new Intent(MySendInfoActivity.this, cls);
		// The JSON holds only orderNumber; no other ConfirmBean field travels in the extra.
		intent.putExtra("ConfirmBean", gson.toJson(map));
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("警告");
			dialog.setMessage("是否取消订单？");
			dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onCancel();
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
			break;
		case R.id.btnConfirm:
			// Started for a result so that the order reloads after delivery is confirmed.
			startActivityForResult(confirmIntent(ReceiveConfirmActivity.class), Re_Confirm);
			break;
		case R.id.btnIncome:
			startActivity(confirmIntent(SendOrderInfoActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 确认送达后重新读取订单状态
		if (requestCode == Re_Confirm && resultCode == RESULT_OK) {
			init();
		}
	}

	/**
	 * 取消订单
	 */
	private void onCancel() {
		String url = global.getUrl() + "/AndroidSend_AndroidCancelOrder.action";
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		try {
			// Cancel sends the number the server returned, not the one from the intent.
			String data = Connect.GetServerData(url, "REG=" + orderNumber);
			if (StringTool.IfNull(data)) {
				toastUtil.toast_short("订单编号错误");
				finish();
				return;
			}
			HashMap<String, String> map = gson.fromJson(data, type);
			// Only an explicit FAIL code counts as failure; a reply with no code key is treated as
			// success.
			if ("FAIL".equals(map.containsKey("code") ? map.get("code") : "")) {
				toastUtil.toast_short("取消失败");
			} else {
				toastUtil.toast_short("取消成功");
				// The screen updates in place instead of reloading, and hiding the cancel button
				// stops a second cancel.
				vc.tvStatus.setText("已取消");
				vc.btnCancel.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			toastUtil.toast_short("订单编号错误");
			e.printStackTrace();
			// An exception closes the screen, as it does in init.
			finish();
		}
	}

	public void IVCallOnClick(View v) {
		TextView tv;
		switch (v.getId()) {
		case R.id.ivSendCall:
			tv = vc.tvSendTel;
			break;
		case R.id.ivReciceveCall:
			tv = vc.tvReciceveTel;
			break;
		default:
			// Any other view reads an empty new TextView, so it always ends in the wrong-number
			// toast.
			tv = new TextView(getApplicationContext());
			break;
		}
		String phone = tv.getText().toString();
		// Only an 11-character number is dialled; ACTION_CALL starts the call directly and needs
		// the call-phone permission.
		if (!"".equals(phone) && phone.length() == 11) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		} else {
			toastUtil.toast_long("手机号不对!");
		}
	}

	public void BackOnClick(View v) {
		finish();
	}

	private class ViewControl {
		TextView tvOrderNumber, tvStatus, tvTime, tvGetTime, tvName, tvPrice, tvPay;
		TextView tvSouAddress, tvSendTel, tvTarAddress, tvRecieveName, tvReciceveTel, tvRemark;
		Button btnCancel, btnConfirm, btnIncome;
	}
}
