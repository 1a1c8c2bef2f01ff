/*
 * Lets the user bind or replace a WeChat collection code image as a withdrawal account. initView
 * reads the cached user info and, when it already has a webChatCardId, getAccountInfo fetches the
 * saved account and loads its image URL into imgUrl. A photo picked through the base class arrives
 * in onTakeSuccess, is converted to Base64 and uploaded, and the returned URL replaces imgUrl.
 * imgUrl is the shared state: a tap on the image previews it when set and opens the picker
 * otherwise, and the save button does nothing while it is empty.
 */
package com.miritra.ui.user.gold

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.invisible
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.BankDetailBean
import com.miritra.bean.UserInfoBean
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_bind_wechat_collection_code.*
import java.io.File

/**
 *
 * 绑定微信收款码
 */
class BindWechatCollectionCodeActivity(private val layoutResId: Int = R.layout.activity_bind_wechat_collection_code) : BaseTakePhotoActivity() {
    /**
     * Read once in initView; its webChatCardId decides whether saving binds a new account or
     * updates the existing one.
     */
    private var userInfo: UserInfoBean? = null
    /**
     * URL of the code image currently shown, coming either from the fetched account or from a
     * fresh upload.
     */
    private var imgUrl: String? = null

    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        setLeftBack()
        userInfo = UserInfoHelp.getUserInfo()
        // Assumes UserInfoHelp returned a user; with no card id yet there is nothing to re-upload,
        // so that control stays hidden.
        if (!userInfo!!.webChatCardId.isNullOrEmpty()) {
            getAccountInfo(userInfo!!.webChatCardId!!)
        } else {
            tvReUpload.invisible()
        }
        refreshView()
    }

    fun onClick(view: View) {
        when (view.id) {
            // Passes the view id as the request code, plus true, to the base class photo dialog.
            R.id.tvDelImage -> showCameraPhotoDialog(view.id, true)
            //点击图片打开
            R.id.imgWechatCollectionCode ->
                if (imgUrl.isNullOrEmpty()){
                    showCameraPhotoDialog(view.id)
                }else{
                    // With an image present, a tap opens a full-size preview of that single URL
                    // instead of the picker.
                    iwHelper = EUtil.showImgs(this, arrayListOf(imgUrl!!))
                }

            R.id.tvCommitSave -> {
                // Nothing is sent until an image has been loaded or uploaded.
                if(imgUrl.isNullOrEmpty()) return
                // No card id means the account was never bound, so it is created; otherwise the
                // existing card is updated in place.
                if (userInfo!!.webChatCardId.isNullOrEmpty()) {
                    bindAccount()
                } else {
                    updateAccount()
                }
            }
        }
    }

    //刷新布局
    private fun refreshView() {
        tvWechatCollectionCodeTip.text = "小于300"
    }

    /**
     * 获取账号详情
     */
    private fun getAccountInfo(id: String) {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getAccountInfo(id)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<BankDetailBean>(this) {
                    override fun success(data: BankDetailBean?) {
                        // The account field of the withdraw account carries the image URL.
                        val account = data?.withdrawAccountView?.account
                        if (!account.isNullOrEmpty()) {
                            imgWechatCollectionCode.loadImg(account, R.drawable.img_def)
                        }
                        // Assigned even when empty, so a saved account without an image keeps
                        // tap-to-pick behaviour and blocks saving.
                        imgUrl = account
                    }

                    override fun failure(code: String?, message: String?) {
                        Toast.makeText(this@BindWechatCollectionCodeActivity, message!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // A cancelled or empty pick is ignored.
        if (resultList.isEmpty()) return
        // Only the first selected path is used.
        val file = File(resultList[0])
        //转为Base64
        val base64Img = EUtil.fileToBase64(file)
        //上传图片
        UpdateLoadImagesTool.uploadImages(this,
                object : UpdateLoadImagesTool.OnCompleteListener {
                    override fun onUploadSuccess(imgUrl: String) {
                        // Qualified so the field, not the callback parameter of the same name,
                        // receives the URL.
                        this@BindWechatCollectionCodeActivity.imgUrl = imgUrl
                        //加载图片
                        imgWechatCollectionCode.loadImg(imgUrl, R.drawable.img_def)
                        // Shown once an image exists so the user can replace it.
                        tvReUpload.visible()
                    }
                }, base64Img!!)
    }

    /**
     * 绑定账号
     */
    private fun bindAccount() {
        // Sends imgUrl as the account value, with every other account field passed as null.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .bindAccount(1, imgUrl, null, null, null, null, null)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        // RESULT_OK lets the calling screen know a binding happened; the cached
                        // user info is refreshed so later screens see the new card id.
                        setResult(Activity.RESULT_OK)
                        UserInfoHelp.updateUserInfo()
                        showToast("绑定成功")
                        finish()
                    }

                    override fun failure(code: String?, message: String?) {
                        Toast.makeText(this@BindWechatCollectionCodeActivity, message!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 修改账号
     */
    private fun updateAccount() {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .updateAccount(userInfo!!.webChatCardId, account = imgUrl)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    // An update only confirms with a toast and keeps the screen open, unlike
                    // binding, which finishes it.
                    override fun success(data: Any?) {
                        showToast("更新成功")
                    }

                    override fun failure(code: String?, message: String?) {
                        Toast.makeText(this@BindWechatCollectionCodeActivity, message!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
