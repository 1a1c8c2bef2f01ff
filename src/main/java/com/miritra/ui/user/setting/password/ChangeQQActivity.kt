/*
 * Edits the user's QQ number. The screen hides the email verification field when it starts,
 * because only the QQ value is needed here. On confirm, a non-empty entry is passed to
 * UpdateUserInfoTool, and the activity closes only when the tool's listener reports success.
 */
package com.miritra.ui.user.setting.password

import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.expand.gone
import com.miritra.tool.UpdateUserInfoTool
import kotlinx.android.synthetic.main.activity_change_qq.*

class ChangeQQActivity(private val layoutResId: Int = R.layout.activity_change_qq) : BaseActivity() {
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        setLeftBack()
        etEMailVerCode.gone()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvSure -> {
                change()
            }
        }
    }

    private fun change() {
        val qq = etQQ.text.toString()
        if (qq.isNullOrEmpty()) {
            Toast.makeText(this, "请输入QQ", Toast.LENGTH_SHORT).show();
            return
        }

        // The QQ value is the last positional argument, so the seven nulls before it are needed to
        // reach that slot; only the success callback is overridden, so a failed update keeps the
        // screen open.
        UpdateUserInfoTool.updateUserInfo(
            this,
            object : UpdateUserInfoTool.OnCompleteListener() {
                override fun onUpdateUserInfoSuccess() {
                    finish()
                }
            }, null, null, null, null, null, null, null, qq
        )
    }
}
