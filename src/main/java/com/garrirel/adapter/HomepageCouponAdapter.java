/*
 * Shows home page coupon rows with a banner cropped to rounded corners, the promotion and store
 * names, and a countdown. The countdown runs to the start time when compare_date returns 1 for
 * start against now, and to the end time otherwise.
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
import com.garrirel.model.CouponItemModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;
import com.garrirel.view.GlideRoundTransform;

import java.util.List;

public class HomepageCouponAdapter extends ArrayAdapter<CouponItemModel> {

    private Context context;

    public HomepageCouponAdapter(@android.support.annotation.NonNull Context context, int resource, @android.support.annotation.NonNull List<CouponItemModel> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(final int position, @android.support.annotation.Nullable View convertView, @android.support.annotation.NonNull ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_homecoupon_listview, null);
        }

        final CouponItemModel obj = getItem(position);
        view.setTag(obj);

        ImageView activity_img = (ImageView) view.findViewById(R.id.home_activity_img);
        String url = obj.getImage();
        // The banner is loaded through GlideRoundTransform with 5 as its argument, and falls back
        // to the placeholder drawable if loading fails.
        Glide.with(context).load(url).error(R.drawable.bg_pic_youhui).transform(new GlideRoundTransform(context,5)).into(activity_img);



        TextView prom_name_txt = (TextView) view.findViewById(R.id.home_coupon_txt);
        Utils.timeStamp2DateWithoutTime("" + obj.getEnd_time());
        prom_name_txt.setText(obj.getProm_name());


        TextView store_name_txt = (TextView) view.findViewById(R.id.home_activity_name_txt);
        // The row content is looked up and filled on each call; no view holder is kept.
        store_name_txt.setText(obj.getStore_name());

        TextView endtime_txt = (TextView) view.findViewById(R.id.home_activity_endtime_txt);
        // The timestamp values are turned into strings with "" + value before they are converted
        // to dates.
        if( Utils.compare_date( Utils.timeStamp2Date("" + obj.getStart_time()),Utils.getCurrentDateTime())==1){
            // Before the start, the countdown runs from now to the start time and is labelled
            // "开始".
            String tims = Utils.getDistanceTime(Utils.getCurrentDateTime(),Utils.timeStamp2Date("" + obj.getStart_time()));
            endtime_txt.setText("剩" + tims+"  开始");

        }else{
            // Otherwise the end time comes first and now second, and the label reads "结束".
            String tim = Utils.getDistanceTime(Utils.timeStamp2Date("" + obj.getEnd_time()),Utils.getCurrentDateTime());
            endtime_txt.setText("剩" + tim+"  结束");

        }



        return view;
    }
}
