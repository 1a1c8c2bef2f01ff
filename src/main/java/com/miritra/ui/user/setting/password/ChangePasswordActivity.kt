/*
 * Lets the user change their password from three input fields. Tapping confirm runs checks that
 * old, new and confirmation values are non-blank and that new equals confirmation. Only then does
 * it send MD5 hashes of the passwords to the login API. The request is composed with
 * NetworkScheduler and bound to the activity's DESTROY event, so its callbacks stop once the
 * screen is gone. Success shows a toast and closes the screen; failure shows the server's message.
 */
package com.miritra.ui.user.setting.password

import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.api.LoginApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.encodeMd5
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity(private val layoutResId: Int = R.layout.activity_change_password) : BaseActivity() {
    // The layout comes from the constructor parameter; because it has a default, Kotlin also
    // generates a no-argument constructor that uses that default.
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        setLeftBack()
    }

    fun onClick(view: View) {
        // Only the confirm button's id is handled; any other view id falls through and does
        // nothing.
        when (view.id) {
            R.id.tvSure -> {
                change()
            }
        }
    }

    // The checks run in order and return at the first failure, so only one toast appears; for
    // example, a blank old password with mismatched new entries shows only the old-password
    // prompt.
    private fun change() {
        val oldPas = etOldPas.text.toString()
        if (oldPas.isNullOrBlank()) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return
        }
        val newPas = etNewPas.text.toString()
        if (newPas.isNullOrBlank()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return
        }
        val surePas = etSurePas.text.toString()
        if (surePas.isNullOrBlank()) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return
        }
        // The comparison is exact, so entries differing only by a trailing space count as a
        // mismatch.
        if (newPas != surePas) {
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
            return
        }

        updatePassWord(oldPas, newPas)
    }

    private fun updatePassWord(oldPas: String, passWord: String) {
        // The new password's hash fills both the second and third arguments, since change()
        // already ensured the two entries are equal.
        ApiClient.instance.retrofit.create(LoginApi::class.java)
            .updatePasswold(oldPas.encodeMd5()!!, passWord.encodeMd5()!!, passWord.encodeMd5()!!)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(null) {
                override fun success(data: Any?) {
                    showToast("修改成功")
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@ChangePasswordActivity, msg!!, Toast.LENGTH_SHORT).show();
                }
            })
    }
}
