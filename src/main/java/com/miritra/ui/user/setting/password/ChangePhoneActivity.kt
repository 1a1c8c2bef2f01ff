/*
 * Changes the account's phone number in two steps. The send button requests a verification code
 * for the typed number; confirm then submits the number and code to the user-info API. Both
 * requests are composed with NetworkScheduler and disposed when the activity reaches DESTROY. On a
 * successful update, the new number is written to the locally stored user info under the key
 * "mobile" before the screen closes. A failure from either request shows the returned message as a
 * toast.
 */
package com.miritra.ui.user.setting.password

import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.api.LoginApi
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.util.EUtil
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity(private val layoutResId: Int = R.layout.activity_change_phone) : BaseActivity() {
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        setLeftBack()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvSendVerCode -> {
                // Only emptiness is checked here; the field's text is passed on as typed.
                val phone = etChangePhone.text
                if (phone.isEmpty()) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return
                }
                getVerCode(phone.toString())
            }

            R.id.tvSure -> {
                change()
            }
        }
    }


    // Both the phone and the code fields must be non-empty, and validation returns at the first
    // empty one so only one prompt is shown.
    private fun change() {
        val phone = etChangePhone.text
        if (phone.isNullOrEmpty()) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return
        }
        val verCode = etChangeVer.text
        if (verCode.isNullOrEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return
        }

        updatePhone(phone.toString(), verCode.toString())
    }

    private fun getVerCode(phone: String) {
        // The phone is sent together with the fixed value 2, unlike any other request on this
        // screen.
        ApiClient.instance.retrofit.create(LoginApi::class.java)
            .getVerCode(phone, 2).compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    showToast("发送成功")
                    // The send button is handed to EUtil only after a successful send, so a failed
                    // request leaves the button untouched.
                    EUtil.initGetVerCodeButton(tvSendVerCode)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg)
                }
            })
    }

    private fun updatePhone(phone: String, verCode: String) {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .updatePhone(phone, verCode).compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    // The local copy is updated before finish() so screens that read the stored
                    // user info see the new number.
                    UserInfoHelp.setUserInfoParameter("mobile", phone)
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg)
                }
            })
    }
}
