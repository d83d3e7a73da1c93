/*
 * Binds the seven views of the success popup into a SuccessViewHolder, and later detaches them.
 * The constructor finds each view by id under the given source view and stores it in the matching
 * holder field. unbind clears the holder reference and all seven fields, and a binding can be
 * unbound only once.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class SelfHelpIntegralFragment$SuccessViewHolder_ViewBinding implements Unbinder {
  private SelfHelpIntegralFragment.SuccessViewHolder target;

  @UiThread
  public SelfHelpIntegralFragment$SuccessViewHolder_ViewBinding(SelfHelpIntegralFragment.SuccessViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another class; the
    // quoted field name appears in that error message.
    target.mImgShopPic = Utils.findRequiredViewAsType(source, R.id.img_shop_pic, "field 'mImgShopPic'", ImageView.class);
    target.mTxtShopName = Utils.findRequiredViewAsType(source, R.id.txt_shop_name, "field 'mTxtShopName'", TextView.class);
    target.mTxtIntegral = Utils.findRequiredViewAsType(source, R.id.txt_integral, "field 'mTxtIntegral'", TextView.class);
    target.mTxtAmount = Utils.findRequiredViewAsType(source, R.id.txt_amount, "field 'mTxtAmount'", TextView.class);
    target.mTxtCreateTime = Utils.findRequiredViewAsType(source, R.id.txt_create_time, "field 'mTxtCreateTime'", TextView.class);
    target.mTxtOrderNum = Utils.findRequiredViewAsType(source, R.id.txt_order_num, "field 'mTxtOrderNum'", TextView.class);
    target.mTxtBackBtn = Utils.findRequiredViewAsType(source, R.id.txt_back_btn, "field 'mTxtBackBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelfHelpIntegralFragment.SuccessViewHolder target = this.target;
    // A second call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgShopPic = null;
    target.mTxtShopName = null;
    target.mTxtIntegral = null;
    target.mTxtAmount = null;
    target.mTxtCreateTime = null;
    target.mTxtOrderNum = null;
    target.mTxtBackBtn = null;
  }
}
