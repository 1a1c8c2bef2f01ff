/*
 * Holds one account's detail record in a nullable field and turns the record's sex text into a
 * number.
 */
package com.miritra.bean

class TaobaoAccountDetailData {
    var taobaoAcountView: TaobaoAcountViewBean? = null

    class TaobaoAcountViewBean {
        var id: String? = null
        var acount: String? = null
        var mischievousValue: String? = null
        var shopingLable: String? = null
        var imageUrlCenten: String? = null
        var sex: String? = null
        /**
         * Number fields start at zero and text fields at null when the record is built with no
         * arguments.
         */
        var age: Int = 0
        var qualityRating: Int = 0
        var errorTimes: Int = 0
        var orderNoEndFour: String? = null
        var createTime: Long = 0
        var imageUrlTaobao: String? = null
        var imageUrlAlipay: String? = null
        var imageUrlManage: String? = null
        var reason: String? = null
        var status: Int = 0
        var taobaoStatus: String? = null

        // 1 for male (also the default), 2 for female
        val sexValue: Int
            get() {
                // The null check only skips the when, because null falls through to the final
                // return 1 as well.
                if (sex != null) {
                    when (sex) {
                        "男" -> return 1
                        "女" -> return 2
                    }
                }
                // For example, sex = null gives 1, "男" gives 1, any text other than the two
                // matched values gives 1, and only "女" gives 2.
                return 1
            }
    }
}
