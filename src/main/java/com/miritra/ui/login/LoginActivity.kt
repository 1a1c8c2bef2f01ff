/*
 * Validates phone and password input, sends the password as an MD5 hash to the login endpoint, and
 * on success stores the returned session ID and user profile before opening the home screen.
 * onClick sends each click to registration, password recovery, a support link, the visibility
 * toggle or login. Login runs in two steps: the no-argument login reads and checks the fields,
 * then the two-argument overload sends the request. The session ID is written both to ApiClient
 * and to UserInfoHelp, which SplashActivity later reads to decide whether to skip this screen.
 */
package com.miritra.ui.login

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.miritra.R
import com.miritra.api.Constant
import com.miritra.api.LoginApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.encodeMd5
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AppUserBean
import com.miritra.tool.LinkServiceTool
import com.miritra.ui.HomeActivity
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * The only constructor parameter has a default, so Kotlin also emits a no-argument constructor,
 * which is the one the system uses to create the activity.
 */
class LoginActivity(private val layoutResId:Int=R.layout.activity_login): BaseActivity() {
    override fun getLayoutResId(): Int =layoutResId
    override fun initView() {
        //清空用户数据
        UserInfoHelp.cleanUserData()
    }
    /**
     * Handles clicks by view id; an id that is not listed falls through and does nothing.
     */
    fun onClick(view:View){
        when(view.id){
            R.id.llRegister->{
                startActivity(Intent(this,RegisterActivity::class.java))
            }
            R.id.imgShowPas->{
                changePasState()
            }
            R.id.tvForgetPas->{
                startActivity(Intent(this,ForgetPasswordActivity::class.java))
            }
            R.id.tvLogin->{
                login()
            }
            R.id.tvServeice->{
                LinkServiceTool.linkService(this, 1)
            }
        }
    }

    /***** 以下是登录方法 *******/
    private fun login() {
        //把用户名为密码UI元素转成可用的原始数据
        val accountET=findViewById<EditText>(R.id.etAccount)
        val userAccount= accountET.text
        // isNullOrEmpty only rejects zero length, so input made of spaces passes and is sent as
        // is; the account is checked before the password, so only one toast appears per attempt.
        if (userAccount.isNullOrEmpty()){
             Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return
        }
        val pasET=findViewById<EditText>(R.id.etPas)
        val userPas= pasET.text
        if (userPas.isNullOrEmpty()){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            return
        }
        //开始登录请求
        login(userAccount.toString(),userPas.toString())
    }

    /**
     * 登录请求方法
     */
    private fun login(userAccount:String, password:String){
        val api=ApiClient.instance.retrofit.create(LoginApi::class.java)
        // Only the MD5 hash of the password is sent, and bindUntilEvent ends the stream when the
        // activity is destroyed, so neither callback runs after that.
        api.login(
                userAccount, encodeMd5(password)!!
        ) .compose(NetworkScheduler.compose())
              .bindUntilEvent(this,ActivityEvent.DESTROY)
              .subscribe(object : RequestCallback<AppUserBean>(this){
                    override fun success(data: AppUserBean?) {
                        // The SID goes to ApiClient first so that requests made from HomeActivity
                        // carry it; UserInfoHelp keeps the same SID, the phone number, the
                        // password as typed (not its hash) and the profile from appUserView.
                        ApiClient.instance.setSid(data!!.sid)//设置通信交互SID
                        UserInfoHelp.sid=data.sid
                        UserInfoHelp.userMobile=userAccount
                        UserInfoHelp.userPassword=password
                        UserInfoHelp.userInfo=data.appUserView//保存用户信息
                        // finish removes the login screen, so Back from the home screen does not
                        // return here.
                        startActivity(Intent(this@LoginActivity,HomeActivity::class.java))
                        finish()
                    }
                    override fun failure(statusCode: String?, msg: String?) {
                        // The server message is shown as is and the entered fields are kept, so
                        // the user can retry.
                        Toast.makeText(this@LoginActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
            })
    }

    /**
     * 显示或隐藏密码按钮点击方法
     */
    private fun changePasState(){
        val imgShowPas=findViewById<ImageView>(R.id.imgShowPas)
        // The icon's selected state is the only record of whether the password is visible:
        // selected means plain text, unselected means masked.
        imgShowPas.isSelected=!imgShowPas.isSelected
        if (imgShowPas.isSelected) {
            findViewById<EditText>(R.id.etPas).inputType =
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }else {
            findViewById<EditText>(R.id.etPas).inputType =
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        //将光标放到输入框的尾部
        val etPas=findViewById<EditText>(R.id.etPas)
        // Changing inputType can move the cursor, so it is put back after the last character, for
        // example to position 8 for an eight-character password.
        etPas.setSelection(etPas.text.length)
    }




    /***********隐藏进入测试服务器入口，只需要按5次LOGo即可进入设置*******/
    private  var onClickTime=0
    private fun designDebugModel(){
         if (onClickTime<5)
             findViewById<ImageView>(R.id.ivLogo).setOnLongClickListener {
                 onClickTime++
                 if (onClickTime>=5)
                     designDebugModel()
                 true
             }
        else {
             findViewById<EditText>(R.id.etAccount).setText("10000000000")
             findViewById<EditText>(R.id.etPas).setText("PASSWORD_1")



            findViewById<EditText>(R.id.etAccount).setText("10000000001")
            findViewById<EditText>(R.id.etPas).setText("PASSWORD_2")


             findViewById<EditText>(R.id.etAccount).setText("10000000002")
             findViewById<EditText>(R.id.etPas).setText("PASSWORD_1")

            findViewById<ImageView>(R.id.ivLogo).setOnLongClickListener {
                if (Constant.BASE_URL=="http://203.0.113.10/api/"){
                    Constant.BASE_URL="http://test-server.example/api/"
                    showToast(this,"测试服")
                }else{
                    Constant.BASE_URL="http://203.0.113.10/api/"
                    showToast(this,"正式服")
                }

                Constant.BASE_IMG_URL=Constant.BASE_URL +"upload/media/"
                ApiClient.instance.init()
                true
            }

            findViewById<ImageView>(R.id.ivLogo).setOnClickListener {
                showToast(this,Constant.BASE_URL)
            }
        }
    }

}
