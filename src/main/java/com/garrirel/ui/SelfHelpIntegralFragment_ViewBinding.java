/*
 * Connects a SelfHelpIntegralFragment to its inflated views. The constructor finds the root layout
 * and the QR code image in the source view and stores them in the fragment's fields. unbind sets
 * those fields back to null, so the fragment no longer holds the views. unbind works once per
 * binding; a second call throws.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

/**
 * Binds the popup anchor and the QR code view of SelfHelpIntegralFragment, and clears them on
 * unbind.
 */
public class SelfHelpIntegralFragment_ViewBinding implements Unbinder {
  private SelfHelpIntegralFragment target;

  @UiThread
  public SelfHelpIntegralFragment_ViewBinding(SelfHelpIntegralFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mLayoutRoot'", LinearLayout.class);
    target.mImgQrCode = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'mImgQrCode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelfHelpIntegralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mImgQrCode = null;
  }
}
