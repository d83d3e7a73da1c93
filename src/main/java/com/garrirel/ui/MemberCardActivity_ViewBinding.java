/*
 * Binds the three view fields of MemberCardActivity by looking up their ids in a source view, and
 * sets them back to null in unbind.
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

public class MemberCardActivity_ViewBinding implements Unbinder {
  private MemberCardActivity target;

  @UiThread
  public MemberCardActivity_ViewBinding(MemberCardActivity target) {
    // Uses the window's decor view as the source, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberCardActivity_ViewBinding(MemberCardActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or has another type; the quoted field name appears in that
    // error.
    target.memeber_card_img = Utils.findRequiredViewAsType(source, R.id.memeber_card_img, "field 'memeber_card_img'", ImageView.class);
    target.set_tv_guide_user_name = Utils.findRequiredViewAsType(source, R.id.set_tv_guide_user_name, "field 'set_tv_guide_user_name'", TextView.class);
    target.tv_integral_ll = Utils.findRequiredViewAsType(source, R.id.tv_integral_ll, "field 'tv_integral_ll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberCardActivity target = this.target;
    // Because target is nulled below, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memeber_card_img = null;
    target.set_tv_guide_user_name = null;
    target.tv_integral_ll = null;
  }
}
