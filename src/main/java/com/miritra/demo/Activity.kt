/*
 * Screen whose layout id comes from a constructor default; setup calls setLeftBack from the base
 * class, and a click on llRegister opens the registration screen.
 */
package com.miritra.demo

import android.content.Intent
import android.view.View
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.ui.login.RegisterActivity

class Activity(private val layoutResId: Int = R.layout.activity) : BaseActivity() {

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        refreshView()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.llRegister -> {
                startActivity(Intent(this,RegisterActivity::class.java))
            }
        }
    }

    /**
     * Empty, though initView already calls it.
     */
    private fun refreshView() {

    }

}
