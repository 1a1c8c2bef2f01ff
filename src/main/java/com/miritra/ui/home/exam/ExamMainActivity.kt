/*
 * Shows two entries, study and exam. The study link opens GuidActivity, and the exam link starts
 * ExamActivity for a result. An isPassExam extra of "1" marks the exam entry done from the start.
 * A RESULT_OK return marks it done later and updates the user info.
 */
package com.miritra.ui.home.exam

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.widget.DividerItemDecoration
import com.miritra.bean.ExacDescBean
import com.miritra.ui.home.guid.GuidActivity
import com.miritra.util.UserInfoHelp
import kotlinx.android.synthetic.main.exam_main_activity.*

/**
 * Description:新手考试主界面
 */
class ExamMainActivity(private val layoutResId: Int = R.layout.exam_main_activity) : BaseActivity() {
    override fun getLayoutResId() = layoutResId

    private var descAdapter: ExamDescAdapter? = null
    // The request code ties onActivityResult back to the exam launch.
    private val EXAM_REQUEST_CODE = 1981
    private var isPassExam = "0"

    override fun initView() {
        setLeftBack()
        // Only "1" counts as passed; any other value leaves the exam entry open.
        isPassExam = intent.getStringExtra("isPassExam")
        rvMainExam.layoutManager = LinearLayoutManager(this)
        val data = arrayOf(ExacDescBean("新手学习"
                , "仔细阅读考试学习内容，可更加轻松通过考试哦!", "开始学习", false)
                , ExacDescBean("新手考试", "考试通过后即可领取任务，开始赚钱之旅吧!", "开始考试", if (isPassExam == "1") true else false)
        )
        descAdapter = ExamDescAdapter(data.toList())
        rvMainExam.addItemDecoration(DividerItemDecoration(this, 6f, 0))
        rvMainExam.adapter = descAdapter
        // Only clicks on the link view are handled, so clicks on llExamEnterItem do nothing here.
        // Positions follow the order of the data array.
        descAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvExamLink) {
                when (position) {
                    0 -> {
                        startActivity(Intent(this, GuidActivity::class.java))
                    }
                    1 -> {
                        startActivityForResult(Intent(this, ExamActivity::class.java), EXAM_REQUEST_CODE)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (EXAM_REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Index 1 is the exam entry in the data array.
                examDone(1)
                //更新用户信息
                UserInfoHelp.updateUserInfo()
            }
        }
    }

    /**
     * 新手考试完成
     */
    private fun examDone(position: Int) {
        // This changes the bean held by the adapter, then redraws every row so the link shows the
        // passed state.
        descAdapter!!.getItem(position)!!.isDone = true
        descAdapter!!.notifyDataSetChanged()
    }
}
