/*
 * Binds the title_name view into the activity's mTitleName field and clears it again on unbind.
 */
package com.garrirel.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrirel.smartymall.R;

public class SelfHelpIntegralActivity_ViewBinding implements Unbinder {
    private SelfHelpIntegralActivity target;

    @UiThread
    public SelfHelpIntegralActivity_ViewBinding(SelfHelpIntegralActivity target) {
        // Uses the window's decor view as the root, so any view in the activity's layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelfHelpIntegralActivity_ViewBinding(SelfHelpIntegralActivity target, View source) {
        this.target = target;

        // Throws if the layout has no TextView with this id.
        target.mTitleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'mTitleName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelfHelpIntegralActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleName = null;
    }
}
