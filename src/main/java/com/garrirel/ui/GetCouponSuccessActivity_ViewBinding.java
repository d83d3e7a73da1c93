/*
 * Binds GetCouponSuccessActivity's four views and sends taps on its close and share views to
 * btnClick through debouncing listeners. unbind clears the fields, removes both listeners and
 * drops the kept views.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class GetCouponSuccessActivity_ViewBinding implements Unbinder {
  private GetCouponSuccessActivity target;

  private View imgCloseView;
  private View txtShareBtnView;

  @UiThread
  public GetCouponSuccessActivity_ViewBinding(GetCouponSuccessActivity target) {
    // Uses the window's decor view as the search root, so it needs setContentView to have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetCouponSuccessActivity_ViewBinding(final GetCouponSuccessActivity target, View source) {
    this.target = target;

    View view;
    // Finding and casting happen in two steps because the raw view is also kept, so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'btnClick'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    // The debouncing listener ignores further taps until the current one is handled, so a double
    // tap calls btnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'imgBg'", ImageView.class);
    target.txtSuccess = Utils.findRequiredViewAsType(source, R.id.txt_success, "field 'txtSuccess'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_share_btn, "field 'txtShareBtn' and method 'btnClick'");
    target.txtShareBtn = Utils.castView(view, R.id.txt_share_btn, "field 'txtShareBtn'", TextView.class);
    txtShareBtnView = view;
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
    GetCouponSuccessActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.imgBg = null;
    target.txtSuccess = null;
    target.txtShareBtn = null;

    // Removing the listeners drops their references to the activity.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    txtShareBtnView.setOnClickListener(null);
    txtShareBtnView = null;
  }
}
