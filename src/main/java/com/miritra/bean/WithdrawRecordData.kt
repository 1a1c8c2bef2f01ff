/*
 * Holds a list of withdrawal records, each with payee, bank and amount fields, a creation time and
 * a numeric status that two getters turn into display text.
 */
package com.miritra.bean

class WithdrawRecordData {


    var withdrawalsEntityViews: List<WithdrawalsEntityViewsBean>? = null

    class WithdrawalsEntityViewsBean {
        var id: String? = null
        var partyId: String? = null
        var userType: String? = null
        var name: String? = null
        var card: String? = null
        var bank: String? = null
        var subbranchBank: String? = null
        var account: String? = null
        var amount: Double = 0.0
        var createTime: Long = 0
//        1处理中 2已到账 3失败
        var status: Int = 0
        var refuseContent: String? = null
        var type: String? = null

        /**
         * Maps status 1, 2 and 3 to processing, arrived and failed labels for a coin withdrawal; 3
         * also adds refuseContent after a newline, and any other status gives an empty string.
         */
        val statusStr: String
            get() = when (status) {
                1 -> "提现金币 处理中"
                2 -> "提现金币 已到账"
                3 -> "提现金币 不成功\n" + refuseContent
                else -> ""
            }


        /**
         * Same mapping as statusStr, with the principal-withdrawal wording.
         */
        val statusStr2: String
            get() = when (status) {
                1 -> "提现本金 处理中"
                2 -> "提现本金 已到账"
                3 -> "提现本金 不成功\n" + refuseContent
                else -> ""
            }
    }
}
