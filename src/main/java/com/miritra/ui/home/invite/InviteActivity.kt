/*
 * Shows an invite screen with a two-tab paged list (invitees or rewards), the user's invite count
 * and reward total, two HTML tips filled from server config, and a dialog that copies a
 * registration link. initView connects a RefreshLayout to InviteDetailItemAdapter, then loads the
 * first page, the summary and three tip config values. The flag field, mirrored on the adapter,
 * decides which endpoint getData calls and which list the layout receives. tipContent1 and
 * tipContent2 are shared templates that each config response edits in place, so they must be
 * loaded before those responses arrive. Every request is disposed when the activity is destroyed.
 */
package com.miritra.ui.home.invite

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.api.InviteApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.click
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.setVisible
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.ConfigsData
import com.miritra.bean.InviteData
import com.miritra.bean.InviteListData
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity(private val layoutResId: Int = R.layout.activity_invite) : BaseActivity(), RefreshLayout.OnDataListener {
    // Created in initView and shared with the refresh layout; its own flag must match this class's
    // flag so rows render for the list currently loaded.
    private var adapter: InviteDetailItemAdapter? = null
    // 0: invite list, 1: reward list
    private var flag = 0
    // Handles paging: getData reads curPage from it and reports results back through notifySuccess
    // or notifyFail.
    private var refreshlayout: RefreshLayout<InviteListData.InviteDetailBean>? = null
    // HTML template for the first tip; starts as invite_tip1 and has its REBATE_TIP placeholder
    // replaced once the buytoSellRedio config arrives.
    private var tipContent1: String = ""
    // Template for the second tip; it needs two responses, buytoSellVipRedio for GOLD_TIP and
    // recommendShopRedio for REBATE_TIP, before it is complete.
    private var tipContent2: String = ""

    // The single constructor parameter has a default, so Kotlin also generates the no-argument
    // constructor Android uses, and this returns activity_invite.
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        adapter = InviteDetailItemAdapter(mutableListOf())
        refreshlayout = findViewById(R.id.inviteListRefreshlayout)
        // Registers this activity as the data listener, so the layout calls getData when it needs
        // another page.
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f)
        // Loads the first page of the invite list, since flag starts at 0; pull-to-refresh is
        // disabled right after, leaving paging as the only way the layout asks for more.
        getData(1)
        refreshlayout!!.setEnableRefresh(false)
        getInviteInfo()
        // Must run before the tip requests: it resets both templates, so calling it after a
        // response had filled a placeholder would put the placeholder back.
        refreshView()
        getTipConfig("buytoSellRedio")
        getTipConfig("buytoSellVipRedio")
        getTipConfig("recommendShopRedio")

    }

    // The two tab branches set flag on both the activity and the adapter, swap the header labels
    // and underline, then reload with the new endpoint.
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvInviteNow -> showInviteDialog()
            R.id.tvInviteDetail -> {
                flag = 0
                tvTagName1.text = "用户名"
                tvTagName2.text = "时间"
                lineInvite1.visibility = View.VISIBLE
                lineInvite2.visibility = View.INVISIBLE
                adapter!!.flag = 0
                getData(1)
            }
            R.id.tvInviteRewardDetail -> {
                flag = 1
                tvTagName1.text = "时间"
                tvTagName2.text = "金额"
                lineInvite1.visibility = View.INVISIBLE
                lineInvite2.visibility = View.VISIBLE
                adapter!!.flag = 1
                getData(1)
            }
        }
    }

    // Reloads both tip templates from string resources, discarding any placeholder values already
    // filled in.
    fun refreshView() {
        tipContent1 = getString(R.string.invite_tip1)
        tipContent2 = getString(R.string.invite_tip2)
    }

    private fun showInviteDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setCancelable(false)
        val window = dialog.window!!
        // Transparent background so only the custom layout's own shape is visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // Window attributes and content are set after show(); showing an AlertDialog installs its
        // own layout, which would replace a content view set earlier.
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setContentView(R.layout.widget_invite_dialog)

        // The buyer and merchant buttons differ only in the config key that names the registration
        // link to copy.
        window.findViewById<View>(R.id.tvInviteBuyer).click {
            dialog.dismiss()
            getShareUrl("buyRegistUrl")
        }

        window.findViewById<View>(R.id.tvInviteMerchant).click {
            dialog.dismiss()
            getShareUrl("sellRegistUrl")
        }

        window.findViewById<View>(R.id.tvInviteCancle).click {
            dialog.dismiss()
        }
    }

    private fun showCopySucessDialog() {
        DialogUtils.showDialog(this, false, "", "推广链接已复制，可以分享给微信、QQ、微博好友哦！", "", "确定", null)
    }

    // action is passed unchanged to notifySuccess. flag 0 reads appUserView4s from the invite
    // list; flag 1 reads payTransferHiViews from the reward list. A failure shows the message and
    // tells the layout to stop loading.
    override fun getData(action: Int) {
        when (flag) {
            0 -> {
                ApiClient.instance.retrofit
                        .create(InviteApi::class.java)
                        .getInviteList(refreshlayout!!.curPage)
                        .compose(NetworkScheduler.compose())
                        .bindUntilEvent(this, ActivityEvent.DESTROY)
                        .subscribe(object : RequestCallback<InviteListData>(null) {
                            override fun success(data: InviteListData?) {
                                refreshlayout!!.notifySuccess(action, data?.appUserView4s)
                            }

                            override fun failure(statusCode: String?, msg: String?) {
                                showToast(msg)
                                refreshlayout!!.notifyFail()
                            }

                        })
            }
            1 -> {
                ApiClient.instance.retrofit
                        .create(InviteApi::class.java)
                        .getInviteRewardList(4, refreshlayout!!.curPage)
                        .compose(NetworkScheduler.compose())
                        .bindUntilEvent(this, ActivityEvent.DESTROY)
                        .subscribe(object : RequestCallback<InviteListData>(null) {
                            override fun success(data: InviteListData?) {
                                refreshlayout!!.notifySuccess(action, data?.payTransferHiViews)
                            }

                            override fun failure(statusCode: String?, msg: String?) {
                                showToast(msg)
                                refreshlayout!!.notifyFail()
                            }

                        })
            }
        }
    }

    private fun getInviteInfo() {
        ApiClient.instance.retrofit
                .create(InviteApi::class.java)
                .getInviteInfo()
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<InviteData>(this) {
                    override fun success(data: InviteData?) {
                        tvInviteCount.text = data?.appUserView?.inviteQty
                        // award is asserted non-null, so a response without appUserView or award
                        // throws here instead of leaving the total blank.
                        tvInviteMoney.text = data?.appUserView?.award!!.formatMoney()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                        refreshlayout!!.notifyFail()
                    }
                })
    }

    // The link is the config content followed by the user's id, so content "X" and id 42 yield
    // "X42", which is copied and then confirmed by a dialog. If data, the config or the user info
    // is missing, the exception is printed and neither the copy nor the dialog happens.
    private fun getShareUrl(key: String) {
        ApiClient.instance.retrofit.create(CommonApi::class.java).getConfigs(key)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ConfigsData>(this) {
                    override fun success(data: ConfigsData?) {
                        try {
                            val userInfo = UserInfoHelp.getUserInfo()
                            val id = userInfo.id
                            val codeStr = data!!.glConfigViews!!.content + id
                            EUtil.copyTxt(codeStr, this@InviteActivity, false)
                            showCopySucessDialog()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }


                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                    }
                })

    }

    // Fills the placeholders of the tip templates with the configured values and shows the tips
    private fun getTipConfig(key: String) {
        // The three calls run independently, so responses may arrive in any order; each edits only
        // its own placeholder, and the tips are refreshed after every response.
        ApiClient.instance.retrofit.create(CommonApi::class.java).getConfigs(key)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ConfigsData>(null) {
                    override fun success(data: ConfigsData?) {
                        try {
                            if (key == "buytoSellRedio") {
                                // The rate becomes a percent: content "0.05" gives 5.0, which is
                                // passed to formatMoney and followed by "%". Non-numeric content
                                // throws NumberFormatException.
                                tipContent1 = tipContent1.replace("REBATE_TIP", "${(data?.glConfigViews?.content!!.toDouble() * 100).formatMoney()!!}%")
                            }
                            if (key == "buytoSellVipRedio") {
                                tipContent2 = tipContent2.replace("GOLD_TIP", data?.glConfigViews?.content!!)
                            }
                            if (key == "recommendShopRedio") {
                                tipContent2 = tipContent2.replace("REBATE_TIP", "${(data?.glConfigViews?.content!!.toDouble() * 100).formatMoney()!!}%")
                            }

                        } catch (e: Exception) {
                            // A missing or unparsable value drops this response without updating
                            // either web view.
                            return
                        }
                        try {
                            wvInviteTip1.setVisible(!tipContent1.contains("REBATE_TIP"))
                            // The second tip stays hidden until both GOLD_TIP and REBATE_TIP are
                            // replaced, so while one of its two responses is pending it is not
                            // shown.
                            wvInviteTip2.setVisible(!tipContent2.contains("GOLD_TIP") && !tipContent2.contains("REBATE_TIP"))
                            // Both views reload their full template on each response, including
                            // the tip this response did not change.
                            wvInviteTip1.loadDataWithBaseURL(null, tipContent1, "text/html", "utf-8", null)
                            wvInviteTip2.loadDataWithBaseURL(null, tipContent2, "text/html", "utf-8", null)
                        } catch (e: Exception) {
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                    }
                })
    }


}
