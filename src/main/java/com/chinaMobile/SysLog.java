/*
 * Two task factories share the system table. The save task takes a snapshot of the app, device,
 * network, traffic counters and, when enabled, location and installed apps, and stores it as one
 * JSON row. The send task later posts each pending row separately and stamps sendTime just before
 * each post. The save task needs both of MobileAgent's database and preferences helpers and
 * quietly does nothing if either is missing; the send task needs only the database. Text fields
 * are URL-encoded as UTF-8, while numbers are stored as they are.
 */
package com.chinaMobile;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System log: one JSON row per start with the app, device, network and (when enabled) location
 * and installed-app details. The row is complete when saved, so sending needs no context.
 */
public class SysLog {

    private static final String TAG = "MobileAgent";

    /**
     * @param location null when location upload is off or no fix was available
     */
    protected static synchronized ThreadUtils.SafeRunnable createSaveSysThread(
            Context context, final String appId, final String channel,
            final String customParam, final Location location) {

        // Uses the application context so that the queued task holds no reference to an Activity.
        final Context mContext = context.getApplicationContext();
        ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

            @Override
            protected void runSub() {
                // Both helpers are needed: spDataUtil supplies the order number and mDataBaseUtil
                // stores the row. If either is missing, nothing is saved and nothing is logged.
                if (MobileAgent.mDataBaseUtil == null || MobileAgent.spDataUtil == null) {
                    return;
                }
                JSONObject obj = EventLog.createMessage(mContext);
                try {
                    obj.put("appKey", appId);
                    obj.put("channel", encode(channel));
                    obj.put("sid", MobileAgent.sessionID);
                    obj.put("userId", customParam == null ? "" : customParam);
                    // The order number is fixed when the row is saved, so it stays the same
                    // however late the row is sent.
                    obj.put("orderNum", MobileAgent.spDataUtil.getLastId(DataBaseUtil.TYPE_SYS_LOG));
                    // This is the save time; sendTime is added at upload, so the two together give
                    // the delay between saving and sending.
                    obj.put("occurtime", System.currentTimeMillis());
                    obj.put("mac", MobileUtil.getMacAddress(mContext));
                    obj.put("deviceDetail", encode(MobileUtil.getDeviceDetail()));
                    obj.put("manufacturer", encode(MobileUtil.getManufacturer()));
                    obj.put("phoneOs", encode(MobileUtil.getPhoneOS()));
                    obj.put("accessPoint", MobileUtil.getAccessPoint(mContext));
                    obj.put("netType", MobileUtil.getNetWorkType(mContext));
                    obj.put("carrier", encode(MobileUtil.getCarrierName(mContext)));
                    obj.put("simOperator", getSimOperator(mContext));
                    obj.put("country", MobileUtil.getCountryCode());
                    obj.put("language", MobileUtil.getLanguageCode());
                    // Width and height are joined into one string, for example 1080*1920.
                    obj.put("resolution", MobileUtil.getScreenWidth(mContext) + "*"
                            + MobileUtil.getScreenHeight(mContext));
                    obj.put("densityDpi", MobileUtil.getScreenDensityDpi(mContext));
                    obj.put("cpuFreq", MobileUtil.getMaxCpuFreq());
                    obj.put("totalMemory", MobileUtil.getTotalMemory());

                    // The received and sent traffic counters are read at save time, not at send
                    // time.
                    RecSndFlowUtil.RecSndFlowInfo flow = RecSndFlowUtil.getFlow(mContext);
                    obj.put("rcvFlow", flow.getRcvFlow());
                    obj.put("sndFlow", flow.getSndFlow());

                    // Without a location the latitude and longitude keys are left out entirely,
                    // rather than sent as zero.
                    if (location != null) {
                        obj.put("latitude", location.getLatitude());
                        obj.put("longitude", location.getLongitude());
                    }
                    // The app-list setting is read when the task runs, whereas the location was
                    // fixed when the task was created.
                    if (MobileConfig.isUploadAppList()) {
                        obj.put("appList", AppListUtil.scanInstallApp(mContext.getPackageManager()));
                    }
                } catch (JSONException e) {
                    LogM.i(TAG, "json exception,lost system log");
                    // The row is dropped without saving, and no retry follows.
                    return;
                }
                MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_SYS_LOG, obj.toString());
            }
        };
        return safer;
    }

    /**
     * Posts every pending system row on its own. Results 1 and 3 delete the row, any other result
     * puts it back for the next upload, and a row that is not JSON is deleted.
     */
    protected static synchronized ThreadUtils.SafeRunnable createSendSysLogThread() {
        ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

            @Override
            protected void runSub() {
                // Locks on this runnable object, so overlapping runs of the same task wait for
                // each other; tasks returned by separate calls each have their own lock.
                synchronized (this) {
                    if (MobileAgent.mDataBaseUtil == null) {
                        return;
                    }
                    List<DataBaseUtil.LogDataEntity> sysLogs = MobileAgent.mDataBaseUtil.getLog(
                            DataBaseUtil.TYPE_SYS_LOG, null);
                    for (DataBaseUtil.LogDataEntity item : sysLogs) {
                        String sysLog = item.getContent();
                        // An empty row can never be sent, so it is deleted straight away and the
                        // loop moves to the next one.
                        if (TextUtils.isEmpty(sysLog)) {
                            MobileAgent.mDataBaseUtil.delLogWithId(DataBaseUtil.TYPE_SYS_LOG, item.getId());
                            continue;
                        }
                        try {
                            JSONObject sysLogMsg = new JSONObject(sysLog);
                            // sendTime is added only to the parsed copy; the stored text stays as
                            // it was, so a row put back for retry gets a fresh sendTime next time.
                            sysLogMsg.put("sendTime", System.currentTimeMillis());
                            int responseValue = HttpUtil.HttpPostData(
                                    MobileConfig.uploadUrl("http://stats.example/mmsdk/mmsdk?func=mmsdk:postsyslog"),
                                    sysLogMsg.toString());
                            // Each row is decided on its own, so a failed post puts back only that
                            // row while the rest of the loop still sends.
                            if (HttpUtil.CODE_SUCCESS == responseValue || HttpUtil.CODE_IOFAILURE == responseValue) {
                                MobileAgent.mDataBaseUtil.delLogWithId(DataBaseUtil.TYPE_SYS_LOG, item.getId());
                            } else {
                                MobileAgent.mDataBaseUtil.reverStateWithId(DataBaseUtil.TYPE_SYS_LOG, item.getId());
                            }
                        } catch (JSONException e) {
                            // A stored row that does not parse would fail the same way on every
                            // later upload, so it is removed here.
                            MobileAgent.mDataBaseUtil.delLogWithId(DataBaseUtil.TYPE_SYS_LOG, item.getId());
                            LogM.i(TAG, "SDK del a dirty data");
                        }
                    }
                }
            }
        };
        return safer;
    }

    private static String getSimOperator(Context context) {
        try {
            // Any exception from the SIM lookup results in "0", so the system row is still built.
            return MobileUtil.getSimOperator(context);
        } catch (Exception e) {
            return "0";
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string before encoding. URLEncoder turns spaces into "+", so a
            // manufacturer name with spaces is sent with plus signs.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
