/*
 * Guards and helpers the SDK runs before acting: argument checks for init, activity and event
 * calls, a per-key throttle, a permission check and a network probe. The init check differs from
 * the others. A repeat init returns false quietly, while a null context or an empty appId throws a
 * RuntimeException; the activity and event checks only log and return false. isTimeOut keeps its
 * last accepted timestamps in a static map shared by all callers for the life of the process.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

final class CheckUtil {

    /**
     * The isInit test comes first, so a repeat init is ignored even with a null context or empty
     * appId; the throwing checks apply only to the first init.
     */
    protected static boolean checkInitCondition(Context context, boolean isInit, String appId) {

        if (isInit) {
            LogM.i("MobileAgent", "Already init");
            return false;
        }
        if (null == context) {
            LogM.e("MobileAgent", "Context cannot be null");
            throw new RuntimeException("Context cannot be null");
        }

        if (TextUtils.isEmpty(appId)) {
            LogM.e("MobileAgent", "AppId cannot be empty");
            throw new RuntimeException("AppId cannot be empty");
        }

        return true;
    }

    /**
     * Null context is tested before the init flag; both failures only log and return false, never
     * throw.
     */
    protected static boolean checkActCondition(Context context, boolean isInit) {

        if (null == context) {
            LogM.e("MobileAgent", "Context cannot be null");
            return false;
        }

        if (!isInit) {
            LogM.e("MobileAgent", "Please call init");
            return false;
        }
        return true;
    }

    /**
     * Checks stop at the first failure, in this order: context, init flag, eventId empty or too
     * long for 100 per MobileUtil.tooLong, label empty or too long for 2000, then a '#' in
     * eventId. An empty label is rejected, so every event must carry one.
     */
    protected static boolean checkEventCondition(Context context,
                                                 boolean isInit, String eventId, String label) {

        if (null == context) {
            LogM.e("MobileAgent", "Exception occurent in listenCrash ,context cann't be null");
            return false;
        }

        if (!isInit) {
            LogM.e("MobileAgent", "Please call init");
            return false;
        }

        if (TextUtils.isEmpty(eventId)
                || MobileUtil.tooLong(eventId, 100)) {
            LogM.e(
                    "MobileAgent",
                    "Exception occurent in onEvent ,eventId cann't be empty or length more than 100");
            return false;

        }

        if (TextUtils.isEmpty(label) || MobileUtil.tooLong(label, 2000)) {
            LogM.e("MobileAgent",
                    "Exception occurent in onEvent ,label cann't be empty or length more than 2000");
            return false;
        }

        if (eventId.contains("#")) {//判断eventId是否包含“#”
            LogM.w("MobileAgent", "the eventId contain illegal char");
            return false;
        }

        return true;
    }

    /**
     * Last time, in epoch milliseconds, at which isTimeOut returned true for each key.
     */
    private static Map<String, Long> timeTemp = new HashMap<>();

    /**
     * Returns true at most once per window per key and stores now only when it does. An unseen key
     * counts from 0, so its first call returns true. Example with time 60000 and a stamp at
     * 1000000: a call at 1030000 gives a gap of 30000, which is not over 60000, so it returns
     * false and the stamp stays. A call at 1061000 gives 61000, so it returns true and the stamp
     * moves to 1061000.
     */
    public static boolean isTimeOut(String key, long time) {
        Long temp = timeTemp.get(key);
        if (temp == null) {
            temp = 0L;
        }
        long now = System.currentTimeMillis();
        boolean out = now - temp > time;
        if (out) {
            timeTemp.put(key, now);
        }
        return out;
    }

    /**
     * check whether all these permissions are actually granted
     *
     * @param permissions permissions to check
     * @return true all permissions are granted
     */
    public static boolean checkPermission(Context context, String... permissions) {
        // Returns on the first permission not granted. With no permissions passed the loop is
        // skipped and true is returned, and any exception, such as a null context, yields false.
        try {
            Context applicationContext = context.getApplicationContext();
            PackageManager pm = applicationContext.getPackageManager();

            boolean isGrant = true;
            for (String permission : permissions) {
                isGrant = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (!isGrant) {
                    return isGrant;
                }
            }
            return isGrant;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * <b>@Description</b> <br />
     * 检查网络的可用性
     *
     * @param context 上下文
     * @return {@code boolean} true 可用<br />
     * false 不可用
     */
    public static boolean isNetworkConnected(final Context context) {
        // Returns true as soon as any network reports CONNECTED, and false when the service is
        // missing or none is connected. A null info array or any exception also yields true, so an
        // unknown state counts as connected.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                LogM.w("MobileAgent", "Please check the network status");
                return false;
            }
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
                LogM.w("MobileAgent", "Please check the network status");
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }


    }
}
