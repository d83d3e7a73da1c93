/*
 * Shows orders with the store's round logo, the paid amount, the store name and a time split over
 * two views. The creation timestamp goes through Utils.timeStamp3 and then Utils.formatDateTime.
 * When the result mentions 今天 or 昨天, it is split into a day label and a time. Otherwise, the day
 * and the time come from Utils.changeweek and Utils.timeStamp applied to the raw timestamp.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrirel.model.MyOrderListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;
import com.garrirel.view.CircleTransform;

import java.util.List;

/**
 * 列表适配器
 */
public class MyOrderListAdapter extends ArrayAdapter<MyOrderListModel> {

    private Context context;

    public MyOrderListAdapter(Context context, int resource, List<MyOrderListModel> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_orderlist_listview, null);
        MyOrderListModel obj = getItem(position);
        convertView.setTag(obj);

        ImageView img_photo = convertView.findViewById(R.id.img_photo);
        String logo = obj.getLogo();
        Glide.with(context).load(logo).error(R.drawable.icon_shop_logo_bg).transform(new CircleTransform(context)).into(img_photo);

        TextView tv_paid_amount = convertView.findViewById(R.id.tv_paid_amount);
        // The paid amount is converted to float, formatted by Utils.DecimalFormat2 and shown after
        // the ￥ sign.
        tv_paid_amount.setText("￥" + Utils.DecimalFormat2(obj.getPaid_amount().floatValue()));

        TextView tv_store_name = convertView.findViewById(R.id.tv_store_name);
        tv_store_name.setText(obj.getStore_name());

        String create_time = Utils.timeStamp3("" + obj.getCreate_time());

        TextView tv_create_time = convertView.findViewById(R.id.tv_create_time);
        TextView tv_time_hour = convertView.findViewById(R.id.tv_time_hour);
        // In this branch the formatted text must contain a space. The part before the first space
        // goes to the day view and the part after it goes to the hour view.
        if(Utils.formatDateTime(create_time).contains("今天")||Utils.formatDateTime(create_time).contains("昨天")){
            tv_create_time.setText(Utils.formatDateTime(create_time).split(" ")[0]);
            tv_time_hour.setText(Utils.formatDateTime(create_time).split(" ")[1]);
        }else{
            tv_create_time.setText(Utils.changeweek("" + obj.getCreate_time()));
            tv_time_hour.setText(Utils.timeStamp("" + obj.getCreate_time()));
        }
        return convertView;
    }
}
