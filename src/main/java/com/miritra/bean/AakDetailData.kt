/*
 * Holds one ask-everyone record inside a nullable wrapper field, stored as plain mutable
 * properties. Two getters reshape their values on read, while every other field returns exactly
 * what was stored.
 */
package com.miritra.bean

import com.miritra.util.EUtil

class AakDetailData {

    var askEveryoneSubView: AskEveryoneSubViewBean? = null

    class AskEveryoneSubViewBean {

        var id: String? = null
        var createTime: Long = 0
        var partyId: String? = null
        var askId: String? = null
        var inviteImageUrl: String? = null
        var replyEveroneImageUrl: String? = null
        var skuName: String? = null
        var skuMainImage: String? = null
        /**
         * A null or empty price reads as "", so callers can show it without a null check.
         */
        var salePrice: String? = null

        get() = if (field.isNullOrEmpty()) {
            ""
        } else field

        var buyAmout: String? = null
        var advanceCost: String? = null

        var isBackReturn: Int = 0
        /**
         * A null or empty value reads as ""; any other value is passed through EUtil.dealShopName
         * on each read, so the getter can differ from the stored field.
         */
        var shopName: String? = null

            get() = if (field.isNullOrEmpty()) {
                ""
            } else { EUtil.dealShopName(field!!) }

        var taskId: String? = null
        var inviteTime: Long = 0
        var taobaoAccount: String? = null
        var taobaoId: String? = null
        var storeId: String? = null
        var status: Int = 0
        var no: String? = null
    }
}
