package com.chinaMobile;

import android.util.Log;

/**
 * SDK logging. Nothing is written unless MobileConfig's debug flag is on (MobileAgent.setDebug).
 * A null message is logged as "null", because android.util.Log rejects null messages.
 */
public class LogM {

    private LogM() {
    }

    public static void d(String tag, String msg) {
        if (MobileConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (MobileConfig.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (MobileConfig.isDebug()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (MobileConfig.isDebug()) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (MobileConfig.isDebug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
