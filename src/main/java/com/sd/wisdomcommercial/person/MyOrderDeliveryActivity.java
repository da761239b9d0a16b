/*
 * Lists the user's takeout orders, each with a coloured payment badge, and opens the takeout
 * detail screen for the row that is tapped. onCreate sets the shared collect layout, registers the
 * click handler, then calls myOrder. The success callback keeps the parsed orders only when the
 * reply code is "0", then swaps in a new Adapter. orderList is shared by the adapter and the click
 * handler, so positions agree. The status passed to the detail screen decides there whether a pay
 * button gets a click handler, and onRefesh reloads the list the same way.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description:外卖
 * @Package:com.sd.wisdomcommercial.person
 */

public class MyOrderDeliveryActivity extends AjaxActivity {
    /**
     * Activity reference used by the inner adapter and the click listener.
     */
    private Context context;
    private ListView mListView;
    /**
     * Null before the first successful reply and replaced whole on every reload.
     */
    private ArrayList<Product> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.my_collect_layout);
        initView();
        myOrder();
    }

    private void initView() {
        // The list id comes from the shared collect layout set in onCreate, not from an
        // order-specific layout.
        mListView = (ListView) findViewById(R.id.my_collect_listview);
        setTitleText(getResources().getString(R.string.my_order_delivery));
        hideNvaImageButton();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes orderList directly, because the adapter draws its rows from
                // that same list in the same order.
                Product order = orderList.get(position);
                Intent intent = new Intent(context, MyOrderDeliveryDetialActivity.class);
                intent.putExtra("orderNum", order.getOrderNum());
                intent.putExtra("goodsId", order.getGoodsId());
                // The key is spelled "orderStaus" here and in MyOrderDeliveryDetialActivity, so
                // both places must change together.
                intent.putExtra("orderStaus", order.getOrderStatus());
                startActivity(intent);
            }
        });
    }

    /**
     * 描    述：我的订单
     * 方法名：myOrder
     */
    private void myOrder() {
        String url = "http://api.shop.example:8092/json/takeout/list";
        AjaxParams params = new AjaxParams();
        // userId comes from AjaxActivity and limits the list to that user's takeout orders.
        params.put("userId", userId);
        httpPost(url, params, new LoadCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any code other than the string "0" keeps the old list on screen and shows no
                    // message.
                    if ("0".equals(json.getString("code"))) {
                        // Parsing into a new list and a new Adapter redraws every row; a parse
                        // failure goes to the catch and is only logged.
                        orderList = Tools.parseFromJsons(json.getString("data"),
                                new TypeToken<List<Product>>() {}.getType());
                        mListView.setAdapter(new Adapter());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefesh(View v) {
        myOrder();
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Zero rows while orderList is null keeps the list empty before data arrives.
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public Object getItem(int position) {

            return orderList == null ? 0 : orderList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Uses the shared order row layout, whose status view holds the payment badge.
                convertView = LayoutInflater.from(context).inflate(R.layout.my_order__item_layout, null);
                holder.name = (TextView) convertView.findViewById(R.id.my_order_listview_item_title);
                holder.pay = (TextView) convertView.findViewById(R.id.my_order_listview_item_paystaus);
                holder.price = (TextView) convertView.findViewById(R.id.my_order_listview_item_price);
                holder.image = (ImageView) convertView.findViewById(R.id.my_order_listview_item_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Product order = (Product) getItem(position);
            holder.name.setText(order.getGoodsName());
            // Status "1" is unpaid (yellow), "2" is paid (default nav colour) and "3" is cash on
            // delivery (yellow); any other value leaves the badge unchanged.
            if ("1".equals(order.getOrderStatus())) {
                holder.pay.setText("未付款");
                holder.pay.setTextColor(getResources().getColor(R.color.yellow));
                holder.pay.setBackgroundResource(R.drawable.boder_yellow_shape);
            } else if ("2".equals(order.getOrderStatus())) {
                holder.pay.setText("已付款");
                holder.pay.setTextColor(getResources().getColor(R.color.nav_default_text_color));
                holder.pay.setBackgroundResource(R.drawable.boder_dark_shape);
            } else if ("3".equals(order.getOrderStatus())) {
                holder.pay.setText("货到付款");
                holder.pay.setTextColor(getResources().getColor(R.color.yellow));
                holder.pay.setBackgroundResource(R.drawable.boder_yellow_shape);
            }
            // For example, a sumPrice of 18 and an amount of 3 give "总价：18元    数量：3".
            holder.price.setText("总价：" + order.getSumPrice() + "元    " + "数量：" + order.getAmount());
            // Rows whose product has no image skip the image load entirely.
            if (order.getGoodsImage() != null && order.getGoodsImage().size() > 0) {
                ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + order.getGoodsImage().get(0),
                        holder.image);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views in the row's tag, so reused rows skip findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView pay;
        TextView price;
        ImageView image;
    }
}
