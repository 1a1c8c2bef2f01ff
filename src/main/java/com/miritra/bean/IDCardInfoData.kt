/*
 * Holds one identity card record with its image URLs and a review status, and turns that status
 * into display text.
 */
package com.miritra.bean

class IDCardInfoData {
	var idCardView: IdCardViewBean? = null

	class IdCardViewBean {
		var frontImageUrl: String? = null
		var partyId: String? = null
		var backImageUrl: String? = null
		var no: String? = null
		var trueName: String? = null
		var id: String? = null
		var createTime: Long = 0
		var type: Int = 0
		var status: Int? = null
		var reason: String? = null

		fun getStatusValue(): String {
			// Codes 0, 1 and 2 map to fixed labels; null or any other code yields an empty string.
			return when (status) {
				0 -> "等待审核"
				1 -> "已通过"
				2 -> "审核不通过"
				else -> ""
			}
		}
	}
}
