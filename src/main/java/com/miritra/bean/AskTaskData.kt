/*
 * Wraps a nullable list of ask-everyone task records. Each record is a flat set of order, shop,
 * payment and invite fields with no logic of its own.
 */
package com.miritra.bean

class AskTaskData {

    var askEveryoneSubViews: List<AskEveryoneSubViewsBean>? = null

    class AskEveryoneSubViewsBean {

        //商品名
        var skuName: String? = null
        //店铺名
        var shopName: String? = null
        //订单号
        var no: String? = null
        //原价
        var salePrice: String? = null
        //主图
        var skuMainImage: String? = null
        //垫款金额
        var advanceCost: String? = null
        var taobaoId: String? = null
        //邀请截图
        var inviteImageUrl: String? = null
        /**
         * status and isBackReturn are plain Int codes that default to 0; no code here interprets
         * them.
         */
        var status: Int = 0
        var isBackReturn: Int = 0
        var storeId: String? = null
        var id: String? = null
        var askId: String? = null
        var taskId: String? = null
        var inviteTime: Long = 0
        //取消原因
        var cancleReason: String? = null
        var createTime: Long = 0
        //回复亲们
        var replyEveroneImageUrl: String? = null
        //购买金额
        var buyAmout: Double = 0.0
        //回复亲们淘宝账号
        var taobaoAccount: String? = null
        var partyId: String? = null
    }
}
