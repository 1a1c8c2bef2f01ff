/*
 * Runs the quiz screen. On setup it requests the question list and builds one ExamPageFragment per
 * question into the shared fragments list, which a ViewPager then shows. The Next button moves
 * forward only while the current page reports isTrue. On the last page it checks every page, packs
 * each page's JSON into one array and submits it. When the server accepts, a dialog is shown, and
 * confirming it sets RESULT_OK for the launching screen and closes this one.
 */
package com.miritra.ui.home.exam

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.LoginApi
import com.miritra.base.BaseActivity
import com.miritra.base.adapter.BaseFragmentPagerAdapter
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.ExamBeanData
import com.miritra.util.DialogUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.exam_activity.*
import org.json.JSONArray

/**
 * Description:做答
 */
class ExamActivity(private val layoutResId: Int = R.layout.exam_activity) : BaseActivity() {
    /**
     * Returns the layout passed to the constructor, exam_activity by default.
     */
    override fun getLayoutResId() = layoutResId

    /**
     * 当前位置
     */
    private var curPosition = 0
    /**
     * fragment列表
     */
    private var fragments = ArrayList<ExamPageFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pages are not restored: a restored page has no question, so the pages are built again
        // from a new question request.
        super.onCreate(null)
    }

    override fun initView() {
        setLeftBack()
        // The pager stays empty until this request answers.
        getQuestionEntitys()//获取问题接口
    }

    /**
     * 刷新视图
     */
    private fun refreshView() {
        // The adapter reads the same fragments list, so that list must be filled before this call.
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, null, fragments)
        // The listener keeps curPosition, the counter label and the button text in step. For
        // example, with 5 questions, selecting index 4 shows 第5/5题 and turns the button into 提交.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                curPosition = position
                tvCurPosition.text = "第${position + 1}/${fragments.size}题"
                if (fragments.size == curPosition + 1) {
                    tvNext.text = "提交"
                } else {
                    tvNext.text = "下一题"
                }
            }
        })
        // The first page gets its label here, because setting an adapter does not report the
        // initial page as selected.
        tvCurPosition.text = "第${viewPager.currentItem + 1}/${fragments.size}题"
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvNext -> {
                // With no questions loaded there is no page, and Next does nothing.
                val fragment = fragments.getOrNull(viewPager.currentItem) ?: return
                // A page blocks Next until its isTrue flag is set.
                if (!fragment.isTrue) {
                    showToast("请选择正确的答案")
                    return
                }
                // With 5 questions, indices 0 to 3 move to the next page, and index 4 goes to the
                // submission check.
                if (viewPager.currentItem < fragments.size - 1) {
                    viewPager.currentItem = viewPager.currentItem + 1
                } else {
                    checkIsCommitQuestionEntitys()
                }
            }
        }
    }

    /**
     * 获取问题接口
     */
    private fun getQuestionEntitys() {
        // bindUntilEvent disposes the request when the activity is destroyed, so the callback
        // cannot touch views after that.
        ApiClient.instance.retrofit.create(LoginApi::class.java)
                .questionEntitys()
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ExamBeanData>(this@ExamActivity) {
                    override fun success(data: ExamBeanData?) {
                        val questionEntitys = data?.questionEntityView
                        // The list is cleared before refilling, so a repeated success does not
                        // double the pages. If data or its list is null, the list stays empty and
                        // no adapter is set.
                        fragments.clear()
                        if (questionEntitys != null) {
                            questionEntitys.forEach { fragments.add(ExamPageFragment().setData(it)) }
                            refreshView()
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // Only the message is shown, and the questions are not requested again.
                        showToast(msg)
                    }

                })
    }

    /**
     * 校验考试状态
     */
    private fun checkIsCommitQuestionEntitys() {
        // Answers are submitted only when curPosition is the last page. For example, with 5
        // questions the last index is 4, and 4 + 1 == 5. With a single question onPageSelected
        // never fires, and curPosition stays 0, which still matches. A page whose right answer
        // has not been picked (one swiped past) is shown instead, and nothing is submitted.
        if (fragments.size == curPosition + 1) {
            // This finds the first page that is not isTrue. For example, if pages 0 and 1 are set
            // and page 2 is not, the pager jumps to 2.
            val unanswered = fragments.indexOfFirst { !it.isTrue }
            if (unanswered != -1) {
                viewPager.currentItem = unanswered
                showToast("请选择正确的答案")
                return
            }
            // Each page adds one object in page order, and the whole array is sent as a single
            // string.
            val jsonArray = JSONArray()
            fragments.forEach { jsonArray.put(it.getExamJSONObj()) }
            ApiClient.instance.retrofit.create(LoginApi::class.java)
                    .addQuestionEntitys(jsonArray.toString())
                    .compose(NetworkScheduler.compose())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : RequestCallback<Any>(this@ExamActivity) {
                        override fun success(data: Any?) {
                            // The exam counts as finished only after the server accepts the
                            // answers.
                            finishExam()
                        }

                        override fun failure(statusCode: String?, msg: String?) {
                            Toast.makeText(this@ExamActivity, msg!!, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    /**
     * 完成考试
     */
    private fun finishExam() {
        // The activity closes only when the listener reports true; otherwise it stays open behind
        // the dialog.
        DialogUtils.showTipDialog(this, false, R.drawable.pop_gonggao_big_icon
                , "", "您已通过新手考试，快去做任务吧", "", "去接任务"
                , false
                , object : DialogUtils.PublicDialogListener {
            override fun dialogOption(option: Boolean) {
                if (option) {
                    // ExamMainActivity reads RESULT_OK to mark its exam entry done.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }
}
