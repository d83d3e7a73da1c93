/*
 * Fills MainTabActivity's three RadioButton fields by looking up their view ids in a source view,
 * and sets them back to null in unbind. The one-argument constructor uses the window's decor view
 * as the source, so it only finds the buttons after setContentView has run.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class MainTabActivity_ViewBinding implements Unbinder {
  private MainTabActivity target;

  @UiThread
  public MainTabActivity_ViewBinding(MainTabActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainTabActivity_ViewBinding(MainTabActivity target, View source) {
    this.target = target;

    // The text argument names the field in the exception that the required lookup throws when the
    // view is missing or has the wrong type.
    target.main_tab_one = Utils.findRequiredViewAsType(source, R.id.main_tab_one, "field 'main_tab_one'", RadioButton.class);
    target.main_tab_two = Utils.findRequiredViewAsType(source, R.id.main_tab_two, "field 'main_tab_two'", RadioButton.class);
    target.main_tab_three = Utils.findRequiredViewAsType(source, R.id.main_tab_three, "field 'main_tab_three'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTabActivity target = this.target;
    // Because target is nulled below, a second unbind on the same binding throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main_tab_one = null;
    target.main_tab_two = null;
    target.main_tab_three = null;
  }
}
