/*
 * Shows one withdrawal bank account's details and lets the user edit them. initView wires the
 * title button to BankCardEditActivity with request code 456 and requests the account named by the
 * current user's bankCardId. The reply is stored in bean, and refreshView copies its fields into
 * the EnterViews. bean stays null until a reply arrives, so refreshView does nothing before then.
 * After a successful edit, the result is passed back to this screen's caller and the details are
 * fetched again.
 */
package com.miritra.ui.user.gold

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.EnterView
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.BankDetailBean
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class BankCardDetailActivity(private val layoutResId: Int = R.layout.activity_bank_card_detail) : BaseActivity() {
   /**
    * Null until getAccountInfo succeeds; refreshView reads it with !! only after its null check.
    */
   var  bean :BankDetailBean.WithdrawAccountViewBean? = null
    override fun getLayoutResId(): Int {
        return layoutResId;
    }
    override fun initView() {
        setLeftBack()
        findViewById<TitleBarView>(R.id.titleView).setTitleRightTxtWhiteBorder("编辑信息",object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivityForResult(Intent(this@BankCardDetailActivity,BankCardEditActivity::class.java),456)
            }
        })
        //请求银行卡详情
        getAccountInfo(UserInfoHelp.getUserInfo().bankCardId!!)
        // The request is asynchronous, so bean is normally still null here and this call returns
        // early; the success callback does the real redraw.
        refreshView()
    }

    private fun refreshView() {
        if(bean == null){
            return
        }
        findViewById<EnterView>(R.id.evUserName).setInfoBlack(bean!!.accountName)
        findViewById<EnterView>(R.id.evBankNo).setInfoBlack(bean!!.account)
        findViewById<EnterView>(R.id.evOpenBank).setInfoBlack(bean!!.bank)
        // prName and ciName are joined with no separator into one field.
        findViewById<EnterView>(R.id.evOpenArea).setInfoBlack(bean!!.prName+ bean!!.ciName)
        findViewById<EnterView>(R.id.evOpenBranchBank).setInfoBlack(bean!!.subbranchBank)
    }

    private fun getAccountInfo(accountId : String) {
        val call = ApiClient.instance.retrofit.create(UserInfoApi::class.java)
        var observable = call.getAccountInfo(accountId).compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object :RequestCallback<BankDetailBean>(this){
                    override fun success(data: BankDetailBean?) {
                        // If the response has no withdrawAccountView, bean becomes null and
                        // refreshView leaves the fields as they were.
                        bean = data!!.withdrawAccountView
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        val toast = Toast.makeText(this@BankCardDetailActivity, msg!!, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is not checked, so any child activity that returns RESULT_OK triggers this.
        if(RESULT_OK == resultCode){//更新成功
            setResult(RESULT_OK, data) // hands "accountName" on to the withdrawal screen waiting on this one
            getAccountInfo(UserInfoHelp.getUserInfo().bankCardId!!)
        }
    }
}
