/*
 * Shows the user's Taobao accounts in a pull-to-refresh list, with a header of four binding rows
 * above it: ID card, bank card, WeChat collection code and address. The RefreshLayout gets its
 * rows through getData, since this activity is passed to it as the data listener. The header
 * labels are rebuilt from UserInfoHelp's stored user info on every resume and on each
 * RefreshUserInfoEvent posted through EventBus. The header row fields exist only after
 * addHeardView has run, and the status methods dereference them with !!. Tapping a list item or a
 * header row opens an edit or detail screen, chosen from the stored status or id fields.
 */
package com.miritra.ui.user.account

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.EnterView
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.IDCardInfoData
import com.miritra.bean.TaobaoAccountBean
import com.miritra.bean.TaobaoAccountData
import com.miritra.bean.UserInfoBean
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.ui.user.gold.BankCardDetailActivity
import com.miritra.ui.user.gold.BankCardEditActivity
import com.miritra.ui.user.gold.BindWechatCollectionCodeActivity
import com.miritra.util.DialogUtils
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The default argument gives the class a no-argument constructor on the JVM, so an instance
 * created that way uses the Taobao account layout.
 */
class TaobaoAcccountMainActivity(private val layoutResId: Int = R.layout.activity_taobao_account_main) : BaseActivity(), RefreshLayout.OnDataListener {

    override fun getLayoutResId() = layoutResId

    private var taobaoAdapter: TaobaoAccountItemAdapter? = null
    private var refreshlayout: RefreshLayout<TaobaoAccountBean>? = null

    override fun initView() {
        // Registration lets refreshHearViewStatus receive RefreshUserInfoEvent on the main thread.
        registerEventBus()
        setLeftBack()
        // The title bar's right button first asks the server whether an account may be added, and
        // only a successful answer opens AddTaobaoAccountActivity.
        findViewById<TitleBarView>(R.id.titleTaoBao).setTitleRightListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getValidateTaobaoAccount()
            }
        })
        taobaoAdapter = TaobaoAccountItemAdapter(mutableListOf())
        refreshlayout = findViewById(R.id.askRefreshlayout)
        // The adapter starts empty, and rows arrive later through notifySuccess in getData.
        refreshlayout!!.init(taobaoAdapter!!, this)
        refreshlayout!!.showDividerLine(1f, false)
        // Must follow init, because addHeardView adds its header through the initialised refresh
        // layout and assigns the four EnterView fields used later.
        addHeardView()
        taobaoAdapter!!.setOnItemClickListener { adapter, view, position ->
            val data: TaobaoAccountBean = taobaoAdapter!!.getItem(position)!!
            // Statuses 0 and 2 (labelled under review and rejected by the adapter) open the edit
            // screen, and 1, 3 and 4 open the detail screen, both receiving the id and status. Any
            // other status does nothing.
            when (data.status) {
                0, 2 -> {
                    startActivity(Intent(this, TaobaoAccountDetailEditActivity::class.java)
                            .putExtra("id", data.id)
                            .putExtra("status", data.status as Serializable?)
                    )
                }
                1, 3, 4 -> {
                    startActivity(Intent(this, TaobaoAccountDetailActivity::class.java)
                            .putExtra("id", data.id)
                            .putExtra("status", data.status as Serializable?)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads both the list and the header on each resume, so changes made in screens opened
        // from here show up on return.
        refreshlayout!!.refresh()
        refreshHearViewStatus(null)
    }

    private var userInfo: UserInfoBean? = null

    /**
     * Also called directly from onResume with a null event, which the body never reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshHearViewStatus(info: RefreshUserInfoEvent?) {
        // Any exception, such as absent user info or header rows not yet created, is caught and
        // dropped, which leaves the labels as they were.
        try {

            userInfo = UserInfoHelp.getUserInfo()
            // When an ID card id is present, the row is labelled later by getIDCardInfo with the
            // server's status text instead of the fixed bound label.
            if (TextUtils.isEmpty(userInfo!!.idCardId)) evBindIDCard!!.setInfoPink("未绑定")
            else getIDCardInfo(userInfo!!.idCardId!!)
            evBindBankCard!!.setInfoPink(if (TextUtils.isEmpty(userInfo!!.bankCardId)) "未绑定" else "已绑定")
            evBindWechatScanCode!!.setInfoPink(if (TextUtils.isEmpty(userInfo!!.webChatCardId)) "未绑定" else "已绑定")
            evBindAddress!!.setInfoPink(if (TextUtils.isEmpty(userInfo!!.addrId)) "未绑定" else "已绑定")
        } catch (e: Exception) {
        }
    }

    /**
     * Holds the last ID card view fetched by getIDCardInfo. It stays null until that request
     * succeeds, or when the response carries no view.
     */
    var idCardBean: IDCardInfoData.IdCardViewBean? = null
    private fun addHeardView() {
        // Inflated with a null parent, so the header root's layout params are not resolved against
        // a container.
        val view = LayoutInflater.from(this).inflate(R.layout.widget_edit_user_account, null)
        refreshlayout!!.addHeadView(view)

        evBindIDCard = view.findViewById(R.id.evBindIDCard)
        evBindIDCard!!.setOnClickListener {
            startActivity(Intent(this, IDCardActivity::class.java))
        }

        evBindBankCard = view.findViewById(R.id.evBindBankCard)
        evBindBankCard!!.setOnClickListener {
            // Bank card binding needs an ID card first. Without one, a dialog with only a confirm
            // button appears, confirming leads to IDCardActivity, and the click handling stops
            // there.
            if (UserInfoHelp.getUserInfo().idCardId.isNullOrEmpty()){
                DialogUtils.showDialog(
                    this@TaobaoAcccountMainActivity, false, "温馨提示", "请先完善身份信息",
                    "", "确定",
                    object : DialogUtils.PublicDialogListener {
                        override fun dialogOption(option: Boolean) {
                            if (option) {
                                startActivity(Intent(this@TaobaoAcccountMainActivity, IDCardActivity::class.java))
                            }
                        }
                    }
                )
                return@setOnClickListener
            }
            // Reads fresh user info on each click rather than the cached userInfo field, so the
            // choice between edit and detail follows the latest stored bank card id.
            if (UserInfoHelp.getUserInfo().bankCardId.isNullOrEmpty())
                startActivity(Intent(this@TaobaoAcccountMainActivity, BankCardEditActivity::class.java))
            else
                startActivity(Intent(this@TaobaoAcccountMainActivity, BankCardDetailActivity::class.java))
        }

        evBindWechatScanCode = view.findViewById(R.id.evBindWechatScanCode)
        evBindWechatScanCode!!.setOnClickListener {
            startActivity(Intent(this@TaobaoAcccountMainActivity, BindWechatCollectionCodeActivity::class.java))
        }

        evBindAddress = view.findViewById(R.id.evBindAddress)
        evBindAddress!!.setOnClickListener {
            // With no address id the user goes to bind one, otherwise to the existing address's
            // detail.
            if (UserInfoHelp.getUserInfo().addrId.isNullOrEmpty())
                startActivity(Intent(this@TaobaoAcccountMainActivity, BindAddressActivity::class.java))
            else
                startActivity(Intent(this@TaobaoAcccountMainActivity, AddressDetailActivity::class.java))
        }
    }

    private var evBindIDCard: EnterView? = null
    private var evBindBankCard: EnterView? = null
    private var evBindWechatScanCode: EnterView? = null
    private var evBindAddress: EnterView? = null

    override fun getData(action: Int) {
        // The lazy delegate is a local, so a new UserInfoApi service is created on every call.
        val retrofit by lazy { ApiClient.instance.retrofit.create(UserInfoApi::class.java) }
        // The subscription is disposed at DESTROY, so its callbacks do not run after the activity
        // is destroyed.
        retrofit.getTaobaoAccountList().compose(NetworkScheduler.compose())
            .bindUntilEvent(this@TaobaoAcccountMainActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<TaobaoAccountData>(null) {
                override fun success(data: TaobaoAccountData?) {
                    // The action value is handed back unchanged together with the list, which is
                    // null when the response body is null.
                    refreshlayout!!.notifySuccess(action, data?.taobaoAcountViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    // Shows the server message, then reports the failure to the refresh layout.
                    showToast(msg!!)
                    refreshlayout!!.notifyFail()
                }
            })
    }


    private fun getValidateTaobaoAccount() {
        val retrofit by lazy { ApiClient.instance.retrofit.create(UserInfoApi::class.java) }
        retrofit.getValidateTaobaoAccount()
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this@TaobaoAcccountMainActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this@TaobaoAcccountMainActivity) {
                override fun success(data: Any?) {
                    startActivity(
                        Intent(this@TaobaoAcccountMainActivity, AddTaobaoAccountActivity::class.java)
                    )
                }

                override fun failure(statusCode: String?, msg: String?) {
                    // Failure code "201" is shown as a short toast. Every other code gets a dialog
                    // with the message, a single confirm button and no listener.
                    if (statusCode!="201") {
                        DialogUtils.showDialog(
                            this@TaobaoAcccountMainActivity, false, "温馨提示", msg,
                            "", "确定",null
                        )
                    }else{
                        showToast(msg)
                    }
                }
            })
    }

    /**
     * Fetches the ID card record so that its status text fills the ID card row.
     */
    private fun getIDCardInfo(idCardId: String) {
        val retrofit by lazy { ApiClient.instance.retrofit.create(UserInfoApi::class.java) }
        retrofit.getIDCardDetail(idCardId).compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<IDCardInfoData>(null) {
                override fun success(idCardData: IDCardInfoData?) {
                    // A null body or view leaves idCardBean null and passes null to setInfoPink.
                    idCardBean = idCardData?.idCardView
                    evBindIDCard!!.setInfoPink(idCardBean?.getStatusValue())
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@TaobaoAcccountMainActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

}
