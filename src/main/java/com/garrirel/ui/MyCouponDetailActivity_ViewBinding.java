/*
 * Connects MyCouponDetailActivity's view fields to the views in its layout, and disconnects them.
 * The constructor looks up each id under source and casts it to the field's type, which fails at
 * bind time if a view is missing or of another type. img_code_small also gets a click listener
 * that forwards to target.btnClick. unbind may be called only once: it nulls every field, detaches
 * that listener and throws on a second call.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

/**
 * Binder for MyCouponDetailActivity: sets its view fields and sends clicks on the small code
 * (img_code_small) to btnClick.
 */
public class MyCouponDetailActivity_ViewBinding implements Unbinder {
  /**
   * This is null once unbind has run, which is how a second unbind is detected.
   */
  private MyCouponDetailActivity target;

  /**
   * The view is kept so that unbind can detach its click listener.
   */
  private View imgCodeSmallView;

  @UiThread
  public MyCouponDetailActivity_ViewBinding(MyCouponDetailActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCouponDetailActivity_ViewBinding(final MyCouponDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is not
    // a RelativeLayout.
    target.mTitleRightBt = Utils.findRequiredViewAsType(source, R.id.title_right_bt, "field 'mTitleRightBt'", RelativeLayout.class);
    target.titleLeftBt = Utils.findRequiredViewAsType(source, R.id.title_left_bt, "field 'titleLeftBt'", RelativeLayout.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
    target.txtShopName = Utils.findRequiredViewAsType(source, R.id.txt_shop_name, "field 'txtShopName'", TextView.class);
    target.txtType = Utils.findRequiredViewAsType(source, R.id.txt_type, "field 'txtType'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txtPrice'", TextView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'txtDesc'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txtTime'", TextView.class);
    target.imgCodePrimary = Utils.findRequiredViewAsType(source, R.id.img_code_primary, "field 'imgCodePrimary'", ImageView.class);
    // The view is fetched uncast first so that the same object can be kept for the listener and
    // for unbind.
    view = Utils.findRequiredView(source, R.id.img_code_small, "field 'imgCodeSmall' and method 'btnClick'");
    target.imgCodeSmall = Utils.castView(view, R.id.img_code_small, "field 'imgCodeSmall'", ImageView.class);
    imgCodeSmallView = view;
    // The debouncing listener ignores repeated taps in quick succession, so btnClick runs once per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener holds the activity through the final target parameter until
        // unbind removes it.
        target.btnClick(p0);
      }
    });
    target.mTitleRightBtn = Utils.findRequiredViewAsType(source, R.id.title_right_btn, "field 'mTitleRightBtn'", ImageView.class);
    target.wviewTips = Utils.findRequiredViewAsType(source, R.id.wview_tips, "field 'wviewTips'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCouponDetailActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a later call is caught by the
    // check above.
    this.target = null;

    target.mTitleRightBt = null;
    target.titleLeftBt = null;
    target.titleName = null;
    target.imgLogo = null;
    target.txtShopName = null;
    target.txtType = null;
    target.txtPrice = null;
    target.txtDesc = null;
    target.txtTime = null;
    target.imgCodePrimary = null;
    target.imgCodeSmall = null;
    target.mTitleRightBtn = null;
    target.wviewTips = null;

    // Detaching the listener drops the last reference this binding's listener holds to the
    // activity.
    imgCodeSmallView.setOnClickListener(null);
    imgCodeSmallView = null;
  }
}
