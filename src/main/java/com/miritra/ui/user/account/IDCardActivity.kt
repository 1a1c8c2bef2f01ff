/*
 * Shows and submits the user's identity card record: real name, card number and front and back
 * photos. On start, initView loads any existing record named by the idCardId in the cached user
 * info. It fills the form and the stored image URLs, then refreshView sets the status text and
 * whether the form can be edited. Each taken photo is uploaded, and the returned URL is stored for
 * the side whose view id was passed as the photo request code. commit checks all four values, then
 * creates a new record or updates the existing one. Every network call is bound to the activity
 * and dropped on DESTROY.
 */
package com.miritra.ui.user.account

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.IDCardInfoData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_idcard.*
import java.io.File

/**
 * getLayoutResId returns this layout id, which defaults to activity_idcard. Because the only
 * parameter has a default, Kotlin also generates a no-argument constructor.
 */
class IDCardActivity(private val layoutResId: Int = R.layout.activity_idcard) :
    BaseTakePhotoActivity() {
    /**
     * Holds the record returned by getIDCardDetail. It stays null when there is no stored idCardId
     * or the response has no idCardView, and refreshView then only reloads the images.
     */
    var bean: IDCardInfoData.IdCardViewBean? = null
    /**
     * Seeded from the loaded record and replaced by each successful upload; commit refuses to send
     * while either URL is null or empty.
     */
    private var imgUrlFront: String? = null
    private var imgUrlBack: String? = null

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        getIDCardInfo()
    }

    /**
     * The image view ids are passed on as photo request codes, so onTakeSuccess can tell which
     * side to fill.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvSubmit -> {
                commit()
            }
            R.id.imgFront -> { //身份证正面
                showCameraDialog(R.id.imgFront, false)
            }
            R.id.imgBack -> { //身份证反面
                showCameraDialog(R.id.imgBack, false)
            }
            R.id.tvIDCardTip -> {
                ExampleUrlUtil.getData(this, "passNmberUrl")
            }
        }
    }


    private fun refreshView() {
        // Images are refreshed before the null check, so stored URLs still load when the record
        // itself is missing.
        refreshImage()
        val bean = bean ?: return

        etRealName.setText(bean.trueName)
        etIDCardNo.setText(this.bean?.no)
        tvStatus.visible()
        // Pending and rejected records stay editable and show the submit button. Approved records
        // are locked, and the button keeps whatever visibility it already had. Any other status
        // shows the status view with its existing text.
        when (bean.status) {
            0 -> { //待审核
                tvStatus.text = "等待审核"
                tvSubmit.text = "提交修改"
                tvSubmit.visible()
            }
            1 -> { //已通过
                tvStatus.text = "已通过"
                unEdit()
            }
            2 -> { //审核不通过
                tvStatus.text = "审核不通过"
                tvSubmit.text = "提交修改"
                tvReason.visible()
                tvSubmit.visible()
            }
        }

    }

    /**
     * 不可编辑
     */
    private fun unEdit() {
        etRealName.isEnabled = false
        etIDCardNo.isEnabled = false
        // Making the images unclickable also blocks the camera dialog for both sides.
        imgFront.isClickable = false
        imgBack.isClickable = false
    }

    private fun commit() {
        val realName = etRealName.text.toString()
        val idCardNo = etIDCardNo.text.toString()

        if (realName.isEmpty()) {
            showToast("请输入真实姓名")
            return
        }

        if (idCardNo.isEmpty()) {
            showToast("请输入身份证号码")
            return
        }

        if (imgUrlFront.isNullOrEmpty()) {
            showToast("请上传身份证正面")
            return
        }

        if (imgUrlBack.isNullOrEmpty()) {
            showToast("请上传身份证反面")
            return
        }
        // An empty idCardId means no record exists yet, so bindIDCard creates one; otherwise
        // updateIDCard edits the record with that id.
        val idCardId = UserInfoHelp.getUserInfo().idCardId
        if (idCardId.isNullOrEmpty()) {
            ApiClient.instance.retrofit
                .create(UserInfoApi::class.java)
                .bindIDCard(realName, idCardNo, imgUrlFront, imgUrlBack)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {
                    override fun success(data: Any?) {
                        // Only the first binding sets RESULT_OK and refreshes the cached user
                        // info; the update path just shows a toast and finishes.
                        setResult(Activity.RESULT_OK)
                        UserInfoHelp.updateUserInfo()
                        showToast("提交成功")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@IDCardActivity, msg!!,Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            ApiClient.instance.retrofit
                .create(UserInfoApi::class.java)
                .updateIDCard(UserInfoHelp.getUserInfo().idCardId,realName, idCardNo, imgUrlFront, imgUrlBack)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {
                    override fun success(data: Any?) {
                        showToast("修改成功")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@IDCardActivity, msg!!,Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }


    private fun getIDCardInfo() {
        val idCardId = UserInfoHelp.getUserInfo().idCardId
        // With no record there is nothing to fetch, so the form stays empty and editable, and only
        // the submit button is revealed.
        if (idCardId.isNullOrEmpty()) {
            tvSubmit.visible()
            return
        }
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .getIDCardDetail(idCardId)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<IDCardInfoData?>(this) {
                override fun success(data: IDCardInfoData?) {
                    bean = data?.idCardView
                    imgUrlFront = bean?.frontImageUrl
                    imgUrlBack = bean?.backImageUrl
                    // The reason text is always filled in, but refreshView makes it visible only
                    // for status 2.
                    tvReason.text = bean?.reason
                    refreshView()
                }
                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@IDCardActivity, msg!!,Toast.LENGTH_SHORT).show()
                }
            })
    }


    private fun refreshImage() {
        if (!imgUrlFront.isNullOrEmpty()) {
            imgFront.loadImg(imgUrlFront, R.drawable.img_def)
        }

        if (!imgUrlBack.isNullOrEmpty()) {
            imgBack.loadImg(imgUrlBack, R.drawable.img_def)
        }
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // Only the first returned path is used. The file is Base64-encoded, and that string is
        // handed to the uploader.
        if (resultList.isEmpty()) return
        val file = File(resultList[0])
        val fileToBase64 = EUtil.fileToBase64(file)
        UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener{
            override fun onUploadSuccess(imgUrl: String) {
                // The request code is the image view id given to showCameraDialog. Any other code
                // drops the URL, though refreshImage still runs.
                when (photoRequestCode) {
                    R.id.imgBack -> imgUrlBack = imgUrl //身份证反面
                    R.id.imgFront -> imgUrlFront = imgUrl //身份证正面
                }
                refreshImage()
            }
        },fileToBase64!!)
    }
}
