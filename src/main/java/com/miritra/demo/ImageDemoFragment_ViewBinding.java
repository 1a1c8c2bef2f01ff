/*
 * Wires six ImageView fields of an ImageDemoFragment to views found under a given root view, and
 * later clears them again. The constructor must run first. Unbind then nulls the fields once, and
 * a second unbind throws.
 */
package com.miritra.demo;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritra.R;

public final class ImageDemoFragment_ViewBinding implements Unbinder {
    private ImageDemoFragment target;

    @UiThread
    public ImageDemoFragment_ViewBinding(ImageDemoFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not an ImageView. The quoted text
        // names the field in that error.
        target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
        target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
        target.img3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'img3'", ImageView.class);
        target.img4 = Utils.findRequiredViewAsType(source, R.id.img4, "field 'img4'", ImageView.class);
        target.img5 = Utils.findRequiredViewAsType(source, R.id.img5, "field 'img5'", ImageView.class);
        target.img6 = Utils.findRequiredViewAsType(source, R.id.img6, "field 'img6'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImageDemoFragment target = this.target;
        // A null target means unbind already ran, so a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img1 = null;
        target.img2 = null;
        target.img3 = null;
        target.img4 = null;
        target.img5 = null;
        target.img6 = null;
    }
}
