/*
 * Holds a nullable list of payment sub-order records with mutable properties. Two getters shape
 * values for display: cancleReason never returns null, and cateIdTipStr turns cateId into a fixed
 * label.
 */
package com.miritra.bean

class PaymentTaskData {

    var payEntitySubViews: MutableList<PaymentEntitySubViewsBean>? = null

    class PaymentEntitySubViewsBean {
        var id: String? = null
        //订单编号
        var no: String? = null
        //订单号
        var createTime: Long = 0
        //接单时间
        var userPhone: String? = null
        //用户手机号码
        var shopName: String? = null
        //店铺名称
        var skuName: String? = null
        //任务名称
        var skuMainImage: String? = null
        //图片
        var buyerPriceTotal: Double = 0.0
        //本金 (总金额=垫付金额+利润+快递金额)
        var advancedAmount: String? = null
        //垫付金额
        var salePrice: String? = null
        var status: Int = 0
        //当前订单状态
        //0:'垫付待审核',
        //1:'垫付待付款',
        //2:'垫付审核中',
        //3:'垫付已申请',
        //4:'垫付已取消',
        //5:'已完成',
        //6:'拒绝垫付'
        var cancleReason: String? = null
            get() {
                // A null or empty stored reason reads as an empty string, so callers need no null
                // check, though the backing field may still hold null.
                if (field.isNullOrEmpty()) {
                    return ""
                }
                return field
            }
        var advanceCost: Double = 0.0
        //垫金
        var isCoupon: Int? = 0
        //是否为优惠卷
        var isCreditCard: Int? = 0
        //是否信用卡支付
        var extraCost: String? = null
        //附加费用: 用;分隔
        var isGoodReview: Int = 0
        //是否有好评
        var isReturnCharge: Int = 0
        //是否返充
        var isFlowersCard: Int = 0
        var countDownTime: Long = 0
        var cateId: String? = null
        /**
         * Computed on each read with no backing field; only the four listed cateId codes give a
         * non-empty label, and null or any other code gives an empty string.
         */
        val cateIdTipStr: String
            get() {
                return when (cateId) {
                    "FIRST_DAY_BUY" -> "\u4eca\u65e5\u8d2d"
                    "SECOND_DAY_BUY" -> "\u4e8c\u65e5\u8d2d"
                    "THIRD_DAY_BUY" -> "\u4e09\u65e5\u8d2d"
                    "FOURTH_DAY_BUY" -> "\u56db\u65e5\u8d2d"
                    else -> ""
                }
            }
    }
}
