package com.miritra.base.network.databean

/**
 * Response envelope with statusCode and msg as text. data may be null and reaches success as is.
 */
data class ResponseWrapper<T>(
        var statusCode: String,
        var data:T?,
        var msg: String
)
