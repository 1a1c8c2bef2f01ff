/*
 * Fills five view fields of TaskMainFragment by id from the given root view and empties them on
 * unbind. Each lookup also checks the view's type. unbind first takes the target and clears this
 * object's reference to it, then nulls each field, so a second unbind throws IllegalStateException
 * rather than clearing twice.
 */
package com.miritra.ui.task;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds the four task grids and the pull-to-refresh layout of TaskMainFragment. Its onViewClick
 * carries an @OnClick with no ids, so no view is wired to it.
 */
public final class TaskMainFragment_ViewBinding implements Unbinder {
    private TaskMainFragment target;

    @UiThread
    public TaskMainFragment_ViewBinding(TaskMainFragment target, View source) {
        this.target = target;

        // The lookups run one after another, so the first missing or mistyped view stops binding
        // and leaves the later fields unset.
        target.rvFlowTask = Utils.findRequiredViewAsType(source, R.id.rvFlowTask, "field 'rvFlowTask'", RecyclerView.class);
        target.rvAdvancePaymentTask = Utils.findRequiredViewAsType(source, R.id.rvAdvancePaymentTask, "field 'rvAdvancePaymentTask'", RecyclerView.class);
        target.rvReviewTask = Utils.findRequiredViewAsType(source, R.id.rvReviewTask, "field 'rvReviewTask'", RecyclerView.class);
        target.rvAskTask = Utils.findRequiredViewAsType(source, R.id.rvAskTask, "field 'rvAskTask'", RecyclerView.class);
        target.smartRefreshTaskLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshTaskLayout, "field 'smartRefreshTaskLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        TaskMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled in the order they were bound, and afterwards the fragment holds
        // none of these views.
        target.rvFlowTask = null;
        target.rvAdvancePaymentTask = null;
        target.rvReviewTask = null;
        target.rvAskTask = null;
        target.smartRefreshTaskLayout = null;
    }
}
