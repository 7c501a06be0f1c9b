/*
 * Renders a user's order history as list rows in three layouts, chosen from each bean's kind
 * (Send, Buy, Bring), with any other kind drawn as a blank send-style row. Row text comes from the
 * BillingAdapterBean list, while the row count and the order number sent on tap come from the map
 * list. Both lists are read at the same position, so they must stay aligned. getView resolves the
 * type, binds that layout's text views into shared fields and attaches a click listener that opens
 * the matching detail screen for the order.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyOrderInfoActivity;
import com.example.xueqiao.Activity.MySendHisListActivity;
import com.example.xueqiao.Activity.MySendInfoActivity;
import com.example.xueqiao.Bean.BillingAdapterBean;
import com.example.xueqiao.R;

import java.util.List;
import java.util.Map;

public class MySendHisAdapter extends BaseAdapter{

    /**
     * Supplies each row's kind and display fields; it is read with the same position as data, so
     * it needs at least as many entries as data has.
     */
    private List<BillingAdapterBean> beans;
    private Context context;

    /**
     * Sets the row count and holds the per-row map whose orderNumber entry is passed to the detail
     * screen on tap.
     */
    protected List<Map<String, Object>> data;
    /**
     * The type constants must stay within 0 to TYPE_COUNT - 1, because Android's list recycling
     * requires every value from getItemViewType to be below getViewTypeCount.
     */
    private static int TYPE_SEND = 0;//代拿
    private static int TYPE_BUY = 1;//代购
    private static int TYPE_BRING = 2;//跑腿
    private static int TYPE_OTHER = 3;
    private static int TYPE_COUNT = 4;

    private MySendHisListActivity mySendHisListActivity = new MySendHisListActivity();

    /**
     * Shared by getView and the click listeners; each use sets it from getItemViewType first, so
     * it only ever holds the last computed type.
     */
    private int currentType = 0;

    public final int Re_MySendHis = 0xf001;
    /**
     * These view fields are rebound on every getView call and point at the row being built only
     * until the next call; tvItem6 is set only for Bring rows.
     */
    private TextView tvTitle;// 标题
    private TextView tvItem1;// 出发地
    private TextView tvItem2;// 目的地/取货地
    private TextView tvItem3;// 备注
    private TextView tvItem4;// 支付状态/时间
    private TextView tvItem5;// 距离/距离时间差
    private TextView tvItem6;//交通工具
    private TextView tvPay;// 费用
    private TextView tvStatus;// 状态
    private Map temp;
    private String orderNumber;
    public MySendHisAdapter(Context context, List<BillingAdapterBean> beans, List<Map<String, Object>> data) {
        this.context = context;
        this.beans = beans;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The count comes from data while getView reads beans, so a shorter beans list makes
        // getView throw for the last positions.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {//根据当前的view位置来判断适配器类型
        // getKind() must not be null here, or equals throws. Kinds other than Send, Buy and Bring
        // map to TYPE_OTHER, which getView renders as a blank row.
        String type = beans.get(position).getKind();
        return type.equals("Send") ? TYPE_SEND :
                (type.equals("Buy") ? TYPE_BUY :
                        (type.equals("Bring") ? TYPE_BRING : TYPE_OTHER));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Maps an order status code to its label, for example "2" gives 已完成, and any code outside "0"
     * to "3" gives an empty label. A null code throws because equals is called on it.
     */
    private String getStatus(String status) {
        String str = "";
        if(status.equals("0"))
            str ="未接单";
        else if(status.equals("1"))
            str = "已接单";
        else if(status.equals("2"))
            str = "已完成";
        else if(status.equals("3"))
            str = "已取消";

        return str;
    }

    /**
     * Same pattern for payment: "1" gives 已付款, "0" gives 未付款, and anything else gives an empty
     * string.
     */
    private String getPayStatus(String payStatus) {
        String str = "";
        if(payStatus.equals("0"))
            str ="未付款";
        else if(payStatus.equals("1"))
            str = "已付款";

        return str;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BillingAdapterBean billingAdapterBean = beans.get(position);

        // The type decides which layout is inflated and which view ids are looked up; each id is
        // only valid within its own layout.
        currentType = getItemViewType(position);//当前的位置通过方法返回当前位置所需要的的item类型
        CustomViewHolder viewHolder = null;

        if (currentType == TYPE_SEND) {
            // Send rows put the distance from the user in the title view and the delivery distance
            // in tvDistance.
            viewHolder = CustomViewHolder.get(context, convertView, parent, R.layout.mysendhis_item, position);

            tvTitle = (TextView) viewHolder.getView(R.id.tvImportance);
            tvItem1 = (TextView) viewHolder.getView(R.id.tvOrigin);
            tvItem2 = (TextView) viewHolder.getView(R.id.tvGet);
            tvItem3 = (TextView) viewHolder.getView(R.id.tvRemark);
            tvItem4 = (TextView) viewHolder.getView(R.id.tvStatusPay);
            tvItem5 = (TextView) viewHolder.getView(R.id.tvDistance);
            tvPay = (TextView) viewHolder.getView(R.id.tvMoney);
            tvStatus = (TextView) viewHolder.getView(R.id.tvStatus);

                    //distance,sourAddress,tarAddress
            tvTitle.setText(billingAdapterBean.getAwayFromDistance());
            tvItem5.setText(billingAdapterBean.getSendDistance());
            tvItem1.setText(billingAdapterBean.getSourAddress());
            tvItem2.setText(billingAdapterBean.getTarAddress());
            tvItem3.setText(billingAdapterBean.getRemarks());
            tvItem4.setText(getPayStatus(billingAdapterBean.getPatStatus()));
            tvStatus.setText(getStatus(billingAdapterBean.getStatus()));
            tvPay.setText(billingAdapterBean.getMoney());
        }
        else if(currentType == TYPE_BUY){//代购
            viewHolder = CustomViewHolder.get(context,convertView,parent,R.layout.mybuylist_item,position);

            tvTitle = (TextView) viewHolder.getView(R.id.tvName);
            tvItem1 = (TextView) viewHolder.getView(R.id.tvTarAddress);
            tvItem2 = (TextView) viewHolder.getView(R.id.tvBuyAddress);
            tvItem3 = (TextView) viewHolder.getView(R.id.tvBuyRequire);
            tvItem4 = (TextView) viewHolder.getView(R.id.tvSendTime);
            tvStatus = (TextView) viewHolder.getView(R.id.tvStatus);
            tvPay = (TextView) viewHolder.getView(R.id.tvPay);

            //buyName,receiveAddress,buyAddress,buyRequirement,createTime,status,money
            tvTitle.setText(billingAdapterBean.getBuyName());
            tvItem1.setText(billingAdapterBean.getReceiveAddress());
            tvItem2.setText(billingAdapterBean.getBuyAddress());
            tvItem3.setText(billingAdapterBean.getBuyRequirement());
            tvItem4.setText(billingAdapterBean.getCreateTime());
            tvStatus.setText(getStatus(billingAdapterBean.getStatus()));
            tvPay.setText(billingAdapterBean.getMoney());
        }
        else if(currentType == TYPE_BRING){//跑腿
            viewHolder = CustomViewHolder.get(context,convertView,parent,R.layout.mybringlist_item,position);

            tvTitle = (TextView) viewHolder.getView(R.id.tvStatusBus);
            tvItem1 = (TextView) viewHolder.getView(R.id.tvTarAddress);
            tvItem2 = (TextView) viewHolder.getView(R.id.tvByAddress);
            tvItem3 = (TextView) viewHolder.getView(R.id.tvEndAddress);
            tvItem4 = (TextView) viewHolder.getView(R.id.tvBeginTime);
            tvItem5 = (TextView) viewHolder.getView(R.id.tvEndTime);
            tvItem6 = (TextView) viewHolder.getView(R.id.tvVeichle);
            tvStatus = (TextView) viewHolder.getView(R.id.tvStatus);
            tvPay = (TextView) viewHolder.getView(R.id.tvPay);

            // A busStatus of "0" shows 开始接单 and the by-address line; any other value shows 我要用车
            // and hides that line. Both branches set visibility, so the outcome does not depend on
            // the view's earlier state. A null busStatus throws.
            if(billingAdapterBean.getBusStatus().equals("0")){
                tvTitle.setText("开始接单");
                tvItem2.setText(billingAdapterBean.getByAddress());
                tvItem2.setVisibility(View.VISIBLE);
            }
            else{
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
        }else {
            // Unknown kinds reuse the send layout with tvDistance and tvImportance swapped between
            // the title and item-5 fields, which has no visible effect because every field is
            // cleared to an empty string.
            viewHolder = CustomViewHolder.get(context, convertView, parent, R.layout.mysendhis_item, position);

            tvTitle = (TextView) viewHolder.getView(R.id.tvDistance);
            tvItem1 = (TextView) viewHolder.getView(R.id.tvOrigin);
            tvItem2 = (TextView) viewHolder.getView(R.id.tvGet);
            tvItem3 = (TextView) viewHolder.getView(R.id.tvRemark);
            tvItem4 = (TextView) viewHolder.getView(R.id.tvStatusPay);
            tvItem5 = (TextView) viewHolder.getView(R.id.tvImportance);
            tvPay = (TextView) viewHolder.getView(R.id.tvMoney);
            tvStatus = (TextView) viewHolder.getView(R.id.tvStatus);

            // 未知类型时清空内容
            tvTitle.setText("");
            tvItem5.setText("");
            tvItem1.setText("");
            tvItem2.setText("");
            tvItem3.setText("");
            tvItem4.setText("");
            tvStatus.setText("");
            tvPay.setText("");
        }

        // The listener captures position, not the bean, and rereads the lists when tapped, so it
        // reflects their contents at click time.
        viewHolder.getmConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed here because the shared currentType may have been overwritten by
                // getView calls for other rows before the tap.
                currentType = getItemViewType(position);
                if(currentType == TYPE_SEND){
                    Map<String, Object> temp = data.get(position);
                    Intent intent = new Intent();
                    // The cast assumes the map stores the order number as a String; a missing key
                    // sends a null extra.
                    orderNumber = (String) temp.get("orderNumber");
                    intent.putExtra("orderNumber",orderNumber);
                    intent.putExtra("orderKind","Billing");
                    intent.putExtra("type","1");
                    intent.setClass(context, MySendInfoActivity.class);
                    context.startActivity(intent);
                }
                else if(currentType == TYPE_BUY){
                    Intent intent = new Intent();
                    Map<String, Object> temp = data.get(position);
                    orderNumber =  (String)temp.get("orderNumber");
                    intent.putExtra("orderNumber",orderNumber);
                    // Buy taps send no orderKind extra, unlike the other two branches.
                    intent.putExtra("type","1");

                    intent.setClass(context, BuyOrderInfoActivity.class);
                    context.startActivity(intent);
                }
                else{
                    Intent intent = new Intent();
                    Map<String, Object> temp = data.get(position);
                    orderNumber =  (String)temp.get("orderNumber");
                    intent.putExtra("orderNumber",orderNumber);
                    intent.putExtra("orderKind","Billing");
                    intent.setClass(context, BringOrderInfoActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // Returns the holder's convert view, the same view that received the listener.
        return viewHolder.getmConvertView();
    }


}
