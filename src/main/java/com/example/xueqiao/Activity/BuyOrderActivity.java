/*
 * Collects a buy-order form, checks it field by field into a BuyBean, posts the bean as JSON to
 * the server and, on success, opens the new order's detail screen. init wires the views, and the
 * send-time field only opens a date-time picker. The OK handler must call verify before it reads
 * bBean, because verify builds a fresh bean each time. The handler then adds the poster's id and
 * the starting status values. The reply is read as an ErrorBean whose desc carries the new order
 * number.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.R;
import com.example.xueqiao.TimeControl.TimeActivity;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 帮我买：发布购买订单
 */
public class BuyOrderActivity extends Activity {

	private ViewControl vc;
	private GlobalVarApp global;
	private ToastUtil toastUtil;
	/**
	 * Rebuilt by every verify call; only a verify that returned true leaves it filled for sending.
	 */
	private BuyBean bBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyorder);
		global = (GlobalVarApp) getApplicationContext();
		toastUtil = new ToastUtil(BuyOrderActivity.this);
		init();
	}

	private void init() {
		vc = new ViewControl();
		vc.etName = (EditText) findViewById(R.id.etName);
		vc.etBuyAddress = (EditText) findViewById(R.id.etBuyAddress);
		vc.etTarAddress = (EditText) findViewById(R.id.etTarAddress);
		vc.etBuyRequire = (EditText) findViewById(R.id.etBuyRequire);
		vc.etSendTime = (EditText) findViewById(R.id.etSendTime);
		// 不获取焦点，点击时只弹出时间选择
		vc.etSendTime.setFocusable(false);
		vc.etSendTime.setFocusableInTouchMode(false);
		vc.etSendTime.setOnClickListener(new EtSendTimeOnClick());
		vc.etPay = (EditText) findViewById(R.id.etPay);
		vc.etLinkman = (EditText) findViewById(R.id.etLinkman);
		vc.etTelephone = (EditText) findViewById(R.id.etTelephone);
		vc.btnOk = (Button) findViewById(R.id.btnOk);
		vc.btnOk.setOnClickListener(new BtnOkOnClick());
	}

	/**
	 * 按顺序检查，遇到第一个空字段即停止
	 */
	private boolean verify() {
		// A new bean per attempt, so values from an earlier failed attempt never carry over.
		bBean = new BuyBean();
		if (StringTool.IfNull(vc.etName.getText().toString())) {
			toastUtil.toast_long("请输入物品名称!");
			return false;
		}
		bBean.setName(vc.etName.getText().toString());
		if (StringTool.IfNull(vc.etBuyAddress.getText().toString())) {
			toastUtil.toast_long("请输入购买地点!");
			return false;
		}
		bBean.setBuyAddress(vc.etBuyAddress.getText().toString());
		if (StringTool.IfNull(vc.etTarAddress.getText().toString())) {
			toastUtil.toast_long("请输入收货地址!");
			return false;
		}
		bBean.setTarAddress(vc.etTarAddress.getText().toString());
		// The purchase requirement is optional: it is stored even when empty, and no check stops
		// on it.
		bBean.setBuyRequire(vc.etBuyRequire.getText().toString());
		if (StringTool.IfNull(vc.etSendTime.getText().toString())) {
			toastUtil.toast_long("请输入送达时间!");
			return false;
		}
		// "yyyy年MM月dd日 HH:mm" -> "yyyy-MM-dd HH:mm"
		String date = vc.etSendTime.getText().toString().replace("年", "-")
				.replace("月", "-").replace("日", "");
		// The date is rewritten only by text replacement, so the picker's output must use exactly
		// those three characters for the server format to come out right.
		bBean.setSendTime(date);
		if (StringTool.IfNull(vc.etPay.getText().toString())) {
			toastUtil.toast_long("请输入费用!");
			return false;
		}
		bBean.setPay(vc.etPay.getText().toString());
		if (StringTool.IfNull(vc.etLinkman.getText().toString())) {
			toastUtil.toast_long("请输入联系人!");
			return false;
		}
		bBean.setLinkman(vc.etLinkman.getText().toString());
		if (StringTool.IfNull(vc.etTelephone.getText().toString())) {
			toastUtil.toast_long("请输入联系电话!");
			return false;
		}
		bBean.setTelephone(vc.etTelephone.getText().toString());
		return true;
	}

	/**
	 * 跳到购买订单详情，并关闭表单
	 */
	private void toInfoActivity(String orderNumber) {
		Intent intent = new Intent(BuyOrderActivity.this, BuyOrderInfoActivity.class);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("type", "0");
		startActivity(intent);
		// finish removes the form from the back stack, so Back from the detail screen does not
		// return to a form that was already sent.
		finish();
	}

	class EtSendTimeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Each tap builds a new TimeActivity bound to this screen and passes it the send-time
			// field.
			TimeActivity ta = new TimeActivity(BuyOrderActivity.this);
			ta.showDateTimePicker(vc.etSendTime);
		}
	}

	class BtnOkOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!verify()) {
				return;
			}
			try {
				// The poster is the current user from the application object; a null user bean
				// throws here and ends in the catch below.
				bBean.setSendUserID(global.getuBean().getId());
				// Every new order starts with status "0" and pay status "0".
				bBean.setStatus("0");
				bBean.setStatusPay("0");
				Gson gson = new Gson();
				String url = global.getUrl() + "/AndroidSend_AndroidAddBuy.action";
				// The bean goes after a REG= prefix; Gson leaves out fields that are still null,
				// including an unset begin and end.
				String data = Connect.GetServerData(url, "REG=" + gson.toJson(bBean));
				Type type = new TypeToken<ErrorBean>() {
				}.getType();
				ErrorBean ebean = gson.fromJson(data, type);
				// Putting the literal first keeps a null code on the failure path instead of
				// throwing.
				if ("OK".equals(ebean.getCode())) {
					// desc 为订单编号
					toastUtil.toast_long("发单成功!");
					toInfoActivity(ebean.getDesc());
				} else {
					toastUtil.toast_long("发单失败!");
				}
			} catch (Exception e) {
				// Any failure, network or parsing, shows one error toast and leaves the form
				// filled so the user can try again.
				toastUtil.toast_long("发单出错!");
				e.printStackTrace();
			}
		}
	}

	public void BackOnClick(View v) {
		finish();
	}

	private class ViewControl {
		EditText etName, etBuyAddress, etTarAddress, etBuyRequire, etSendTime, etPay,
				etLinkman, etTelephone;
		Button btnOk;
	}
}
