/*
 * Models the detail of one advance-payment order as plain mutable data. The outer object wraps a
 * single sub view, and that sub view carries its search settings and a list of per-day entries.
 * Nothing here fetches or checks data: fields start as null, zero or empty, and whoever builds the
 * object fills them in. Several getters turn a missing string into an empty one. Small helper
 * methods map numeric or string codes to fixed display labels and return an empty string for any
 * code they do not know.
 */
package com.miritra.bean

import android.text.TextUtils
import com.miritra.util.EUtil

/**
 * @Description：垫多详情
 */
class AdvancePaymentDetailData {

    /**
     * Null until set; every order detail lives in this nested object.
     */
    var payEntitySubView: AdvancePayEntitySubViewBean? = null

    /**
     * Order detail; search settings sit in payEntitySubSearchView and per-day steps in
     * payEntitySubDaysViews.
     */
    class AdvancePayEntitySubViewBean {

        var id: String? = null
        //订单编号
        var no: String? = null
        /**
         * Category code read by getCateIdTitle and getCateIdTipStr; only four values get a label.
         */
        var cateId: String? = null
        //垫款金额
        var advanceCost: String? = null
        //掌柜标签
        var shopName: String? = null
            get() {
                // Null and empty both return an empty string, so EUtil.dealShopName is only called
                // with a non-empty name. It runs again on every read, and the stored value stays
                // as it was set.
                if(field.isNullOrEmpty()) {
                    return ""
                }
                return EUtil.dealShopName(field)
            }
        //商品图示
        var skuMainImage: String? = null
        var skuMainLongImage: String? = null
        //商品名称
        var skuName: String? = null
        //注意事项
        var remark: String? = null
        //动销次数
        var orderQty: String? = null
        // SKU点选型(价格区间)
        var attrValue: String? = null
        //搜索列表
        var payEntitySubSearchView: PayEntitySubSearchViewBean? = null
        var payEntitySubDaysViews: List<PayEntitySubDaysViews>? = null
        var status: Int = 0
        //花呗支付（是 是直接传1否是直接传0）
        var isFlowersCard: Int = 0
        //信用卡支付（是 是直接传1否是直接传0）
        var isCreditCard: Int = 0
        //优惠券（是 是直接传1否是直接传0）
        var isCoupon: Int = 0
        var createTime: Long = 0
        var countDownTime: Long = 0
        //实际价格
        var showPrice: Double = 0.0
        var salePrice: Double = 0.0
        //手机号
        var userPhone: String? = null
            get() {
                // Reads never yield null: a null or empty phone comes back as an empty string,
                // even though the field itself may still hold null.
                if(field.isNullOrEmpty()) {
                    return ""
                }
                return field
            }
        /**
         * Same rule as userPhone: a null or empty account reads as an empty string.
         */
        var taobaoAccount: String? = null
            get() {
                if(field.isNullOrEmpty()) {
                    return ""
                }
                return field
            }
        /**
         * Null reads as an empty string, and the three protest content fields below follow the
         * same rule.
         */
        var protestContent:String? = null
            get() {
                if (field != null) {
                    return field!!
                }
                return ""
            }
        var protestType: Int? = null
        var reviewProtestContent: String? = null
            get() {
                if (field != null) {
                    return field!!
                }
                return ""
            }
        var appendProtestContent: String? = null
            get() {
                if (field != null) {
                    return field!!
                }
                return ""
            }
        var askAllProtestContent: String? = null
            get() {
                if (field != null) {
                    return field!!
                }
                return ""
            }

        /**
         * Shortens skuName for display. A null name gives an empty string, and a name of up to
         * three characters is returned whole. Any longer name keeps its first four characters plus
         * "...", so a six-character name becomes its first four characters followed by "...".
         */
        fun getSkuNameFour(): String {
            return if (skuName == null) {
                ""
            } else {
                if (skuName!!.length < 4) {
                    skuName!!
                } else {
                    skuName!!.substring(0, 4) + "..."
                }
            }
        }

        /**
         * Maps cateId to a long title for the four known category codes; null or any other code
         * yields an empty string.
         */
        fun getCateIdTitle():String {
            return when(cateId) {
                "SECOND_DAY_BUY" ->"当天浏览次日下单"
                "FIRST_DAY_BUY" ->"当天浏览收藏商品并下单"
                "THIRD_DAY_BUY" ->"当天浏览第三日下单"
                "FOURTH_DAY_BUY" ->"当天浏览第四日下单"
                else ->{
                    ""
                }
            }
        }

        /**
         * Uses the same four codes as getCateIdTitle but returns short tag text; an unknown or
         * null cateId yields an empty string.
         */
        fun getCateIdTipStr():String {
            return when(cateId) {
                "SECOND_DAY_BUY" ->"次日购"
                "FIRST_DAY_BUY" ->"今日购"
                "THIRD_DAY_BUY" ->"第三日购"
                "FOURTH_DAY_BUY" ->"第四日购"
                else ->{
                    ""
                }
            }
        }
    }

    class PayEntitySubSearchViewBean {
        var id: String? = null
        //渠道
        var searchType: Int = 0
        //地区
        var area: String? = null
        //价格区间
        var priceMax: String = ""
        /**
         * Both bounds default to empty strings rather than null, so getPriceInterval can test and
         * join them directly.
         */
        var priceMin: String = ""
        //搜索关键词
        var keyWold: String? = null
        //排序方式
        var order: Int = 0
        //动销次数
        var qty: String? = null
        //图片1
        var imageUrlOne: String? = null
        //图片2
        var imageUrlTwo: String? = null
        //图片3
        var imageUrlThree: String? = null
        var createTime: Long = 0

        /**
         * Maps order codes 1 to 5 to sort labels; the default 0 and any other value give an empty
         * string.
         */
        fun getOrderStr(): String {
            return when (order) {
                1 -> "综合排序"
                2 -> "信用"
                3 -> "价格低到高"
                4 -> "价格高到低"
                5 -> "销量优先"
                else -> ""
            }
        }

        /**
         * Maps search channel codes 1 to 6 to labels; the default 0 and any other value give an
         * empty string.
         */
        fun getSearchTypeStr(): String {
            return when (searchType) {
                1 -> "关键词"
                2 -> "直通车"
                3 -> "淘口令"
                4 -> "二维码"
                5 -> "链接"
                6 -> "拍立淘"
                else -> ""
            }
        }

        /**
         * Returns an empty string only when both bounds are empty. If just one is set, the other
         * side stays blank, so priceMin "" and priceMax "50" give "~50".
         */
        fun getPriceInterval(): String {
            if(TextUtils.isEmpty(priceMin) && TextUtils.isEmpty(priceMax)){
                return ""
            }
            return priceMin + "~" + priceMax
        }

    }

    /**
     * One day's step of the order: type says which day it is, and status says its state.
     */
    class PayEntitySubDaysViews {


        var id: String? = null
        var subId: String? = null
        var createTime: Long = 0
        //0:可操作 1:已完成 其他:已过期
        var status: Int = 0
        //任务类型(1 第一天 2 第二天 3 第三天 4 第四天)
        var type: Int = 0

        /**
         * No method here reads or writes it; it defaults to false.
         */
        var canClick = false

        /**
         * Builds this day's label from a day text chosen by type plus a suffix chosen by status.
         * When days equals type (1 to 3), that day's text switches to its ordering variant. Type 4
         * ignores days, and any other type gives an empty string with no suffix. For example, type
         * 2, days 2 and status 1 yield the day-two ordering text followed by the completed suffix.
         */
        fun getTypeStr(days: Int): String {
            // Status 0 and 1 add the operable or completed suffix, status 2 adds nothing, and
            // every other value adds the expired suffix.
            val end:String = when(status){
                0-> "(可操作)"
                1-> "(已完成)"
                2-> ""
                else->"(已过期)"
            }
            return when (type) {
                1 -> {
                     var day1Str = "第一天:浏览商品"
                    if(days == 1){
                           day1Str = "第一天:浏览商品并下单"
                    }
                    day1Str+end
                }
                2 -> {
                    var day2Str = "第二天:浏览商品"
                    if(days == 2){
                        day2Str = "第二天:下单购买"
                    }
                    day2Str +end
                }
                3 -> {
                    var day3Str = "第三天:浏览商品"
                    if(days == 3){
                        day3Str = "第三天:浏览商品并下单购买"
                    }
                    day3Str+end
                }
                4 -> "第四天:浏览商品并下单购买"+end

                else -> {
                    ""
                }
            }
        }
    }
}
