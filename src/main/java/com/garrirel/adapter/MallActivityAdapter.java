/*
 * Shows mall activity rows with a rounded banner, a start~end date range and a state icon. The
 * state comes from one status string stored on the whole adapter, not from each item, so every row
 * shows the same icon.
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

public class MallActivityAdapter extends ArrayAdapter<CouponItemModel> {

    private Context context;
    /**
     * setStatus must be called before rows are drawn, because getView calls equals on this field.
     */
    private String status;

    public MallActivityAdapter(@android.support.annotation.NonNull Context context, int resource, @android.support.annotation.NonNull List<CouponItemModel> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(final int position, @android.support.annotation.Nullable View convertView, @android.support.annotation.NonNull ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mallactivity_listview, null);
        }

        final CouponItemModel obj = getItem(position);
        view.setTag(obj);

        ImageView activity_img = (ImageView) view.findViewById(R.id.mall_activity_img);
        String url = obj.getImage();
        // The banner uses GlideRoundTransform with 5 as its argument and falls back to the
        // placeholder drawable if loading fails.
        Glide.with(context).load(url).error(R.drawable.bg_pic_youhui).transform(new GlideRoundTransform(context,5)).into(activity_img);



        TextView watch_count_txt = (TextView) view.findViewById(R.id.watch_count_txt);

        // Both timestamps go through the date-only formatter and are joined with "~", giving one
        // range label per row.
        String statiem = Utils.timeStamp2DateWithoutTime("" + obj.getStart_time());
        String endtiem = Utils.timeStamp2DateWithoutTime("" + obj.getEnd_time());
        watch_count_txt.setText(statiem+"~"+endtiem);

        ImageView active_state = (ImageView) view.findViewById(R.id.active_state);
        // "1001" selects icon_jinxingzhong, "1003" selects icon_weikaishi, and any other value
        // selects icon_yijieshu.
        if( status.equals("1001")){
            active_state.setBackgroundResource(R.drawable.icon_jinxingzhong);
        }else if( status.equals("1003")){
            active_state.setBackgroundResource(R.drawable.icon_weikaishi);
        }else{
            active_state.setBackgroundResource(R.drawable.icon_yijieshu);
        }



        return view;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
