/*
 * Wires UserMainFragment to its layout. The constructor finds each required view by id, stores the
 * display views in the fragment's fields, and attaches a debouncing click listener to each
 * clickable view. The clickable views are also kept here so unbind can take their listeners off.
 * unbind clears the fragment's fields first, then detaches and drops the listeners.
 */
package com.miritra.ui.user;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritra.R;
import com.ruffian.library.widget.RImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds the eight display fields and the five clickable views of UserMainFragment. Every click
 * goes to the same onViewClick, which branches on the view it receives.
 */
public final class UserMainFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until unbind; unbind's null check depends on this to detect a
     * second call.
     */
    private UserMainFragment target;

    /**
     * Kept only so unbind can detach each listener, which holds target.
     */
    private View viewImgSetting;
    private View viewLlGold;
    private View viewLlCapital;
    private View viewTvLinkService;
    private View viewTvDetail;

    @UiThread
    public UserMainFragment_ViewBinding(final UserMainFragment target, View source) {
        this.target = target;

        // Reused for each clickable lookup; each result is copied into its own field before the
        // next lookup replaces it.
        View view;
        // Each lookup throws if the id is missing or the view is not the given class, and the
        // description string names the field in that error.
        target.rvMyAccount = Utils.findRequiredViewAsType(source, R.id.rvMyAccount, "field 'rvMyAccount'", RecyclerView.class);
        target.rvMyService = Utils.findRequiredViewAsType(source, R.id.rvMyService, "field 'rvMyService'", RecyclerView.class);
        target.rvMyOpinion = Utils.findRequiredViewAsType(source, R.id.rvMyOpinion, "field 'rvMyOpinion'", RecyclerView.class);
        target.tvGold = Utils.findRequiredViewAsType(source, R.id.tvGold, "field 'tvGold'", TextView.class);
        target.tvCapital = Utils.findRequiredViewAsType(source, R.id.tvCapital, "field 'tvCapital'", TextView.class);
        target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", RImageView.class);
        target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
        // The field name and the id differ here: the fragment's smartRefreshLayout is bound to
        // smartUserMainRefreshLayout.
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartUserMainRefreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        // Looked up as a plain View, since only its click is used and its type is not checked.
        view = Utils.findRequiredView(source, R.id.imgSetting, "method 'onViewClick'");
        viewImgSetting = view;
        // The debouncing listener ignores further clicks until the re-enable it posts has run on
        // the main thread, so a quick double tap calls onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is final so the anonymous listener can capture it. That capture keeps the
                // fragment reachable from the view until unbind removes the listener.
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llGold, "method 'onViewClick'");
        viewLlGold = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llCapital, "method 'onViewClick'");
        viewLlCapital = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvLinkService, "method 'onViewClick'");
        viewTvLinkService = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvDetail, "method 'onViewClick'");
        viewTvDetail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Throws if already unbound, so callers must unbind exactly once per binding.
     */
    @Override
    public void unbind() {
        UserMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so any later call fails at the check above.
        this.target = null;

        // Only the fragment's references are dropped; the views stay in the hierarchy.
        target.rvMyAccount = null;
        target.rvMyService = null;
        target.rvMyOpinion = null;
        target.tvGold = null;
        target.tvCapital = null;
        target.imgIcon = null;
        target.tvNickName = null;
        target.smartRefreshLayout = null;

        // Removing the listener breaks the link from view to fragment that the anonymous class
        // holds. Nulling the field then drops this binding's own reference to the view.
        viewImgSetting.setOnClickListener(null);
        viewImgSetting = null;
        viewLlGold.setOnClickListener(null);
        viewLlGold = null;
        viewLlCapital.setOnClickListener(null);
        viewLlCapital = null;
        viewTvLinkService.setOnClickListener(null);
        viewTvLinkService = null;
        viewTvDetail.setOnClickListener(null);
        viewTvDetail = null;
    }
}
