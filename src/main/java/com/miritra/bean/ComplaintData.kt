/*
 * Carries a list of appeal records, each a mutable holder whose fields default to null or 0. The
 * only logic is typeStr, which turns the numeric type into a display label, also using reviewType
 * when type is 2. Every other field passes through unchanged.
 */
package com.miritra.bean

class ComplaintData {
    var taskAppealViews: List<TaskAppealViewsBean>? = null

    class TaskAppealViewsBean {
        var storeId: String? = null
            /**
             * These bare get and set lines, here and below, only restate the default accessors and
             * change no behaviour.
             */
            get
            set

        var userId: String? = null
            get
            set

        var reviewExplainType: Int = 0

        var reviewType: Int = 0

        // * 评论与追加单号（任务号）
        var reviewExplainContent: String? = null
            get
            set

//        商户名称
        var shopName: String? = null
            get
            set
        /**
        淘宝号
         */
        var taobaoAccount: String? = null
            get
            set

//        任务单号
        var taskId: String? = null
            get
            set

//        商品图片
        var skuMainImage: String? = null
            get
            set

//        商品标题
        var skuName: String? = null
            get
            set

        var type = 0

        var isReturnCharge: Int = 0


        var no: String? = null
            get
            set

        var stauts = 0

        var createTime: Long = 0


        var id: String? = null
            get
            set

        var entityId: String? = null
            get
            set

        var taskSubId: String? = null
            get
            set

        /**
         * Prices default to 0.0, so an unset price reads the same as a zero price.
         */
        var taskPrice: Double = 0.0
            get
            set

        //          商品特价
        var salePrice: Double = 0.0
            get
            set

        var advanceCost: Double = 0.0
            get
            set

        var addedServicesCost: String? = null
            get
            set

        /**
         * Maps type to a fixed label: 1, 3 and 4 each have one label, while 2 splits on
         * reviewType. Type 2 with reviewType 1 gives the advance-payment label, and any other
         * reviewType gives the review label. Any other type, including the default 0, yields an
         * empty string.
         */
        fun typeStr(): String {
            when (this.type) {
                1 -> {
                    return "流量任务"
                }
                2 -> {
                    return if (this.reviewType == 1) {
                        "垫付任务"
                    } else {
                        "评论"
                    }
                }
                3 -> {
                    return "问大家"
                }
                4 -> {
                    return "追评"
                }
            }
            return ""
        }
    }

}
