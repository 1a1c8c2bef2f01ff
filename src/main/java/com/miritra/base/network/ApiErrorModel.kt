/*
 * Status and message pair, parsed from error bodies or built by ApiErrorType.
 */
package com.miritra.base.network

data class ApiErrorModel(
        var status: String?,
        var message: String?
)
