/*
 * Shows one exam question from an ExamBean as a title plus a list of answer options. Tapping an
 * option highlights it and records whether it is the correct one. setData must be called before
 * initView, because initView dereferences data with !!. A correct tap stores that option's answer
 * and question ids, which getExamJSONObj packs into a JSONObject. A wrong tap shows the error tip
 * and leaves any earlier stored ids unchanged.
 */
package com.miritra.ui.home.exam

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import butterknife.BindView

import com.miritra.R
import com.miritra.base.BaseFragment
import com.miritra.base.expand.setVisible
import com.miritra.bean.ExamBean

import org.json.JSONObject

class ExamPageFragment() : BaseFragment() {

    private val layoutResId = R.layout.fragment_exam_page
    override fun getLayoutResId() = layoutResId
    @BindView(R.id.tvExamTitle)
    lateinit var tvExamTitle: TextView
    @BindView(R.id.rvExam)
    lateinit var rvExam: RecyclerView
    @BindView(R.id.tvExamErrorTip)
    lateinit var tvExamErrorTip: TextView

    var data: ExamBean? = null
    private var examAdapter: ExamItemAdapter? = null
    var isTrue = false
    private var questionId = ""
    private var answerId = ""
    fun setData(data: ExamBean): ExamPageFragment {
        this.data = data
        return this
    }

    override fun initView() {

        tvExamTitle.text = data!!.title

        examAdapter = ExamItemAdapter(data!!.questionAnswerViews!!)
        rvExam.adapter = examAdapter
        rvExam.layoutManager = LinearLayoutManager(context)

        examAdapter!!.setOnItemClickListener { _, _, i ->
            examAdapter!!.curPosition = i
            examAdapter!!.notifyDataSetChanged()
            val item = data!!.questionAnswerViews!![i]
            // An option counts as correct only when isAnswer is present and converts to 1; a
            // missing value or any other number marks the tap as wrong.
            isTrue = item.isAnswer != null && item.isAnswer!!.toInt() == 1
            if (isTrue) {
                answerId = item.id!!
                questionId = item.questionId!!
            }
            tvExamErrorTip.setVisible(!isTrue)

        }
    }


    /**
     * Both ids stay empty strings until a correct option has been tapped.
     */
    fun getExamJSONObj(): JSONObject {
        var json = JSONObject()
        json.put("answerId", answerId)
        json.put("questionId", questionId)
        return json
    }
}
