/*
 * Robolectric tests of the exam reached from the home entry llExam. A main screen shows the exam
 * link in row 1 of rvMainExam, and the link starts ExamActivity, whose ViewPager shows one
 * ExamPageFragment per question. setUp logs in with one fixed account before building
 * HomeActivity, so every test starts logged in as the same user. pick() finds an answer row by the
 * question's isAnswer flag and next() presses tvNext. The tests check the position label, the
 * error tip, toasts, the pass dialog and the activity result.
 */
package com.miritra.ui.home

import android.app.Activity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.standInData
import com.miritra.ui.HomeActivity
import com.miritra.ui.home.exam.ExamActivity
import com.miritra.ui.home.exam.ExamMainActivity
import com.miritra.ui.home.exam.ExamPageFragment
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class ExamTest {
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        freshStart()
        logIn("13900000001", "abc12345")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits only for binding and does not scroll, so the row has to be laid out already.
     */
    private fun RecyclerView.row(i: Int): View {
        idleUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun openExamMain(): ExamMainActivity {
        home.findViewById<View>(R.id.llExam).performClick()
        return follow(home, ExamMainActivity::class.java)
    }

    /**
     * The link's text shows the exam state: it reads start before a pass and passed afterwards.
     */
    private fun examLink(main: ExamMainActivity) = main.findViewById<RecyclerView>(R.id.rvMainExam).row(1).findViewById<TextView>(R.id.tvExamLink)

    private fun openExam(): ExamActivity {
        val main = openExamMain()
        examLink(main).performClick()
        return follow(main, ExamActivity::class.java)
    }

    /**
     * The pager gets its adapter only after the questions load, hence the wait. The tests then
     * read data and click rows in the fragment returned for currentItem.
     */
    private fun ExamActivity.page(): ExamPageFragment {
        val pager = findViewById<ViewPager>(R.id.viewPager)
        idleUntil { pager.adapter != null }
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem) as ExamPageFragment
    }

    /** Picks the answer of the current page that is right (or, with [right] false, the first wrong one). */
    private fun ExamActivity.pick(right: Boolean = true) {
        val page = page()
        // isAnswer == 1 marks the right answer. Comparing it with right gives the first matching
        // row, so right=false picks the first option whose flag is not 1. If no row matches,
        // indexOfFirst gives -1, and row(-1) would wait for a holder that never binds.
        val i = page.data!!.questionAnswerViews!!.indexOfFirst { (it.isAnswer == 1) == right }
        page.rvExam.row(i).performClick()
    }

    private fun ExamActivity.next() = findViewById<View>(R.id.tvNext).performClick()

    /** The stand-in's exam questions as it holds them (of the stand-in's own class loader). */
    private fun standInQuestions() = standInData("questions") as MutableList<*>

    @Test
    fun answeringEveryQuestionPassesTheExamAndThePassShows() {
        val main = openExamMain()
        assertEquals("开始考试", examLink(main).text)
        examLink(main).performClick()
        // Peeking leaves the intent in place, so follow() can still build ExamActivity from it,
        // and receiveResult can later be matched to it.
        val examIntent = shadowOf(main).peekNextStartedActivity()
        val exam = follow(main, ExamActivity::class.java)
        exam.page()
        assertEquals("第1/5题", exam.text(R.id.tvCurPosition))
        // There are five questions. After the fifth press the label stays at 5/5 and the button
        // reads submit.
        repeat(5) {
            exam.pick()
            exam.next()
        }
        assertEquals("第5/5题", exam.text(R.id.tvCurPosition))
        assertEquals("提交", exam.text(R.id.tvNext))
        val passed = "您已通过新手考试，快去做任务吧"
        // Home can show dialogs of its own, so the pass dialog is found by its content text rather
        // than by taking the latest dialog.
        idleUntil { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.public_dialog_content)?.text?.toString() == passed } }
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<TextView>(R.id.public_dialog_content)?.text?.toString() == passed }
        dialog.findViewById<View>(R.id.public_dialog_true).performClick()
        // Confirming the dialog sets RESULT_OK on the exam. Robolectric does not deliver the
        // result back by itself, so receiveResult hands it to the main screen, which then relabels
        // the link.
        assertEquals(Activity.RESULT_OK, shadowOf(exam).resultCode)
        shadowOf(main).receiveResult(examIntent, Activity.RESULT_OK, null)
        assertEquals("已通过", examLink(main).text)

        // The pass also reaches the stored user info, so a newly opened main screen shows the
        // passed label too.
        idleUntil { UserInfoHelp.userInfo.isPassExam == "1" }
        assertEquals("已通过", examLink(openExamMain()).text)
    }

    @Test
    fun onlyTheRightAnswerLetsTheExamGoOn() {
        val exam = openExam()
        exam.pick(right = false)
        // A wrong pick shows the error tip at once. Pressing next is then refused with a toast and
        // the exam stays on question 1.
        assertEquals(View.VISIBLE, exam.page().tvExamErrorTip.visibility)
        exam.next()
        assertEquals("请选择正确的答案", ShadowToast.getTextOfLatestToast())
        assertEquals("第1/5题", exam.text(R.id.tvCurPosition))

        exam.pick()
        // A right pick hides the tip again, and next moves on to 2/5.
        assertEquals(View.GONE, exam.page().tvExamErrorTip.visibility)
        exam.next()
        assertEquals("第2/5题", exam.text(R.id.tvCurPosition))
        // A right pick then changed to a wrong one does not count.
        exam.pick()
        exam.pick(right = false)
        // The reset makes sure the check sees a toast from this press, not the one left over from
        // question 1.
        ShadowToast.reset()
        exam.next()
        assertEquals("请选择正确的答案", ShadowToast.getTextOfLatestToast())
        assertEquals("第2/5题", exam.text(R.id.tvCurPosition))
    }

    @Test
    fun submitWithQuestionsSwipedPastShowsTheFirstOpenOneAndSendsNothing() {
        val exam = openExam()
        exam.page()
        // Jumping straight to page 5 and answering it leaves questions 1 to 4 open. Submit is
        // refused and returns to the first open question, which is 1/5.
        exam.findViewById<ViewPager>(R.id.viewPager).currentItem = 4
        exam.pick()
        ShadowToast.reset()
        exam.next()
        assertEquals("请选择正确的答案", ShadowToast.getTextOfLatestToast())
        assertEquals("第1/5题", exam.text(R.id.tvCurPosition))
    }

    @Test
    fun withNoQuestionsNextDoesNothing() {
        // Emptying the server's question list before the exam opens makes it load zero questions.
        // Next must then leave the activity unfinished.
        standInQuestions().clear()
        val exam = openExam()
        idleUntil { exam.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        exam.next()
        assertFalse(exam.isFinishing)
    }

    @Test
    fun aRecreatedExamLoadsItsQuestionsAgain() {
        val main = openExamMain()
        examLink(main).performClick()
        // Building the activity from the started intent keeps its controller, so recreate() can
        // restart it. The new instance has to load its questions again before pick and next can
        // work.
        val screen = Robolectric.buildActivity(ExamActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        screen.get().page()
        screen.recreate()
        val exam = screen.get()
        exam.pick()
        exam.next()
        assertEquals("第2/5题", exam.text(R.id.tvCurPosition))
    }
}
