/*
 * Holds a nullable list of transfer history entries, each with time, amount, type codes and
 * remark.
 */
package com.miritra.bean

class RecordData {


    var payTransferHiViews: MutableList<PayTransferHiViewsBean>? = null

    class PayTransferHiViewsBean {

        var createTime: Long = 0

        var amount: String? = null

        var currentAccount: String? = null

        var type: Int = 0//1:提现,2 bug垫付,3 提成 4 提现失败 5 垫付失败，6充值，7交易失败（垫付截图不符合规范）8用户自定义 9申请补报补款 10建议商家优差评，请商家合理约束卖家 11因商家非法交易，导致垫付服务中断，相应额度垫付费用不会退回
        /**
         * Kept as a String, unlike the Int type above, so compare it against "1" or "2".
         */
        var ioType: String? = null//1:收入,2:流出

        var id: String? = null

        var imageUrl: String? = null

        var remark: String? = null
    }
}
