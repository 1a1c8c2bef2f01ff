/*
 * Lets the user withdraw principal to a bound bank card or WeChat collection account. initView
 * loads the cached user info to show the bank account name and QR code, requests the withdrawable
 * balance, and attaches a watcher that echoes the typed amount as the arrival tip. withdrawalInfo
 * stays null until the balance request succeeds, and onClick only refetches while it is null. A
 * withdrawal picks its account from the userInfo snapshot, posts it, then refreshes the cached
 * user info and the balance. Results from the bank-card and WeChat screens update the bank name
 * and QR visibility without a refetch.
 */
package com.miritra.ui.user.gold

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.FundsApi
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.setVisible
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.BankDetailBean
import com.miritra.bean.UserInfoBean
import com.miritra.bean.WithdrawData
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_principal_withdrawal.*

class PrincipalWithdrawalActivity(
    /** 布局文件根ID */
    private val layoutResId: Int = R.layout.activity_principal_withdrawal
) : BaseActivity() {
    // Kotlin gives this class a no-argument constructor because every parameter has a default, so
    // the activity always inflates the default layout.
    override fun getLayoutResId() = layoutResId

    // Holds the balance from getWithdrawInfo; null until that request succeeds, and onClick treats
    // null as "not loaded yet".
    private var withdrawalInfo: WithdrawData.AppUserViewBean? = null
    // Snapshot taken once in refreshView; it is not reassigned after a withdrawal or after binding
    // an account, so fundsWithdrawal keeps using the ids read at start-up.
    private var userInfo: UserInfoBean? = null

    // Request codes matched in onActivityResult to tell the bank-card result from the WeChat
    // result.
    private var BIND_BANK_REQUEST = 456
    private var BIND_WECHAT_REQUEST = 856

    // refreshView runs first so userInfo is set before any click can reach fundsWithdrawal; the
    // balance arrives asynchronously later.
    override fun initView() {
        setLeftBack()
        refreshView()
        getWithdrawInfo()
        refreshComeReal()
    }

    /**
     * 实际到账金额
     */
    private fun refreshComeReal() {
        etPrincipalMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty or partial input (e.g. a lone ".") clears the tip. Otherwise the amount is
                // parsed as a Double and shown unchanged (×1), e.g. "100" shows formatMoney(100.0).
                if (etPrincipalMoney.text.toString().toDoubleOrNull() == null) {
                    tvPrincipalTip.text = ""
                } else {
                    tvPrincipalTip.text =
                        "提示：实际到账金额:${(etPrincipalMoney.text.toString().toDouble() * 1).formatMoney()}元"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    // Every click made before the balance has loaded is spent on a new balance request, so the
    // user must tap again once it arrives.
    fun onClick(view: View) {
        if (withdrawalInfo == null) {
            getWithdrawInfo()
            return
        }
        when (view.id) {
            R.id.llPrincipalBankCard -> {
                // Reads the live UserInfoHelp data rather than the userInfo snapshot; with no
                // card, the edit screen is opened without a request code, so onActivityResult will
                // not update the bank name.
                if (UserInfoHelp.getUserInfo().bankCardId == null || UserInfoHelp.getUserInfo().bankCardId!!.isEmpty()) {
                    // setClass changes and reuses this activity's own launch intent, so its extras
                    // travel to the next screen.
                    startActivity(intent.setClass(this, BankCardEditActivity::class.java))
                } else {
                    startActivityForResult(
                        intent.setClass(this, BankCardDetailActivity::class.java),
                        BIND_BANK_REQUEST
                    )
                }
            }
            R.id.llPrincipalWechat -> {
                startActivityForResult(
                    intent.setClass(this, BindWechatCollectionCodeActivity::class.java),
                    BIND_WECHAT_REQUEST
                )
            }

            R.id.tvPrincipalAll -> {
                // Fills in the whole balance; setText fires the watcher, so the arrival tip
                // updates as well.
                etPrincipalMoney.setText(withdrawalInfo!!.myGold.formatMoney())
                // Puts the cursor after the inserted amount.
                etPrincipalMoney.setSelection(etPrincipalMoney.text!!.length)
            }

            R.id.tvPrincipalWithdrawal -> {
                val etPrincipalMoneyText = etPrincipalMoney.text
                // Only empty or whitespace input is rejected here; any other text is sent to the
                // server as typed.
                if (etPrincipalMoneyText == null || etPrincipalMoneyText.isBlank()) {
                    Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show()
                    return
                }
                fundsWithdrawal(etPrincipalMoneyText.toString())
            }


        }
    }

    private fun refreshView() {
        userInfo = UserInfoHelp.getUserInfo()
        //银行卡号
        if (!userInfo!!.bankCardId.isNullOrEmpty()) {
            // The bank name is shown only after getAccountInfo returns; with no card it keeps its
            // layout default.
            getAccountInfo(userInfo!!.bankCardId!!)
        }
        // 有微信收款账号时显示二维码
        imgPrincipalQRCode.setVisible(!(userInfo!!.webChatCardId.isNullOrEmpty()))
    }

    /**
     * 获取余额信息
     */
    private fun getWithdrawInfo() {
        ApiClient.instance
            .retrofit
            .create(FundsApi::class.java)
            .getWithdrawInfo(1)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<WithdrawData>(this) {
                override fun success(data: WithdrawData?) {
                    // A response without appUserView leaves withdrawalInfo null, so clicks keep
                    // refetching.
                    withdrawalInfo = data?.appUserView
                    tvPrincipal.text = "金额余额￥${withdrawalInfo!!.myGold.formatMoney()}"
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(
                        this@PrincipalWithdrawalActivity,
                        msg!!,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }


    /**
     * 获取银行信息
     */
    private fun getAccountInfo(bankCardId: String) {
        ApiClient.instance
            .retrofit
            .create(UserInfoApi::class.java)
            .getAccountInfo(bankCardId)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<BankDetailBean>(null) {
                // Shows only the account name from the response, matching what onActivityResult
                // shows after a rebind.
                override fun success(data: BankDetailBean?) {
                    tvPrincipalBankName.text = data?.withdrawAccountView?.accountName
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(
                        this@PrincipalWithdrawalActivity,
                        msg!!,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }


    // 未绑定银行卡时使用微信收款账号提现
    private fun fundsWithdrawal(money: String) {
        val type: Int
        val accountId: String?
        if (userInfo!!.bankCardId.isNullOrEmpty()) {
            type = 3
            accountId = userInfo!!.webChatCardId
        } else {
            type = 2
            accountId = userInfo!!.bankCardId
        }
        ApiClient.instance
            .retrofit
            .create(FundsApi::class.java)
            .fundsWithdraw(money, 2, type, accountId)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    // Refreshes the shared user info, then reloads the balance so tvPrincipal
                    // shows the amount after withdrawal.
                    UserInfoHelp.updateUserInfo()
                    Toast.makeText(this@PrincipalWithdrawalActivity, "成功", Toast.LENGTH_SHORT).show()
                    getWithdrawInfo()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@PrincipalWithdrawalActivity, msg!!, Toast.LENGTH_SHORT).show()

                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The bank detail screen hands back the name in the "accountName" extra; other result
        // codes leave the label unchanged.
        if (Activity.RESULT_OK == resultCode && BIND_BANK_REQUEST == requestCode) {
            tvPrincipalBankName.text = data?.getStringExtra("accountName")
        }
        if (Activity.RESULT_OK == resultCode && BIND_WECHAT_REQUEST == requestCode) {
            // Shows the QR code after a WeChat bind; userInfo.webChatCardId itself is not reloaded
            // here.
            imgPrincipalQRCode.visible()
        }
    }


}
