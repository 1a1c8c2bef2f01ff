/*
 * Plain mutable holder for one withdrawal account record; every field starts as null or 0, so
 * callers must handle values that were never set.
 */
package com.miritra.bean

class BankDetailBean {
    var withdrawAccountView: WithdrawAccountViewBean? = null

    class WithdrawAccountViewBean {
        var account: String? = null

        var accountName: String? = null

        var createTime: Long = 0

        var id: String? = null

        var partyId: String? = null

        var subbranchBank: String? = null

        // 开户银行
        var bank: String? = null

        /**
         * Both flags default to 0 and are not interpreted anywhere in this class.
         */
        var type = 0

        var isDefault = 0

        var auditingRemark: String? = null

        var ciRid: String? = null
        var ciName: String? = null
        var prRid: String? = null
        var prName: String? = null
    }
}
