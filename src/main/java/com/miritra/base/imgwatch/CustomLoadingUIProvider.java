/*
 * Gives ImageWatcher a centered LoaddingView. start shows the view and runs its animation; stop
 * cancels the animation and hides it.
 */
package com.miritra.base.imgwatch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.github.ielse.imagewatcher.ImageWatcher;
import com.miritra.base.widget.LoaddingView;

/**
 * 添加加载动画。
 */
public class CustomLoadingUIProvider implements ImageWatcher.LoadingUIProvider {
    /**
     * One params object is shared by every view this provider creates; initialView sets its
     * gravity each time.
     */
    private final FrameLayout.LayoutParams lpCenterInParent;

    public CustomLoadingUIProvider() {
        lpCenterInParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View initialView(Context activityContext) {
        LoaddingView progressBar = new LoaddingView(activityContext);
        lpCenterInParent.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lpCenterInParent);
        return progressBar;
    }

    @Override
    public void start(View loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        // loadingView must be the view from initialView; any other type throws ClassCastException
        // here, as it does in stop.
        LoaddingView lv = (LoaddingView) loadingView;
        lv.startAnima();
    }

    @Override
    public void stop(View loadingView) {
        LoaddingView lv = (LoaddingView) loadingView;
        lv.cancelAnima();
        loadingView.setVisibility(View.GONE);
    }
}
