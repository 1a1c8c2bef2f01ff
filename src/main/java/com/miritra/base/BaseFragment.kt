/*
 * Base for fragments that keep one inflated view for their whole life: the layout is inflated and
 * bound with ButterKnife on the first onCreateView only, and later calls return that same view.
 * Visibility hints become onVisible and onInvisible calls once the view exists. onDestroy releases
 * the bindings, the subscriptions and the EventBus registration.
 */
package com.miritra.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.Unbinder

import com.miritra.util.LogUtil
import com.trello.rxlifecycle2.components.support.RxFragment

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : RxFragment() {
    //ViewPage加载时布局由false 变  true
    private var initBool = false

    //是否注册EventBus，
    //当继承此类的子类需要使用event需要此类时可以调用 registerEventBus()
    //只有在isRegisterEventBus == true的情况下，这个类才会注册
    private var isRegisterEventBus = false

    /** rootView 用于保持布局 */
    private var rootView: View? = null

    private var unBinder: Unbinder? = null

    protected open val mDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * 获取布局文件
     * @return 布局文件 id
     */
    protected abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so intent data is ready by the time initView runs.
        initIntentData()
    }

    open fun initIntentData() {}

    abstract fun initView()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Because rootView is kept, a later request for the view, as a ViewPager may make, reuses
        // it, and initView and the binding run only once.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false)
            unBinder = ButterKnife.bind(this@BaseFragment, rootView!!)
            initBool = true
            initView()
        }
        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            // setUserVisibleHint can arrive before the view is created; initBool drops those early
            // hints, so onVisible and onInvisible fire only after initView.
            if (initBool) {
                onVisible()
            }
        } else {
            if (initBool) {
                onInvisible()
            }
        }
    }

    protected open fun onVisible() {
        LogUtil.e("onVisible")
    }

    protected open fun onInvisible() {
        LogUtil.e("onInvisible")
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every added subscription while leaving the container usable.
        mDisposables.clear()
        if (unBinder != null) {
            unBinder!!.unbind()
        }
        if (isRegisterEventBus)
            EventBus.getDefault().unregister(this@BaseFragment)
    }

    /**
     * 注册eventBus
     */
    fun registerEventBus() {
        isRegisterEventBus = true
        if (isRegisterEventBus && !EventBus.getDefault().isRegistered(this@BaseFragment)) {
            EventBus.getDefault().register(this@BaseFragment)
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun callRefreshView() {

    }
}
