// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): only the members this app calls.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Analytics entry point. This stand-in sends nothing anywhere: it keeps the settings and, with
 * debug on, logs the calls.
 */
public final class StatService {

    private static final String TAG = "StatService";

    private static volatile boolean debugOn;
    private static volatile String appKey;
    private static volatile boolean startType;

    private StatService() {
    }

    public static void setDebugOn(boolean debug) {
        debugOn = debug;
    }

    public static void setAppKey(String key) {
        appKey = key;
        log("appKey=" + key);
    }

    public static void setStartType(boolean isStartType) {
        startType = isStartType;
        log("startType=" + isStartType);
    }

    public static void autoTrace(Context context) {
        log("autoTrace (appKey=" + appKey + ", startType=" + startType + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("event " + eventId + ": " + label);
    }

    private static void log(String message) {
        if (debugOn) {
            Log.d(TAG, message);
        }
    }
}
