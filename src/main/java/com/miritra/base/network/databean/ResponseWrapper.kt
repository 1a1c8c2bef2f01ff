/*
 * Carries one server reply: status code, optional payload and message.
 */
package com.miritra.base.network.databean

data class ResponseWrapper<out T>(
        var statusCode: String,
        val data:T?,
        var msg: String
)
