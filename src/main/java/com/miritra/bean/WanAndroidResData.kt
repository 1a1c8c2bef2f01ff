/*
 * Response holder with msg, a String statusCode and a WanAndroidData payload.
 */
package com.miritra.bean

class WanAndroidResData {
    var msg: String? = null
    var statusCode: String? = null
    var data: WanAndroidData? = null
}
