/*
 * Binds the title, message and button views of the tips popup into a TipsViewHolder and clears
 * them in unbind, using the same find-then-null pattern as the success holder binding.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class SelfHelpIntegralFragment$TipsViewHolder_ViewBinding implements Unbinder {
  private SelfHelpIntegralFragment.TipsViewHolder target;

  @UiThread
  public SelfHelpIntegralFragment$TipsViewHolder_ViewBinding(SelfHelpIntegralFragment.TipsViewHolder target,
      View source) {
    this.target = target;

    // Throws at once if txt_title, txt_msg or txt_commit_btn is absent under source or has another
    // type.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtMsg = Utils.findRequiredViewAsType(source, R.id.txt_msg, "field 'mTxtMsg'", TextView.class);
    target.mTxtCommitBtn = Utils.findRequiredViewAsType(source, R.id.txt_commit_btn, "field 'mTxtCommitBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelfHelpIntegralFragment.TipsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind throw above.
    this.target = null;

    target.mTxtTitle = null;
    target.mTxtMsg = null;
    target.mTxtCommitBtn = null;
  }
}
