/*
 * Holds a nullable list of review records. Each record has the fields of ReviewDetailData's record
 * plus advanceCost, isBackReturn and cancleReason. Every property has a default, so a record built
 * with no arguments has null text and zero numbers.
 */
package com.miritra.bean

class ReviewTaskData {
    var appendReviewEntityViews: List<AppendReviewEntityViewsBean>? = null

    class AppendReviewEntityViewsBean {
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
        var shopName: String? = null
        var skuMainImage: String? = null
        var skuName: String? = null
        var status: Int = 0
        var receiveTime: Long = 0
        var createTime: Long = 0
        var advanceCost: Double = 0.toDouble()
        var buyAmout: Double = 0.toDouble()
        var imageUrls: List<String>? = null
        var isBackReturn: Int = 0
        var cancleReason: String? = null
    }
}
