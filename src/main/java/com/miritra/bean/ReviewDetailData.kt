/*
 * Holds one review record in a single nullable field. Each property has a default, so a record
 * built with no arguments has null text and zero numbers.
 */
package com.miritra.bean

class ReviewDetailData {
    /**
     * Starts null, so callers must check it before reading the record.
     */
    var appendReviewEntityView: AppendReviewEntityViewBean? = null

    class AppendReviewEntityViewBean {
        var id: String? = null
        var partyId: String? = null
        var storeId: String? = null
        var taobaoId: String? = null
        var taobaoAccount: String? = null
        var subId: String? = null
        var subNo: String? = null
        var taskId: String? = null
        var taskNo: String? = null
        var content: String? = null
        var imageUrl: String? = null
        var salePrice: String? = null
        /**
         * Typed as String here, while ReviewTaskData's record keeps buyAmout as a Double, so
         * copying between them needs a conversion.
         */
        var buyAmout: String? = null
        var shopName: String? = null
        var skuMainImage: String? = null
        var skuName: String? = null
        var status: Int = 0
        var receiveTime: Long = 0
        var createTime: Long = 0
        var imageUrls: List<String>? = null
    }
}
