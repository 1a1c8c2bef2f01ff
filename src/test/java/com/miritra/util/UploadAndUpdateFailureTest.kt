package com.miritra.util

import android.support.v7.widget.RecyclerView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.user.account.IDCardActivity
import com.miritra.ui.user.clickRow
import com.miritra.ui.user.grantStorage
import com.miritra.ui.user.idleUntilLoaded
import com.miritra.ui.user.pickPicture
import com.miritra.ui.user.pictureFile
import com.miritra.ui.user.setting.click
import com.miritra.ui.user.setting.password.ChangeQQActivity
import com.miritra.ui.user.setting.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class UploadAndUpdateFailureTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun aPictureTheServerRefusesIsNotUsed() {
        logIn("13900000001", "abc12345")
        grantStorage()
        val card = Robolectric.buildActivity(IDCardActivity::class.java).setup().get()
        card.type(R.id.etRealName, "李小红")
        card.type(R.id.etIDCardNo, "110105199203041234")
        card.click(R.id.imgFront)
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items).clickRow(0) // 拍照
        pickPicture(card, pictureFile("note.png", "not a picture".toByteArray()))
        idleUntilLoaded()
        assertEquals("不支持的图片格式", ShadowToast.getTextOfLatestToast())
        card.click(R.id.tvSubmit)
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aProfileChangeTheServerRefusesIsNotKept() {
        logIn()
        val qq = Robolectric.buildActivity(ChangeQQActivity::class.java).setup().get()
        qq.type(R.id.etQQ, "12ab")
        qq.click(R.id.tvSure)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("QQ号码格式不正确", ShadowToast.getTextOfLatestToast())
        assertFalse(qq.isFinishing)
        assertEquals("800001", UserInfoHelp.userInfo.qqNumber)
    }
}
