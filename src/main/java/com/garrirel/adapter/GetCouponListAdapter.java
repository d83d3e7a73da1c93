/*
 * Lists coupons that can be claimed, each with a cover, name, remaining stock, value, description
 * and a claim button. The row's colours and button state depend on stock and category. Taps on the
 * button go to the MyClickListener passed to the constructor, and the row position is stored as
 * the button's tag so the listener can find the item.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garrirel.model.GetCouponListModel;
import com.garrirel.smartymall.R;

import java.util.List;

public class GetCouponListAdapter extends ArrayAdapter<GetCouponListModel.ListBean> implements View.OnClickListener{
    private Context context;
    /**
     * This is the layout resource id passed to the base constructor. getView inflates its own
     * layout instead.
     */
    private int type;
    private List<GetCouponListModel.ListBean> list;
    @BindView(R.id.layout_right)
    LinearLayout layoutRight;
    @BindView(R.id.img_pic)
    ImageView imgPic;
    @BindView(R.id.txt_coupon_name)
    TextView txtCouponName;
    @BindView(R.id.txt_stock)
    TextView txtStock;
    @BindView(R.id.txt_price)
    TextView txtPrice;
    @BindView(R.id.txt_getcoupon_btn)
    TextView txtGetBtn;
    @BindView(R.id.txt_desc)
    TextView txtDesc;

    public GetCouponListAdapter(@android.support.annotation.NonNull Context context, int type, @android.support.annotation.NonNull List<GetCouponListModel.ListBean> objects, MyClickListener listen) {
        super(context, type, objects);
        this.context = context;
        this.type=type;
        this.list=objects;
        this.mListener=listen;
    }

    @Override
    public View getView(int position, @android.support.annotation.Nullable View convertView, @android.support.annotation.NonNull ViewGroup parent) {
        View view = convertView;
        if(view==null){

            view = LayoutInflater.from(context).inflate(R.layout.item_get_coupon_list,null);

        }
        final GetCouponListModel.ListBean obj = getItem(position);
        view.setTag(obj);
        // Binding on every call points the adapter's fields at this row's views, whether the row
        // was recycled or newly inflated.
        ButterKnife.bind(this,view);
        Glide.with(context).load(obj.getCouponCover()).error(R.drawable.bg_pic_youhui).into(imgPic);
        txtCouponName.setText(obj.getCouponName());
        txtStock.setText("剩余"+obj.getStock()+"张");
        // Visibility is reset every time because a recycled row may have been hidden by the "1004"
        // branch.
        txtPrice.setVisibility(View.VISIBLE);
        // The category must be non-null. For "1002" the denomination is a discount, so 8 shows as
        // "8折"; any other category shows as a price, such as "￥8".
        if (obj.getCategory().equals("1002")){
            txtPrice.setText(obj.getDenomination()+"折");
        }else{
            txtPrice.setText("￥"+obj.getDenomination());
        }
        txtDesc.setText(obj.getCouponDesc());
        //设置点击事件
        txtGetBtn.setOnClickListener(this);
        // The position tag lets the listener call getItem on the adapter to find which coupon was
        // tapped.
        txtGetBtn.setTag(position);

        // setOnClickListener above makes the button clickable again, so a sold-out row has to turn
        // clickability off after it. Sold-out rows are grey whatever their category.
        if(obj.getStock()==0){
            txtGetBtn.setText("已领完");
            txtGetBtn.setClickable(false);
            txtPrice.setTextColor(context.getResources().getColor(R.color.gray6));
            txtDesc.setTextColor(context.getResources().getColor(R.color.gray6));
            txtGetBtn.setTextColor(context.getResources().getColor(R.color.gray6));
            layoutRight.setBackgroundResource(R.drawable.bg_get_coupon_item_right_gray);
        }else{
            txtGetBtn.setText("立即领取");
            txtGetBtn.setClickable(true);
            // Category "1004" hides the value and uses the blue style; all other categories use
            // the red style. Every colour is set on each pass so that recycled rows do not keep an
            // earlier style.
            if(obj.getCategory().equals("1004")){
                txtPrice.setVisibility(View.GONE);
                txtPrice.setTextColor(context.getResources().getColor(R.color.normal_title_bg));
                txtDesc.setTextColor(context.getResources().getColor(R.color.normal_title_bg));
                txtGetBtn.setTextColor(context.getResources().getColor(R.color.normal_title_bg));
                layoutRight.setBackgroundResource(R.drawable.bg_get_coupon_item_right_blue);
            }else {
                txtPrice.setTextColor(context.getResources().getColor(R.color.colorAccent));
                txtDesc.setTextColor(context.getResources().getColor(R.color.colorAccent));
                txtGetBtn.setTextColor(context.getResources().getColor(R.color.colorAccent));
                layoutRight.setBackgroundResource(R.drawable.bg_get_coupon_item_right_red);
            }
        }
        return view;
    }
    //定义接口
    public interface MyClickListener{
        void clickListener(View view);}

    private MyClickListener mListener;

    @Override
    public void onClick(View view) {
        // The view passed on is the claim button, which carries the row position as its tag.
        mListener.clickListener(view);
    }
}
