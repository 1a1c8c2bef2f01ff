/*
 * Flat order record whose constructor copies each of its eight arguments into the matching mutable
 * property.
 */
package com.miritra.bean

class PaymentTaskBean(code: String?, time: Long, img: String?, storeName: String?, price: String?, prePrice: String?, taskName: String?, status: Int) {
    var code: String? = null
    //订单号
    var time: Long = 0
    //接单时间
    var img: String? = null
    //图片
    var storeName: String? = null
    //店铺名称
    var price: String? = null
    //本金 垫付金额
    var prePrice: String? = null
    //任务名称
    var taskName: String? = null
    //订单状态 1待申请 2 审核中3已申请 4 已取消 5 已完成
    var status = -1

    /**
     * Runs after the property initializers, so every default, including status -1, ends up
     * replaced by the passed argument.
     */
    init {
        this.code = code
        this.time = time
        this.img = img
        this.storeName = storeName
        this.price = price
        this.prePrice = prePrice
        this.taskName = taskName
        this.status = status
    }
}
