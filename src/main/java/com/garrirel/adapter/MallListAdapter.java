/*
 * Builds one row per store for a list, filling a reused or newly inflated row layout from a
 * MallModel. The type string given at construction decides whether the phone view appears: "mall"
 * hides it, and any other value shows it and tags it with the row's model. Each row also shows the
 * logo loaded through Glide, the store and category names, an optional coupon label and the
 * address.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrirel.model.MallModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

import java.util.List;

/**
 * 商城列表适配器
 */
public class MallListAdapter extends ArrayAdapter<MallModel> {
    private Context context;
    /**
     * This is compared with "mall" on every getView call and must not be null, since equals is
     * called on it.
     */
    private String type;

    public MallListAdapter(Context context, int resource, List<MallModel> objects, String type) {
        super(context, resource, objects);
        this.context = context;
        this.type = type;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a layout is inflated only when no old view is offered, and every
        // widget below is set again on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repast_listview, null);
        MallModel obj = getItem(position);
        // The model is stored on the row so that any code holding the view can get the item back
        // through getTag.
        convertView.setTag(obj);

        TextView tel_tv = convertView.findViewById(R.id.tel_tv);
        if (type.equals("mall")) {
            tel_tv.setVisibility(View.GONE);
        } else {
            tel_tv.setVisibility(View.VISIBLE);
            tel_tv.setTag(obj);
        }

        ImageView img_photo = convertView.findViewById(R.id.iv_mall_logo);
        String url = obj.getLogo();
        // If the logo URL fails to load, icon_shop_logo_bg is shown instead.
        Glide.with(context).load(url).error(R.drawable.icon_shop_logo_bg).into(img_photo);

        TextView store_name_txt = convertView.findViewById(R.id.store_name_txt);
        store_name_txt.setText(obj.getStore_name());

        //优惠券
        TextView coupon_name_text = convertView.findViewById(R.id.category_coupon_text);
        // The label is tagged even when hidden, so it always carries this row's store rather than
        // one from an earlier use of the view.
        coupon_name_text.setTag(obj);
        if (Utils.notBlank(obj.getCoupon_name())) {
            coupon_name_text.setVisibility(View.VISIBLE);
            coupon_name_text.setText(obj.getCoupon_name());
        } else {
            coupon_name_text.setVisibility(View.GONE);
        }

        TextView category_name_txt = convertView.findViewById(R.id.category_name_txt);
        category_name_txt.setText(obj.getCategory_name());

        TextView brand_desc_txt = convertView.findViewById(R.id.brand_desc_txt);
        // The literal text "null" in the address is shown as an empty string.
        if (obj.getAddress().equals("null")) {
            brand_desc_txt.setText("");
        } else {
            brand_desc_txt.setText(obj.getAddress());
        }
        return convertView;
    }
}
