/*
 * Drives periodic log upload. Once started, a Handler message fires after the delay, uploads logs,
 * records the timer point and re-posts itself with the configured interval, so uploads repeat on
 * their own. At most one upload message is kept pending.
 */
package com.chinaMobile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TimerChecker {
    private static TimerChecker INSTANCE;
    private static int UPLOAD_DATA = 0x7c3;
    private static TimerHandler handler;

    /**
     * The first call creates the handler and registers the unlock receiver; later calls return the
     * same instance and ignore context. The Handler binds to the calling thread's Looper, so the
     * first call needs a thread that has one.
     */
    public static TimerChecker instance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TimerChecker();
            handler=new TimerHandler(context.getApplicationContext());
            BroadcastReceiverUtil.registerUnLockReceiver(context.getApplicationContext());
        }
        return INSTANCE;
    }
    public void startTheTimer(long duration) {
        try {
            // Dropping any pending upload first restarts the countdown instead of starting a
            // second chain.
            handler.removeMessages(UPLOAD_DATA);
            handler.sendEmptyMessageDelayed(UPLOAD_DATA, duration);
        } catch (Exception ignored) {
        }
    }

    private static class TimerHandler extends Handler {

        private final WeakReference<Context> contexts;
        public TimerHandler(Context context) {
            contexts=new WeakReference<>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Context context = contexts.get();
                // Once the context is collected nothing is re-posted, so the chain stops.
                if (context != null) {
                    MobileAgent.manualUploadLog(context);
                    handler.sendEmptyMessageDelayed(UPLOAD_DATA, MobileConfig.getTimerDuration());
                    SpDataUtil.instance(context).setTimerPoint();
                }
            } catch (Exception e) {
            }
        }
    }

}
