/*
 * Renders a user's orders as list rows, using one of three layouts chosen by each bean's kind
 * string, plus a blank fallback. Tapping a row opens a detail screen. getView reads display values
 * from the bean list, while the click handler reads the order number from the parallel data list
 * at the same position. Both lists must therefore hold the same orders in the same order, and data
 * must be at least as long. The TextView fields and currentType are scratch state that every
 * getView call and click overwrites; they are not per-row state.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyOrderInfoActivity;
import com.example.xueqiao.Activity.MySendInfoActivity;
import com.example.xueqiao.Bean.BillingAdapterBean;
import com.example.xueqiao.R;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class MySendAdapter extends BaseAdapter {

	/**
	 * These constants are the values getItemViewType returns, and the list requires each one to be
	 * lower than getViewTypeCount.
	 */
	private static final int TYPE_SEND = 0;
	private static final int TYPE_BUY = 1;
	private static final int TYPE_BRING = 2;
	private static final int TYPE_OTHER = 3;
	private static final int TYPE_COUNT = 4;
	private int currentType = TYPE_SEND;

	private List<BillingAdapterBean> beans;
	private Context context;
	private LayoutInflater mInflater;
	private TextView tvTitle;
	private TextView tvItem1;
	private TextView tvItem2;
	private TextView tvItem3;
	private TextView tvItem4;
	private TextView tvItem5;
	private TextView tvItem6;
	private TextView tvStatus;
	private TextView tvPay;
	private Map temp;
	private String orderNumber;
	/**
	 * Holds one map per row with an orderNumber string; only the click handler reads it, indexed
	 * by the row position.
	 */
	private List<Map<String, Object>> data;

	public MySendAdapter(Context context, List<BillingAdapterBean> billingAdapterBeans,
			List<Map<String, Object>> data) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.beans = billingAdapterBeans;
		this.data = data;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A null kind throws here. This runs for every row drawn by getView and again for every
		// tap.
		String kind = beans.get(position).getKind();
		if (kind.equals("Send")) {
			return TYPE_SEND;
		}
		if (kind.equals("Buy")) {
			return TYPE_BUY;
		}
		if (kind.equals("Bring")) {
			return TYPE_BRING;
		}
		// Any other kind yields TYPE_OTHER, which getView renders as a blank send-style row.
		return TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		// This count covers the three known kinds, 0 to 2, and TYPE_OTHER. The list recycles row
		// views separately for each type.
		return TYPE_COUNT;
	}

	/**
	 * Maps the status codes 0 to 3 to their labels, so "2" shows as 已完成. Any other code gives an
	 * empty label, and a null code throws.
	 */
	private String getStatus(String status) {
		if (status.equals("0")) {
			return "未接单";
		} else if (status.equals("1")) {
			return "已接单";
		} else if (status.equals("2")) {
			return "已完成";
		} else if (status.equals("3")) {
			return "已取消";
		} else {
			return "";
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获得当前项
		BillingAdapterBean billingAdapterBean = beans.get(position);
		// The type is recomputed for each row rather than read from the field, because the field
		// still holds the type of whichever row was last drawn or clicked.
		currentType = getItemViewType(position);
		CustomViewHolder holder = null;
		if (currentType == TYPE_SEND) {
			// 装载第一种列表项布局文件
			holder = CustomViewHolder.get(context, convertView, parent, R.layout.mysend_item, position);
			tvTitle = ((TextView) holder.getView(R.id.tvImportance));
			tvItem1 = ((TextView) holder.getView(R.id.tvOrigin));
			tvItem2 = ((TextView) holder.getView(R.id.tvGet));
			tvItem3 = ((TextView) holder.getView(R.id.tvRemark));
			tvStatus = ((TextView) holder.getView(R.id.tvStatus));
			tvPay = ((TextView) holder.getView(R.id.tvMoney));
			tvTitle.setText(billingAdapterBean.getSendDistance());
			tvItem1.setText(billingAdapterBean.getSourAddress());
			tvItem2.setText(billingAdapterBean.getTarAddress());
			tvItem3.setText(billingAdapterBean.getRemarks());
			tvStatus.setText(getStatus(billingAdapterBean.getStatus()));
			tvPay.setText(billingAdapterBean.getMoney());
		} else if (currentType == TYPE_BUY) {
			// 装载第二种列表项布局文件
			holder = CustomViewHolder.get(context, convertView, parent, R.layout.mybuylist_item, position);
			tvTitle = ((TextView) holder.getView(R.id.tvName));
			tvItem1 = ((TextView) holder.getView(R.id.tvTarAddress));
			tvItem2 = ((TextView) holder.getView(R.id.tvBuyAddress));
			tvItem3 = ((TextView) holder.getView(R.id.tvBuyRequire));
			tvItem4 = ((TextView) holder.getView(R.id.tvSendTime));
			tvStatus = ((TextView) holder.getView(R.id.tvStatus));
			tvPay = ((TextView) holder.getView(R.id.tvPay));
			tvTitle.setText(billingAdapterBean.getBuyName());
			tvItem1.setText(billingAdapterBean.getReceiveAddress());
			tvItem2.setText(billingAdapterBean.getBuyAddress());
			tvItem3.setText(billingAdapterBean.getBuyRequirement());
			tvItem4.setText(billingAdapterBean.getCreateTime());
			tvStatus.setText(getStatus(billingAdapterBean.getStatus()));
			tvPay.setText(billingAdapterBean.getMoney());
		} else if (currentType == TYPE_BRING) {
			// 装载第三种列表项布局
			holder = CustomViewHolder.get(context, convertView, parent, R.layout.mybringlist_item, position);
			tvTitle = ((TextView) holder.getView(R.id.tvStatusBus));
			tvItem1 = ((TextView) holder.getView(R.id.tvTarAddress));
			tvItem2 = ((TextView) holder.getView(R.id.tvByAddress));
			tvItem3 = ((TextView) holder.getView(R.id.tvEndAddress));
			tvItem4 = ((TextView) holder.getView(R.id.tvBeginTime));
			tvItem5 = ((TextView) holder.getView(R.id.tvEndTime));
			tvItem6 = ((TextView) holder.getView(R.id.tvVeichle));
			tvStatus = ((TextView) holder.getView(R.id.tvStatus));
			tvPay = ((TextView) holder.getView(R.id.tvPay));
			// Visibility is set in both branches because a recycled row may arrive with this view
			// hidden. If only GONE were set, later rows with bus status 0 would lose their pickup
			// address. A null bus status throws here.
			if (billingAdapterBean.getBusStatus().equals("0")) {
				tvTitle.setText("开始接单");
				tvItem2.setText(billingAdapterBean.getByAddress());
				tvItem2.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setText("我要用车");
				tvItem2.setVisibility(View.GONE);
			}
			tvItem1.setText(billingAdapterBean.getSourAddress());
			tvItem3.setText(billingAdapterBean.getTarAddress());
			tvItem4.setText(billingAdapterBean.getTarTime());
			tvItem5.setText(billingAdapterBean.getEndTime());
			tvItem6.setText(billingAdapterBean.getTransports());
			tvStatus.setText(getStatus(billingAdapterBean.getStatus()));
			tvPay.setText(billingAdapterBean.getMoney());
		} else {
			// Unknown kinds reuse the send layout but clear every field, so a reused row shows no
			// leftover text.
			holder = CustomViewHolder.get(context, convertView, parent, R.layout.mysend_item, position);
			tvTitle = ((TextView) holder.getView(R.id.tvImportance));
			tvItem1 = ((TextView) holder.getView(R.id.tvOrigin));
			tvItem2 = ((TextView) holder.getView(R.id.tvGet));
			tvItem3 = ((TextView) holder.getView(R.id.tvRemark));
			tvStatus = ((TextView) holder.getView(R.id.tvStatus));
			tvPay = ((TextView) holder.getView(R.id.tvMoney));
			tvTitle.setText("");
			tvItem1.setText("");
			tvItem2.setText("");
			tvItem3.setText("");
			tvStatus.setText("");
			tvPay.setText("");
		}

		// Each bind attaches a new listener, which replaces the one from the row's previous
		// position. A tap therefore uses the position captured by this call.
		holder.getmConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentType = getItemViewType(position);
				if (currentType == TYPE_SEND) {
					// The order number is cast directly, so a non-string value in the map throws
					// ClassCastException when the row is tapped.
					Map<String, Object> temp = data.get(position);
					Log.d("TAG_MySendAdapter", String.valueOf(temp));
					Intent intent = new Intent();
					orderNumber = (String) temp.get("orderNumber");
					intent.putExtra("orderNumber", orderNumber);
					// The three branches send different extras: send rows pass orderKind and type,
					// buy rows pass only type, and bring rows pass only orderKind.
					intent.putExtra("orderKind", "Order");
					intent.putExtra("type", "0");
					intent.setClass(context, MySendInfoActivity.class);
					Log.d("TAG_MySendAdapter", "onClick send item");
					context.startActivity(intent);
				} else if (currentType == TYPE_BUY) {
					Intent intent = new Intent();
					Map<String, Object> temp = data.get(position);
					orderNumber = (String) temp.get("orderNumber");
					intent.putExtra("orderNumber", orderNumber);
					intent.putExtra("type", "0");
					intent.setClass(context, BuyOrderInfoActivity.class);
					Log.d("TAG_MySendAdapter", "onClick buy item");
					context.startActivity(intent);
				} else {
					 Intent intent = new Intent();
					 Gson gson = new Gson();
					 Map<String, Object> temp = data.get(position);
					 orderNumber = (String) temp.get("orderNumber");
					 intent.putExtra("orderNumber", orderNumber);
					 intent.putExtra("orderKind", "Order");
					 intent.setClass(context, BringOrderInfoActivity.class);
					 Log.d("TAG_MySendAdapter", "onClick bring item");
					 context.startActivity(intent);
				}

			}
		});

		return holder.getmConvertView();
	}

}
