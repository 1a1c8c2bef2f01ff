/*
 * Shows one account record whose content is an uploaded image, and lets the user submit or replace
 * that image. initView reads accountName and id from the launching Intent: with no id it shows the
 * unsubmitted state, otherwise getAccountInfo loads the record into bean and refreshView picks a
 * screen by bean.isDefault. A photo picked through the base class is converted to Base64 and
 * uploaded, and the returned URL goes into imgUrl. Submit then calls bindAccount when there is no
 * id or updateAccount when there is one, and on success returns RESULT_OK and finishes. Each
 * request is bound to the DESTROY event.
 */
package com.miritra.ui.user.huabei

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.BankDetailBean
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.miritra.util.UserInfoHelp
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import java.io.File

import org.jetbrains.anko.textColor

//花呗详情
class HuabeiDetailActivity() : BaseTakePhotoActivity() {
    /**
     * Read from the Intent and sent unchanged to bindAccount and updateAccount; updateAccount also
     * returns it to the caller.
     */
    var accountName: String? = null
    var id: String? = null
    /**
     * Stays null when there is no id or until getAccountInfo succeeds, so readers must handle
     * null, except showReasonDialog, which runs only in the failed state where it is set.
     */
    var bean: BankDetailBean.WithdrawAccountViewBean? = null
    /**
     * Filled from bean.account or from an upload; the submit click refuses to send while this is
     * null or empty.
     */
    var imgUrl: String? = null
    private var layoutResId = R.layout.activity_hua_bei_detail
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * Lets a caller reuse this screen's logic with another layout, since getLayoutResId returns
     * this field instead of the default.
     */
    constructor(layoutResId:Int) : this(){
        this.layoutResId = layoutResId
    }
    override fun initView() {
        accountName = intent.getStringExtra("accountName")
        id = intent.getStringExtra("id")
        // A null or empty id means no record exists yet, so nothing is fetched and only the
        // unsubmitted state is drawn.
        if (id.isNullOrEmpty()) {
            refreshViewNoCertification()
        } else {
            getAccountInfo(id!!)
        }
        setLeftBack()
    }

    private fun refreshView() {
        if (bean != null) {
            imgUrl = bean!!.account
            // Any isDefault value other than 0, 1 or 2 matches no branch, so the screen keeps its
            // initial state even though imgUrl was already copied.
            when (bean!!.isDefault) {
                0 -> refreshViewInCertification()//审核中
                1 -> refreshViewCertification()//已认证
                2 -> refreshViewCertificationFail()//未通过
            }
        }
    }

    private fun getAccountInfo(key: String) {
        ApiClient.instance.retrofit
            .create(UserInfoApi::class.java)
            .getAccountInfo(key)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<BankDetailBean>(this) {
                override fun success(data: BankDetailBean?) {
                    // A success with a null body throws here.
                    bean = data!!.withdrawAccountView
                    refreshView()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@HuabeiDetailActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.imgHuaBei -> onClickImg()
            R.id.tvSubmit -> {
                // Guards both submit paths: the user must have a stored or uploaded image URL
                // first.
                if (imgUrl.isNullOrEmpty()) {
                    showToast("请上传图片")
                    return
                }
                if (id.isNullOrEmpty()) {
                    bindAccount()
                } else {
                    updateAccount()
                }
            }
            R.id.tvHuaBeiTip -> {
                ExampleUrlUtil.getData(this, "huabeiUrl")
            }
            R.id.tvReason -> showReasonDialog()
        }
    }

    private fun onClickImg() {
        if (bean == null) {
            // With no loaded record, tapping the image always opens the camera or photo chooser
            // with request code 1981.
            showCameraPhotoDialog(1981)
            return
        }
        when (bean!!.isDefault) {
            0 -> showCameraPhotoDialog(1981)
            // An approved record cannot be re-picked; tapping only opens a viewer for its current
            // image.
            1 -> {
                imgUrl?.let {
                    iwHelper = EUtil.showImgs(this, arrayListOf(it))
                }
            }
            2 -> showCameraPhotoDialog(1981)
        }
    }

    private fun bindAccount() {
        ApiClient.instance.retrofit
            .create(UserInfoApi::class.java)
            .bindAccount(2, imgUrl, accountName)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    setResult(Activity.RESULT_OK)
                    showToast("提交成功")
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@HuabeiDetailActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun updateAccount() {
        ApiClient.instance.retrofit
            .create(UserInfoApi::class.java)
            .updateAccount(id, accountName, imgUrl)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    UserInfoHelp.updateUserInfo()
                    // The caller receives the account name in the result Intent along with
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, Intent().putExtra("accountName", accountName))
                    showToast("修改成功")
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@HuabeiDetailActivity, msg!!, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // Only the first returned path is uploaded; an empty list does nothing.
        if (resultList.isNotEmpty()) {
            val file = File(resultList[0])
            val fileToBase64 = EUtil.fileToBase64(file)
            UpdateLoadImagesTool.uploadImages(this,
                object : UpdateLoadImagesTool.OnCompleteListener {
                    override fun onUploadSuccess(imgUrl: String) {
                        this@HuabeiDetailActivity.imgUrl = imgUrl
                        // Updates the loaded record too, so it matches the image that will be
                        // submitted.
                        bean?.account = imgUrl
                        findViewById<ImageView>(R.id.imgHuaBei).loadImg(imgUrl,R.drawable.img_def)
                    }
                },
                fileToBase64!!
            )
        }
    }


    private fun refreshViewNoCertification() {
        findViewById<TextView>(R.id.tvHuaBeiStatus).text = "未提交"
        findViewById<RTextView>(R.id.tvSubmit).visible()
    }

    private fun refreshViewInCertification() {
        findViewById<ImageView>(R.id.imgHuaBei).loadImg(imgUrl,R.drawable.img_def)
        findViewById<TextView>(R.id.tvHuaBeiStatus).text = "等待审核"
        findViewById<RTextView>(R.id.tvSubmit).visible()
    }

    /**
     * Unlike the other states, this one never makes tvSubmit visible, so an approved record cannot
     * be resubmitted from here.
     */
    private fun refreshViewCertification() {
        findViewById<ImageView>(R.id.imgHuaBei).loadImg(imgUrl,R.drawable.img_def)
        findViewById<TextView>(R.id.tvHuaBeiStatus).text = "已认证"
    }

    private fun refreshViewCertificationFail() {
        findViewById<ImageView>(R.id.imgHuaBei).loadImg(imgUrl,R.drawable.img_def)
        findViewById<TextView>(R.id.tvHuaBeiStatus).text = "审核未通过"
        findViewById<TextView>(R.id.tvHuaBeiStatus).textColor = Color.parseColor("#666666")
        // Shows the row whose tvReason click opens showReasonDialog with bean.auditingRemark.
        findViewById<LinearLayout>(R.id.llHuaBeiReason).visible()
        findViewById<RTextView>(R.id.tvSubmit).visible()
    }

    private fun showReasonDialog() {
        DialogUtils.showDialog(this, false, "", bean!!.auditingRemark, null, "确定", null)
    }
}
