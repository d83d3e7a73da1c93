/*
 * Shows a user's coupons, one ListBean per row, with a title, price, description and a picture and
 * time line that depend on the coupon's state. The display mode is derived from the constructor's
 * resource argument plus one. Modes 1 and 2 show the round cover image and the validity range,
 * mode 3 shows a used stamp and mode 4 an expired stamp, and both of those gray out the text. The
 * widget fields are bound by ButterKnife to whichever row getView is filling, so they are valid
 * only during that call.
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
import com.garrirel.model.MyCouponListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;
import com.garrirel.view.CircleTransform;

import java.util.List;

public class MyCouponListAdapter extends ArrayAdapter<MyCouponListModel.ListBean> {

    private Context context;

    private int type;

    @BindView(R.id.img_pic)
    ImageView imgPic;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_price)
    TextView txtPrice;
    @BindView(R.id.txt_tips)
    TextView txtTips;
    @BindView(R.id.txt_time)
    TextView txtTime;
    @BindView(R.id.img_status)
    ImageView imgStatus;


    public MyCouponListAdapter(Context context, int resource, List<MyCouponListModel.ListBean> objects) {
        super(context, resource, objects);
        this.context = context;
        // For example, a resource of 2 gives type 3, the used layout. A type outside 1 to 4
        // matches no case, so the picture, stamp and time line stay as the view last had them.
        this.type = resource + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon_list, null);
        }

        // Rebinding on every call points the fields at the current row; without it they would
        // still refer to the row bound last.
        ButterKnife.bind(this, convertView);

        MyCouponListModel.ListBean listBean = getItem(position);

        convertView.setTag(listBean);

        txtTitle.setText(listBean.getCoupon_name());
        // Category "1002" shows the denomination as a discount with 折, so 8 becomes "8折". A blank
        // or any other category shows it as a yuan amount, such as "￥20".
        if (Utils.notBlank(listBean.getCategory()) && listBean.getCategory().equals("1002")) {
            txtPrice.setText(listBean.getDenomination() + "折");
        } else {
            txtPrice.setText("￥" + listBean.getDenomination());
        }
        txtTips.setText(listBean.getCoupon_desc());

        switch (type) {
            case 1:
            case 2:
                imgPic.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.GONE);
                // The cover is cropped round by CircleTransform and falls back to wode_touxiang if
                // it fails to load.
                Glide.with(context).load(listBean.getCoupon_cover()).error(R.drawable.wode_touxiang).transform(new CircleTransform(context)).into(imgPic);
                // Both timestamps go through Utils.timeStamp2DateWithoutTime and are joined with "
                // 至 " after the "有效期：" prefix.
                txtTime.setText("有效期：" + Utils.timeStamp2DateWithoutTime(listBean.getStart_time()) + " 至 " + Utils.timeStamp2DateWithoutTime(listBean.getEnd_time()));
                break;
            case 3:
                imgPic.setVisibility(View.GONE);
                imgStatus.setVisibility(View.VISIBLE);
                txtTime.setText("已使用");

                Glide.with(context).load(R.drawable.icon_use).into(imgStatus);

                txtTitle.setTextColor(context.getResources().getColor(R.color.gray));
                txtTips.setTextColor(context.getResources().getColor(R.color.gray));
                txtPrice.setTextColor(context.getResources().getColor(R.color.gray9));
                break;
            case 4:
                imgPic.setVisibility(View.GONE);
                imgStatus.setVisibility(View.VISIBLE);
                txtTime.setText("已过期");
                Glide.with(context).load(R.drawable.icon_time_over).into(imgStatus);
                txtTitle.setTextColor(context.getResources().getColor(R.color.gray));
                txtTips.setTextColor(context.getResources().getColor(R.color.gray));
                txtPrice.setTextColor(context.getResources().getColor(R.color.gray9));
                break;
        }
        return convertView;
    }
}
