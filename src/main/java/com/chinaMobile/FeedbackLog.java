/*
 * Creates a task that builds one feedback message inside the JSON envelope from
 * EventLog.createMessage and posts it immediately. The message carries the session id, the user
 * id, the time and device details. Free text goes through MobileUtil.filter and is then
 * URL-encoded as UTF-8. A JSON error drops the message before any post is made.
 */
package com.chinaMobile;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one feedback message straight away. It is not stored, so a failed send is only logged.
 */
public class FeedbackLog {

    private static final String TAG = "MobileAgent";

    protected static synchronized ThreadUtils.SafeRunnable createSendFeedbackThread(
            Context context, final String userContact, final String feedbackType,
            final String feedbackMsg) {

        // Keeps the application context rather than the caller's, so the returned runnable, which
        // runs after this method returns, holds no reference to an Activity.
        final Context mContext = context.getApplicationContext();
        ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

            @Override
            protected void runSub() {
                JSONObject obj = EventLog.createMessage(mContext);
                try {
                    // The session and user id are read when the task runs, not when it is created,
                    // so a change in between is picked up.
                    obj.put("sid", MobileAgent.sessionID);
                    obj.put("userId", MobileConfig.getCustomParameter());
                    obj.put("contact", encode(MobileUtil.filter(userContact)));
                    obj.put("feedbackType", encode(MobileUtil.filter(feedbackType)));
                    obj.put("feedbackMsg", encode(MobileUtil.filter(feedbackMsg)));
                    obj.put("occurtime", System.currentTimeMillis());
                    obj.put("deviceDetail", encode(MobileUtil.getDeviceDetail()));
                    obj.put("manufacturer", encode(MobileUtil.getManufacturer()));
                    obj.put("phoneOs", encode(MobileUtil.getPhoneOS()));
                } catch (JSONException e) {
                    LogM.i(TAG, "json exception,lost feedback");
                    return;
                }
                int responseValue = HttpUtil.HttpPostData(
                        MobileConfig.uploadUrl("http://stats.example/mmsdk/mmsdk?func=mmsdk:postfeedback"),
                        obj.toString());
                // Only the success code counts as sent. Unlike the system and page uploads, the
                // I/O-failure code is logged as a failure here, and neither case leads to a
                // resend.
                if (HttpUtil.CODE_SUCCESS == responseValue) {
                    LogM.i(TAG, "feedback send success");
                } else {
                    LogM.e(TAG, "feedback send failed, result " + responseValue);
                }
            }
        };
        return safer;
    }

    private static String encode(String value) {
        try {
            // Null turns into an empty string, and the encoding-failure branch also returns empty,
            // so none of these fields is ever null.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
