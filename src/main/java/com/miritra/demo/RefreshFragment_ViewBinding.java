/*
 * Binds a RefreshFragment's SmartRefreshLayout and RecyclerView from the given root view, and
 * nulls both on unbind, which may run only once.
 */
package com.miritra.demo;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class RefreshFragment_ViewBinding implements Unbinder {
    private RefreshFragment target;

    @UiThread
    public RefreshFragment_ViewBinding(RefreshFragment target, View source) {
        this.target = target;

        // The lookup id is refreshlayout in lower case, while the field is refreshLayout. The
        // layout must use that exact id, or the constructor throws.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RefreshFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
    }
}
