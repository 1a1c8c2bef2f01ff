/*
 * Extends ResponseBaseWrapper, adding a nullable data payload of WanAndroidData.
 */
package com.miritra.bean

import com.miritra.base.network.basebean.ResponseBaseWrapper

class WanAndroidBaseData : ResponseBaseWrapper() {
    var data: WanAndroidData? = null
}
