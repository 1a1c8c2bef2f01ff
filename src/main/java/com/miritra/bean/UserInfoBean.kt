/*
 * Mutable holder for a user's profile, counters and balances, with numeric fields defaulting to
 * zero and most strings to null.
 */
package com.miritra.bean

import com.miritra.util.EUtil

class UserInfoBean {
    var addrId: String? = null
    var appendCenterQty: Int = 0
    var askAllTaskQty : Int = 0
    var bankCardId: String? = null
    var cityCode: String? = null
    var cityName: String? = null
        get() = EUtil.dealWithNull(field)
    /**
     * createTime is a Long defaulting to 0, so an unset time cannot be told apart from zero.
     */
    var createTime: Long = 0
    var districtAddress: String? = null
    var districtCode: String? = null
    var districtName: String? = null
        get() = EUtil.dealWithNull(field)
    var flowQty: Int = 0
    var goldCount: Double = 0.0
    var headImage: String? = null
    var id: String? = null
    var idCardId: String? = null
    var invitationCode: String? = null
    /**
     * isPassExam and the two switch flags are Strings, not Booleans.
     */
    var isPassExam: String? = null
    var isShakeSwitch: String? = null
    var isSoundSwitch: String? = null
    var mobile: String? = null
    var myGold: Double = 0.0
    var newToicQty: Int = 0
    var nickName: String? = null
    var noReturnAmount: Double = 0.0
    var noticeTitle: String? = null
    var payQty: Int = 0
    var provinceCode: String? = null
    var provinceName: String? = null
        get() = EUtil.dealWithNull(field)
    var provinces: String? = null
    var provincesCode: String? = null
    var qqNumber: String? = null
    var receviceTaskQty: Int = 0
    var state: String? = null
    var toBeDoneAmount: Double = 0.0
    var todayAmount: Double = 0.0
    var token: String? = null
    var webChatCardId: String? = null
    var wxOpenId: String? = null
}
