/*
 * Shows one delivery order, passed in as SendBean JSON in the "id" extra, and lets the signed-in
 * user accept it. onCreate starts a location request before filling the views. The listener stores
 * any nonzero latitude and longitude in fields, and the confirm button reads them later, so
 * acceptance is refused while both are still 0. Accepting posts a ConfirmBean to the server, opens
 * MySendInfoActivity on success, and finishes with a result that carries the "Item" extra back.
 * The call icons dial the sender's or receiver's number when it has exactly 11 characters.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.ConfirmBean;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.BaiduMap;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.DateTimeUtil;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SendOrderDetailActivity extends Activity
{

	/**
	 * Order decoded in onCreate before init runs; init and the confirm listener both read it
	 * without a null check, so the extra must hold valid SendBean JSON.
	 */
	private SendBean bean;
	/**
	 * The "Item" extra, echoed back in the result intent after an accept attempt; "nodata" is sent
	 * instead when it is null or empty.
	 */
	private String ItemSequence;
	private GlobalVarApp global;
	private LocationClient location;// 定义一个LocationClient，get location

	private BDLocationListener myLocationListener;

	/**
	 * Written only by MyLocationListener and only with nonzero values, so both stay 0 until the
	 * first usable fix arrives; the confirm listener treats 0 and 0 as "no coordinates".
	 */
	private double Latitude;
	private double Longitude;

	/**
	 * Copied from bean in init so toInfoActivity can pass it on.
	 */
	private String orderNumber;

	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendorderdetail);

		toastUtil = new ToastUtil(SendOrderDetailActivity.this);
		location = new LocationClient(SendOrderDetailActivity.this);// 获取位置信息
		myLocationListener = new MyLocationListener();
		// The listener is registered before start so the first location result already has a
		// receiver.
		location.registerLocationListener(myLocationListener);// 注册获得位置信息的监控器

		BaiduMap bdMap = new BaiduMap();
		location.setLocOption(bdMap.GetInitLocation());// 设置定位参数
		location.start();// 开始一次定位
		// 得到变量值
		global = (GlobalVarApp) getApplication();

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		ItemSequence = intent.getStringExtra("Item");

		Gson gson = new Gson();
		Type type = new TypeToken<SendBean>()
		{
		}.getType();
		// Gson builds the SendBean from the JSON text; a missing or malformed extra leaves bean
		// unusable and init fails on its first getter.
		bean = gson.fromJson(id, type);

		this.init();
	}

	public void init()
	{
		TextView tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		tvOrderNumber.setText(bean.getOrderNumber());

		orderNumber = bean.getOrderNumber();

		try
		{

			// TimeCompute shifts the create time by the configured interval plus one, and
			// getMinuteDistance measures from that moment to now. Either sign of TimeDir shows the
			// bean's get time. A bad interval or date ends in the catch, which only prints the
			// trace and leaves tvTime with its layout text.
			int span = Integer.parseInt(global.getTimeInterval()) + 1;
			String time1 = DateTimeUtil.TimeCompute(bean.getCreateTime(), span);
			long TimeDir = DateTimeUtil.getMinuteDistance(time1,DateTimeUtil.getNowTime());

			if (TimeDir > 0)
			{
				TextView tvTime = (TextView) findViewById(R.id.tvTime);
				tvTime.setText(bean.getGetTime());
			} else
			{
				TextView tvTime = (TextView) findViewById(R.id.tvTime);
				tvTime.setText(bean.getGetTime());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		TextView tvGuaranteeCost = (TextView) findViewById(R.id.tvGuaranteeCost);
		tvGuaranteeCost.setText(bean.getPay());

		TextView tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvRemark.setText(bean.getRemark());

		TextView tvSouAddress = (TextView) findViewById(R.id.tvSouAddress);
		tvSouAddress.setText(bean.getSouAddress());

		TextView tvTarAddress = (TextView) findViewById(R.id.tvTarAddress);
		tvTarAddress.setText(bean.getTarAddress());

		TextView tvDistinctionSend = (TextView) findViewById(R.id.tvDistinctionSend);
		tvDistinctionSend.setText(bean.getDistance());

		TextView tvDistinctionReceive = (TextView) findViewById(R.id.tvDistinctionReceive);
		tvDistinctionReceive.setText(bean.getDistribution());

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(bean.getName());

		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(bean.getPrice());

		TextView tvPremium = (TextView) findViewById(R.id.tvPremium);
		// Shows "0" when StringTool.IfNull reports the premium as empty.
		tvPremium.setText(StringTool.IfNull(bean.getPremium()) ? "0" : bean.getPremium());

		TextView tvTelephone = (TextView) findViewById(R.id.tvTelephone);
		tvTelephone.setText(bean.getTelephone());

		TextView tvRecieveName = (TextView) findViewById(R.id.tvRecieveName);
		tvRecieveName.setText(bean.getRecieveName());

		TextView tvReciceveTel = (TextView) findViewById(R.id.tvReciceveTel);
		tvReciceveTel.setText(bean.getReciceveTel());

		Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new btnConfirmOnClickListener());

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

	}

	/**
	 * Asks before leaving; only the positive button finishes the activity, and the negative one
	 * just closes the box.
	 */
	protected void dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderDetailActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定要返回吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("Item", "nodata");
				SendOrderDetailActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Checks run in order: signed in, then courier identity, then own order, then coordinates, and
	 * only after all of them is the server request sent.
	 */
	class btnConfirmOnClickListener implements View.OnClickListener
	{
		public void onClick(View arg0)
		{
			// Both name and password must be set to count as signed in; otherwise LoginActivity is
			// opened and this screen stays.
			if (global.getuBean().getUserName() != null && global.getuBean().getUserPwd() != null)
			{
				String identity = global.getuBean().getIdentity();
				// identity 为 0 时还不是配送员

				if ("0".equals(identity))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(SendOrderDetailActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("您还不是配送员，是否申请成为配送员");
					dialog.setCancelable(false);
					dialog.setPositiveButton("好的", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(SendOrderDetailActivity.this, ApplyActivity.class);
							startActivity(intent);
						}
					});
					dialog.setNegativeButton("现在不要", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				} else
				{
					String userId = bean.getUserId();
					// A user cannot accept an order whose owner id equals their own id; the toast
					// is shown and no result is set.
					if (userId.equals(global.getuBean().getId()))
					{
						toastUtil.toast_long("您不能接受您自己的订单！");
					} else
					{
						try
						{
							// The return skips setResult and finish, so the screen stays open and
							// the user can tap again once a fix arrives.
							if (Latitude == 0 && Longitude == 0)
							{
								toastUtil.toast_long("坐标为空！");
								return;
							} else
							{
								String urlAction = global.getUrl() + "/AndroidSend_AndroidAddConfirm.action";
								Gson gson = new Gson();

								ConfirmBean cbean = new ConfirmBean();
								cbean.setSendId(bean.getId());
								// Longitude comes first: longitude 116.4 and latitude 39.9 give
								// "116.4,39.9".
								String source = String.valueOf(Longitude) + "," + String.valueOf(Latitude);
								cbean.setSource(source);
								cbean.setUserId(global.getuBean().getId());
								cbean.setStatus("1");

								// 把cbean的值存入Json
								String parameter = "REG=" + gson.toJson(cbean);
								// The request runs on the calling thread. The reply is read as an
								// ErrorBean, and only the code "FAIL" counts as refusal; any other
								// code is treated as success.
								String data = Connect.GetServerData(urlAction, parameter);

								Type type = new TypeToken<ErrorBean>()
								{
								}.getType();
								ErrorBean eBean = gson.fromJson(data, type);
								if ("FAIL".equals(eBean.getCode()))
								{
									toastUtil.toast_long(eBean.getDesc());
								} else
								{
									toastUtil.toast_long("接单成功！");
									toInfoActivity();
								}
							}
						} catch (Exception e)
						{
							// After this the method still goes on to the result intent below.
							toastUtil.toast_long("接单失败！");
							e.printStackTrace();
							finish();
						}

						// Reached after success, a "FAIL" reply or an exception. The caller gets
						// MainActivity.GoBack_SendList with the item sequence or "nodata".
						Intent intent = new Intent();
						if (ItemSequence != null && !ItemSequence.equalsIgnoreCase(""))
						{
							intent.putExtra("Item", ItemSequence);
						} else
						{
							intent.putExtra("Item", "nodata");
						}
						SendOrderDetailActivity.this.setResult(MainActivity.GoBack_SendList, intent);
						finish();
					}

				}
			} else
			{
				Intent intent = new Intent(SendOrderDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the user's order view for this order number with kind "Billing", then closes this
	 * screen.
	 */
	private void toInfoActivity()
	{
		Intent intent = new Intent(SendOrderDetailActivity.this, MySendInfoActivity.class);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("orderKind", "Billing");
		startActivity(intent);
		finish();
	}

	/**
	 * A zero coordinate keeps the previous value instead of overwriting it. The four failure
	 * location types each show their own message.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{

			if (location.getLatitude() != 0)
			{
				Latitude = location.getLatitude();// 如果取得到的值不等于0，那么获得的值就是所存的纬度变量的值
			}
			if (location.getLongitude() != 0)
			{
				Longitude = location.getLongitude();// 如果取得到的值不等于0，那么获得的值就是所存的经度变量的值
			}
			if (location.getLocType() == BDLocation.TypeOffLineLocationFail)
			{
				Toast.makeText(SendOrderDetailActivity.this, "定位失败", Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeServerError)
			{
				Toast.makeText(SendOrderDetailActivity.this, "服务端网络定位失败", Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException)
			{
				Toast.makeText(SendOrderDetailActivity.this, "网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException)
			{
				Toast.makeText(SendOrderDetailActivity.this, "无法获取有效定位依据导致定位失败", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Each icon is mapped to the TextView holding its number. Any other view uses a fresh empty
	 * TextView, so its text "" fails the check below.
	 */
	public void IVCallOnClick(View view)
	{
		TextView tv;

		switch (view.getId())
		{

		case R.id.ivSendCall:
			tv = (TextView) findViewById(R.id.tvTelephone);// 找到相应的id
			break;
		case R.id.ivReciceveCall:
			tv = (TextView) findViewById(R.id.tvReciceveTel);// 找到相应的id
			break;
		default:
			tv = new TextView(getApplicationContext());
			break;
		}
		String phoneNum = tv.getText().toString();

		// Exactly 11 characters are required, so 10- or 12-character numbers get the error toast
		// instead of a call.
		if (!"".equals(phoneNum) && phoneNum.length() == 11)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);// 设置action属性
			intent.setData(Uri.parse("tel:" + phoneNum));
			startActivity(intent);
		} else
		{
			Toast.makeText(getApplicationContext(), "手机号不对!", Toast.LENGTH_LONG).show();// 当手机号为空或者长度不为11时，有错
		}
	}

	@Override
	public void onDestroy()
	{
		// 停止定位
		super.onDestroy();
		// Stops the location client started in onCreate so no more results arrive after the
		// activity is gone.
		location.stop();
	}
}
