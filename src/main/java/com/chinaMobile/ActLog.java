package com.chinaMobile;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page log. onResume remembers when a page came to the front; the matching onPause saves one row
 * for the stay, in the same line format as EventLog's rows:
 * page|previous page|start time|end time|duration ms|order number\n
 * Rows go to the act table of the session (other processes use the act temp table), and
 * createSendActLogThreat posts one session's rows together.
 */
public class ActLog {

    private static final String TAG = "MobileAgent";

    private static final String METHOD_RESUME = "onResume";
    private static final String METHOD_PAUSE = "onPause";

    /**
     * The page left last in this session, sent as the previous page of the next row.
     * sessionPolicy clears it when a new session starts.
     */
    protected static volatile String lastActivity = "";

    /**
     * Resume time per page class name. Only the save tasks touch it, and they all run on
     * ThreadUtils' single-thread pool.
     */
    private static final Map<String, Long> resumeTimes = new HashMap<>();

    /**
     * @param cls    the page's class name
     * @param method "onResume" or "onPause"; anything else is ignored
     */
    protected static synchronized ThreadUtils.SafeRunnable createSaveActThreat(
            Context context, final String cls, final String method) {

        final Context mContext = context.getApplicationContext();
        // Taken now, on the caller's thread, not when the task runs.
        final long time = System.currentTimeMillis();
        ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

            @Override
            protected void runSub() {
                if (TextUtils.isEmpty(cls)) {
                    return;
                }
                if (METHOD_RESUME.equals(method)) {
                    resumeTimes.put(cls, time);
                    return;
                }
                if (!METHOD_PAUSE.equals(method)) {
                    return;
                }
                Long startTime = resumeTimes.remove(cls);
                if (startTime == null) {
                    // A pause without a recorded resume has no start, so there is no stay to save.
                    LogM.i(TAG, "no onResume recorded for " + cls);
                    return;
                }
                if (MobileAgent.mDataBaseUtil == null || MobileAgent.spDataUtil == null) {
                    return;
                }

                StringBuilder logMsg = new StringBuilder();
                try {
                    String previous = lastActivity == null ? "" : lastActivity;
                    logMsg.append(URLEncoder.encode(MobileUtil.filter(cls), "UTF-8"));
                    logMsg.append("|");
                    logMsg.append(URLEncoder.encode(MobileUtil.filter(previous), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LogM.i(TAG, "unsupport utf-8,can't save page log");
                    return;
                }
                logMsg.append("|");
                logMsg.append(startTime);
                logMsg.append("|");
                logMsg.append(time);
                logMsg.append("|");
                logMsg.append(Math.max(0L, time - startTime));
                logMsg.append("|");
                if (MobileAgent.isLocalProcess) {
                    logMsg.append(MobileAgent.spDataUtil.getLastId(DataBaseUtil.TYPE_ACT_LOG));
                } else {
                    // Same as EventLog: the number is filled in when the row leaves the temp table.
                    logMsg.append(MobileAgent.spDataUtil.getFirstInstallDate());
                    logMsg.append(EventLog.ID_REPLACE_CHAR);
                }
                logMsg.append("\n");
                lastActivity = cls;

                if (MobileAgent.isLocalProcess) {
                    MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_ACT_LOG, logMsg.toString());
                    // Rows other processes left in the temp table join the act table here.
                    MobileAgent.mDataBaseUtil.handlerActTempData();
                    MobileAgent.uploadPolict(mContext);
                } else {
                    MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_ACT_TEMP_LOG, logMsg.toString());
                }
            }
        };
        return safer;
    }

    /**
     * Posts the pending page rows of one session. Mirrors EventLog.createSendEventThread: results 1
     * and 3 delete the rows, any other result puts them back for the next upload.
     */
    protected static synchronized ThreadUtils.SafeRunnable createSendActLogThreat(
            Context context, final String sessionId, final String userId) {

        final Context mContext = context.getApplicationContext();
        ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

            @Override
            protected void runSub() {
                synchronized (this) {
                    if (MobileAgent.mDataBaseUtil == null) {
                        return;
                    }
                    List<DataBaseUtil.LogDataEntity> logs = MobileAgent.mDataBaseUtil.getLog(
                            DataBaseUtil.TYPE_ACT_LOG, sessionId);
                    if (0 == logs.size()) {
                        return;
                    }
                    StringBuilder logMsg = new StringBuilder();
                    for (DataBaseUtil.LogDataEntity item : logs) {
                        logMsg.append(item.getContent());
                    }
                    if (TextUtils.isEmpty(logMsg)) {
                        MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_ACT_LOG, logs);
                        return;
                    }

                    JSONObject obj = EventLog.createMessage(mContext);
                    try {
                        obj.put("sid", sessionId);
                        obj.put("logJsonAry", logMsg);
                        obj.put("mac", MobileUtil.getMacAddress(mContext));
                        obj.put("deviceDetail", encode(MobileUtil.getDeviceDetail()));
                        obj.put("manufacturer", encode(MobileUtil.getManufacturer()));
                        obj.put("phoneOs", encode(MobileUtil.getPhoneOS()));
                        obj.put("accessPoint", MobileUtil.getAccessPoint(mContext));
                        obj.put("userId", userId);
                        int responseValue = HttpUtil.HttpPostData(
                                MobileConfig.uploadUrl("http://stats.example/mmsdk/mmsdk?func=mmsdk:postactlog"),
                                obj.toString());
                        if (HttpUtil.CODE_SUCCESS == responseValue || HttpUtil.CODE_IOFAILURE == responseValue) {
                            MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_ACT_LOG, logs);
                        } else {
                            MobileAgent.mDataBaseUtil.reverState(DataBaseUtil.TYPE_ACT_LOG, logs);
                        }
                    } catch (JSONException e) {
                        // 无法组装的日志视为脏数据删除
                        MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_ACT_LOG, logs);
                        LogM.i(TAG, "SDK del a dirty data");
                    }
                }
            }
        };
        return safer;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
