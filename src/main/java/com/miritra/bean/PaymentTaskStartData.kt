/*
 * Models one payment sub-order detail with nested per-day groups of item entries.
 * PayEntitySubViewBean carries order, price and status fields plus dayDatas, a list of
 * DayDatasBean, each naming a group and holding PayEntitySubItemViewsBean rows. The shopName
 * getter passes non-empty values through EUtil.dealShopName on every read.
 */
package com.miritra.bean

import com.miritra.util.EUtil

class PaymentTaskStartData {
    var payEntitySubView: PayEntitySubViewBean? = null

    class PayEntitySubViewBean {

        var id: String? = null
        //订单编号
        var no: String? = null
        //订单号
        var createTime: Long = 0
        //接单时间
        var userPhone: String? = null
        //用户手机号码
        var shopName: String? = null
            get() {
                // Null or empty reads as an empty string; otherwise the result of
                // EUtil.dealShopName is returned in place of the stored value.
                if (field.isNullOrEmpty()) {
                    return ""
                }
                // The early return above handles null, so the non-null assertion cannot throw
                // here.
                return EUtil.dealShopName(field!!)
            }
        var commitShopName: String? = null
        //提交店铺名称
        var skuName: String? = null
        //任务名称
        var skuMainImage: String? = null
        //图片
        var buyerPriceTotal: String? = null
        //本金 (总金额=垫付金额+利润+快递金额)
        var orderQty: String? = null
        var salePrice: String? = null
        var status: Int = 0
        //当前订单状态
        //0:'垫付待审核',
        //    1:'垫付待付款',
        //2:'垫付审核中',
        //3:'垫付已申请',
        //4:'垫付已取消',
        //5:'已完成',
        //6:'拒绝垫付
        var isCoupon: Int? = 0
        //是否为优惠卷
        var isCreditCard: Int? = 0
        //是否信用卡支付
        var isFlowersCard: Int = 0
        /**
         * Kept as a raw string; unlike PaymentTaskData, no label getter is defined for it here.
         */
        var cateId: String? = null
        var dayDatas: MutableList<DayDatasBean>? = null //虚拟信息根据日期区分
        var attrValue: String? = null
        //属性值
        var advanceCost: Double = 0.0
        //垫金
        var extraCost: Double = 0.0
        //其他费用
        var paymentImageUrl: String? = null
        //打款截图
        var showPrice: Double = 0.0
        //显示流水金额
        var skuMainLongImage: String? = null
        //长图

        var taobaoNo: String? = null
        //淘宝号
        var expressAccount: String? = null
        //快递提交尾号
        var isLastDay: Int = 0
        //订单是否最后一天完成之前的任务
        var remark: String? = null
            //说明

        var countDownTime: Long = 0

        /**
         * 1:'流水修改中',
         * 2:'订单截图提交中',
         * 3:'截图已提交',
         * 4:'最后一天利润已付',
         * 5:'已完成',
         */
    }


    /**
     * Names one group of item rows; payEntitySubItemViews stays null if nothing is assigned.
     */
    class DayDatasBean {

        var name: String? = null

        var payEntitySubItemViews: MutableList<PayEntitySubItemViewsBean>? = null//二级列表
    }

    /**
     * Leaf entry of a day group, holding ids, a list name and an image URL, all nullable.
     */
    class PayEntitySubItemViewsBean {

        var id: String? = null
        var listName: String? = null
        var imageUrl: String? = null
        var listId: String? = null
    }
}
