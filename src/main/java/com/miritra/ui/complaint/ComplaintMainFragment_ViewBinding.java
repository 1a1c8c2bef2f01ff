/*
 * Binds ComplaintMainFragment's refreshLayout field to the view with id refreshLayout, cast to the
 * app's RefreshLayout, and nulls that field on unbind.
 */
package com.miritra.ui.complaint;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;
import com.miritra.base.widget.RefreshLayout;

public final class ComplaintMainFragment_ViewBinding implements Unbinder {
    private ComplaintMainFragment target;

    @UiThread
    public ComplaintMainFragment_ViewBinding(ComplaintMainFragment target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    }

    @Override
    public void unbind() {
        // A local copy is taken before this.target is cleared, so the field can still be nulled. A
        // second unbind sees null and throws.
        ComplaintMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
    }
}
