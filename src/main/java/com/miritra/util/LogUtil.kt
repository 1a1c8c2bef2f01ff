package com.miritra.util

import android.util.Log
import com.google.gson.Gson

/**
 * Debug logging under one tag.
 */
object LogUtil {

    private const val TAG = "miritra"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    /**
     * Logs the object as Gson JSON, or "null".
     */
    fun printObj(obj: Any?) {
        val json = if (obj == null) "null" else Gson().toJson(obj)
        Log.e(TAG, json)
    }
}
