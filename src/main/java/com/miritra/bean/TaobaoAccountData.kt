/*
 * Wraps a nullable list of TaobaoAccountBean entries, null by default.
 */
package com.miritra.bean

class TaobaoAccountData {
    var taobaoAcountViews: List<TaobaoAccountBean>? = null
}
