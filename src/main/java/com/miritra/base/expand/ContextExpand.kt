package com.miritra.base.expand

/**
 * TODO 上下文扩展
 */
object ContextExpand {
}
