/*
 * Shows a list of open orders in three layouts picked by each AdapterBean's kind (Send, Buy,
 * Bring), filling rows from the bean's generic item fields. mDatas drives the row count, the types
 * and the text. data holds the matching raw map for each row, which is serialized to JSON with
 * Gson and handed to the detail screen when the row is tapped. Both lists are read at the same
 * position, so they must stay aligned.
 */
package com.example.xueqiao.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xueqiao.Activity.BringOrderDetailActivity;
import com.example.xueqiao.Activity.BuyOrderDetailActivity;
import com.example.xueqiao.Activity.SendOrderDetailActivity;
import com.example.xueqiao.Bean.AdapterBean;
import com.example.xueqiao.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends BaseAdapter{
    private static final int TYPE_SEND = 0;
    private static final int TYPE_BUY = 1;
    private static final int TYPE_BRING = 2;
    private static final int TYPE_OTHER = 3;
    private static final int TYPE_COUNT = 4;
    private TextView tvItem1;// 标题
    private TextView tvItem2;// 目的地/取货地
    private TextView tvItem3;// 时间前/时间后
    private TextView tvItem4;// 时间/送货地
    private TextView tvLayout;//出发点/无
    private TextView tvPay;// 报酬
    private TextView tvStatus;// 状态

    /**
     * The empty list is replaced by the constructor's argument, and only the click listeners read
     * it.
     */
    protected List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private int currentType = 0;
    Context context;
    /**
     * Order beans backing each row; getCount and getItem both use this list, so data needs an
     * entry for every position in it.
     */
    private List<AdapterBean> mDatas;

    //Adapter的构造函数，负责传入所需的数据
    public MySimpleAdapter(Context context, List<AdapterBean> mDatas, List<Map<String, Object>> data) {
        this.context = context;
        this.mDatas = mDatas;
        this.data = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean, not the map that is sent on tap.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal means a null kind does not throw and maps to TYPE_OTHER, like
        // any other unknown kind.
        return ("Send".equals(mDatas.get(position).getKind())) ? TYPE_SEND :
                ("Buy".equals(mDatas.get(position).getKind()) ? TYPE_BUY :
                        ("Bring".equals(mDatas.get(position).getKind()) ? TYPE_BRING : TYPE_OTHER));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read once per call for binding only; the click listener reads data instead.
        AdapterBean adapterBean = mDatas.get(position);
        // getView only binds Send, Buy and Bring. Any other type gets an empty send row.
        currentType = getItemViewType(position);
        CustomViewHolder viewHolder = null;
        // Send and Buy rows hide the status view, and no branch sets it visible again.
        if(currentType == TYPE_SEND){
            viewHolder = CustomViewHolder.get(context,convertView,parent,R.layout.sendlist_item,position);
            tvItem1 = (TextView)viewHolder.getView(R.id.tvItemName);
            tvItem2 = (TextView)viewHolder.getView(R.id.tvOrigin);
            tvItem3 = (TextView)viewHolder.getView(R.id.tvGet);
            tvItem4 = (TextView)viewHolder.getView(R.id.tvGetTime);
            tvLayout = (TextView)viewHolder.getView(R.id.tvDistance);
            tvPay = (TextView)viewHolder.getView(R.id.tvMoney);
            tvStatus = (TextView)viewHolder.getView(R.id.tvStatus);

            tvItem1.setText(adapterBean.getItem1Content());
            tvItem2.setText(adapterBean.getItem2Content());
            tvItem3.setText(adapterBean.getItem3Content());
            tvItem4.setText(adapterBean.getItem4Content());
            tvLayout.setText(adapterBean.getLayout());
            tvPay.setText(adapterBean.getMoney());
            tvStatus.setVisibility(View.GONE);
        }else if(currentType == TYPE_BUY){
            // Buy rows use only items 1 to 3 and the money; item 4 and the layout value are
            // ignored.
            viewHolder = CustomViewHolder.get(context,convertView,parent,R.layout.buylist_item,position);

            tvItem1 = (TextView)viewHolder.getView(R.id.tvName);
            tvItem2 = (TextView)viewHolder.getView(R.id.tvTarAddress);
            tvItem3 = (TextView)viewHolder.getView(R.id.tvTimeLimit);
            tvPay = (TextView)viewHolder.getView(R.id.tvPay);
            tvStatus = (TextView)viewHolder.getView(R.id.tvStatus);

            tvItem1.setText(adapterBean.getItem1Content());
            tvItem2.setText(adapterBean.getItem2Content());
            tvItem3.setText(adapterBean.getItem3Content());
            tvPay.setText(adapterBean.getMoney());
            tvStatus.setVisibility(View.GONE);
        }else if(currentType == TYPE_BRING){
            viewHolder = CustomViewHolder.get(context,convertView,parent,R.layout.bringlist_item,position);

            tvItem1 = (TextView)viewHolder.getView(R.id.tvTarAddress);
            tvItem2 = (TextView)viewHolder.getView(R.id.tvEndAddress);
            tvItem3 = (TextView)viewHolder.getView(R.id.tvTimeLimit);
            tvPay = (TextView)viewHolder.getView(R.id.tvPay);
            tvLayout = (TextView)viewHolder.getView(R.id.tvStatusBus);

            tvItem1.setText(adapterBean.getItem1Content());
            tvItem2.setText(adapterBean.getItem2Content());
            tvItem3.setText(adapterBean.getItem3Content());
            tvPay.setText(adapterBean.getMoney());
            // A layout value of "1" shows --我要用车 and anything else shows --开始接单; a null value
            // throws. Here the value acts as a flag, whereas send rows display it as text.
            if(adapterBean.getLayout().equals("1"))
                tvLayout.setText("--我要用车");
            else
                tvLayout.setText("--开始接单");
        }else{
            // Nothing is bound, and the click listener below has no branch for this type, so
            // tapping such a row does nothing.
            viewHolder = CustomViewHolder.get(context,convertView,parent,R.layout.sendlist_item,position);
        }

        viewHolder.getmConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed from position because the shared currentType is overwritten by each
                // getView call.
                currentType = getItemViewType(position);
                if(currentType == TYPE_SEND){

                    Map<String, Object> temp = data.get(position);
                    // The whole row map travels as one JSON string that the detail screen must
                    // parse back. The extra keys differ per type: id with Item for send rows,
                    // buyBean with item for buy rows, and bringBean with item for bring rows.
                    Gson gson = new Gson();
                    Intent intent = new Intent(context, SendOrderDetailActivity.class);
                    intent.putExtra("id",gson.toJson(temp));
                    // The position is passed alongside the JSON, under an uppercase key only in
                    // this branch.
                    intent.putExtra("Item",position);
                    context.startActivity(intent);
                }else if(currentType == TYPE_BUY){
                    Gson gson = new Gson();
                    Map<String, Object> temp = data.get(position);
                    Intent intent = new Intent(context, BuyOrderDetailActivity.class);
                    intent.putExtra("buyBean",gson.toJson(temp));
                    intent.putExtra("item",position);
                    context.startActivity(intent);
                }else if(currentType == TYPE_BRING){
                    Gson gson = new Gson();
                    Map<String, Object> temp = data.get(position);
                    Intent intent = new Intent(context, BringOrderDetailActivity.class);
                    intent.putExtra("bringBean",gson.toJson(temp));
                    intent.putExtra("item",position);
                    context.startActivity(intent);
                }
            }
        });
        // Returns the holder's convert view, which now carries the listener.
        return viewHolder.getmConvertView();
    }

}
