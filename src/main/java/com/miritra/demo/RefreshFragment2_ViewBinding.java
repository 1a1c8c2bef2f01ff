/*
 * Assigns RefreshFragment2's refreshLayout field from the view with id refreshLayout, cast to the
 * app's own RefreshLayout, and clears that field on unbind.
 */
package com.miritra.demo;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;
import com.miritra.base.widget.RefreshLayout;

public final class RefreshFragment2_ViewBinding implements Unbinder {
    private RefreshFragment2 target;

    @UiThread
    public RefreshFragment2_ViewBinding(RefreshFragment2 target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    }

    @Override
    public void unbind() {
        RefreshFragment2 target = this.target;
        // Unbind works only once; a second call finds target null and throws instead of clearing
        // anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
    }
}
