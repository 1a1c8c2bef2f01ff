/*
 * Binds HomeMainFragment to its layout in one constructor pass. A refresh container, nine text
 * labels and one plain notice container go straight into the fragment's fields. Eleven clickable
 * rows and labels are routed through debounced listeners to the fragment's single onViewClick
 * method. The clickable views are remembered only in this object, so that unbind can detach their
 * listeners. Unbind must follow the constructor and runs at most once, clearing fields before
 * listeners; a repeated call throws.
 */
package com.miritra.ui.home;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritra.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class HomeMainFragment_ViewBinding implements Unbinder {
    private HomeMainFragment target;

    /**
     * There is one field per click target, in the order they are bound below. The fragment never
     * sees these, and each is nulled in unbind after its listener is removed.
     */
    private View view7f080149;
    private View view7f080148;
    private View view7f08014f;
    private View view7f080146;
    private View view7f080140;
    private View view7f080159;
    private View view7f0801be;
    private View view7f08015c;
    private View view7f0801bd;
    private View view7f080253;
    private View view7f08026b;

    @UiThread
    public HomeMainFragment_ViewBinding(final HomeMainFragment target, View source) {
        this.target = target;

        // This scratch reference is reused for every click-target lookup. Each result is stored in
        // its own field before the next lookup replaces it.
        View view;
        // Each lookup throws at once if the id is absent or the view has the wrong type, so a
        // layout lacking any of these ids cannot be bound at all.
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        target.tvMyGold = Utils.findRequiredViewAsType(source, R.id.tvMyGold, "field 'tvMyGold'", TextView.class);
        target.tvMyCapital = Utils.findRequiredViewAsType(source, R.id.tvMyCapital, "field 'tvMyCapital'", TextView.class);
        target.tvTodayEstimatedIncome = Utils.findRequiredViewAsType(source, R.id.tvTodayEstimatedIncome, "field 'tvTodayEstimatedIncome'", TextView.class);
        target.tvPendingIncome = Utils.findRequiredViewAsType(source, R.id.tvPendingIncome, "field 'tvPendingIncome'", TextView.class);
        target.tvNoReturnMoney = Utils.findRequiredViewAsType(source, R.id.tvNoReturnMoney, "field 'tvNoReturnMoney'", TextView.class);
        // llNotice is looked up without a type, so any kind of View satisfies it; only its
        // presence is required.
        target.llNotice = Utils.findRequiredView(source, R.id.llNotice, "field 'llNotice'");
        target.tvNoticeTitle = Utils.findRequiredViewAsType(source, R.id.tvNoticeTitle, "field 'tvNoticeTitle'", TextView.class);
        target.tvFlowTaskMsg = Utils.findRequiredViewAsType(source, R.id.tvFlowTaskMsg, "field 'tvFlowTaskMsg'", TextView.class);
        target.tvAdvancePaymentTaskMsg = Utils.findRequiredViewAsType(source, R.id.tvAdvancePaymentTaskMsg, "field 'tvAdvancePaymentTaskMsg'", TextView.class);
        target.tvEveryoneAsksMsg = Utils.findRequiredViewAsType(source, R.id.tvEveryoneAsksMsg, "field 'tvEveryoneAsksMsg'", TextView.class);
        // The same onViewClick method serves all eleven click targets, so it must tell them apart
        // from the View passed in.
        view = Utils.findRequiredView(source, R.id.llHomeGold, "method 'onViewClick'");
        view7f080149 = view;
        // The debouncing listener drops rapid repeated clicks. The anonymous class captures the
        // final target parameter, which is why the constructor declares it final.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llHomeCapital, "method 'onViewClick'");
        view7f080148 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llMainLink, "method 'onViewClick'");
        view7f08014f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llGuid, "method 'onViewClick'");
        view7f080146 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llExam, "method 'onViewClick'");
        view7f080140 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llProblem, "method 'onViewClick'");
        view7f080159 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlFlowTask, "method 'onViewClick'");
        view7f0801be = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llReward, "method 'onViewClick'");
        view7f08015c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAdvancePaymentTask, "method 'onViewClick'");
        view7f0801bd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // tvAutoOrders and tvEveryoneAsks are bound only for clicks. Unlike tvEveryoneAsksMsg
        // above, they are not held in any fragment field.
        view = Utils.findRequiredView(source, R.id.tvAutoOrders, "method 'onViewClick'");
        view7f080253 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvEveryoneAsks, "method 'onViewClick'");
        view7f08026b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied into a local before this.target is cleared, so the fragment's
        // fields can still be nulled below. A null here means unbind already ran, and the second
        // call fails.
        HomeMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's view fields drops its references to the old view tree. Any
        // fragment code that touches them after unbind will hit null.
        target.smartRefreshLayout = null;
        target.tvMyGold = null;
        target.tvMyCapital = null;
        target.tvTodayEstimatedIncome = null;
        target.tvPendingIncome = null;
        target.tvNoReturnMoney = null;
        target.llNotice = null;
        target.tvNoticeTitle = null;
        target.tvFlowTaskMsg = null;
        target.tvAdvancePaymentTaskMsg = null;
        target.tvEveryoneAsksMsg = null;

        // Each listener is cleared before its field is nulled, because afterwards this object has
        // no way to reach that view. Clearing it cuts the link from the view back to the fragment
        // through the captured target.
        view7f080149.setOnClickListener(null);
        view7f080149 = null;
        view7f080148.setOnClickListener(null);
        view7f080148 = null;
        view7f08014f.setOnClickListener(null);
        view7f08014f = null;
        view7f080146.setOnClickListener(null);
        view7f080146 = null;
        view7f080140.setOnClickListener(null);
        view7f080140 = null;
        view7f080159.setOnClickListener(null);
        view7f080159 = null;
        view7f0801be.setOnClickListener(null);
        view7f0801be = null;
        view7f08015c.setOnClickListener(null);
        view7f08015c = null;
        view7f0801bd.setOnClickListener(null);
        view7f0801bd = null;
        view7f080253.setOnClickListener(null);
        view7f080253 = null;
        // This is the last click target, matching the last one bound in the constructor. A new
        // click target needs a field, a bind block and a matching pair of lines here.
        view7f08026b.setOnClickListener(null);
        view7f08026b = null;
    }
}
