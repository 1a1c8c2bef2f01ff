/*
 * Holds one review submission with up to five review image URLs, plus receiving and express image
 * URLs and review settings. getImageUrl gathers the usable review URLs in slot order for display
 * or upload.
 */
package com.miritra.bean

import java.util.ArrayList

class AdvancePaymentCommentData {

    var paySubReviewView: PaySubReviewViewBean? = null

    class PaySubReviewViewBean {

        var id: String? = null
        var reviewOneImageUrl: String? = null
        var reviewTwoImageUrl: String? = null
        var reviewThreeImageUrl: String? = null
        var reviewFourImageUrl: String? = null
        var reviewFiveImageUrl: String? = null
        var receivingImageUrl: String? = null
        var expressImageUrl: String? = null
        var content: String? = null
        /**
         * Defaults to 0 when the value is not set.
         */
        var requireDay: Int = 0
        var isGoodReview: Int = 0
        var status: String? = null
        var taskSubId: String? = null

        /**
         * Null and empty slots are both skipped, so the list holds zero to five entries; for
         * example, with only the one and three slots set, it returns [one, three]. The receiving
         * and express URLs are never included.
         */
        fun getImageUrl():List<String>{
            // A fresh list is built on each call, so changing it does not touch the bean.
            var list = ArrayList<String>()
            var one = reviewOneImageUrl?:""
            var two = reviewTwoImageUrl?:""
            var three = reviewThreeImageUrl?:""
            var four = reviewFourImageUrl?:""
            var five = reviewFiveImageUrl?:""
            if (!one.isEmpty())list.add(one)
            if (!two.isEmpty())list.add(two)
            if (!three.isEmpty())list.add(three)
            if (!four.isEmpty())list.add(four)
            if (!five.isEmpty())list.add(five)
            return list
        }
    }
}
