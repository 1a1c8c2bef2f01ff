/*
 * Moves log files left by an older storage scheme into the database behind
 * MobileAgent.mDataBaseUtil. For each of three prefixes, a SharedPreferences string lists pending
 * file names, each followed by "|". The runnable from startRemoveData repeatedly takes the first
 * name and picks a handler by the tag inside the name. The handler copies the file's lines or JSON
 * into the database, then deletes the file and its list entry, so the next name becomes first.
 * Once a prefix's list is empty, the saved last-activity record for that prefix is moved too and
 * cleared.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理老版本日志
 */
class HanlderOldData {
    private static String TAGRUN = "MobioleAgentUpload";

    /**
     * Held for the whole read-then-rewrite of an upload list in popUploadFileName and
     * delPopUpload, so two threads cannot interleave and lose an entry.
     */
    private static final Object lockList = new Object();

    // 日志处理线程
    public synchronized static ThreadUtils.SafeRunnable startRemoveData(final Context context) {
        // The runnable keeps the application context rather than the one passed in. Nothing runs
        // until the caller executes the returned runnable.
        final Context mConetxt = context.getApplicationContext();
        return (new ThreadUtils.SafeRunnable() {
            @Override
            protected void runSub() {
                LogM.i(TAGRUN, "run into uploadOldData!");
                String fileName;
                for (String perfix : perfixs) {
                    if (TextUtils.isEmpty(perfix)) {
                        continue;
                    }
                    // popUploadFileName only reads the first name. Every branch below removes it
                    // from the list (deleteLog or delPopUpload), which lets the loop move on to
                    // the next name; an empty list yields "" and ends the loop.
                    while (!((fileName = popUploadFileName(mConetxt, perfix)).equals(""))) {
                        LogM.i(TAGRUN, "fileName :" + fileName);
                        // Tags are tested in this order and matched anywhere in the name, so a
                        // name containing both "act" and "sys" is handled as an Activity log.
                        if (fileName.contains(FILE_ACTION_LOG)) { // Activity日志
                            removeActionMessage(mConetxt, perfix, fileName);
                        } else if (fileName.contains(FILE_EVENT_LOG)) { // 自定义事件日志
                            removeEventMessage(mConetxt, perfix, fileName);
                        } else if (fileName.contains(FILE_ERR_LOG)) { // 错误日志
                            removeErrorMessage(mConetxt, perfix, fileName);
                        } else if (fileName.contains(FILE_SYS_LOG)) { // 系统日志
                            removeSystemMessage(mConetxt, perfix, fileName);
                        } else { // 未知类型, 只从列表中移除
                            // The file itself stays on storage; only its list entry is dropped.
                            delPopUpload(mConetxt, perfix, fileName);
                        }
                    }
                    // 处理没有退出的Activity
                    // 转移到数据库
                    String lastActivity = getLastActivity(mConetxt,perfix);
                    // getLastActivity has already removed the stored record, so it is copied
                    // exactly once; null or empty means nothing was saved for this prefix.
                    if (!TextUtils.isEmpty(lastActivity)) {
                        MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_ACT_LOG,lastActivity.trim() + "\n");
                    }
                    LogM.i(TAGRUN, "finish a task : " + fileName);
                }
            }
        });
    }

    /**
     * 移除Activity日志 {@link HanlderOldData#FILE_ACTION_LOG}. json格式:logs
     *
     * @param mConetxt
     * @param perfix
     * @param fileName
     */
    private static void removeActionMessage(Context mConetxt,String perfix, String fileName) {
        // Whatever happens inside the try, including swallowed exceptions, the file and its list
        // entry are deleted afterwards, so each listed file is processed once.
        try {
            String logStr = getLogStr(mConetxt, fileName);
            if (!TextUtils.isEmpty(logStr)) {
                // Content wrapped in braces is the JSON form, and only its "logs" string is kept;
                // any other content is treated as plain newline-separated lines.
                if (logStr.startsWith("{") && logStr.endsWith("}")) {
                    try {
                        JSONObject jo = new JSONObject(logStr);
                        logStr = jo.getString("logs");
                    } catch (JSONException e) {
                        // 数据格式错误,删除文件
                        deleteLog(mConetxt, perfix, fileName);
                        // A malformed JSON file is deleted without saving anything, and the delete
                        // at the end is skipped.
                        return;
                    }
                }
                // 转移到数据库
                String[] logs = logStr.split("\\n");
                // Each non-blank line is trimmed and saved as its own record ending in "\n"; e.g.
                // "a\n\n b \n" splits to "a", "", " b " and saves "a\n" and "b\n".
                for (String s : logs) {
                    if (!TextUtils.isEmpty(s.trim())) {
                        MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_ACT_LOG, s.trim() + "\n");
                    }
                }
            }
        } catch (Exception e) {
        }
        // 删除文件
        deleteLog(mConetxt, perfix, fileName);
    }

    /**
     * 移除自定义事件日志 {@link HanlderOldData#FILE_EVENT_LOG}. json格式:logJsonAry
     *
     * @param mConetxt
     * @param perfix
     * @param fileName
     */
    private static void removeEventMessage(Context mConetxt, String perfix, String fileName) {
        try {
            String logStr = getLogStr(mConetxt, fileName);
            if (!TextUtils.isEmpty(logStr)) {
                if (logStr.startsWith("{") && logStr.endsWith("}")) {
                    try {
                        JSONObject jo = new JSONObject(logStr);
                        // Same flow as removeActionMessage, but the JSON form keeps the
                        // "logJsonAry" string and lines are stored as event records.
                        logStr = jo.getString("logJsonAry");
                    } catch (JSONException e) {
                        deleteLog(mConetxt, perfix, fileName);
                        return;
                    }
                }
                // 转移到数据库
                String[] logs = logStr.split("\\n");
                for (String s : logs) {
                    if (!TextUtils.isEmpty(s.trim())) {
                        MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_EVENT_LOG, s.trim() + "\n");
                    }
                }
            }
        } catch (Exception e) {
        }
        // 删除文件
        deleteLog(mConetxt, perfix, fileName);
    }

    /**
     * 移除错误日志 {@link HanlderOldData#FILE_ERR_LOG}. json格式
     *
     * @param mConetxt
     * @param perfix
     * @param fileName
     */
    private static void removeErrorMessage(Context mConetxt, String perfix, String fileName) {
        JSONObject jo;
        // The whole file must be one JSON object. It is stored as jo.toString(), so the file's own
        // whitespace is not kept, and a parse failure saves nothing.
        String logStr = getLogStr(mConetxt, fileName);
        if (!TextUtils.isEmpty(logStr)) {
            try {
                jo = new JSONObject(logStr);
                // 转移到数据库
                MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_ERR_LOG, jo.toString());
            } catch (JSONException e) {
            }
        }
        // Runs whether or not parsing worked, so an unparseable file is dropped.
        deleteLog(mConetxt, perfix, fileName);
    }

    /**
     * 移除系统日志 {@link HanlderOldData#FILE_SYS_LOG}. json格式
     *
     * @param mConetxt
     * @param perfix
     * @param fileName
     */
    private static void removeSystemMessage(Context mConetxt, String perfix, String fileName) {
        JSONObject jo;
        // Same handling as removeErrorMessage, stored as a system record.
        String logStr = getLogStr(mConetxt, fileName);
        if (!TextUtils.isEmpty(logStr)) {
            try {
                jo = new JSONObject(logStr);
                // 转移到数据库
                MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_SYS_LOG, jo.toString());
            } catch (JSONException e) {
            }
        }
        deleteLog(mConetxt, perfix, fileName);
    }

    private static String popUploadFileName(Context context, String perfix) {
        synchronized (lockList) {
            String fileName = "";
            String info = getUploadListSharePreferences(context, perfix).getString(KEY_SHARE_UPLOADLIST, "");
            if (!TextUtils.isEmpty(info)) {
                // The list has the form "name1|name2|", and the text before the first "|" is the
                // next file; e.g. "a_act|b_evn|" gives "a_act". Nothing is removed here.
                fileName = info.substring(0, info.indexOf("|"));
            }
            return fileName;
        }
    }

    private static void deleteLog(Context context, String perfix, String fileName) {
        if (fileName != null) {
            try {
                // Removes the list entry first and then the private file; exceptions from either
                // step are ignored.
                delPopUpload(context, perfix, fileName);
                context.deleteFile(fileName);
            } catch (Exception e) {
            }
        }
    }

    private static void delPopUpload(Context context, String perfix, String fileName) {
        try {
            synchronized (lockList) {
                SharedPreferences sp = getUploadListSharePreferences(context, perfix);
                String info = sp.getString(KEY_SHARE_UPLOADLIST, "");
                // Removes every occurrence of the name with its separator; e.g. "a_act|b_evn|"
                // minus "a_act" leaves "b_evn|". A name that is not listed leaves the string
                // unchanged.
                info = info.replace(fileName + "|", "");
                LogM.i(TAGRUN, "del a pop from fileList: " + info);
                // apply updates the in-memory preferences at once, so the next popUploadFileName
                // already sees the shorter list while the disk write happens in the background.
                sp.edit().putString(KEY_SHARE_UPLOADLIST, info).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 读取内部存储日志
     *
     * @param context
     * @param name
     * @return
     */
    private static synchronized String getLogStr(Context context, String name) {
        String content = "";
        FileInputStream in = null;
        try {
            in = context.openFileInput(name);
            // Reads the whole private file in chunks of up to 10000 bytes. A missing or unreadable
            // file yields "" after printing the stack trace, which callers treat as nothing to
            // save.
            byte[] buffer = new byte[10000];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);

            }
            // Bytes are decoded with the platform default charset.
            content = out.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Each prefix has its own upload list and its own state preferences, processed one after
     * another; blank prefixes would be skipped by the loop.
     */
    private static final String[] perfixs = {"mad", "lxd", "tyd"};

    private static final String FILE_SYS_LOG = "sys";// 系统日志
    private static final String FILE_EVENT_LOG = "evn";// 自定义事件日志
    private static final String FILE_ACTION_LOG = "act";// ActionLog
    private static final String FILE_ERR_LOG = "err";// 错误日志

    /**
     * Key, inside each upload-list preferences file, of the "|"-separated string of pending file
     * names.
     */
    private static final String KEY_SHARE_UPLOADLIST = "uploadList";

    protected static SharedPreferences getUploadListSharePreferences(
            Context context, String prefix) {
        // The preferences name is the prefix, then "MoblieAgent_upload_", then the package name;
        // e.g. prefix "mad" gives "madMoblieAgent_upload_" followed by the package.
        return context.getSharedPreferences(
                prefix + "MoblieAgent_upload_"
                        + context.getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * 获取上次启动时的SharedPreferences, 方法中会删除该信息, 准备更新.
     *
     * @param context
     * @param prefix
     * @return
     */
    protected static String getLastActivity(Context context, String prefix) {
        SharedPreferences sp = context.getSharedPreferences(
                prefix + "MoblieAgent_state_"
                        + context.getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);
        // Returns null when nothing was stored.
        String destStr = sp.getString("activities", null);
        // commit writes synchronously, so the record is gone from storage before the caller saves
        // its copy.
        sp.edit().remove("activities").commit();
        return destStr;
    }
}
