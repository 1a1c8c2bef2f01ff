/*
 * Sets NoticeMainFragment's single refresh layout field from the root view on the UI thread and
 * clears it again on unbind. unbind drops its own target reference before clearing the field, so a
 * second call throws instead of running twice.
 */
package com.miritra.ui.notice;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;
import com.miritra.base.widget.RefreshLayout;

public final class NoticeMainFragment_ViewBinding implements Unbinder {
    private NoticeMainFragment target;

    /**
     * Binds only refreshNoticeLayout, which must be the project's RefreshLayout. A missing or
     * differently typed view makes binding throw.
     */
    @UiThread
    public NoticeMainFragment_ViewBinding(NoticeMainFragment target, View source) {
        this.target = target;

        target.refreshNoticeLayout = Utils.findRequiredViewAsType(source, R.id.refreshNoticeLayout, "field 'refreshNoticeLayout'", RefreshLayout.class);
    }

    @Override
    public void unbind() {
        NoticeMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once this field is nulled, the fragment keeps no reference to the bound view.
        target.refreshNoticeLayout = null;
    }
}
