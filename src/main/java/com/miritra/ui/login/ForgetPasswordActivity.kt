/*
 * Resets a forgotten password using a phone number and an SMS code. onClick either asks the server
 * to text a code through getVerCode or runs register. register checks the fields in order and
 * stops with a toast at the first one that is empty or mismatched. Only when every check passes
 * does updatePassWordNoLogin send the phone, the code and the MD5 hash of the password. The screen
 * closes once the server reports success, and both requests are dropped when the activity is
 * destroyed.
 */
package com.miritra.ui.login

import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.LoginApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.encodeMd5
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.util.EUtil
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity(private val layoutResId:Int = R.layout.activity_forget_password) : BaseActivity() {

    override fun getLayoutResId() = layoutResId

    override fun initView() {
        setLeftBack()
    }

    // Only the send-code and confirm views are handled, and any other id does nothing.
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvSendVerCode -> {
                // The text is checked with isEmpty, so input of only spaces passes the check and
                // is sent as it is.
                val phone = etPhone.text
                if (phone.isEmpty()) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show()
                    return
                }
                getVerCode(phone.toString())
            }
            R.id.tvSure -> {
                register()
            }

        }
    }

    /**校验输入后修改密码*/
    private fun register() {
        val phone = etPhone.text
        if (phone.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return
        }
        val code = etVerCode.text
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        val pass = etPas.text.toString()
        if (pass.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            return
        }
        val checkPassword = etCheckPas.text.toString()
        if (checkPassword.isEmpty()) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show()
            return
        }
        // The strings are compared exactly, so "abc" and "abc " differ and bring up the mismatch
        // toast.
        if (pass != checkPassword) {
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show()
            return
        }
        updatePassWordNoLogin(phone.toString(),pass,code.toString())
    }

    private fun updatePassWordNoLogin(mobile:String,passWord:String,smsCode:String) {
        // The same MD5 hash is passed for both of the last two arguments, because register has
        // already made the password and its confirmation equal.
        ApiClient.instance.retrofit.create(LoginApi::class.java).updatePassWordNoLogin(mobile,smsCode,passWord.encodeMd5()!!,passWord.encodeMd5()!!)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this@ForgetPasswordActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(null) {
                override fun success(data: Any?) {
                    showToast("修改成功")
                    // The activity closes only on success, so after a failure the user stays on
                    // the screen with the fields still filled.
                    finish()

                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@ForgetPasswordActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun getVerCode(phone: String) {
        ApiClient.instance.retrofit.create(LoginApi::class.java).getVerCode(phone,2)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this@ForgetPasswordActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    showToast("发送成功")
                    // The send-code button is handed to EUtil only after the server accepts the
                    // request, so a failed send does not change it here.
                    EUtil.initGetVerCodeButton(findViewById<RTextView>(R.id.tvSendVerCode))
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg)
                }
            })
    }
}
