/*
 * Collects sign-up details, checks them locally, requests an SMS verification code and submits the
 * registration with the password hashed as MD5. onClick sends the send-code button to getVerCode
 * after checking only the phone field, and the register button to register, which checks every
 * required field before passing plain strings to registerRequest. Both requests are bound to the
 * activity's lifecycle and show server errors as toasts. A successful registration stores nothing
 * and just closes the screen.
 */
package com.miritra.ui.login

import android.view.View
import android.widget.EditText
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

class RegisterActivity(private val layoutResId:Int=R.layout.activity_register): BaseActivity() {
    override fun getLayoutResId(): Int=layoutResId
    override fun initView() {
        setLeftBack()
    }

    fun onClick(view:View){
        when(view.id){
            R.id.tvSendVerCode->{
                val etPhone=findViewById<EditText>(R.id.etPhone)
                val phoneNumber=etPhone.text
                // A code request needs only the phone field; the other fields may still be empty.
                if (phoneNumber.isNullOrEmpty()){
                     Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show()
                    return
                }
                getVerCode(phoneNumber.toString())
            }
            R.id.tvRegister->{
                register()
            }
        }
    }

    /***** register Method starts here *******/
    private fun register() {
        val etUserName=findViewById<EditText>(R.id.etUserName)
        val etUserNickName= etUserName.text
        // Fields are checked from top to bottom (username, QQ, phone, code, password,
        // confirmation), and the first empty one stops registration with its own toast.
        if (etUserNickName.isNullOrEmpty()){
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show()
            return
        }
        val etQQ=findViewById<EditText>(R.id.etQQ)
        val etQQNum= etQQ.text
        if (etQQNum.isNullOrEmpty()){
            Toast.makeText(this, "请输入QQ号码", Toast.LENGTH_SHORT).show()
            return
        }

        val etPhone=findViewById<EditText>(R.id.etPhone)
        val etPhoneNum= etPhone.text
        if (etPhoneNum.isNullOrEmpty()){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show()
            return
        }

        val etVerCode=findViewById<EditText>(R.id.etVerCode)
        val etVerCodeNum= etVerCode.text
        if (etVerCodeNum.isNullOrEmpty()){
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        val etPasWord=findViewById<EditText>(R.id.etPas)
        val etPasWordNum= etPasWord.text
        if (etPasWordNum.isNullOrEmpty()){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            return
        }

        val confirmPS=findViewById<EditText>(R.id.etCheckPas)
        val confirmPsNum= confirmPS.text
        if (confirmPsNum.isNullOrEmpty()){
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show()
            return
        }

        // The two values are compared as exact strings, so case and spaces count: "abc" and "abc "
        // do not match.
        if (etPasWordNum.toString()!=confirmPsNum.toString()){
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show()
            return
        }

        // The invite code is the only optional field; null or empty becomes an empty string, so
        // the request always gets a non-null value.
        val  inviteCode: String? =findViewById<EditText>(R.id.etInviteCode).text?.toString()
        registerRequest(etPhoneNum.toString(), etPasWordNum.toString()
                , etUserNickName.toString(), etQQNum.toString(), (if(inviteCode.isNullOrEmpty()) "" else inviteCode).toString()
                , etVerCodeNum.toString())
    }
    /**
     * 注册请求方法
     */
    private fun registerRequest(userAccount:String, password:String,userNickName:String,userQQ:String,userInviteCode:String,userVerCode:String){
        val api=ApiClient.instance.retrofit.create(LoginApi::class.java)
        // The same MD5 hash fills both password positions, because the two inputs were already
        // shown to be equal.
        api.register(
                userAccount, encodeMd5(password)!!,
                encodeMd5(password)!!,
                userNickName, userQQ,
                userInviteCode,
                userVerCode
        ).compose(NetworkScheduler.compose())
             .bindUntilEvent(this,ActivityEvent.DESTROY)
             .subscribe(object : RequestCallback<Any>(this){
                    override fun success(data: Any?) {
                        // Nothing from the response is kept; closing the screen returns to
                        // whichever screen opened it, and the user must then log in.
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@RegisterActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
             })
    }

    private fun getVerCode(phoneNumber:String){
        ApiClient.instance.retrofit.create(LoginApi::class.java).getVerCode(phoneNumber,1)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this,ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this){
                    // The phone number is sent as typed, with no format check beyond being
                    // non-empty.
                    override fun success(data: Any?) {
                        showToast(this@RegisterActivity,"发送成功")
                        // The send button is passed to EUtil only after a successful send, so a
                        // failed request leaves it unchanged.
                        EUtil.initGetVerCodeButton(findViewById<RTextView>(R.id.tvSendVerCode))
                    }
                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@RegisterActivity,msg)
                    }
                })
    }
}
