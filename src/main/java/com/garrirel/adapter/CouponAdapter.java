/*
 * Shows coupon list rows with a banner image, store logo, promotion name and store name. It also
 * shows a countdown that runs to the start time or to the end time, depending on how the start
 * time compares with the current time.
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

import java.util.List;

public class CouponAdapter extends ArrayAdapter<CouponItemModel> {

    private Context context;

    public CouponAdapter(@android.support.annotation.NonNull Context context, int resource, @android.support.annotation.NonNull List<CouponItemModel> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(final int position, @android.support.annotation.Nullable View convertView, @android.support.annotation.NonNull ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated without a parent; recycled rows skip this step.
            view = LayoutInflater.from(context).inflate(R.layout.item_coupon_listview, null);
        }

        final CouponItemModel obj = getItem(position);
        view.setTag(obj);

        // Views are found by id on every call, because no holder is cached on the row.
        ImageView activity_img = (ImageView) view.findViewById(R.id.im_coupon_img);
        String url = obj.getImage();
        Glide.with(context).load(url).error(R.drawable.bg_pic_youhui).into(activity_img);
        ImageView im_coupon_logo = (ImageView) view.findViewById(R.id.im_coupon_logo);
        String logo = obj.getLogo();
        // The logo has its own fallback drawable, separate from the banner's.
        Glide.with(context).load(logo).error(R.drawable.icon_shop_logo_bg).into(im_coupon_logo);


        TextView coupon_tiem_txt = (TextView) view.findViewById(R.id.coupon_tiem_txt);
        coupon_tiem_txt.setText(obj.getProm_name());



        TextView home_store_name = (TextView) view.findViewById(R.id.home_store_name);
        home_store_name.setText(obj.getStore_name());


        TextView coupon_endtime_txt = (TextView) view.findViewById(R.id.coupon_endtime_txt);
        // Numeric timestamps are turned into strings through "" + value before conversion. When
        // compare_date returns 1 for the start time against now, the label counts down to the
        // start; any other result counts down to the end.
        if( Utils.compare_date( Utils.timeStamp2Date("" + obj.getStart_time()),Utils.getCurrentDateTime())==1){
            // The current time is passed first and the start time second. The end branch below
            // passes the end time first and the current time second.
            String tim = Utils.getDistanceTime(Utils.getCurrentDateTime(),Utils.timeStamp2Date("" + obj.getStart_time()));
            coupon_endtime_txt.setText("剩" + tim+"  开始");

        }else{
            String tim = Utils.getDistanceTime(Utils.timeStamp2Date("" + obj.getEnd_time()),Utils.getCurrentDateTime());
            coupon_endtime_txt.setText("剩" + tim+"  结束");

        }


        return view;
    }
}
