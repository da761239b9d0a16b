/*
 * Shows the signed-in user's reservation orders as a list and opens a detail screen for the row
 * that is tapped. onCreate sets the layout and wires the click handler in initView, then calls
 * myOrder. myOrder posts the inherited userId, and when the reply's code is "0" it parses the data
 * array into orderList and attaches a new Adapter. The adapter and the click handler both read
 * orderList, so a row's position and a tap's position point at the same entry. onRefesh repeats
 * the same request, which replaces orderList and the adapter.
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
 * @Description:预约产品订单列表
 * @Package:com.sd.wisdomcommercial.person
 */

public class MyOrderAppointmentListActivity extends AjaxActivity {
    /**
     * Activity reference used by the inner classes to build intents and inflate rows.
     */
    private Context context;
    private ListView mListView;
    /**
     * Null until the first successful reply, then replaced as a whole on each load rather than
     * appended to.
     */
    private ArrayList<Product> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.my_order_list_layout);
        initView();
        myOrder();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.my_order_listview);
        hideNvaImageButton();
        setTitleText("预约订单");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes orderList directly, because the adapter draws its
                // rows from the same list in the same order.
                Product order = orderList.get(position);
                Intent intent = new Intent(context, MyOrderAppointmentDetialActivity.class);
                // The detail screen receives the order number and the goods id under these exact
                // keys, so a renamed key must also change where it is read.
                intent.putExtra("orderNum", order.getOrderNum());
                intent.putExtra("goodsId", order.getGoodsId());
                startActivity(intent);
            }
        });

    }

    /**
     * 描    述：我的订单
     * 方法名：myOrder
     */
    private void myOrder() {
        String url = "http://api.shop.example:8092/json/reserv/food/list";
        AjaxParams params = new AjaxParams();
        // userId comes from AjaxActivity, so the list covers only that user's reservations.
        params.put("userId", userId);
        httpPost(url, params, new LoadCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the string code "0" counts as success; any other code leaves the
                    // current list and adapter untouched and shows no message.
                    if ("0".equals(json.getString("code"))) {
                        // The whole data array becomes a new list, and a new Adapter redraws the
                        // ListView from it; malformed JSON or a missing key ends in the catch
                        // below and is only logged.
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

            // Reporting 0 rows while orderList is null keeps the list empty until data arrives.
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
                // Inflated with a null parent, so the ListView supplies the row's layout params
                // instead of the item layout's root.
                convertView = LayoutInflater.from(context).inflate(R.layout.my_order_listview_item_layout, null);
                holder.name = (TextView) convertView.findViewById(R.id.my_order_listview_item_title);
                holder.image = (ImageView) convertView.findViewById(R.id.my_order_listview_item_pic);
                holder.payLayout = convertView.findViewById(R.id.listview_item_pay_layout);
                holder.pay = (TextView) convertView.findViewById(R.id.my_order_listview_item_pay_textview);
                holder.price = (TextView) convertView.findViewById(R.id.price_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Product order = (Product) getItem(position);
            holder.name.setText(order.getGoodsName());
            // For example, a sumPrice of 25 and an amount of 2 give "总价：25元      数量：2".
            holder.price.setText("总价：" + order.getSumPrice() + "元      数量：" + order.getAmount());

            // Starting from an empty path means a product with no images still calls displayImage,
            // with only the base file address, which replaces whatever picture a recycled row
            // showed before.
            String url = "";
            ArrayList<String> imageurl = order.getGoodsImage();
            if (imageurl != null && imageurl.size() > 0) {
                url = imageurl.get(0);
            }
            ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + url, holder.image);

            return convertView;
        }
    }

    /**
     * Holds a row's child views in the row's tag, so getView can skip findViewById when it reuses
     * a row.
     */
    class ViewHolder {
        TextView name;
        ImageView image;
        View payLayout;
        TextView pay;
        TextView price;

    }
}
