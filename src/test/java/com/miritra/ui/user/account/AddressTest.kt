package com.miritra.ui.user.account

import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.base.widget.EasyPickerView
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class AddressTest {
    @Before
    fun setUp() = begin()

    @Test
    fun addressIsBoundWithTheRegionPickerThenEdited() {
        val home = openMe(NEW_USER)
        home.tapGrid(R.id.rvMyAccount, 0)
        val main = follow(home, TaobaoAcccountMainActivity::class.java)
        idleUntil { main.info(R.id.evBindAddress) == "未绑定" }
        main.tap(R.id.evBindAddress)
        val bind = follow(main, BindAddressActivity::class.java)
        bind.type(R.id.etUserName, "李小华")
        bind.type(R.id.etPhone, "13912345678")
        bind.type(R.id.etAddressDetail, "文三路88号")
        bind.tap(R.id.btCommit)
        assertEquals("请选择省市区", toast())
        bind.tap(R.id.tvArea)
        val picker = ShadowDialog.getLatestDialog()
        val areas = picker.findViewById<EasyPickerView>(R.id.cpvArea)
        idleUntil { areas.moveTo(1); areas.curIndex == 1 } // the second area, once the first city's areas are in
        picker.findViewById<android.view.View>(R.id.tv_sure).performClick()
        assertEquals("广东省\n广州市\n越秀区", bind.text(R.id.tvArea))
        bind.tap(R.id.btCommit)
        settle()
        assertEquals("绑定成功", toast())
        idleUntil { main.info(R.id.evBindAddress) == "已绑定" }

        main.tap(R.id.evBindAddress)
        val detail = follow(main, AddressDetailActivity::class.java)
        idleUntil { detail.info(R.id.evUserName) == "李小华" }
        assertEquals("13912345678", detail.info(R.id.evPhone))
        assertEquals("广东省广州市越秀区", detail.info(R.id.evArea))
        assertEquals("文三路88号", detail.info(R.id.evAddressDetail))
        detail.tap(R.id.title_right_txt_white_border) // 修改地址
        val edit = follow(detail, BindAddressActivity::class.java)
        idleUntil { edit.text(R.id.etAddressDetail) == "文三路88号" }
        edit.type(R.id.etAddressDetail, "文三路99号2楼")
        edit.tap(R.id.btCommit)
        settle()
        assertEquals("修改成功", toast())
        returnTo(edit, detail)
        idleUntil { detail.info(R.id.evAddressDetail) == "文三路99号2楼" }
        assertEquals("广东省广州市越秀区", detail.info(R.id.evArea))
    }
}
