/*
 * ButterKnife binding for CheckStoreListAdapter. It copies three views from a row into the
 * adapter's fields and clears them again on unbind.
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

public class CheckStoreListAdapter_ViewBinding implements Unbinder {
  private CheckStoreListAdapter target;

  @UiThread
  public CheckStoreListAdapter_ViewBinding(CheckStoreListAdapter target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view has the wrong type, and the quoted field
    // name appears in the error message.
    target.imgShopPic = Utils.findRequiredViewAsType(source, R.id.img_shop_pic, "field 'imgShopPic'", ImageView.class);
    target.txtShopTitle = Utils.findRequiredViewAsType(source, R.id.txt_shop_title, "field 'txtShopTitle'", TextView.class);
    target.txtShopLocation = Utils.findRequiredViewAsType(source, R.id.txt_shop_location, "field 'txtShopLocation'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    CheckStoreListAdapter target = this.target;
    // Clearing target first makes a second unbind fail instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgShopPic = null;
    target.txtShopTitle = null;
    target.txtShopLocation = null;
  }
}
