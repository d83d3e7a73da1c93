/*
 * Lists gift exchange records, filling each row from a MyGiftModel with the ticket name, cover
 * image, coupon name, exchange code and a time line. The type set through setType chooses the
 * wording. "1001" shows a validity range from creation to end time and a "领取" button. Any other
 * value shows the consume time and "已领取". The button view is tagged with its row's model.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrirel.model.MyGiftModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

import java.util.List;

public class MyGiftAdapter extends ArrayAdapter<MyGiftModel> {
    private String type;
    private Context context;
    public MyGiftAdapter(Context context, int resource, List<MyGiftModel> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    /**
     * This must be called before the list first draws, because getView calls equals on type and
     * the field starts out null.
     */
    public void setType(String type){
        this.type = type;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mygiftexchange_listview, null);
        MyGiftModel obj = getItem(position);
        convertView.setTag(obj);

        TextView tv_gift_btn = convertView.findViewById(R.id.tv_gift_btn);
        // This lets code that holds only the button view get the row's gift through getTag.
        tv_gift_btn.setTag(obj);
        TextView txt_title = convertView.findViewById(R.id.txt_title);

        txt_title.setText(obj.getTicketName());
        TextView tv_item_time = convertView.findViewById(R.id.tv_item_time);

        LinearLayout layout = convertView.findViewById(R.id.bg_mygift);
        if(type.equals("1001")){
            // Each time value is turned into a string by prefixing "" before
            // Utils.timeStamp2DateWithoutTime formats it.
            tv_item_time.setText("有效期：" + Utils.timeStamp2DateWithoutTime("" + obj.getCreateTime())+"至"+Utils.timeStamp2DateWithoutTime("" + obj.getEnd_time()));
            tv_gift_btn.setText("领取");
        }else{
            tv_item_time.setText("领取时间：" + Utils.timeStamp2DateWithoutTime("" + obj.getConsume_time()));
            tv_gift_btn.setText("已领取");
        }

        ImageView img_photo = convertView.findViewById(R.id.iv_item_preview);
        String url = obj.getCoupon_cover();
        // If the cover fails to load, icon_shop_logo_bg is shown instead.
        Glide.with(context).load(url).error(R.drawable.icon_shop_logo_bg).into(img_photo);

        TextView tv_gift_name = convertView.findViewById(R.id.tv_gift_name);
        tv_gift_name.setText(obj.getCoupon_name());

        TextView order_number = convertView.findViewById(R.id.tv_item_order_number);

        order_number.setText("兑换单号：" + obj.getTicket_code());

        return convertView;
    }
}
