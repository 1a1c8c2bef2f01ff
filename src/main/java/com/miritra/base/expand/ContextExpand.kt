package com.miritra.base.expand

import android.content.Context

/**
 * TODO 上下文扩展
 */
object ContextExpand {
}

/**
 * Plain form of Context.showToast, for callers that pass the context as an argument.
 * A null context shows nothing.
 */
fun showToast(context: Context?, msg: String?) {
    context?.showToast(msg)
}
