/*
 * Base type for response bodies. RequestBaseCallback reads statusCode and msg from it.
 */
package com.miritra.base.network.basebean

open class ResponseBaseWrapper {
    var msg: String? = null
    var statusCode: String? = null
}
