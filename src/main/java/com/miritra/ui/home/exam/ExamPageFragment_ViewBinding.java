/*
 * Connects ExamPageFragment's three view fields to views under the fragment's root view and later
 * releases them. The constructor fills each field by id and expected type. unbind takes the stored
 * target, clears this object's reference to it and then nulls the same fields, so a binding can be
 * undone only once.
 */
package com.miritra.ui.home.exam;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;

public final class ExamPageFragment_ViewBinding implements Unbinder {
    private ExamPageFragment target;

    /**
     * Binds the question title, the answer list and the error tip; a missing or differently typed
     * view makes binding throw.
     */
    @UiThread
    public ExamPageFragment_ViewBinding(ExamPageFragment target, View source) {
        this.target = target;

        target.tvExamTitle = Utils.findRequiredViewAsType(source, R.id.tvExamTitle, "field 'tvExamTitle'", TextView.class);
        target.rvExam = Utils.findRequiredViewAsType(source, R.id.rvExam, "field 'rvExam'", RecyclerView.class);
        target.tvExamErrorTip = Utils.findRequiredViewAsType(source, R.id.tvExamErrorTip, "field 'tvExamErrorTip'", TextView.class);
    }

    @Override
    public void unbind() {
        ExamPageFragment target = this.target;
        // A repeated unbind finds the target already cleared and throws, so each binding is
        // unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvExamTitle = null;
        target.rvExam = null;
        target.tvExamErrorTip = null;
    }
}
