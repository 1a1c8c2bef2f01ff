/*
 * Lets the user submit a new credit level with a proof photo for the Taobao account named in the
 * intent, and lists earlier submissions below the form. initView reads the account and the
 * starting level from the intent, wires the title bar's right button to updateValue, and loads the
 * history through getData. A photo picked through showCameraPhotoDialog comes back in
 * onTakeSuccess, is uploaded as Base64, and the returned URL is kept in uploadImageUrl. The level
 * comes from the intent or from the bottom dialog in onClick. updateValue needs both the URL and
 * the level before it posts, and it reloads the history on success.
 */
package com.miritra.ui.user.account

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.OrderItemView
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.SimpleBottomDialog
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
 * 更新信用等级
 */
class UpdateCreditValueActivity(private val layoutResId: Int = R.layout.activity_update_credit_value) :
    BaseTakePhotoActivity(), RefreshLayout.OnDataListener {

    /**
     * Holds the history list; getData reports each result into it through notifySuccess or
     * notifyFail.
     */
    private var refreshlayout: RefreshLayout<NaughtyValueData.TaobaoUpdateHiViewsBean>? = null
    private var naughtyValueAdapter: CreditValueItemAdapter? = null

    private var taobaoAccount: String? = null
    /**
     * Level as a 1-based index into arrayRating, so 3 shows "3心".
     */
    private var qualityRating = 0
    /**
     * Remote URL from the last finished upload; while it is null, updateValue refuses to submit.
     */
    private var uploadImageUrl: String? = null
    /**
     * Labels for levels 1 to 6; the dialog in onClick lists the same six in the same order, so
     * dialog positions and ratings line up.
     */
    private val arrayRating = arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上")
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        // Defaults to 0 when the extra is absent, and then the label below is left as the layout
        // has it.
        qualityRating = intent.getIntExtra("qualityRating", 0)
        taobaoAccount = intent.getStringExtra("taobaoAccount")
        refreshlayout = findViewById(R.id.refreshLayout)
        if (qualityRating>0){
            // Subtract one because ratings start at 1: a passed rating of 6 shows "钻号以上".
            findViewById<OrderItemView>(R.id.itemCreditValue).setInfoBlack(arrayRating[qualityRating-1])
        }
        findViewById<TitleBarView>(R.id.titleView).setTitleRightListener(View.OnClickListener {
            updateValue()
        })

        // Pull-to-refresh is off, so the list loads here and again only after a successful submit.
        refreshlayout!!.setEnableRefresh(false)
        naughtyValueAdapter = CreditValueItemAdapter(ArrayList())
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

    /**
     * Dispatches clicks by view id.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvCreditValueTip -> {//信用等级说明
                ExampleUrlUtil.getData(this, "qualityRatingUrl")
            }

            R.id.imgValue -> {
                // The view id is passed as the request code, and the chosen photo arrives in
                // onTakeSuccess.
                showCameraPhotoDialog(view.id)
            }

            R.id.itemCreditValue -> {
                var simpleBottomDialog = SimpleBottomDialog(
                    this,
                    arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上"),
                    object : SimpleBottomDialog.OnBottomItemClickListener {
                        override fun onItemClick(position: Int, item: String, openId: Int) {
                            // Picking the cancel entry leaves the current level unchanged.
                            if (TextUtils.equals(item,"取消")){
                                return
                            }
                            // Positions start at 0, so the first entry "1心" gives rating 1,
                            // matching arrayRating.
                            qualityRating = position+1
                            findViewById<OrderItemView>(R.id.itemCreditValue).setInfoBlack(item)
                        }
                    },
                    "请选择信用等级"
                )
                simpleBottomDialog.show()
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
        if (uploadImageUrl == null) {
            showToast("请上传图片")
            return
        }
        // 0 means no level was passed in or chosen, and is no valid rating.
        if (qualityRating <= 0) {
            showToast("请选择信用等级")
            return
        }
        // The type code "2" is the same one getData passes to getNaughtyValueList, so the
        // submission shows up in this screen's history; the rating is sent as text.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .uploadNaughtyValue(taobaoAccount!!, "2", qualityRating.toString(), uploadImageUrl!!)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any?>(null) {
                override fun success(data: Any?) {
                    showToast("提交成功")
                    // Reloads the history so the new submission appears.
                    getData(1)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    // The photo URL and level are kept, so the user can retry without choosing
                    // them again.
                    showErrorTipDialog(msg)
                }
            })
    }

    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .getNaughtyValueList("2").compose(NetworkScheduler.compose())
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
