/*
 * Gives each screen a shared base: onCreate sets the layout from getLayoutResId and then runs
 * initIntentData before initView, so a subclass has its intent data when it fills its views.
 * Screens are locked to portrait on every resume. An optional image viewer gets the back key
 * first. EventBus registration and the Rx subscriptions are both released in onDestroy. Subclasses
 * also get a storage permission check and an error prompt that picks a toast or a dialog from the
 * message text.
 */
package com.miritra.base

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.miritra.R
import com.miritra.base.expand.visible
import com.miritra.util.DialogUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : RxAppCompatActivity() {

    //是否注册EventBus，
    //当继承此类的子类需要使用event需要此类时可以调用 registerEventBus()
    //只有在isRegisterEventBus == true的情况下，这个类才会注册
    private var isRegisterEventBus = false

    /**
     * Set by a subclass that shows images through ImageWatcher; while it is null, back presses go
     * straight to the default handling.
     */
    var iwHelper: ImageWatcherHelper? = null

    /**
     * Subscriptions added here are all disposed together in onDestroy.
     */
    protected open val mDisposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initIntentData()
        initView()
    }

    /**
     * 设置左返回键
     */
    fun setLeftBack() {
        // Only works in layouts that contain both title_left_img and title_left; a tap anywhere on
        // title_left closes the screen.
        findViewById<View>(R.id.title_left_img).visible()
        findViewById<View>(R.id.title_left).setOnClickListener { finish() }
    }

    protected abstract fun getLayoutResId(): Int

    open fun initIntentData() {}

    abstract fun initView()

    override fun onResume() {
        super.onResume()
        //竖屏，不考虑横屏
        setScreenOrientation()
    }

    //限制竖屏
    private fun setScreenOrientation() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
        }
        // clear disposes every added subscription but leaves the container usable.
        mDisposables.clear()
    }

    /**
     * 注册eventBus
     */
    fun registerEventBus() {
        isRegisterEventBus = true
        // The isRegistered check means a second call does not register the same object again.
        if (isRegisterEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onBackPressed() {
        // When the viewer handles the key, the activity stays open.
        if (iwHelper != null && iwHelper!!.handleBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * 检测读写存储权限，缺少时发起申请
     */
    protected fun hasPermission(): Boolean {
        val permissionArray = arrayListOf<String>()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            permissionArray.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Returns true only when read and write are both already granted. Otherwise only the
        // missing ones are requested, and false comes back at once, before the user answers.
        if (permissionArray.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionArray.toTypedArray(), 1981)
            return false
        }
        return true
    }

    /**
     * 错误提示
     */
    fun showErrorTipDialog(msg: String?) {
        try {
            if (msg == null || msg.isEmpty()) return
            // The bare word 错误 shows only as a short toast. Any other text goes to
            // DialogUtils.showDialog under the title 温馨提示, with a listener that does nothing with
            // the user's choice.
            if (TextUtils.equals("错误", msg)) {
                val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            DialogUtils.showDialog(
                this,
                false, "温馨提示", msg, "", "确定",
                object : DialogUtils.PublicDialogListener {
                    override fun dialogOption(option: Boolean) {
                    }
                })
        } catch (e: Exception) {
            // A failure while showing the toast or dialog is only printed, so the caller never
            // gets an exception.
            e.printStackTrace()
        }

    }
}
