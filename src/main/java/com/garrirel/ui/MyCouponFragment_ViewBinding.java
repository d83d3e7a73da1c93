/*
 * Connects MyCouponFragment to its inflated layout. The constructor looks up three views by id and
 * stores them in the fragment's fields, and unbind sets them back to null.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyCouponFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind. Null marks the bindings as cleared.
   */
  private MyCouponFragment target;

  @UiThread
  public MyCouponFragment_ViewBinding(MyCouponFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or belongs to
    // another view type.
    target.listViewCoupon = Utils.findRequiredViewAsType(source, R.id.list_view_coupon, "field 'listViewCoupon'", PullToRefreshListView.class);
    target.txtToGetCouponBtn = Utils.findRequiredViewAsType(source, R.id.txt_to_get_coupon_btn, "field 'txtToGetCouponBtn'", TextView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCouponFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewCoupon = null;
    target.txtToGetCouponBtn = null;
    target.layoutNoData = null;
  }
}
