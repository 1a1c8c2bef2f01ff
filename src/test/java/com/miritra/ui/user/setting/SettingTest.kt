/*
 * Checks the settings screen's cache size and clearing, and the two order alert switches that are
 * saved to the user profile. A 3 MB file placed in the photo cache must show in the clear-cache
 * title, and confirming the dialog must empty it. Turning either switch off must update the local
 * user and the server, and a new screen must open with both switches off. The second test makes
 * the update fail and checks that the switch goes back and that only one error toast appears.
 */
package com.miritra.ui.user.setting

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.miritra.*
import com.miritra.base.widget.SwitchButton
import com.miritra.ui.user.*
import com.miritra.ui.user.details.serverUser
import com.miritra.util.UserInfoHelp
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.*
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class SettingTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    /**
     * Reads the title of the clear-cache row, which carries the size.
     */
    private fun SettingActivity.cacheTitle() =
            findViewById<android.view.View>(R.id.evClearCache).findViewById<TextView>(R.id.tv_title_black).text.toString()

    @Test
    fun cacheSizeAndClearingAndOrderAlertSwitchesSavedToTheProfile() {
        val home = openMeTab()
        val cached = File(Glide.getPhotoCacheDir(home), "cached-picture")
        // 3 × 1024 × 1024 bytes is 3,145,728, shown as 3.0MB.
        cached.writeBytes(ByteArray(3 * 1024 * 1024))
        home.click(R.id.imgSetting)
        val settings = follow(home, SettingActivity::class.java)
        assertEquals("清除缓存(3.0MB)", settings.cacheTitle())

        settings.click(R.id.evClearCache)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.public_dialog_true).performClick()
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
        // The title drops to zero at once; the file's deletion is waited for separately.
        assertEquals("清除缓存(0.0Byte)", settings.cacheTitle())
        idleUntil { !cached.exists() }

        home.findViewById<RecyclerView>(R.id.rvMyAccount).clickRow(2) // 接单设置
        val alerts = follow(home, OrderSettingActivity::class.java)
        val shake = alerts.findViewById<SwitchButton>(R.id.switchShockTip)
        val sound = alerts.findViewById<SwitchButton>(R.id.switchSoundTip)
        // Both switches start checked for the seed user.
        assert(shake.isChecked && sound.isChecked)
        shake.performClick()
        idleUntil { UserInfoHelp.userInfo.isShakeSwitch == "0" }
        sound.performClick()
        idleUntil { UserInfoHelp.userInfo.isSoundSwitch == "0" }
        // Both values must also be saved on the server as "0".
        assertEquals("0" to "0", serverUser().let { it.isShakeSwitch to it.isSoundSwitch })

        home.findViewById<RecyclerView>(R.id.rvMyAccount).clickRow(2)
        val again = follow(home, OrderSettingActivity::class.java)
        assertFalse(again.findViewById<SwitchButton>(R.id.switchShockTip).isChecked)
        assertFalse(again.findViewById<SwitchButton>(R.id.switchSoundTip).isChecked)
    }

    @Test
    fun aFailedSwitchUpdatePutsTheSwitchBackAndSendsNoMore() {
        ApiStubServer.shared().failCalls("api/ec/member/v1/appUsers/update.htm")
        val shake = Robolectric.buildActivity(OrderSettingActivity::class.java).setup().get().findViewById<SwitchButton>(R.id.switchShockTip)
        shake.performClick()
        idleUntil { ShadowToast.shownToastCount() > 0 }
        idleFor(1000)
        // The failed update puts the switch back to checked. After a further second, still only
        // one toast was shown, so no other update was sent.
        assertTrue(shake.isChecked)
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
