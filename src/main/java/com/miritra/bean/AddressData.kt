/*
 * Wraps a nullable list of category entries whose id and name getters return "" instead of null.
 */
package com.miritra.bean

class AddressData {
    var cateViews: List<CateViewsBean>? = null

    class CateViewsBean {

        var id: String? = null
            get() = if(field.isNullOrEmpty()){""}else {field}

        var name: String? = null
            get() = if (field.isNullOrEmpty()){ ""} else{field}

        var imageUrl: String? = null
        var parentId: String? = null

        constructor()

        /**
         * Takes name first and id second, the reverse of the field order.
         */
        constructor(name: String?, id: String?) {

            this.id = id
            this.name = name
        }
    }
}
