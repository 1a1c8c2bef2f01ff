package com.chinaMobile;

import android.content.Context;

/**
 * The periodic phone-number lookup (sessionPolicy asks for it at most once every 7 days on mobile
 * data). The phone number is personal data, so this build does not read or send it: the task only
 * records that the lookup is done, which keeps the 7-day schedule.
 */
public class MobileKey {

    private static final String TAG = "MobileAgent";

    protected static ThreadUtils.SafeRunnable getMobileNumber(Context context) {
        return new ThreadUtils.SafeRunnable() {
            @Override
            protected void runSub() {
                LogM.i(TAG, "mobile number is not collected");
                if (MobileAgent.spDataUtil != null) {
                    MobileAgent.spDataUtil.updateTime(MobileAgent.KEY_GET_MOBILE_TIME);
                }
            }
        };
    }
}
