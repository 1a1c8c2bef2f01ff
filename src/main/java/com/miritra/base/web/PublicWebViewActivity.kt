/*
 * Hosts an EWebView screen that shows either a URL or inline HTML, both read from intent extras.
 * initView passes the progress bar, title text and title to the web view, then loads a non-empty
 * "url" in preference to "content". The title-bar back button and the hardware back key both step
 * back through the web view's history before leaving. Subclasses can replace the page later
 * through loadContent.
 */
package com.miritra.base.web

import android.view.KeyEvent
import android.view.View
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.widget.TitleBarView
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Any layout passed in must contain wv_main, webProgressbar, titleViewEWeb and title_left, since
 * they are looked up by these ids.
 */
open class PublicWebViewActivity(private val layoutResId: Int = R.layout.activity_public_webview) : BaseActivity() {

    private var content: String? = null //内容
    private var title: String? = null // 标题
    private var url: String? = null  // 网址

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {

        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        content = intent.getStringExtra("content")

        val wvMain = findViewById<EWebView>(R.id.wv_main)
        wvMain.initWebSettings(findViewById(R.id.webProgressbar),findViewById<TitleBarView>(R.id.titleViewEWeb).titleCenterTxt,title)

        // An empty title leaves the layout's own title text unchanged.
        if (!title.isNullOrEmpty()) {
            findViewById<TitleBarView>(R.id.titleViewEWeb).titleCenterTxt!!.text = title
        }

        // If both url and content are empty, nothing is loaded.
        if (null != url && url!!.isNotEmpty()) {
            wvMain.loadUrl(url!!)
        } else if (null != content && content!!.isNotEmpty()) {
            wvMain.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }


        findViewById<View>(R.id.title_left).onClick {
            if (wvMain.canGoBack()) {
                wvMain.goBack()
            } else {
                finish()
            }
        }


    }

    fun loadContent(content: String?) {
        findViewById<EWebView>(R.id.wv_main).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    }

    override fun onDestroy() {
        findViewById<EWebView>(R.id.wv_main).destroy()
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key, so the activity stays open while the page has history.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<EWebView>(R.id.wv_main).canGoBack()) {
            findViewById<EWebView>(R.id.wv_main).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
