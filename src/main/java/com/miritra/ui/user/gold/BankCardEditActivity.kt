/*
 * Lets the user bind a new withdrawal bank account or edit the one already bound. initView reads
 * the cached user info and picks one of three paths. With no ID card id, a dialog sends the user
 * to IDCardActivity. With a bank card id, the saved account is loaded and prefilled. Otherwise, ID
 * card details are fetched to prefill the holder name. The province and city fields are shared by
 * the loaded account, the AddressBottomDialog callback and submission. On commit, the inputs are
 * checked and then sent to either the bind or the update request; both end by returning RESULT_OK
 * with the account name and finishing.
 */
package com.miritra.ui.user.gold

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.AddressBottomDialog
import com.miritra.bean.AddressData
import com.miritra.bean.BankDetailBean
import com.miritra.bean.IDCardInfoData
import com.miritra.bean.UserInfoBean
import com.miritra.ui.user.account.IDCardActivity
import com.miritra.util.DialogUtils
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_bank_card_edit.*

class BankCardEditActivity(private val layoutResId: Int = R.layout.activity_bank_card_edit) :
    BaseActivity(), AddressBottomDialog.OnCompleteListener {
    // The layout comes from the constructor parameter, which defaults to the bank card edit
    // layout.
    override fun getLayoutResId() = layoutResId

    // Province and city stay null until an account loads or the address dialog reports a choice.
    // Submission refuses to proceed unless both are set.
    var province: AddressData.CateViewsBean? = null
    var city: AddressData.CateViewsBean? = null
    // Holds the last loaded account; refreshView copies its fields into the inputs.
    var bean: BankDetailBean.WithdrawAccountViewBean? = null
    var idCardView: IDCardInfoData.IdCardViewBean? = null
    // Snapshot taken in initView. Its bankCardId later decides whether commit binds a new account
    // or updates the existing one.
    var userInfo: UserInfoBean? = null
    override fun initView() {
        setLeftBack()
        userInfo = UserInfoHelp.getUserInfo()
        // The !! means initView expects UserInfoHelp to already hold a user.
        if (userInfo!!.idCardId.isNullOrEmpty()) {
            DialogUtils.showDialog(this@BankCardEditActivity, false, "温馨提示", "请先完善身份信息", "",
                "确定", object : DialogUtils.PublicDialogListener {
                    override fun dialogOption(option: Boolean) {
                        if (option) {
                            val intent = Intent(this@BankCardEditActivity, IDCardActivity::class.java)
                            startActivity(intent)
                        }
                        // finish runs whichever button was pressed, so this screen always closes.
                        // Confirming also starts IDCardActivity first.
                        finish()
                    }
                })
        } else {
            if (userInfo?.bankCardId.isNullOrEmpty()) {
                getIDCardInfo()
            } else {
                getAccountInfo(userInfo?.bankCardId)
            }
        }
    }

    // The area label is set only when both parts exist, e.g. province "A" and city "B" show as "A"
    // and "B" on two lines.
    private fun refreshView() {
        if (province != null && city != null) {
            tvOpenArea.text = "${province?.name}\n${city?.name}"
        }

        if (bean != null) {
            etUserName.setText(bean!!.accountName)
            etBankNo.setText(bean!!.account)
            etOpenBank.setText(bean!!.bank)
            etOpenBranchBank.setText(bean!!.subbranchBank)
        }
    }

    // Dispatches on view id: tvCommit submits the form and llAreaSelect opens the region picker.
    fun onClick(v: View) {
        when (v.id) {
            R.id.tvCommit -> {
                val userName = etUserName.text.toString()
                // Fields are checked in order: name, card number, bank, branch, then region. The
                // first empty one shows a toast and stops the submission.
                if (userName.isEmpty()) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
                    return
                }
                val bankNo = etBankNo.text.toString()
                if (bankNo.isEmpty()) {
                    Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show()
                    return
                }
                val openBank = etOpenBank.text.toString()
                if (openBank.isEmpty()) {
                    Toast.makeText(this, "请输入开户银行", Toast.LENGTH_SHORT).show()
                    return
                }
                val openBranch = etOpenBranchBank.text.toString()
                if (openBranch.isEmpty()) {
                    Toast.makeText(this, "请输入开户支行", Toast.LENGTH_SHORT).show()
                    return
                }
                if (province == null || city == null) {
                    Toast.makeText(this, "请输入开户地区", Toast.LENGTH_SHORT).show()
                    return
                }
                // An empty bankCardId on the snapshot means no account exists yet, so a bind
                // request is sent with type 3.
                if (userInfo?.bankCardId.isNullOrEmpty()) {
                    bindAccount(
                        3,
                        bankNo,
                        userName,
                        openBank,
                        openBranch,
                        province!!.name,
                        city!!.name
                    )
                }else{
                    updateAccount(
                        userInfo?.bankCardId,
                        bankNo,
                        userName,
                        openBank,
                        openBranch,
                        province!!.name,
                        city!!.name
                    )
                }
            }
            R.id.llAreaSelect -> {
                // Passes the current province and city ids, null if none are chosen, and no area
                // id. The dialog answers through onAddressSelect on this activity.
                val addressDialog = AddressBottomDialog(this, this, province?.id, city?.id, null, 3)
                addressDialog.show()
            }
        }
    }


    private fun bindAccount(
        type: Int?, bankNum: String?, name: String?,
        openBank: String?, openBankBranch: String?, prName: String?, ciName: String?
    ) {
        // NetworkScheduler.compose applies the request's schedulers. bindUntilEvent disposes the
        // subscription at DESTROY, so no callback runs after the activity is destroyed.
        ApiClient.instance
            .retrofit.create(UserInfoApi::class.java)
            .bindAccount(type, bankNum, name, openBank, ciName, prName,openBankBranch)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(
                this@BankCardEditActivity,
                ActivityEvent.DESTROY
            )
            .subscribe(object : RequestCallback<Any?>(this@BankCardEditActivity) {
                override fun success(data: Any?) {
                    // Refreshes the cached user info so later screens see the newly bound account.
                    UserInfoHelp.updateUserInfo()
                    // The caller receives the entered holder name under the "accountName" extra.
                    setResult(Activity.RESULT_OK, Intent().putExtra("accountName", name))
                    showToast(this@BankCardEditActivity, "绑定成功")
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@BankCardEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }



    private fun updateAccount(
        accountId: String?, bankNum: String?, name: String?,
        openName: String?, openBranch: String?, prName: String?, ciName: String?
    ) {
        ApiClient.instance
            .retrofit.create(UserInfoApi::class.java)
            .updateAccount(accountId, name, bankNum, openName, ciName, prName,openBranch)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(
                this@BankCardEditActivity,
                ActivityEvent.DESTROY
            )
            .subscribe(object : RequestCallback<Any?>(this@BankCardEditActivity) {
                override fun success(data: Any?) {
                    UserInfoHelp.updateUserInfo()
                    setResult(Activity.RESULT_OK, Intent().putExtra("accountName", name))
                    showToast(this@BankCardEditActivity, "绑定成功")
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@BankCardEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

    // Loads the saved account by id and fills the form from it.
    private fun getAccountInfo(accountId: String?) {
        ApiClient.instance.retrofit
            .create(UserInfoApi::class.java).getAccountInfo(accountId)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this@BankCardEditActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<BankDetailBean>(this@BankCardEditActivity) {
                override fun success(data: BankDetailBean?) {
                    bean = data!!.withdrawAccountView
                    // Rebuilds province and city from the returned names and ids. This lets the
                    // picker preselect them and lets commit pass without choosing a region again.
                    province =
                        AddressData.CateViewsBean(
                            bean?.prName,
                            bean?.prRid
                        )
                    city =
                        AddressData.CateViewsBean(
                            bean?.ciName,
                            bean?.ciRid
                        )
                    refreshView()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@BankCardEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

    // Both values are stored even when null. A null choice leaves the old label text but makes
    // commit refuse the form.
    override fun onAddressSelect(
        province: AddressData.CateViewsBean?,
        city: AddressData.CateViewsBean?,
        area: AddressData.CateViewsBean?
    ) {
        this.province = province
        this.city = city
        if (province != null && city != null) {
            tvOpenArea.setText("${province?.name}\n${city?.name}")
        }
    }

    // Reads the ID card id again from UserInfoHelp rather than from the userInfo snapshot. An
    // empty id only makes the commit button visible, with no request.
    private fun getIDCardInfo() {
        val id = UserInfoHelp.getUserInfo().idCardId
        if(id.isNullOrEmpty()){
            tvCommit.visible()
        }else {
            ApiClient.instance
                .retrofit.create(UserInfoApi::class.java).getIDCardDetail(id)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(
                    this@BankCardEditActivity,
                    ActivityEvent.DESTROY
                )
                .subscribe(object : RequestCallback<IDCardInfoData>(this@BankCardEditActivity) {
                    override fun success(data: IDCardInfoData?) {
                        idCardView = data?.idCardView
                        // Only the holder name is prefilled from the ID card. The other inputs
                        // stay empty for the user to fill.
                        etUserName.setText(idCardView!!.trueName)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@BankCardEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
