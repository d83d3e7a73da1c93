/*
 * Finds the six views of a row by id in a source view, checks each one's type, and writes them
 * into the target's fields; unbind nulls the same six fields. Binding happens once, in the
 * constructor on the UI thread. unbind works once: the second call finds target null and throws
 * IllegalStateException.
 */
package com.garrirel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

/**
 * Binds the adapter's view fields to the row being drawn; a missing view throws, and the message
 * names the field.
 */
public class MyCouponListAdapter_ViewBinding implements Unbinder {
  private MyCouponListAdapter target;

  @UiThread
  public MyCouponListAdapter_ViewBinding(MyCouponListAdapter target, View source) {
    this.target = target;

    target.imgPic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'imgPic'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txtPrice'", TextView.class);
    target.txtTips = Utils.findRequiredViewAsType(source, R.id.txt_tips, "field 'txtTips'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txtTime'", TextView.class);
    target.imgStatus = Utils.findRequiredViewAsType(source, R.id.img_status, "field 'imgStatus'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MyCouponListAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first releases this binding's reference to it and makes any repeat call
    // fail the check above.
    this.target = null;

    target.imgPic = null;
    target.txtTitle = null;
    target.txtPrice = null;
    target.txtTips = null;
    target.txtTime = null;
    target.imgStatus = null;
  }
}
