/*
 * Shows orders as a compact row with only the store's logo and the store name. The logo is cropped
 * round and falls back to icon_shop_logo_bg when it cannot load, and the name is emptied when
 * blank.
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
public class MyOrderHuntListAdapter extends ArrayAdapter<MyOrderListModel> {

    private Context context;

    public MyOrderHuntListAdapter(Context context, int resource, List<MyOrderListModel> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_myorder_huntlist, null);
        MyOrderListModel obj = getItem(position);
        // The model is stored on the row so that code holding the view can read it back with
        // getTag.
        convertView.setTag(obj);

        ImageView img_photo = convertView.findViewById(R.id.bg_logo);
        String logo = obj.getLogo();
        Glide.with(context).load(logo).error(R.drawable.icon_shop_logo_bg).transform(new CircleTransform(context)).into(img_photo);


        TextView tv_order_name = convertView.findViewById(R.id.tv_order_name);
        // Setting "" in the blank case clears any text left from the row this view showed before.
        if (Utils.notBlank(obj.getStore_name())) {
            tv_order_name.setText(obj.getStore_name());
        } else {
            tv_order_name.setText("");
        }


        return convertView;
    }
}
