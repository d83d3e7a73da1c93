/*
 * Finds the four coupon-count views in an activity's view tree and assigns them to its annotated
 * fields, then sets those fields back to null when unbound.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class MyCouponActivity_ViewBinding implements Unbinder {
  private MyCouponActivity target;

  @UiThread
  public MyCouponActivity_ViewBinding(MyCouponActivity target) {
    // With only the activity given, the tree searched is its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCouponActivity_ViewBinding(MyCouponActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the stated type; the quoted field name is used
    // in the error raised when it does not.
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.storeManager = Utils.findRequiredViewAsType(source, R.id.store_manager_count, "field 'storeManager'", TextView.class);
    target.myGiftExchange = Utils.findRequiredViewAsType(source, R.id.my_gift_exchange_count, "field 'myGiftExchange'", TextView.class);
    target.discount = Utils.findRequiredViewAsType(source, R.id.discount_count, "field 'discount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCouponActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding references to its views after unbinding.
    target.titleName = null;
    target.storeManager = null;
    target.myGiftExchange = null;
    target.discount = null;
  }
}
