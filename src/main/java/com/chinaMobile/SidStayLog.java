/*
 * Builds a background task that uploads stored session stay-length rows for a list of session ids.
 * It skips the id equal to MobileAgent.sessionID and loads the remaining rows from
 * MobileAgent.mDataBaseUtil. Each row's JSON content is stamped with the app id, its session id
 * and the cid, and the results are posted as one array. The HTTP result code then decides whether
 * the fetched rows are deleted or passed to reverState.
 */
package com.chinaMobile;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SidStayLog {
    protected synchronized static ThreadUtils.SafeRunnable createSendSidStayLogThread(Context context, final List<String> sessionIds) {
        // Only the application context is kept by the runnable, since the task runs later on
        // another thread.
        final Context mContext = context.getApplicationContext();
        return new ThreadUtils.SafeRunnable() {

            @Override
            protected void runSub() {
                List<DataBaseUtil.LogDataEntity> logDataEntities = new ArrayList<>();
                // Records, for each fetched row, the session id it was queried with, so the upload
                // can stamp sid per row.
                Map<DataBaseUtil.LogDataEntity, String> rowSessionIds = new HashMap<>();
                for (String sessionId : sessionIds) {
                    // Rows of the session that is current right now are left in storage untouched.
                    if (TextUtils.equals(sessionId, MobileAgent.sessionID)) {
                        continue;
                    }
                    List<DataBaseUtil.LogDataEntity> logDataEntitiesTemp = MobileAgent.mDataBaseUtil.getLog(DataBaseUtil.TYPE_SID_STAY_LENGTH_LOG, sessionId);
                    logDataEntities.addAll(logDataEntitiesTemp);
                    for (DataBaseUtil.LogDataEntity lo : logDataEntitiesTemp) {
                        rowSessionIds.put(lo, sessionId);
                    }
                }

                // With no rows, no request is sent and the database is not changed.
                if (logDataEntities.size() == 0) {
                    return;
                }
                JSONArray jsonArray = new JSONArray();
                for (DataBaseUtil.LogDataEntity lo : logDataEntities) {
                    String content = lo.getContent();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(content);
                        jsonObject.put("appKey", MobileConfig.getAppId());
                        // sid is the id of the session the row was stored for.
                        jsonObject.put("sid", rowSessionIds.get(lo));
                        jsonObject.put("cid", MobileUtil.getCid(mContext));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        // A row whose content is not valid JSON is deleted here and left out of
                        // the array. It still stays in logDataEntities, so it is also passed to
                        // delLogs or reverState below.
                        MobileAgent.mDataBaseUtil.delLogWithId(DataBaseUtil.TYPE_SID_STAY_LENGTH_LOG, lo.getId());
                        LogM.i("MobileAgent", "SDK del a dirty data");
                    }
                }
                int result = HttpUtil.HttpPostData(MobileConfig.uploadUrl("http://analytics.example/mmsdk/mmsdk?func=mmsdk:postsessionlog"), jsonArray.toString());
                // CODE_IOFAILURE is handled like success, so the fetched rows are deleted. Any
                // other code passes them to reverState instead.
                if (HttpUtil.CODE_SUCCESS == result || HttpUtil.CODE_IOFAILURE == result) {
                    MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_SID_STAY_LENGTH_LOG, logDataEntities);
                } else {
                    MobileAgent.mDataBaseUtil.reverState(DataBaseUtil.TYPE_SID_STAY_LENGTH_LOG, logDataEntities);
                }
            }
        };
    }
}
