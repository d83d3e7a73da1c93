/*
 * Connects GetCouponDetailActivity's annotated fields to views found by id under a root view, and
 * routes clicks on the get button and the close image to btnClick. Each lookup is required, so a
 * missing id or a view of the wrong type fails at binding with the field name in the message. The
 * click listeners are debounced, which drops extra taps that arrive before the first one is
 * handled. unbind reverses this work and may run only once.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

/**
 * Holds the activity and the two clickable views so unbind can clear them later.
 */
public class GetCouponDetailActivity_ViewBinding implements Unbinder {
  private GetCouponDetailActivity target;

  private View txtGetBtnView;

  private View imgCloseView;

  @UiThread
  public GetCouponDetailActivity_ViewBinding(GetCouponDetailActivity target) {
    // Binding with only the activity searches its whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetCouponDetailActivity_ViewBinding(final GetCouponDetailActivity target, View source) {
    this.target = target;

    View view;
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.imgPic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'imgPic'", ImageView.class);
    // Divider views are bound as plain View, with no type check.
    target.diver = Utils.findRequiredView(source, R.id.diver, "field 'diver'");
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'txtDesc'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txtTime'", TextView.class);
    target.imgShopPic = Utils.findRequiredViewAsType(source, R.id.img_shop_pic, "field 'imgShopPic'", ImageView.class);
    target.diverShop = Utils.findRequiredView(source, R.id.diver_shop, "field 'diverShop'");
    target.txtShopTitle = Utils.findRequiredViewAsType(source, R.id.txt_shop_title, "field 'txtShopTitle'", TextView.class);
    target.imgLocation = Utils.findRequiredViewAsType(source, R.id.img_location, "field 'imgLocation'", ImageView.class);
    target.txtShopLocation = Utils.findRequiredViewAsType(source, R.id.txt_shop_location, "field 'txtShopLocation'", TextView.class);
    target.txtMore = Utils.findRequiredViewAsType(source, R.id.txt_more, "field 'txtMore'", TextView.class);
    // The get button is looked up once and serves both the field and the click listener, which
    // passes the clicked view to btnClick.
    view = Utils.findRequiredView(source, R.id.txt_get_btn, "field 'txtGetBtn' and method 'btnClick'");
    target.txtGetBtn = Utils.castView(view, R.id.txt_get_btn, "field 'txtGetBtn'", TextView.class);
    txtGetBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    target.tvServiceRegulations = Utils.findRequiredViewAsType(source, R.id.tv_service_regulations, "field 'tvServiceRegulations'", WebView.class);
    target.layoutGetCouponSuccess = Utils.findRequiredViewAsType(source, R.id.layout_get_coupon_success, "field 'layoutGetCouponSuccess'", LinearLayout.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'imgBg'", ImageView.class);
    target.txtShareBtn = Utils.findRequiredViewAsType(source, R.id.txt_share_btn, "field 'txtShareBtn'", TextView.class);
    // The close image has no field; only its click is bound, and the view is kept here so unbind
    // can detach it.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'btnClick'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetCouponDetailActivity target = this.target;
    // A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field lets the activity release its views after unbind.
    target.titleName = null;
    target.imgPic = null;
    target.diver = null;
    target.txtTitle = null;
    target.txtDesc = null;
    target.txtTime = null;
    target.imgShopPic = null;
    target.diverShop = null;
    target.txtShopTitle = null;
    target.imgLocation = null;
    target.txtShopLocation = null;
    target.txtMore = null;
    target.txtGetBtn = null;
    target.tvServiceRegulations = null;
    target.layoutGetCouponSuccess = null;
    target.imgBg = null;
    target.txtShareBtn = null;

    // The listeners are removed so the views no longer call back into the activity.
    txtGetBtnView.setOnClickListener(null);
    txtGetBtnView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
  }
}
