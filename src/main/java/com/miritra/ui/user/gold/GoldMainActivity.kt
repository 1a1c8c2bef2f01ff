/*
 * Shows either the gold balance (flag 1) or the principal balance (flag 2), with the flag read
 * from the launching intent. initUI runs in every onResume, so balances are reread from the cached
 * user info whenever the screen comes back, for example after a withdrawal. Clicks route to the
 * matching withdrawal screen by flag, while record screens reuse the launching intent so the flag
 * is forwarded. getWithdrawInfo fetches withdrawal data and writes the remaining monthly
 * withdrawal count into tvLaveTimes.
 */
package com.miritra.ui.user.gold

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.FundsApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.gone
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.WithdrawData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_gold_main.*

class GoldMainActivity(private val layoutResId: Int = R.layout.activity_gold_main) : BaseActivity() {
    // -1 marks a missing extra; a value other than 1 or 2 leaves the layout's default texts.
    var flag = -1
    override fun getLayoutResId(): Int = layoutResId
    private var withdrawalInfo: WithdrawData.AppUserViewBean? = null

    override fun initView() {
        flag = intent.getIntExtra("flag", -1)
        // A missing flag only shows a toast; the screen still opens.
        if (flag == -1) Toast.makeText(this, "flag 为空", Toast.LENGTH_SHORT).show()
        setLeftBack()
    }

    override fun onResume() {
        super.onResume()
        // Done here rather than in initView so balances are current each time the screen becomes
        // visible.
        initUI()
    }

    private fun initUI() {
        val userInfo = UserInfoHelp.getUserInfo()
        // The remaining-times label is hidden on each refresh.
        tvLaveTimes.gone()
        when (flag) {
            1 -> {
                // Gold mode shows goldCount, principal mode shows myGold, each formatted as money.
                tvGold.text = userInfo.goldCount.formatMoney()
                titleViewGold.titleCenterTxt!!.text = "金币"
                tvRecordText.text = "我的金币"
                evRecord.setTitleBlack("金币记录")
                evWithdrawalsRecord.setTitleBlack("金币提现记录")
            }
            2 -> {
                tvGold.text = userInfo.myGold.formatMoney()
                titleViewGold.titleCenterTxt!!.text = "本金"
                tvRecordText.text = "我的本金"
                evRecord.setTitleBlack("本金记录")
                evWithdrawalsRecord.setTitleBlack("本金提现记录")
            }
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            // Opens the rules content stored under the key WithdrawalFeeRules.
            R.id.tvRule -> ExampleUrlUtil.getData(this, "WithdrawalFeeRules")
            R.id.tvWithdraw -> {
                // Any flag other than 1 or 2 makes the withdraw button do nothing.
                if (1 == flag) {
                    startActivity(Intent(this, GoldWithdrawalActivity::class.java))
                } else if (2 == flag) {
                    startActivity(Intent(this, PrincipalWithdrawalActivity::class.java))
                }
            }
            // The reused intent still holds the flag extra, so RecordActivity gets 1 for gold or 2
            // for principal, matching the flags FundsDetailActivity sends.
            R.id.evRecord -> startActivity(intent.setClass(this, RecordActivity::class.java))
            R.id.evWithdrawalsRecord -> startActivity(intent.setClass(this, WithdrawRecordActivity::class.java))
        }
    }

    private fun getWithdrawInfo() {
        ApiClient.instance.retrofit.create(FundsApi::class.java)
                .getWithdrawInfo(1)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<WithdrawData>(this) {
                    override fun success(data: WithdrawData?) {
                        // Keeps the user view part of the response for the remaining-times text.
                        withdrawalInfo = data?.appUserView
                        tvLaveTimes.text = "本月剩余提现次数${withdrawalInfo?.withDrawalsQty}次"
                    }

                    override fun failure(code: String?, message: String?) {
                        Toast.makeText(this@GoldMainActivity, message!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
