/*
 * Shows four grids of task-status tiles, each backed by its own list and TaskMsgAdapter, and opens
 * a matching task-list activity with a numeric status and a title when a tile is tapped. initView
 * creates the adapters, seeds every list with fixed labels at count 0 through initTestData, and
 * attaches the click handlers, which use the tile label as the key for choosing the status.
 * updataTaskMessageCount fetches counts from OrderApi and writes them into the seeded entries by
 * position, so it depends on initTestData having filled the lists in that exact order. It runs on
 * every onResume, on pull-to-refresh and from callRefreshView, and it stops the refresh animation
 * on both success and failure.
 */
package com.miritra.ui.task

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import butterknife.BindView
import butterknife.OnClick

import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseFragment
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.TaskMessageCountData
import com.miritra.bean.TaskMsgBean
import com.miritra.ui.task.ask.MyAskTaskListActivity
import com.miritra.ui.task.flow.MyFlowTaskListActivity
import com.miritra.ui.task.payment.MyPaymentTaskListActivity
import com.miritra.ui.task.review.MyReviewTaskListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class  TaskMainFragment : BaseFragment(){

    override fun getLayoutResId() = R.layout.fragment_task_main
    /**
     * Adapters stay null until initView creates them, and every later use unwraps them with !!, so
     * the handlers and the count update assume initView has already run.
     */
    private var flowTaskAdapter: TaskMsgAdapter? = null
    private var advancePaymentTaskAdapter: TaskMsgAdapter? = null
    private var reviewTaskAdapter: TaskMsgAdapter? = null
    private var askTaskAdapter: TaskMsgAdapter? = null
    /**
     * Each list is passed to its adapter by reference, so the grids change by mutating these lists
     * and then calling notifyDataSetChanged; rvAdvancePaymentTaskList holds data, not a view.
     */
    private var flowList: ArrayList<TaskMsgBean> = ArrayList<TaskMsgBean>()
    private var rvAdvancePaymentTaskList: ArrayList<TaskMsgBean> = ArrayList<TaskMsgBean>()
    private var reviewList: ArrayList<TaskMsgBean> = ArrayList<TaskMsgBean>()
    private var askList: ArrayList<TaskMsgBean> = ArrayList<TaskMsgBean>()

    @BindView(R.id.rvFlowTask)
    lateinit var rvFlowTask:RecyclerView

    @BindView(R.id.rvAdvancePaymentTask)
    lateinit var rvAdvancePaymentTask:RecyclerView

    @BindView(R.id.rvReviewTask)
    lateinit  var rvReviewTask:RecyclerView

    @BindView(R.id.rvAskTask)
    lateinit   var rvAskTask:RecyclerView

    @BindView(R.id.smartRefreshTaskLayout)
    lateinit var smartRefreshTaskLayout:SmartRefreshLayout

    override fun initView() {

        flowTaskAdapter= TaskMsgAdapter(flowList)
        rvFlowTask.adapter = flowTaskAdapter
        // With three columns, a four-entry list shows one full row plus a single tile on the
        // second row, and the five-entry payment list shows three plus two.
        rvFlowTask.layoutManager = GridLayoutManager(context,3)
        rvFlowTask.addItemDecoration(TaskMsgAdapter.DividerItemDecoration(context!!))

        advancePaymentTaskAdapter= TaskMsgAdapter(rvAdvancePaymentTaskList)
        rvAdvancePaymentTask.adapter = advancePaymentTaskAdapter
        rvAdvancePaymentTask.layoutManager = GridLayoutManager(context,3)
        rvAdvancePaymentTask.addItemDecoration(TaskMsgAdapter.DividerItemDecoration(context!!))

        reviewTaskAdapter= TaskMsgAdapter(reviewList)
        rvReviewTask.adapter = reviewTaskAdapter
        rvReviewTask.layoutManager = GridLayoutManager(context,3)
        rvReviewTask.addItemDecoration(TaskMsgAdapter.DividerItemDecoration(context!!))

        askTaskAdapter= TaskMsgAdapter(askList)
        rvAskTask.adapter = askTaskAdapter
        rvAskTask.layoutManager = GridLayoutManager(context,3)
        rvAskTask.addItemDecoration(TaskMsgAdapter.DividerItemDecoration(context!!))

        // Pull-to-refresh only refetches the counts; the labels and their order stay as
        // initTestData set them.
        smartRefreshTaskLayout.setOnRefreshListener{
            updataTaskMessageCount()
        }
        // Must come after the four adapters are assigned above, because initTestData calls
        // notifyDataSetChanged on each of them through !!.
        initTestData()
        flowTaskAdapter!!.setOnItemClickListener { adapter, view, position ->
            var mData=flowTaskAdapter!!.getItem(position)!!
            // Picks the status code by matching the tapped tile's label, and any label not listed
            // sends 0. For example, "已完成" sends 9 here but 11 from the payment grid, so each code
            // only has meaning for the activity it is sent to.
            val status = when(mData.name){
                "待操作" ->{
                    4
                }
                "已取消" ->{
                    5
                }
                "已完成" ->{
                    9
                }
                "商家处理中" ->{
                    6
                }
                else ->  0
            }
            startActivity(Intent(context,MyFlowTaskListActivity::class.java)
                    .putExtra("status",status).putExtra("title",mData.name))
        }

        advancePaymentTaskAdapter!!.setOnItemClickListener { adapter, view, position ->
            var mData=advancePaymentTaskAdapter!!.getItem(position)!!
            // The title starts as the tile label and is replaced only in some branches: tapping
            // "商家处理中" sends status 3 with the title "商家审核任务".
            var title=mData.name
            val status = when(mData.name){
                "待操作" ->{
                    1
                }
                "已取消" ->{
                    2
                }
                "商家处理中" ->{
                    title="商家审核任务"
                    3
                }
                "已完成" ->{
                    11
                }
                "待好评" ->{
                    5
                }
                else ->  0
            }
            startActivity(Intent(context,MyPaymentTaskListActivity::class.java)
                    .putExtra("status",status).putExtra("title",title))
        }

        reviewTaskAdapter!!.setOnItemClickListener { adapter, view, position ->
            var mData=reviewTaskAdapter!!.getItem(position)!!
            var title=mData.name
            // The same labels map to different codes than in the other grids; here "已取消" sends 4,
            // while the flow grid sends 5 for it.
            val status = when(mData.name){
                "待操作" ->{
                    1
                }
                "已取消" ->{
                    4
                }
                "商家处理中" ->{
                    title="商家审核任务"
                    5
                }
                "已完成" ->{
                    6
                }
                else ->  0
            }
            startActivity(Intent(context,MyReviewTaskListActivity::class.java)
                    .putExtra("status",status).putExtra("title",title))
        }

        askTaskAdapter!!.setOnItemClickListener { adapter, view, position ->
            var mData=askTaskAdapter!!.getItem(position)!!
            var title=mData.name
            val status = when(mData.name){
                "待操作" ->{
                    // This is the only grid where tapping the first label also changes the title
                    // passed to the activity.
                    title="提交问大家"
                    1
                }
                "已取消" ->{
                    4
                }
                "商家处理中" ->{
                    title="商家审核任务"
                    5
                }
                "已完成" ->{
                    6
                }
                else ->  0
            }
            startActivity(Intent(context,MyAskTaskListActivity::class.java)
                    .putExtra("status",status).putExtra("title",title))
        }
    }

    @OnClick
    fun onViewClick(v: View){
        when(v.id){

        }
    }

    private fun initTestData(){
        // Clearing first means that a repeated call leaves exactly four, five, four and four
        // entries instead of appending duplicates.
        flowList.clear()
        rvAdvancePaymentTaskList.clear()
        reviewList.clear()
        askList.clear()
        flowList.add(TaskMsgBean("待操作", 0L))
        flowList.add(TaskMsgBean("商家处理中", 0L))
        flowList.add(TaskMsgBean("已完成", 0L))
        flowList.add(TaskMsgBean("已取消", 0L))

        // The payment list is the only one with five entries, with "待好评" in third place;
        // updataTaskMessageCount relies on that position and writes toBoReviewQty into index 2.
        rvAdvancePaymentTaskList.add(TaskMsgBean("待操作", 0L))
        rvAdvancePaymentTaskList.add(TaskMsgBean("商家处理中", 0L))
        rvAdvancePaymentTaskList.add(TaskMsgBean("待好评", 0L))
        rvAdvancePaymentTaskList.add(TaskMsgBean("已完成", 0L))
        rvAdvancePaymentTaskList.add(TaskMsgBean("已取消", 0L))

        reviewList.add(TaskMsgBean("待操作", 0L))
        reviewList.add(TaskMsgBean("商家处理中", 0L))
        reviewList.add(TaskMsgBean("已完成", 0L))
        reviewList.add(TaskMsgBean("已取消", 0L))

        askList.add(TaskMsgBean("待操作", 0L))
        askList.add(TaskMsgBean("商家处理中", 0L))
        askList.add(TaskMsgBean("已完成", 0L))
        askList.add(TaskMsgBean("已取消", 0L))

        flowTaskAdapter!!.notifyDataSetChanged()
        advancePaymentTaskAdapter!!.notifyDataSetChanged()
        reviewTaskAdapter!!.notifyDataSetChanged()
        askTaskAdapter!!.notifyDataSetChanged()
    }

    private fun updataTaskMessageCount(){
        // The subscription is bound to the fragment's DESTROY event, so it is disposed when the
        // fragment is destroyed.
        ApiClient.instance.retrofit
                .create(OrderApi::class.java)
                .getTaskDMessageCount()
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this,FragmentEvent.DESTROY).subscribe(object : RequestCallback<TaskMessageCountData>(null){
                    override fun success(t: TaskMessageCountData?) {
                        val flowTaskView=t!!.flowTaskView
                        // Counts go in by index, not by label: 0 gets toBoModelQty, 1
                        // sellProcessingQty, 2 completeQty and 3 cancleQty, which matches the
                        // order in initTestData.
                        flowList[0].count=flowTaskView!!.toBoModelQty
                        flowList[1].count=flowTaskView.sellProcessingQty
                        flowList[2].count=flowTaskView.completeQty
                        flowList[3].count=flowTaskView.cancleQty
                        flowTaskAdapter!!.notifyDataSetChanged()

                        val advancePaymentTaskView=t.payTaskView
                        rvAdvancePaymentTaskList[0].count=advancePaymentTaskView!!.toBoModelQty
                        rvAdvancePaymentTaskList[1].count=advancePaymentTaskView.sellProcessingQty
                        // Because the review count sits at index 2, the complete and cancel counts
                        // move to indices 3 and 4 in this list only.
                        rvAdvancePaymentTaskList[2].count=advancePaymentTaskView.toBoReviewQty
                        rvAdvancePaymentTaskList[3].count=advancePaymentTaskView.completeQty
                        rvAdvancePaymentTaskList[4].count=advancePaymentTaskView.cancleQty
                        advancePaymentTaskAdapter!!.notifyDataSetChanged()

                        val reviewTaskView=t.appendTaskView
                        reviewList[0].count=reviewTaskView!!.toBoModelQty
                        reviewList[1].count=reviewTaskView.sellProcessingQty
                        reviewList[2].count=reviewTaskView.completeQty
                        reviewList[3].count=reviewTaskView.cancleQty
                        reviewTaskAdapter!!.notifyDataSetChanged()

                        val askTaskView=t.askAllTaskView
                        askList[0].count=askTaskView!!.toBoModelQty
                        askList[1].count=askTaskView.sellProcessingQty
                        askList[2].count=askTaskView.completeQty
                        askList[3].count=askTaskView.cancleQty
                        askTaskAdapter!!.notifyDataSetChanged()

                        // The spinner stops only after all four grids have been given their new
                        // counts.
                        smartRefreshTaskLayout.finishRefresh()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // On failure the previous counts are kept and only the refresh animation
                        // is ended.
                        smartRefreshTaskLayout.finishRefresh()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Refetches each time the fragment comes back to the foreground, including on return from
        // a list activity opened by a tile.
        updataTaskMessageCount()
    }

    /**
     * Runs the same count fetch as pull-to-refresh and onResume.
     */
    override fun callRefreshView() {
        updataTaskMessageCount()
    }
}
