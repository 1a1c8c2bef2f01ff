/*
 * Shows the splash layout for 300 ms, then opens the home screen if UserInfoHelp holds a session
 * ID or the login screen if not, and closes itself in both cases.
 */
package com.miritra.ui.login

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.network.ApiClient
import com.miritra.ui.HomeActivity
import com.miritra.util.UserInfoHelp

/**
 * 启动页。
 */
class SplashActivity(private val layoutResId:Int=R.layout.activity_splash) : BaseActivity()  {
    private val KEY_IS_FIRST="is_first"

    override fun getLayoutResId(): Int = layoutResId
    override fun initView() {
        // Any message starts the routing; the what value 0 is never checked.
        handler.sendEmptyMessageDelayed(0,300)
    }

    override fun onBackPressed() {
        //禁用返回键
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
       // Back is consumed here and in onBackPressed, so the user cannot leave before routing
       // happens.
       return if (keyCode== KeyEvent.KEYCODE_BACK)
            true
        else super.onKeyDown(keyCode, event)
    }

    /*** handler开始**/
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            //根据是否已保存SID跳转登录页或首页
            val sid=UserInfoHelp.sid
            if (sid.isNullOrEmpty()) {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            } else{
                // The stored SID goes to ApiClient before the home screen starts, so its requests
                // carry it without a new login.
                ApiClient.instance.setSid(sid)
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
            }
            finish()
        }
    }
}
