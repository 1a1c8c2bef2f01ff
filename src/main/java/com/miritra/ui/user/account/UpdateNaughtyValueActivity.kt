/*
 * Lets the user submit a new naughty value with a proof photo for the Taobao account named in the
 * intent, and lists earlier submissions below the form. The flow is the same as in the credit
 * screen: initView prefills the input and loads the history through getData. onTakeSuccess uploads
 * the chosen photo and keeps its URL, and updateValue posts the typed value with that URL before
 * reloading the history. Both the list request and the submission use the type code "1".
 */
package com.miritra.ui.user.account

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.NaughtyValueData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import java.io.File

/**
 * 更新淘气值
 */
class UpdateNaughtyValueActivity(private val layoutResId: Int = R.layout.activity_update_naughty_value) :
    BaseTakePhotoActivity(), RefreshLayout.OnDataListener {

    private var refreshlayout: RefreshLayout<NaughtyValueData.TaobaoUpdateHiViewsBean>? = null
    private var naughtyValueAdapter: NaughtyValueItemAdapter? = null

    private var taobaoAccount: String? = null
    /**
     * Starting value from the intent; it is used only to prefill the EditText.
     */
    private var naughtyValue: String = "0"
    private var uploadImageUrl: String? = null
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        // The extra must be present, or the !! throws before the screen is set up.
        naughtyValue = intent.getStringExtra("naughtyValue")!!
        taobaoAccount = intent.getStringExtra("taobaoAccount")
        refreshlayout = findViewById(R.id.refreshLayout)
        findViewById<EditText>(R.id.etNaughtyValue).setText(naughtyValue)
        findViewById<TitleBarView>(R.id.titleView).setTitleRightListener(View.OnClickListener {
            updateValue()
        })

        // Pull-to-refresh is off, so the list loads here and again only after a successful submit.
        refreshlayout!!.setEnableRefresh(false)
        naughtyValueAdapter = NaughtyValueItemAdapter(ArrayList())
        refreshlayout!!.init(naughtyValueAdapter!!, this)
        refreshlayout!!.showDividerLine(1f);
        // The request is bound to ActivityEvent.DESTROY, so if the account check below finishes
        // the activity, the request is disposed with it.
        getData(1)
        // updateValue later unwraps taobaoAccount with !!, so this check is what keeps that call
        // from throwing.
        if (taobaoAccount == null || taobaoAccount!!.isEmpty()) {
            Toast.makeText(this, "账号不存在", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvNaughtyValueTip -> {//淘气值说明
                ExampleUrlUtil.getData(this, "mischievousValueUrl")
            }

            R.id.imgValue -> {
                // The view id is passed as the request code, and the chosen photo arrives in
                // onTakeSuccess.
                showCameraPhotoDialog(view.id)
            }
        }
    }

    private fun refreshView() {
        // Inside run the URL is `this`; nothing happens while no upload has finished.
        uploadImageUrl?.run {
            findViewById<ImageView>(R.id.imgValue).loadImg(this, R.drawable.img_def)
        }
    }

    private fun updateValue() {
        // This local shadows the field, so the current text is submitted, including any edits made
        // after the prefill; only emptiness is checked.
        val naughtyValue = findViewById<EditText>(R.id.etNaughtyValue).text.toString()
        if (naughtyValue.isEmpty()) {
            showToast("请输入更新的淘气值")
            return
        }
        if (uploadImageUrl == null) {
            showToast("请上传图片")
            return
        }
        // The type code "1" pairs with getNaughtyValueList("1") in getData, so the submission
        // appears in this screen's history.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .uploadNaughtyValue(taobaoAccount!!, "1", naughtyValue, uploadImageUrl!!)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any?>(null) {
                override fun success(data: Any?) {
                    showToast("提交成功")
                    // Reloads the history so the new submission appears.
                    getData(1)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    // The photo URL and the typed value are kept, so the user can retry.
                    showErrorTipDialog(msg)
                }
            })
    }

    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .getNaughtyValueList("1").compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<NaughtyValueData?>(null) {
                override fun success(data: NaughtyValueData?) {
                    // If the response has no data, the safe call passes a null list to
                    // notifySuccess.
                    refreshlayout!!.notifySuccess(action, data?.taobaoUpdateHiViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg!!)
                    refreshlayout!!.notifyFail()
                }
            })
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // Only the first returned path is used, and an empty result is ignored.
        if (resultList.isNotEmpty()) {
            val pathToBase64 = EUtil.fileToBase64(File(resultList[0]))
            UpdateLoadImagesTool.uploadImages(this,
                object : UpdateLoadImagesTool.OnCompleteListener {
                    override fun onUploadSuccess(imgUrl: String) {
                        // Stored only after the upload succeeds, which is what lets updateValue
                        // proceed.
                        uploadImageUrl = imgUrl
                        refreshView()
                    }
                }, pathToBase64!!
            )
        }
    }
}
