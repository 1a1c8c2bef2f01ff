/*
 * Connects a NetworkDemoFragment to its layout. Two text fields are assigned directly, and five
 * buttons are routed to the fragment's single onViewClick handler. The button views are kept in
 * this object's fields only so that unbind can detach their listeners later. Binding happens once
 * in the constructor; unbind reverses it once and throws if it is called again.
 */
package com.miritra.demo;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritra.R;

public final class NetworkDemoFragment_ViewBinding implements Unbinder {
    private NetworkDemoFragment target;

    /**
     * These button views are held only so their click listeners can be removed in unbind; the
     * fragment itself never receives them.
     */
    private View view7f080038;
    private View view7f080039;
    private View view7f08003a;
    private View view7f08003b;
    private View view7f08003c;

    @UiThread
    public NetworkDemoFragment_ViewBinding(final NetworkDemoFragment target, View source) {
        this.target = target;

        View view;
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
        target.tvTest = Utils.findRequiredViewAsType(source, R.id.tvTest, "field 'tvTest'", TextView.class);
        // This lookup is required: if btn1 is absent, the constructor throws and names onViewClick
        // as the member that needed it.
        view = Utils.findRequiredView(source, R.id.btn1, "method 'onViewClick'");
        view7f080038 = view;
        // The debouncing listener drops rapid repeat clicks before they reach the fragment. Each
        // button passes its own view, so onViewClick can tell which one was pressed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn2, "method 'onViewClick'");
        view7f080039 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn3, "method 'onViewClick'");
        view7f08003a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn4, "method 'onViewClick'");
        view7f08003b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn5, "method 'onViewClick'");
        view7f08003c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        NetworkDemoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSearch = null;
        target.tvTest = null;

        // Each listener is removed before its field is nulled, because afterwards nothing here
        // could reach that view. Removing it also breaks the view's hold on the anonymous
        // listener, which keeps the fragment reachable.
        view7f080038.setOnClickListener(null);
        view7f080038 = null;
        view7f080039.setOnClickListener(null);
        view7f080039 = null;
        view7f08003a.setOnClickListener(null);
        view7f08003a = null;
        view7f08003b.setOnClickListener(null);
        view7f08003b = null;
        view7f08003c.setOnClickListener(null);
        view7f08003c = null;
    }
}
