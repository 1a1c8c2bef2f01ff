/*
 * Mirrors page load progress on an optional ProgressBar. A null bar makes every callback a no-op
 * apart from the superclass call.
 */
package com.miritra.base.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * @describe 自定义WebChromeClient 用于进度条的显示
 */
public class MyWebChromeClient extends WebChromeClient {
    private ProgressBar progressbar;

    public MyWebChromeClient(ProgressBar progressbar) {
        this.progressbar = progressbar;
    }

    @Override
    //newProgress改变的进度值
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressbar == null) return;//没有进度条
        if (newProgress == 100) {
            progressbar.setVisibility(View.GONE);//隐藏进度条
        } else {
            // Re-showing here lets a bar hidden at 100 after one page reappear on the next load.
            if (progressbar.getVisibility() == View.GONE)
                progressbar.setVisibility(View.VISIBLE);//显示进度条
            progressbar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

}
