/*
 * Configures this WebView for page display through initWebSettings, which must be called after
 * construction because the constructors only pass through to WebView. That call turns on
 * JavaScript, DOM and database storage, cache-first loading and script-opened windows, and ends by
 * installing a chrome client that drives the given progress bar. New-window requests are not given
 * a separate view; the chrome client routes them back into this same view. The urlTitle argument
 * is kept in a field; the TextView argument is not read here.
 */
package com.miritra.base.web;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EWebView extends WebView {
    /**
     * Holds the urlTitle passed to initWebSettings; null until that call.
     */
    private String title;

    public EWebView(Context context) {
        super(context);
    }

    public EWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWebSettings(ProgressBar progressBar, TextView title, String urlTitle) {
        this.title = urlTitle;
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new MyWebChromeClient(progressBar));
        setWebViewClient(new MyWebViewClient(this));

        WebSettings webSettings = getSettings();
        //允许使用js
        webSettings.setJavaScriptEnabled(true);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);
        //开启数据库存储
        webSettings.setDatabaseEnabled(true);
        //开启缓存存储
        webSettings.setAppCacheEnabled(true);
        //当一个页面加载时，自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // With wide viewport off, the layout width follows this view's own width rather than the
        // page's viewport tag.
        webSettings.setUseWideViewPort(false);
        webSettings.supportMultipleWindows();
        // A cached copy is used whenever one exists, even if expired, and the network only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        //是否可以访问本地文件，默认可以
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        //允许js自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        // This client supersedes the one set above, because a WebView keeps one chrome client at
        // a time; being a MyWebChromeClient too, it still drives the progress bar.
        setWebChromeClient(new MyWebChromeClient(progressBar) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The message carries a transport. Setting this same view into it makes the
                // requested window load in place of the current page. Sending the message hands it
                // back to WebView, and returning true tells WebView that a window was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(EWebView.this);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);
            }

        });

    }

}
