/*
 * Holds one address record in a nullable wrapper field; most fields are nullable strings. The
 * three region name getters return "" for null or empty values, so display code needs no checks,
 * while the matching Rid fields still return null.
 */
package com.miritra.bean

/**
 *
 * 地址详情数据
 *
 */
class AddressDetailData {

    var addrView: AddrViewBean? = null

    class AddrViewBean {

        var coName: String? = null
        var coRid: String? = null
        var id: String? = null
        var partyId: String? = null
        var type: String? = null
        var addr: String? = null
        var mobile: String? = null
        var person: String? = null
        var im: String? = null
        var isDefault: String? = null
        var email: String? = null
        var updateTime: String? = null
        /**
         * createTime is a Long defaulting to 0, while updateTime is a String, so the two
         * timestamps need different handling.
         */
        var createTime: Long = 0
        var zipcode: String? = null

        /**
         * Only the getter maps null to ""; the stored field itself can still be null.
         */
        var prName: String? = null
            get() = if (field.isNullOrEmpty()) {
                ""
            } else field

        var prRid: String? = null
        var ciName: String? = null
            get() = if (field.isNullOrEmpty()) {
                ""
            } else field

        var ciRid: String? = null
        var arName: String? = null
            get() = if (field.isNullOrEmpty()) {
                ""
            } else field

        var arRid: String? = null
    }
}
