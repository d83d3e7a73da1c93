/*
 * Binds four views of MyQuickmarkActivity's layout into its annotated fields and clears them on
 * unbind. The one-argument constructor searches the activity's decor view. Each lookup uses
 * ButterKnife's required-view helper, which fails when an id is missing or has another type.
 * unbind works once: it nulls target first, so a second call throws IllegalStateException.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class MyQuickmarkActivity_ViewBinding implements Unbinder {
  private MyQuickmarkActivity target;

  @UiThread
  public MyQuickmarkActivity_ViewBinding(MyQuickmarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyQuickmarkActivity_ViewBinding(MyQuickmarkActivity target, View source) {
    this.target = target;

    target.mLayoutMyQuickark = Utils.findRequiredViewAsType(source, R.id.layout_my_quickark, "field 'mLayoutMyQuickark'", LinearLayout.class);
    target.mLayoutFragment = Utils.findRequiredViewAsType(source, R.id.layout_fragment, "field 'mLayoutFragment'", FrameLayout.class);
    target.mBtnVipQr = Utils.findRequiredViewAsType(source, R.id.btn_vip_qr, "field 'mBtnVipQr'", RadioButton.class);
    target.mBtnSelfHelpQr = Utils.findRequiredViewAsType(source, R.id.btn_self_help_qr, "field 'mBtnSelfHelpQr'", RadioButton.class);
  }

  /**
   * Subclasses that override this must call it, or the fields stay bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyQuickmarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutMyQuickark = null;
    target.mLayoutFragment = null;
    target.mBtnVipQr = null;
    target.mBtnSelfHelpQr = null;
  }
}
