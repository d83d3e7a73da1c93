/*
 * Fills a store list row with the store's logo, name and address. ButterKnife rebinds the
 * adapter's own view fields to whichever row is being drawn.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garrirel.model.CheckStoreModel;
import com.garrirel.smartymall.R;

import java.util.List;

public class CheckStoreListAdapter extends ArrayAdapter<CheckStoreModel.ListBean> {
    private Context context;
    /**
     * These fields point at the views of the row bound most recently, so they are valid only
     * inside the current getView call.
     */
    @BindView(R.id.img_shop_pic)ImageView imgShopPic;
    @BindView(R.id.txt_shop_title)TextView txtShopTitle;
    @BindView(R.id.txt_shop_location)TextView txtShopLocation;
    public CheckStoreListAdapter(@android.support.annotation.NonNull Context context, int resource, @android.support.annotation.NonNull List<CheckStoreModel.ListBean> objects) {
        super(context, resource, objects);
        this.context=context;
    }

    @Override
    public View getView(int position, @android.support.annotation.Nullable View convertView, @android.support.annotation.NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_checkstorelist, null);
        }
        // Binding runs on every call, including recycled rows, so that the fields below refer to
        // this row and not an earlier one.
        ButterKnife.bind(this,view);
        final CheckStoreModel.ListBean obj = getItem(position);
        view.setTag(obj);
        // If the logo cannot be loaded, the placeholder drawable is shown instead.
        Glide.with(context).load(obj.getLogo()).error(R.drawable.bg_pic_youhui).into(imgShopPic);
        txtShopTitle.setText(obj.getMerchant_name());
        txtShopLocation.setText(obj.getAddress());
        return view;
    }
}
