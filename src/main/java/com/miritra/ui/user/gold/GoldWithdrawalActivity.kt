/*
 * Runs a gold withdrawal screen. On creation it reads the cached user info, fetches the
 * withdrawable balance and a withdrawal rate from the server, and watches the amount field to show
 * the net amount after the rate is deducted. Clicks go through onClick, which only retries the
 * balance request until the balance has loaded; after that it opens the bank card or WeChat
 * binding screens, fills in the full balance, or submits the withdrawal. Results from the binding
 * screens update the bank name label and the QR code icon. Every request is bound to the
 * activity's DESTROY event, so its callbacks stop once the screen is destroyed.
 */
package com.miritra.ui.user.gold

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.api.FundsApi
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.setVisible
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.BankDetailBean
import com.miritra.bean.ConfigsData
import com.miritra.bean.UserInfoBean
import com.miritra.bean.WithdrawData
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_gold_withdrawal.*

class GoldWithdrawalActivity(private val layoutResId: Int = R.layout.activity_gold_withdrawal) : BaseActivity() {

    // Request codes passed to startActivityForResult and matched in onActivityResult to tell the
    // bank card result from the WeChat one.
    private var BIND_BANK_REQUEST = 456
    private var BIND_WECHAT_REQUEST = 856

    // -1.0 marks the rate as not yet loaded; afterTextChanged checks for this exact value and
    // requests the rate again instead of computing a tip.
    private var withdrawalRate = -1.0
    private var userInfo: UserInfoBean? = null

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        // userInfo is read once here, and refreshView, onResume and fundsWithdrawal all read this
        // cached copy with !!, so it must be set before they run.
        userInfo = UserInfoHelp.getUserInfo()
        setLeftBack()
        refreshView()
        getWithdrawInfo()
        refreshComeReal()
        getTipInfo()
    }

    // Holds the balance view from the last successful getWithdrawInfo; it is null until then, and
    // onClick treats null as "balance not loaded".
    private var withdrawalInfo: WithdrawData.AppUserViewBean? = null

    private fun refreshComeReal() {
        etGoldMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (withdrawalRate == -1.0) {
                    getTipInfo()
                    return
                }
                // An empty or partial number (e.g. a lone ".") shows no tip.
                if (etGoldMoney.text.toString().toDoubleOrNull() == null) {
                    tvGoldTip.text = ""
                } else {
                    // Shows the input times (1 - rate): with 100 entered and a rate of 0.05, 100 ×
                    // 0.95 = 95, formatted by formatMoney.
                    tvGoldTip.text = "提示：实际到账金额:" + "${(etGoldMoney.text.toString().toDouble() * (1 - withdrawalRate)).formatMoney()}元"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun onClick(view: View) {
        // A click before the balance arrives only retries the balance request, so the full-balance
        // and submit branches below never see a null withdrawalInfo.
        if (withdrawalInfo == null) {
            getWithdrawInfo()
            return
        }
        when (view.id) {
            R.id.llGoldBankCard -> {
                // Reads user info fresh from UserInfoHelp rather than the cached userInfo. With no
                // card, the edit screen opens without a result; with a card, the detail screen
                // opens for a result that carries the account name.
                if (UserInfoHelp.getUserInfo().bankCardId.isNullOrEmpty()) {
                    startActivity(intent.setClass(this@GoldWithdrawalActivity, BankCardEditActivity::class.java))
                } else {
                    startActivityForResult(intent.setClass(this@GoldWithdrawalActivity, BankCardDetailActivity::class.java), BIND_BANK_REQUEST)
                }
            }
            R.id.llGoldWechat -> {
                startActivityForResult(intent.setClass(this@GoldWithdrawalActivity, BindWechatCollectionCodeActivity::class.java), BIND_WECHAT_REQUEST)
            }
            R.id.tvGoldAll -> {
                // Fills the field with the whole balance and moves the cursor to the end; setText
                // also fires the watcher, so the tip updates.
                etGoldMoney.setText(withdrawalInfo!!.goldCount.formatMoney())
                etGoldMoney.setSelection(etGoldMoney.text!!.length)

            }
            R.id.tvGoldWithdrawal -> {
                // Only a blank field is rejected here; any other content is sent to the server as
                // the raw string.
                if (etGoldMoney.text.isNullOrBlank()) {
                    Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show()
                    return
                }
                fundsWithdrawal(etGoldMoney.text.toString())
            }
        }
    }

    private fun refreshView() {
        imgGoldQRCode.setVisible(!userInfo!!.webChatCardId.isNullOrEmpty())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the bank name label is reloaded each time the screen returns to
        // the front.
        if (!userInfo!!.bankCardId.isNullOrEmpty()) {
            getAccountInfo(userInfo!!.bankCardId!!)
        }
    }

    //查询余额
    private fun getWithdrawInfo() {
        ApiClient.instance.retrofit.create(FundsApi::class.java)
                .getWithdrawInfo(1)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<WithdrawData>(this) {
                    override fun success(data: WithdrawData?) {
                        // Stores the balance view so that onClick can proceed and the full-balance
                        // button can copy goldCount.
                        withdrawalInfo = data?.appUserView
                        tvGoldBalance.text = "金额余额￥${withdrawalInfo!!.goldCount.formatMoney()}"
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@GoldWithdrawalActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }

                })

    }

    private fun getAccountInfo(accountId: String) {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getAccountInfo(accountId)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<BankDetailBean>(null) {
                    override fun success(data: BankDetailBean?) {
                        tvGoldBankName.text = data?.withdrawAccountView?.accountName
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@GoldWithdrawalActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }

                })

    }

    // Loads the withdrawal rate used for the actual-amount tip
    private fun getTipInfo() {
        ApiClient.instance.retrofit.create(CommonApi::class.java)
                .getConfigs("withdrawalRate")
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ConfigsData>(null) {
                    override fun success(data: ConfigsData?) {
                        try {
                            // Parses the config content as the rate; a missing or non-numeric
                            // value throws, is caught, and clears the tip while the rate keeps its
                            // previous value.
                            withdrawalRate = data?.glConfigViews?.content?.toDouble()!!
                            refreshComeReal()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            tvGoldTip.text = ""
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                    }

                })
    }


    private fun fundsWithdrawal(amounts: String) {
        // Defaults to the WeChat code id with type 3; a non-empty bank card id replaces it with
        // type 2, so a bound card takes precedence.
        var type = 3
        var aaountId: String? = userInfo!!.webChatCardId
        if (!userInfo!!.bankCardId.isNullOrEmpty()) {
            type = 2
            aaountId = userInfo!!.bankCardId
        }
        ApiClient.instance.retrofit.create(FundsApi::class.java)
                .fundsWithdraw(amounts, 1, type, aaountId)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        // After success the user info is refreshed and the balance reloaded, so
                        // the balance label shows the new amount.
                        UserInfoHelp.updateUserInfo()
                        Toast.makeText(this@GoldWithdrawalActivity, "成功", Toast.LENGTH_SHORT).show()
                        getWithdrawInfo()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@GoldWithdrawalActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }

                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The bank detail screen returns the account name in the "accountName" extra, which
        // replaces the label text.
        if (RESULT_OK == resultCode && BIND_BANK_REQUEST == requestCode) {
            val accountName = data?.getStringExtra("accountName")
            tvGoldBankName.text = accountName
        }
        // A successful WeChat binding only shows the QR icon; the cached userInfo is not reloaded
        // here.
        if (RESULT_OK == resultCode && BIND_WECHAT_REQUEST == requestCode) {
            imgGoldQRCode.visible()
        }
    }

}
