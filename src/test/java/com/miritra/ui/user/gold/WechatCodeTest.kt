package com.miritra.ui.user.gold

import android.view.View
import android.widget.ImageView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import com.miritra.ui.user.account.TaobaoAcccountMainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WechatCodeTest {
    @Before
    fun setUp() = begin()

    @Test
    fun codeIsUploadedBoundThenReplaced() {
        val home = openMe(NEW_USER)
        home.tapGrid(R.id.rvMyAccount, 0) // 淘宝账号
        val main = follow(home, TaobaoAcccountMainActivity::class.java)
        idleUntil { main.info(R.id.evBindWechatScanCode) == "未绑定" }

        main.tap(R.id.evBindWechatScanCode)
        val bind = follow(main, BindWechatCollectionCodeActivity::class.java)
        bind.pickPicture(R.id.imgWechatCollectionCode, 0xD04030)
        assertEquals(View.VISIBLE, bind.findViewById<View>(R.id.tvReUpload).visibility)
        bind.tap(R.id.tvCommitSave)
        settle()
        assertEquals("绑定成功", toast())
        idleUntil { main.info(R.id.evBindWechatScanCode) == "已绑定" }

        main.tap(R.id.evBindWechatScanCode)
        val replace = follow(main, BindWechatCollectionCodeActivity::class.java)
        val img = replace.findViewById<ImageView>(R.id.imgWechatCollectionCode)
        idleUntil { img.rgb() == 0xD04030 }
        replace.pickPicture(R.id.tvDelImage, 0x2050C0)
        replace.tap(R.id.tvCommitSave)
        settle()
        assertEquals("更新成功", toast())

        main.tap(R.id.evBindWechatScanCode)
        val again = follow(main, BindWechatCollectionCodeActivity::class.java)
        val shown = again.findViewById<ImageView>(R.id.imgWechatCollectionCode)
        idleUntil { shown.rgb() == 0x2050C0 }
    }
}
