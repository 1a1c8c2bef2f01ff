/*
 * Data holder for balances and a withdrawal count nested under appUserView.
 */
package com.miritra.bean

class WithdrawData {
    var appUserView: AppUserViewBean? = null

    class AppUserViewBean {
        var goldCount: Double = 0.0
        var myGold: Double = 0.0
        var withDrawalsQty: Int = 0
    }
}
