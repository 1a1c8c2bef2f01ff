/*
 * Registers two runtime broadcast receivers on the given context that react to device events by
 * calling into MobileAgent state. A connectivity change starts a manual log upload only when the
 * stored "mUploadData" flag is true. Unlocking the device (user present) starts TimerChecker with
 * the first timer point read from spDataUtil. Both registration methods and both callbacks swallow
 * every exception, so a failed registration or handler is silent to the caller.
 */
package com.chinaMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

public class BroadcastReceiverUtil {

    /**
     * Each call registers a new receiver instance, so calling it twice makes one connectivity
     * broadcast run the upload check twice.
     */
    protected static void registerNetChangeReceiver(final Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context con, final Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
                            // The flag is read on every broadcast, so changing it takes effect on
                            // the next connectivity change without registering again.
                            if (MobileAgent.spDataUtil.getFlag("mUploadData", false)) {
                                MobileAgent.manualUploadLog(con);
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            };
            context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e2) {
        }
    }

    protected static void registerUnLockReceiver(final Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context con, final Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (TextUtils.equals(Intent.ACTION_USER_PRESENT, action)) {
                            // The start point is read fresh on each unlock, so a value stored
                            // between unlocks is used on the next one.
                            long time = MobileAgent.spDataUtil.getFirstTimerPoint();
                            TimerChecker.instance(con).startTheTimer(time);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e2) {
        }
    }

}
