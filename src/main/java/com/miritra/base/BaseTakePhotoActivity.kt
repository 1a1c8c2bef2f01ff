/*
 * Adds photo picking to a screen: the onPick methods, or the bottom dialogs that call them, check
 * storage permission, remember the caller's request code and limit, and open the gallery or camera
 * through TakePhotoUtil. The result comes back in onActivityResult under
 * PictureConfig.CHOOSE_REQUEST. There each picked item is reduced to one file path, and the list
 * goes to onTakeSuccess with the remembered code. Only the latest pick's code and limit are kept,
 * so a second pick started before the first returns replaces them.
 */
package com.miritra.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.miritra.base.widget.SimpleBottomDialog
import com.miritra.util.TakePhotoUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

abstract class BaseTakePhotoActivity : BaseActivity() {
    /**
     * The caller's tag for the current pick, handed back to onTakeSuccess; it stays -1 if a result
     * arrives before any pick was started here.
     */
    private var photoRequestCode = -1

    /** How many of the picked images are reported: onPickMultiple's limit, else all of them. */
    private var photoLimit = Int.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests storage access as the screen opens; the boolean is not used here, and each pick
        // checks again.
        hasPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes are ignored, and an empty selection calls no
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList: List<LocalMedia> =
                        PictureSelector.obtainMultipleResult(TakePhotoUtil.result(data))
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准
                    if (selectList.isNotEmpty()) {
                        val resultList = arrayListOf<String>()
                        for (media in selectList) {
                            // Each item gives one path: the compressed one if present, else the
                            // cropped one, else the original, and an item with none of these is
                            // left out. For three items where the first is compressed, the second
                            // only cut and the third has an empty path, resultList holds two
                            // paths.
                            if (media.isCompressed && !TextUtils.isEmpty(media.compressPath))
                                resultList.add(media.compressPath)
                            else if (media.isCut && !TextUtils.isEmpty(media.cutPath)) {
                                resultList.add(media.cutPath)
                            } else {
                                if (!TextUtils.isEmpty(media.path)) {
                                    resultList.add(media.path)
                                }
                            }
                        }
                        // take caps the list: with a limit of 2 and three paths, only the first
                        // two reach onTakeSuccess, while Int.MAX_VALUE keeps them all.
                        onTakeSuccess(photoRequestCode, resultList.take(photoLimit))
                    }
                }
            }
        }
    }

    //拾取照片
    protected fun onPickMultiple(photoRequestCode: Int, limit: Int, withCrop: Boolean = false) {
        // Without permission, only the request is sent and nothing is picked. The caller has to
        // start the pick again. The system gallery takes no limit, so only the first limit images
        // picked are reported.
        if (hasPermission()) {
            this.photoRequestCode = photoRequestCode
            photoLimit = limit
            TakePhotoUtil.init(this, withCrop)
        }
    }

    //拾取照片
    fun onPickFromGallery(photoRequestCode: Int, withCrop: Boolean = false) {
        if (hasPermission()) {
            this.photoRequestCode = photoRequestCode
            // Resets the limit so a cap left by an earlier onPickMultiple does not cut this pick.
            photoLimit = Int.MAX_VALUE
            TakePhotoUtil.init(this, withCrop)
        }
    }

    //拍照
    protected fun onPickFromCapture(photoRequestCode: Int, withCrop: Boolean = false) {
        if (hasPermission()) {
            this.photoRequestCode = photoRequestCode
            photoLimit = Int.MAX_VALUE
            TakePhotoUtil.openCamera(this, withCrop)
        }
    }

    fun showCameraPhotoDialog(photoRequestCode: Int, withCrop: Boolean = false) {
        SimpleBottomDialog(
            this,
            arrayOf("手机相册", "相机"),
            object : SimpleBottomDialog.OnBottomItemClickListener {
                override fun onItemClick(position: Int, item: String, openId: Int) {
                    // Choices are matched by their label, so these strings must match the ones
                    // passed to the dialog.
                    when (item) {
                        "相机" -> {
                            onPickFromCapture(photoRequestCode, withCrop)
                        }
                        "手机相册" ->
                            onPickFromGallery(photoRequestCode, withCrop)
                    }
                }
            }
        ).show()
    }

    fun showCameraDialog(photoRequestCode: Int, withCrop: Boolean = false) {
        SimpleBottomDialog(
            this,
            arrayOf("拍照"),
            object : SimpleBottomDialog.OnBottomItemClickListener {
                override fun onItemClick(position: Int, item: String, openId: Int) {
                    when (item) {
                        "拍照" -> {
                            onPickFromCapture(photoRequestCode, withCrop)
                        }
                    }
                }
            }
        ).show()
    }

    abstract fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>)
}
