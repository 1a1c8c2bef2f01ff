/*
 * Sets up process-wide state when the application starts. It configures StatService tracking,
 * stores a shared SpUtil instance and the primary theme color in the companion object, and keeps
 * font scaling out of AutoSize. When BuildConfig.DEBUG is false it also starts Stetho and
 * ApiClient and configures MobileAgent.
 */
package com.miritra

import android.support.multidex.MultiDexApplication

import com.baidu.mobstat.StatService
import com.chinaMobile.MobileAgent
import com.facebook.stetho.Stetho
import com.miritra.base.network.ApiClient
import com.miritra.util.SpUtil

import me.jessyan.autosize.AutoSizeConfig

class App : MultiDexApplication() {

    override fun onCreate() {
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_APP_KEY")
        StatService.setStartType(true)
        StatService.autoTrace(this)

        /**百度统计*/
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_APP_KEY")
        StatService.setStartType(true)
        StatService.autoTrace(this)

        // All StatService calls above run before the base class's onCreate, and everything below
        // runs after it.
        super.onCreate()
        spUtil = SpUtil.instance(applicationContext)
        themeColor = resources.getColor(R.color.colorPrimary)
        AutoSizeConfig.getInstance().isExcludeFontScale = true

        if (!BuildConfig.DEBUG) {
            defInit()
            MobileAgent.setTestData(true)
            MobileAgent.setDebug(true)
            MobileAgent.init(this, "YOUR_MOBILE_AGENT_APP_ID", "5555")
            MobileAgent.setCollectAppListEnabled(false)
            MobileAgent.setCollectLocationEnabled(false)
        }
    }

    private fun defInit() {
        Stetho.initializeWithDefaults(this)
        ApiClient.instance.init()
    }

    /**
     * These fields are filled only inside onCreate, so until then spUtil reads null and themeColor
     * reads 0.
     */
    companion object {
        var spUtil: SpUtil? = null
        var themeColor = 0

    }
}
