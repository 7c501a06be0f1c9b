/*
 * Shows a completed delivery order fetched from the server by its order number. onCreate decodes
 * the "ConfirmBean" extra into a string map, and init posts its "orderNumber". The reply's
 * "detail" value is itself JSON and is decoded again into the same map field. init, initImg and
 * BtnImgOnClick then read that map to fill the text views, load up to four images and open a
 * full-size image view. The income line shows the guarantee cost times 0.8, rounded half up to
 * whole yuan.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.DateTimeUtil;
import com.example.xueqiao.Util.StringTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;

public class SendOrderInfoActivity extends Activity
{
	/**
	 * Holds the extra's map until init reassigns it twice: first to the server reply, then to its
	 * "detail" object. Everything after init reads the detail fields.
	 */
	private HashMap<String, String> map;
	private GlobalVarApp global;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendorderinfo);
		String str = getIntent().getStringExtra("ConfirmBean");

		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>()
		{
		}.getType();
		map = gson.fromJson(str, type);

		global = (GlobalVarApp) this.getApplication();

		this.init();
	}

	public void init()
	{

		// A missing key posts "REG=" with an empty order number.
		String orderNumber = "";
		if (map.containsKey("orderNumber"))
		{
			orderNumber = map.get("orderNumber");
		}

		String urlAction = global.getUrl() + "/AndroidSend_AndroidSelectOrderInfo.action";
		String parameter = "REG=" + orderNumber;

		String data = null;
		try
		{
			data = Connect.GetServerData(urlAction, parameter);

			// An empty reply, an exception or a "FAIL" code all show the same toast and finish.
			// Each return is needed because finish does not stop init, and the code below would
			// read the reply.
			if (StringTool.IfNull(data))
			{
				Toast.makeText(SendOrderInfoActivity.this, "订单编号出错!", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
		} catch (Exception e)
		{
			Toast.makeText(SendOrderInfoActivity.this, "订单编号出错!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			this.finish();
			return;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>()
		{
		}.getType();
		map = gson.fromJson(data, type);

		if ("FAIL".equals(map.get("code")))
		{
			Toast.makeText(SendOrderInfoActivity.this, "订单编号出错!", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		String detail = map.get("detail");
		// The same map type is reused because "detail" is a JSON string nested inside the reply.
		map = gson.fromJson(detail, type);

		TextView tvTime = (TextView) findViewById(R.id.tvTime);

		try
		{
			// Minutes run from create time plus interval plus one up to now; a negative or zero
			// distance shows "0分钟". A missing CcreateTime passes "" to TimeCompute, and any
			// failure leaves tvTime unchanged.
			int span = Integer.parseInt(global.getTimeInterval()) + 1;

			String time = "";
			if (map.containsKey("CcreateTime"))
			{
				time = map.get("CcreateTime");
			}

			String time1 = DateTimeUtil.TimeCompute(time, span);
			long TimeDir = DateTimeUtil.getMinuteDistance(time1,DateTimeUtil.getNowTime());

			if (TimeDir > 0)
			{
				tvTime.setText(String.valueOf(TimeDir) + "分钟");
			} else
			{
				tvTime.setText("0分钟");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		TextView tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		// Each field falls back to "" when its key is absent.
		tvOrderNumber.setText(map.containsKey("orderNumber") ? map.get("orderNumber") : "");

		TextView tvPremium = (TextView) findViewById(R.id.tvPremium);
		tvPremium.setText(map.containsKey("premium") ? map.get("premium") : "");

		TextView tvGuaranteeCost = (TextView) findViewById(R.id.tvGuaranteeCost);
		tvGuaranteeCost.setText(map.containsKey("guaranteeCost") ? map.get("guaranteeCost") : "");

		TextView tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvRemark.setText(map.containsKey("remark") ? map.get("remark") : "");

		TextView tvSouAddress = (TextView) findViewById(R.id.tvSouAddress);
		tvSouAddress.setText(map.containsKey("souAddress") ? map.get("souAddress") : "");

		TextView tvTarAddress = (TextView) findViewById(R.id.tvTarAddress);
		tvTarAddress.setText(map.containsKey("tarAddress") ? map.get("tarAddress") : "");

		TextView tvDistinctionSend = (TextView) findViewById(R.id.tvDistinctionSend);
		tvDistinctionSend.setText(map.containsKey("Cdistr") ? map.get("Cdistr") : "");

		TextView tvDistinctionReceive = (TextView) findViewById(R.id.tvDistinctionReceive);
		tvDistinctionReceive.setText(map.containsKey("distribution") ? map.get("distribution") : "");

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(map.containsKey("name") ? map.get("name") : "");

		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(map.containsKey("price") ? map.get("price") : "");

		TextView tvSendTel = (TextView) findViewById(R.id.tvSendTel);
		tvSendTel.setText(map.containsKey("telephone") ? map.get("telephone") : "");

		TextView tvRecieveName = (TextView) findViewById(R.id.tvRecieveName);
		tvRecieveName.setText(map.containsKey("recieveName") ? map.get("recieveName") : "");

		TextView tvReciceveTel = (TextView) findViewById(R.id.tvReciceveTel);
		tvReciceveTel.setText(map.containsKey("reciceveTel") ? map.get("reciceveTel") : "");

		this.initImg();

		TextView tvContent = (TextView) findViewById(R.id.tvContent);

		// The cost is read back from the view rather than the map, with empty treated as "0", and
		// the text must parse as a decimal. For example, "25" × 0.8 = 20.0 gives 20, "13" gives
		// 10.4 and then 10, and "13.5" gives 10.80 and then 11.
		String temp = tvGuaranteeCost.getText().toString();

		if (StringTool.IfNull(temp))
		{
			temp = "0";
		}

		BigDecimal bigTemp = new BigDecimal(temp);
		bigTemp = bigTemp.multiply(new BigDecimal("0.8")).setScale(0, BigDecimal.ROUND_HALF_UP);

		String con = "你的订单以完成!你本次的收入为 " + bigTemp.toString() + "元.";

		tvContent.setText(con);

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

	public void initImg()
	{
		// Each non-empty image path is fetched with its own synchronous server call; empty slots
		// keep the layout's image.
		if (!StringTool.IfNull(map.get("img1")))
		{
			ImageView ivImg1 = (ImageView) findViewById(R.id.ibtnImg1);
			ivImg1.setImageBitmap(Connect.getBitmapFromServer(map.get("img1")));
		}
		if (!StringTool.IfNull(map.get("img2")))
		{
			ImageView ivImg2 = (ImageView) findViewById(R.id.ibtnImg2);
			ivImg2.setImageBitmap(Connect.getBitmapFromServer(map.get("img2")));
		}
		if (!StringTool.IfNull(map.get("img3")))
		{
			ImageView ivImg3 = (ImageView) findViewById(R.id.ibtnImg3);
			ivImg3.setImageBitmap(Connect.getBitmapFromServer(map.get("img3")));
		}
		if (!StringTool.IfNull(map.get("img4")))
		{
			ImageView ivImg4 = (ImageView) findViewById(R.id.ibtnImg4);
			ivImg4.setImageBitmap(Connect.getBitmapFromServer(map.get("img4")));
		}
	}

	// button click
	public void BtnImgOnClick(View view)
	{
		// The clicked view must be an ImageView. Its on-screen position and size are passed so the
		// picture screen can start from the thumbnail's place.
		ImageView iv = (ImageView) view;

		int[] location = new int[2];
		iv.getLocationOnScreen(location);

		Intent intent = new Intent(SendOrderInfoActivity.this, ShowBigPictureActivity.class);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);
		intent.putExtra("width", iv.getWidth());
		intent.putExtra("height", iv.getHeight());

		switch (view.getId())
		{
		case R.id.ibtnImg1:
			String img1 = "";

			if (map.containsKey("img1"))
			{
				img1 = map.get("img1");
			}

			// An empty path returns before startActivity, so tapping an empty slot does nothing.
			if (StringTool.IfNull(img1))
			{
				return;
			}

			intent.putExtra("images", img1);
			break;
		case R.id.ibtnImg2:

			String img2 = "";

			if (map.containsKey("img2"))
			{
				img2 = map.get("img2");
			}

			if (StringTool.IfNull(img2))
			{
				return;
			}
			intent.putExtra("images", img2);
			break;
		case R.id.ibtnImg3:
			String img3 = "";

			if (map.containsKey("img3"))
			{
				img3 = map.get("img3");
			}

			if (StringTool.IfNull(img3))
			{
				return;
			}
			intent.putExtra("images", img3);
			break;
		case R.id.ibtnImg4:
			String img4 = "";

			if (map.containsKey("img4"))
			{
				img4 = map.get("img4");
			}

			if (StringTool.IfNull(img4))
			{
				return;
			}
			intent.putExtra("images", img4);
			break;
		// Any other id still starts the picture screen, but without an "images" extra.
		default:
			break;
		}
		startActivity(intent);
		// Zero animations replace the default transition.
		overridePendingTransition(0, 0);
	}
}
