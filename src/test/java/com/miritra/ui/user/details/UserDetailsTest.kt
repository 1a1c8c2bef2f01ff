/*
 * Drives the profile screen end to end against the stub server: it opens the profile from the me
 * tab, replaces the avatar through the gallery, moves each of the three region pickers one row on,
 * and taps the pay password row. The internal helpers openProfile, infoOf and serverUser are
 * shared with the setting tests. serverUser reads the user straight from the API, so the
 * assertions check what the server saved, not only what the screen shows. setUp gives each test a
 * fresh start and a logged-in seed user.
 */
package com.miritra.ui.user.details

import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.miritra.*
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.base.widget.EasyPickerView
import com.miritra.ui.user.*
import com.miritra.util.UserInfoHelp
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.shadows.*

/** The profile screen of the seed user, opened from the "me" tab. */
internal fun openProfile(): UserDetailsMainActivity {
    val home = openMeTab()
    home.findViewById<View>(R.id.tvDetail).performClick()
    // follow returns the UserDetailsMainActivity that the tap on the detail row started from home.
    return follow(home, UserDetailsMainActivity::class.java)
}

/**
 * Each profile row is a container view with a tv_info child; this returns that child's text as a
 * plain string.
 */
internal fun infoOf(a: android.app.Activity, id: Int) = a.findViewById<View>(id).findViewById<TextView>(R.id.tv_info).text.toString()

/**
 * Calls the user info API synchronously with two empty arguments and takes the first emission. The
 * double-bang throws if the response has no data or no user view, which fails the calling test.
 */
internal fun serverUser() = ApiClient.instance.retrofit.create(UserInfoApi::class.java).getUserInfo("", "").blockingFirst().data!!.appUserView!!

@RunWith(AppTestRunner::class)
class UserDetailsTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    /** Moves a picker one row on, as a finger would. */
    private fun EasyPickerView.nextRow() {
        idleFor(900) // the dialog listens to scrolls 800 ms after the cities arrive
        // One picker row is taken as 2.4 times an 18 sp text size in pixels. Where one sp is one
        // pixel, that is 43.2, truncated to 43, so the drag runs upward from y 150 to y 107.
        val row = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics) * 2.4f).toInt()
        drag(this, 150f, 150f - row)
    }

    @Test
    fun avatarRegionAndPayPasswordFromTheProfile() {
        val profile = openProfile()
        // Before any change, the seeded region shows as three lines: province, city and district.
        assertEquals("广东省\n广州市\n天河区", infoOf(profile, R.id.evAddress))

        grantStorage()
        profile.findViewById<View>(R.id.llIcon).performClick()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items).clickRow(0) // 手机相册
        pickPicture(profile)
        idleUntil { !UserInfoHelp.userInfo.headImage!!.startsWith("seed/") } // the seed's avatar is replaced by the upload
        // The avatar path held locally must equal the one the server returns, which shows the
        // upload was saved and not only displayed.
        assertEquals(UserInfoHelp.userInfo.headImage, serverUser().headImage)

        profile.findViewById<View>(R.id.evAddress).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val province = dialog.findViewById<EasyPickerView>(R.id.cpvProvince)
        val city = dialog.findViewById<EasyPickerView>(R.id.cpvCity)
        val area = dialog.findViewById<EasyPickerView>(R.id.cpvArea)
        province.nextRow() // 浙江省: its cities, then the areas of the first one load
        city.nextRow() // 宁波市
        area.nextRow() // 鄞州区
        idleFor(300)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        idleUntil { infoOf(profile, R.id.evAddress) == "浙江省\n宁波市\n鄞州区" }
        val saved = serverUser()
        // The server must hold the names and the codes of all three levels, compared in one list
        // in the same order.
        assertEquals(listOf("浙江省", "宁波市", "鄞州区", "330000", "330200", "330212"), listOf(saved.provinceName,
                saved.cityName, saved.districtName, saved.provinceCode, saved.cityCode, saved.districtCode))

        profile.findViewById<View>(R.id.evPayPas).performClick()
        val tip = ShadowDialog.getLatestDialog()
        // The pay password row only opens a tip dialog whose text sends the user to customer
        // service; no edit screen opens.
        assertTrue(tip.isShowing)
        assertEquals("请联系客服进行修改", tip.findViewById<TextView>(R.id.public_dialog_content).text.toString())
    }
}
