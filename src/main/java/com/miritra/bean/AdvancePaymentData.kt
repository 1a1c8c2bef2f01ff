/*
 * Holds a nullable list of payment entries. Each entry keeps its amounts as Doubles defaulting to
 * 0.0 and derives display text on read. The shop name and user phone getters pass stored values
 * through EUtil helpers, and two read-only properties map cateId to fixed label strings.
 */
package com.miritra.bean

import com.miritra.util.EUtil

import java.util.ArrayList

class AdvancePaymentData {

    var payEntitySubViews: ArrayList<PayEntitySubViewsBean>? = null

    class PayEntitySubViewsBean {

        var id: String? = null

        //垫款
        var advancedAmount: Double = 0.toDouble()
        var status: String? = null
        var buyerPriceTotal: Double = 0.toDouble()
        var skuName: String? = null
        var skuMainImage: String? = null
        /**
         * A null or empty value reads as ""; any other value goes through EUtil.dealShopName on
         * every read.
         */
        var shopName: String? = null
            set
            get() = if (field.isNullOrEmpty()) {
                ""
            } else {
                EUtil.dealShopName(field!!)
            }
        var no: String? = null
        var cateId: String? = null
        var userPhone: String? = null
            /**
             * The raw field, possibly null, goes straight to EUtil.hintLastTwoStr on every read.
             */
            set
            get() = EUtil.hintLastTwoStr(field)
        var salePrice: Double = 0.toDouble()
        var advanceCost: Double = 0.toDouble()
        /**
         * These three flags are nullable Ints, so an unset flag differs from 0.
         */
        var isFlowersCard: Int? = null
        var isCreditCard: Int? = null
        var isCoupon: Int? = null
        var createTime: Long = 0
        var countDownTime: Long = 0
        var extraCost: Double = 0.toDouble()

        val cateIdTipStr: String
            get() {

                // Only the four known cateId values produce a label; null or any other value falls
                // through to "".
                when (cateId) {
                    "FIRST_DAY_BUY" -> return "今日购"
                    "SECOND_DAY_BUY" -> return "二日购"
                    "THIRD_DAY_BUY" -> return "三日购"
                    "FOURTH_DAY_BUY" -> return "四日购"
                }
                return ""
            }

        val cateIdTitle: String
            get() {

                // Uses the same four cases as cateIdTipStr, so a new category must be added to
                // both.
                when (cateId) {
                    "FIRST_DAY_BUY" -> return "当天浏览收藏商品并下单"
                    "SECOND_DAY_BUY" -> return "二天浏览次日下单"
                    "THIRD_DAY_BUY" -> return "三天浏览第三日下单"
                    "FOURTH_DAY_BUY" -> return "四天浏览第四日下单"
                }
                return ""
            }
    }

}
