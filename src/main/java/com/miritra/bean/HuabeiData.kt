/*
 * Holds a list of withdrawal account views, each a mutable record whose account, bank and region
 * fields are nullable strings.
 */
package com.miritra.bean

class HuabeiData {
	var withdrawAccountViews: List<WithdrawAccountViewsBean>? = null

	class WithdrawAccountViewsBean {
		var subbranchBank: String? = null
		var ciRid: String? = null
		var bank: String? = null
		var partyId: String? = null
		/**
		 * Starts at -1, unlike the other ints in this record, which start at 0.
		 */
		var isDefault: Int = -1
		var accountName: String? = null
		var prRid: String? = null
		var type: Int = 0
		var auditingRemark: String? = null
		var id: String? = null
		var account: String? = null
		var createTime: Long = 0
		var prName: String? = null
		var ciName: String? = null
	}
}
