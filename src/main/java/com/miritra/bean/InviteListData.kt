/*
 * Holds two lists that share one record type, each entry carrying amount, remark, user and time
 * fields; either list may be null.
 */
package com.miritra.bean

class InviteListData {
	var payTransferHiViews: List<InviteDetailBean>? = null
	var appUserView4s: List<InviteDetailBean>? = null

	class InviteDetailBean {
		var amount: String? = null
		var remark: String? = null
		var nickName: String? = null
		var id: String? = null
		var imageUrl: String? = null
		var currentAccount: String? = null
		var createTime: Long = 0
		var type: String? = null
	}
}
