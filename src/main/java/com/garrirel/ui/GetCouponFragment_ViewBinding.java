/*
 * Finds the seven views GetCouponFragment uses by id in its inflated layout, checks the type of
 * each and stores it in the matching field. unbind sets those fields back to null, so the fragment
 * can tell that its views are gone.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GetCouponFragment_ViewBinding implements Unbinder {
  private GetCouponFragment target;

  @UiThread
  public GetCouponFragment_ViewBinding(GetCouponFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.listViewCoupon = Utils.findRequiredViewAsType(source, R.id.list_view_coupon, "field 'listViewCoupon'", PullToRefreshListView.class);
    target.layoutCouponSuccess = Utils.findRequiredViewAsType(source, R.id.layoutcoupon_success, "field 'layoutCouponSuccess'", LinearLayout.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    target.txtShareBtn = Utils.findRequiredViewAsType(source, R.id.txt_share_btn, "field 'txtShareBtn'", TextView.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'imgBg'", ImageView.class);
    target.mTxtUseBtn = Utils.findRequiredViewAsType(source, R.id.txt_use_btn, "field 'mTxtUseBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetCouponFragment target = this.target;
    // A second unbind throws instead of clearing again, because target is set to null on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views after the fragment's view is destroyed.
    target.listViewCoupon = null;
    target.layoutCouponSuccess = null;
    target.layoutNoData = null;
    target.txtShareBtn = null;
    target.imgClose = null;
    target.imgBg = null;
    target.mTxtUseBtn = null;
  }
}
