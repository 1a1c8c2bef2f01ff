/*
 * Holds a list of task sub views, each a mutable record of one published task. Costs are kept as
 * nullable strings, while times and the countdown are longs that default to 0. The list itself may
 * be null, so callers must check it before iterating.
 */
package com.miritra.bean

class FlowTaskData {
	var flowEntitySubViews: List<FlowEntitySubViewsBean>? = null

	class FlowEntitySubViewsBean {
		var publishTime: String? = null
		var countDownTime: Long = 0
		var totalCost: String? = null
		var id: String? = null
		var skuName: String? = null
		var skuMainImage: String? = null
		var stauts: Int = 0
		var taobaoAccount: String? = null
		var shopName: String? = null
		var no: String? = null
		var extraCost: String? = null
		var listCost: String? = null
		var addedServicesCost: String? = null
		var taskId: String? = null

		// Reads back an empty string when the reason is null or empty
		var cancleReason: String? = null
			get() = if (field.isNullOrEmpty()) "" else field
		var createTime: Long = 0
		var itemName: String? = null
		var userId: String? = null
		var userPhone: String? = null
	}
}
