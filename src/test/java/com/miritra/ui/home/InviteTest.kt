/*
 * Robolectric test of the invite screen opened by the home entry llReward. It checks the invite
 * count and money, the HTML given to the two tip WebViews, and the rows shown under the invite tab
 * and the reward tab. It also checks that inviting a buyer copies a register link to the
 * clipboard. rows() binds every adapter position and reads the two text columns of each row. tip()
 * waits for a WebView to become visible and then reads the last HTML it was given.
 */
package com.miritra.ui.home

import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.HomeActivity
import com.miritra.ui.home.invite.InviteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class InviteTest {
    @Before
    fun setUp() = freshStart()

    private fun InviteActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The two columns of every row the list shows. */
    private fun InviteActivity.rows(): List<Pair<String, String>> {
        val list = findViewById<View>(R.id.inviteListRefreshlayout).findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.adapter!!.itemCount).map { i ->
            idleUntil { list.findViewHolderForAdapterPosition(i) != null }
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            row.findViewById<TextView>(R.id.tv1).text.toString() to row.findViewById<TextView>(R.id.tv2).text.toString()
        }
    }

    private fun InviteActivity.tip(id: Int): String {
        val web = findViewById<WebView>(id)
        // The tip WebView is waited on by visibility. Its last loadDataWithBaseURL data is read
        // only after that.
        idleUntil { web.visibility == View.VISIBLE }
        return shadowOf(web).lastLoadDataWithBaseURL.data
    }

    @Test
    fun showsTheInvitesAndRewardsAndCopiesTheInviteLink() {
        logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.llReward).performClick()
        val invite = follow(home, InviteActivity::class.java)
        idleUntil { invite.text(R.id.tvInviteCount) == "2" }
        assertEquals("0.90", invite.text(R.id.tvInviteMoney))
        // Matching ">5%<" checks that the value stands alone between tags in the tip HTML.
        assertTrue(invite.tip(R.id.wvInviteTip1).contains(">5%<"))
        assertTrue(invite.tip(R.id.wvInviteTip2).let { it.contains(">10<") && it.contains(">3%<") })
        idleUntil { invite.rows().size == 2 }
        assertEquals(listOf("新手小白", "小张"), invite.rows().map { it.first })

        invite.findViewById<View>(R.id.tvInviteRewardDetail).performClick()
        // The reward tab swaps the rows for amounts that begin with "+", so the wait ends once the
        // new rows are bound. The header labels change with them.
        idleUntil { invite.rows().firstOrNull()?.second?.startsWith("+") == true }
        assertEquals(listOf("时间", "金额"), listOf(invite.text(R.id.tvTagName1), invite.text(R.id.tvTagName2)))
        assertEquals(listOf("+0.30", "+0.60"), invite.rows().map { it.second })
        invite.findViewById<View>(R.id.tvInviteDetail).performClick()
        // Switching back to the invite tab restores the name column, starting with the first
        // invitee.
        idleUntil { invite.rows().firstOrNull()?.first == "新手小白" }

        invite.findViewById<View>(R.id.tvInviteNow).performClick()
        // The invite button opens an AlertDialog, and the buyer choice is found in its window.
        ShadowAlertDialog.getLatestAlertDialog().window!!.findViewById<View>(R.id.tvInviteBuyer).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.public_dialog_content)?.text?.startsWith("推广链接已复制") == true }
        val clip = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link is the server's base URL plus the register page, with recommendId=10001 for
        // this login.
        assertEquals(ApiStubServer.shared().baseUrl() + "h5/register.html?recommendId=10001", clip.text.toString())
    }
}
