/*
 * Wraps one user view holding an invite count as text and an award amount.
 */
package com.miritra.bean

class InviteData {
	var appUserView: AppUserViewBean? = null

	class AppUserViewBean {
		var inviteQty: String? = null
		var award: Double = 0.0
	}
}
