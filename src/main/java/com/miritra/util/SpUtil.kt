package com.miritra.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Wrapper over the app's own preferences file. The type of the default picks the getter,
 * so read a String with a String default and cast the result.
 */
class SpUtil private constructor(context: Context) {

    private val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)

    /**
     * Values of a type not handled here are not written.
     */
    fun put(key: String, value: Any) {
        val editor = sharedPreferences.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> return
        }
        editor.apply()
    }

    /**
     * A default of a type not handled here is returned unchanged.
     */
    operator fun get(key: String, default: Any): Any {
        return when (default) {
            is String -> sharedPreferences.getString(key, default) ?: default
            is Int -> sharedPreferences.getInt(key, default)
            is Long -> sharedPreferences.getLong(key, default)
            is Boolean -> sharedPreferences.getBoolean(key, default)
            is Float -> sharedPreferences.getFloat(key, default)
            else -> default
        }
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    companion object {
        private const val SHARE_NAME = "app_config"

        @Volatile
        private var spUtil: SpUtil? = null

        /**
         * Only the first call's context is kept, as its application context.
         */
        @JvmStatic
        fun instance(context: Context): SpUtil {
            return spUtil ?: synchronized(this) {
                spUtil ?: SpUtil(context.applicationContext).also { spUtil = it }
            }
        }
    }
}
