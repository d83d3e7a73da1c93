/*
 * Looks up the seven views of a coupon row by id in a source view, checks each one's type, and
 * stores them in the target's fields; unbind clears those fields again. The constructor runs on
 * the UI thread and must finish before the target reads the fields. unbind works only once: a
 * second call finds target already null and throws IllegalStateException.
 */
package com.garrirel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

/**
 * Binds the adapter's view fields to the row being drawn; a missing view throws, and the message
 * names the field.
 */
public class GetCouponListAdapter_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null marks the bindings as cleared.
   */
  private GetCouponListAdapter target;

  @UiThread
  public GetCouponListAdapter_ViewBinding(GetCouponListAdapter target, View source) {
    this.target = target;

    target.layoutRight = Utils.findRequiredViewAsType(source, R.id.layout_right, "field 'layoutRight'", LinearLayout.class);
    target.imgPic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'imgPic'", ImageView.class);
    target.txtCouponName = Utils.findRequiredViewAsType(source, R.id.txt_coupon_name, "field 'txtCouponName'", TextView.class);
    target.txtStock = Utils.findRequiredViewAsType(source, R.id.txt_stock, "field 'txtStock'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txtPrice'", TextView.class);
    target.txtGetBtn = Utils.findRequiredViewAsType(source, R.id.txt_getcoupon_btn, "field 'txtGetBtn'", TextView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'txtDesc'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    GetCouponListAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind is rejected at the null check above.
    this.target = null;

    target.layoutRight = null;
    target.imgPic = null;
    target.txtCouponName = null;
    target.txtStock = null;
    target.txtPrice = null;
    target.txtGetBtn = null;
    target.txtDesc = null;
  }
}
