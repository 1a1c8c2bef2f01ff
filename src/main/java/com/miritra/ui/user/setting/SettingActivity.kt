/*
 * Settings screen that shows the image cache size on the clear-cache entry and handles taps by
 * view id in onClick. A logout tap only posts a LoginOutEvent on the default EventBus, for its
 * subscribers to handle. A clear-cache tap opens a confirm dialog. On confirm, it shows a toast,
 * sets the label to zero and then clears the Glide cache.
 */
package com.miritra.ui.user.setting

import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.widget.EnterView
import com.miritra.event.LoginOutEvent
import com.miritra.util.DialogUtils
import com.miritra.util.GlideCacheUtil
import org.greenrobot.eventbus.EventBus

class SettingActivity @JvmOverloads constructor(private val layoutResId: Int = R.layout.activity_setting) : BaseActivity(){

    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        setLeftBack();
        val cacheSize = GlideCacheUtil.getInstance().getCacheSize(this);
        // The size text from GlideCacheUtil is read once, when the view is set up.
        findViewById<EnterView>(R.id.evClearCache).setTitleBlack("清除缓存(" + cacheSize + ")");
    }

    fun onClick(view: View){
        when(view.id){
            R.id.tvLoginOut ->{
                EventBus.getDefault().post(LoginOutEvent());
            }

            R.id.evClearCache ->{
                DialogUtils.showDialog(this, false, "温馨提示", "确定要清除缓存吗",
                "取消", "确定", object : DialogUtils.PublicDialogListener{
                    override fun dialogOption(option: Boolean) {
                        // A false option, the cancel button, leaves the cache and the label as
                        // they are.
                        if (option){
                            val toast = Toast.makeText(this@SettingActivity, "清除成功", Toast.LENGTH_SHORT);
                            toast.show();
                            // The label is set to zero before the clear call runs, rather than
                            // measured again afterwards.
                            findViewById<EnterView>(R.id.evClearCache).setTitleBlack("清除缓存(0.0Byte)");
                            GlideCacheUtil.getInstance().clearImageAllCache(this@SettingActivity);
                        }
                    }

                });
            }

            R.id.evVersion ->{
            }
        }
    }
}
