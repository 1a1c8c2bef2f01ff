/*
 * Holds flow records; three getters reshape the stored text on each read.
 */
package com.miritra.bean

import com.miritra.util.EUtil
import java.util.ArrayList

class FlowData {

    var flowEntitySubViews: ArrayList<FlowEntitySubViewsBean>? = null

    class FlowEntitySubViewsBean {
        var id: String? = null

        var userId: String? = null

        var taskId: String? = null

        var no: String? = null

        var stauts: Int = 0

        var createTime: Long = 0

        var listCost: String? = null
        var addedServicesCost: Double = 0.toDouble()
        var extraCost: Double = 0.toDouble()
        var totalCost: Double = 0.toDouble()

        var shopName: String? = null
            get() = if (field.isNullOrEmpty()) "" else EUtil.dealShopName(field!!)

        var itemName: String? = null
            get() = if (field.isNullOrEmpty()) "" else field!!.replace(",", "+")

        var userPhone: String? = null
            get() = EUtil.hintLastTwoStr(field)

        var publishTime: String? = null
    }
}
