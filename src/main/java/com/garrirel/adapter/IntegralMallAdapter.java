/*
 * Shows points-mall gift rows with a cover image, the cost in points, the gift name and an
 * exchange button. The button's background reflects whether any stock remains.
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
import com.garrirel.model.GiftListModel;
import com.garrirel.smartymall.R;

import java.util.List;

public class IntegralMallAdapter extends ArrayAdapter<GiftListModel> {

    private Context context;

    public IntegralMallAdapter(@android.support.annotation.NonNull Context context, int resource, @android.support.annotation.NonNull List<GiftListModel> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(final int position, @android.support.annotation.Nullable View convertView, @android.support.annotation.NonNull ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_integramall_listview, null);
        }

        final GiftListModel obj = getItem(position);
        view.setTag(obj);

        ImageView activity_img = (ImageView) view.findViewById(R.id.img_item_preview);
        String url = obj.getCouponCover();
        // Failed cover loads fall back to the shop-logo background drawable.
        Glide.with(context).load(url).error(R.drawable.icon_shop_logo_bg).into(activity_img);



        TextView pay_amount_txt = (TextView) view.findViewById(R.id.tv_item_description);

        // The cost is followed by the points suffix, so a pay amount of 500 shows as "500积分".
        pay_amount_txt.setText(obj.getPayAmount()+"积分");


        TextView activity_name_txt = (TextView) view.findViewById(R.id.tv_name_title);
        activity_name_txt.setText(obj.getCouponName());


        TextView tv_exchange_btn = (TextView) view.findViewById(R.id.tv_exchange_btn);
        // A stock of exactly 0 gives the grey background, and any other value gives pink. Both
        // branches set a background so that recycled rows are restyled.
        if(obj.getStock()==0){
            tv_exchange_btn.setBackgroundResource(R.drawable.circle_gray_color5);
        }else{
            tv_exchange_btn.setBackgroundResource(R.drawable.circle_pink_color);
        }
        // The gift object itself is the tag, so a click handler on this button can read the item
        // directly. No listener is attached here.
        tv_exchange_btn.setTag(obj);




        return view;
    }
}
