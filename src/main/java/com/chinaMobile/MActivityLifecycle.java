/*
 * Lifecycle callbacks that feed MobileAgent. Creation and resume record the current activity's
 * class name in the static lastActivityName. Creation may also start crash listening, and resume
 * runs session handling and, once, sends the system log. Each pause stores the background time and
 * updates the session stay length.
 */
package com.chinaMobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * ActivityLifecycleCallbacks is available from API 14.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class MActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so the last created or resumed activity is readable without an instance.
     */
    protected static String lastActivityName = "";
    /**
     * Per instance: the system log is sent on the first resume that happens after MobileAgent is
     * initialised; resumes before initialisation leave it true.
     */
    private boolean isFirst = true;

    public MActivityLifecycle() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            lastActivityName = activity.getClass().getName();
            // listenCrash is called on every activity creation while enabled, not just the first.
            if (MobileConfig.isAutoListenCrash() && MobileAgent.isInit) {
                MobileAgent.listenCrash(activity.getApplicationContext());
            }
        } catch (Exception e) {
            LogM.e("MobileAgent", "Error from onActivityCreated!");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // Runs on every resume, before the name update and the one-time system log.
            MobileAgent.sessionPolicy(activity.getApplicationContext());// 根据session_key的更新时间，确认是否创建sessionId
            lastActivityName = activity.getClass().getName();
            if (isFirst && MobileAgent.isInit) {
                isFirst = false;
                // 上传系统信息
                MobileAgent.createAndSendSysLog(activity.getApplicationContext());
            }
        } catch (Exception e) {
            LogM.e("MobileAgent", "Error from onActivityResumed!");
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 更新后台时间
        MobileAgent.spDataUtil.updateTime("session_time_key");
        // Called on every pause, including switches between activities.
        MobileAgent.mDataBaseUtil.updateSidStayLengthTime(activity,false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
