/*
 * Stores SDK log records in SQLite, one table per log type, through one process-wide instance that
 * holds a writable database. Rows are written with saveLog or insertOrReplaceLog. getLog hands out
 * up to 200 NOT_UPLOADED rows and marks them UPLOADED before returning, so they are not handed out
 * twice. delLogs removes rows by rowid, and the reverState methods set UPLOADED rows back to
 * NOT_UPLOADED so a later getLog reads them again. The two temp tables are moved into the event
 * and act tables 50 rows per call, with a fixed token in each row's content replaced by a string
 * from spDataUtil.getLastIdNoAppend.
 */
package com.chinaMobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class DataBaseUtil {

    // 数据库表的id
    protected static final int TYPE_SYS_LOG = 1;
    protected static final int TYPE_ACT_LOG = 2;
    protected static final int TYPE_EVENT_LOG = 3;
    protected static final int TYPE_ERR_LOG = 4;
    /**
     * The two temp types are left out of the pending counts and of reverAllDataUploadState. Their
     * rows reach the upload tables only through handlerEventTempData and handlerActTempData.
     */
    protected static final int TYPE_EVENT_TEMP_LOG = 5;
    protected static final int TYPE_ACT_TEMP_LOG = 6;
    /**
     * Written through insertOrReplaceLog by updateSidStayLengthTime, and like types 2 and 3 it is
     * tagged with the session id.
     */
    protected static final int TYPE_SID_STAY_LENGTH_LOG = 7;

    /**
     * Created lazily by instance(). The first Context passed decides which database is opened, and
     * later contexts are ignored.
     */
    private static DataBaseUtil instance;
    /**
     * Accumulates one stay-length record across calls. Keys set on a start call stay in it, and
     * every call overwrites endTime.
     */
    private JSONObject sidStayInfoObj = new JSONObject();
    private SQLiteDatabase db;

    public static DataBaseUtil instance(Context context) {
        if (instance == null) {
            instance = new DataBaseUtil(context);
        }
        return instance;
    }

    /**
     * With a null context db stays null, and the methods below then fall into their catch blocks.
     */
    public DataBaseUtil(Context context) {
        if (context != null) {
        db = SQLiteOpenHelper.instance(context).getWritableDatabase();
        }
    }

    /**
     * Returns true only when insert yields a rowid; an insert failure or an exception gives false.
     * The log label is the table name with "table" replaced, e.g. eventtable gives "eventLog".
     */
    public boolean saveLog(int type, String logData) {
        boolean result = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", logData);
            // Only these types get the current MobileAgent.sessionID, so only their tables hold
            // session ids for getSessionIds and for getLog's sid filter.
            if (TYPE_EVENT_LOG == type || TYPE_ACT_LOG == type || TYPE_SID_STAY_LENGTH_LOG == type) {
                cv.put("session_id", MobileAgent.sessionID);
            }

            result = db.insert(getTableName(type), null, cv) != -1;

            String point = getTableName(type).replace("table", "Log");
            if (result) {
                LogM.i("MobileAgent", (point + " log saved success"));
            } else {
                LogM.e("MobileAgent", point + " log saved error");
            }
        } catch (Exception e) {
            LogM.e("MobileAgent", getTableName(type).replace("table", "Log") + " log saved error with Exception");
        }
        return result;
    }

    /**
     * 保存或更新当前session的停留时长记录。
     *
     * @param context
     * @param isStart
     */
    public void updateSidStayLengthTime(Context context, boolean isStart) {
        try {
            if (isStart) {
                //开始时存在关联信息。
                sidStayInfoObj.put("startTime", System.currentTimeMillis());
                sidStayInfoObj.put("orderNum", MobileAgent.spDataUtil.getLastId(DataBaseUtil.TYPE_SID_STAY_LENGTH_LOG));
                sidStayInfoObj.put("versionName", MobileUtil.getVersionName(context));
            }
            //结束时只保存一个结束时间即可。
            sidStayInfoObj.put("endTime", System.currentTimeMillis());
            insertOrReplaceLog(TYPE_SID_STAY_LENGTH_LOG, sidStayInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses SQLite REPLACE, so when the table's constraints make the new row conflict with an
     * existing one, that row is deleted and the new one inserted. State is set to NOT_UPLOADED on
     * every write, so a replaced record is read for upload again.
     */
    public boolean insertOrReplaceLog(int type, String logData) {
        boolean result = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("session_id", MobileAgent.sessionID);
            cv.put("content", logData);
            cv.put("state", SQLiteOpenHelper.NOT_UPLOADED);
            result = db.replace(getTableName(type), null, cv) != -1;
            String point = getTableName(type).replace("table", "Log");
            if (result) {
                LogM.i("MobileAgent", (point + " log saved or replace success"));
            } else {
                LogM.e("MobileAgent", point + " log saved or replace error");
            }
        } catch (Exception e) {
            LogM.e("MobileAgent", getTableName(type).replace("table", "Log") + " log saved or replace error with Exception");
        }
        return result;
    }


    /**
     * Reads at most 200 NOT_UPLOADED rows from offset 0, limited to one session when sid is
     * non-empty, and marks them UPLOADED through cursorToList. Returns an empty list on error.
     * Because the method is synchronized, two getLog calls on the instance cannot both read the
     * same rows before they are marked.
     */
    public synchronized LinkedList<LogDataEntity> getLog(int type, String sid) {

        String tableName = getTableName(type);
        try {
            Cursor query;
            // 指定sid时只取该session的日志
            if (!TextUtils.isEmpty(sid)) {
                String sql = "select rowid , content from " + tableName + " where state = ? and session_id = ? limit ?,?";
                query = db.rawQuery(sql, new String[]{String.valueOf(SQLiteOpenHelper.NOT_UPLOADED), sid, "0", String.valueOf(200)});
            } else {
                String sql = "select rowid , content from " + tableName + " where state = ? limit ?,?";
                query = db.rawQuery(sql, new String[]{String.valueOf(SQLiteOpenHelper.NOT_UPLOADED), "0", String.valueOf(200)});
            }
            return cursorToList(query, tableName);
        } catch (Exception e) {
            LogM.e("MobileAgent", "Error from getLog()");
            return new LinkedList<>();
        }
    }

    /**
     * Lists each distinct session_id that still has NOT_UPLOADED rows; a row with no session id
     * shows up as a null entry. On error it returns whatever was collected so far.
     */
    public synchronized List<String> getSessionIds(int type) {
        List<String> sessionIds = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select distinct session_id from "
                    + getTableName(type) + " where state = ?", new String[]{String.valueOf(SQLiteOpenHelper.NOT_UPLOADED)});
            if (cursor == null) {
                return sessionIds;
            }
            while (cursor.moveToNext()) {
                sessionIds.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            LogM.e("MobileAgent", "Error from getSessionIds");
        }
        return sessionIds;
    }

    /**
     * 将数据库中的日志上传状态反变更
     */
    public ThreadUtils.SafeRunnable reverAllDataUploadState() {
        return new ThreadUtils.SafeRunnable() {
            @Override
            protected void runSub() {
                reverState(TYPE_SYS_LOG);
                reverState(TYPE_ACT_LOG);
                reverState(TYPE_EVENT_LOG);
                reverState(TYPE_ERR_LOG);
                reverState(TYPE_SID_STAY_LENGTH_LOG);
            }
        };
    }

    /**
     * 将数据库中指定表的日志上传状态反变更
     *
     * @param type
     */
    public void reverState(int type) {
        try {
            db.execSQL("update " + getTableName(type) + " set state = ? where state = ?",
                    new String[]{String.valueOf(SQLiteOpenHelper.NOT_UPLOADED), String.valueOf(SQLiteOpenHelper.UPLOADED)});
        } catch (Exception e) {
            LogM.i("MobileAgent", "Rever data error");
        }
    }

    /**
     * 将数据库中指定表中指定日志的上传状态反变更
     *
     * @param type
     */
    public void reverState(int type, List<LogDataEntity> logs) {
        try {
            db.beginTransaction();
            for (LogDataEntity log : logs) {
                reverStateWithId(type, log.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogM.i("MobileAgent", "Error from rever1 data");
        } finally {
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                LogM.i("MobileAgent", "Error from rever2 data");
            }
        }
    }

    /**
     * 将数据库中指定表中指定id的日志上传状态反变更
     *
     * @param type
     */
    public void reverStateWithId(int type, long id) {
        try {
            db.execSQL("update " + getTableName(type) + " set state = ? where rowid = ?"
                    , new String[]{String.valueOf(SQLiteOpenHelper.NOT_UPLOADED), String.valueOf(id)});
        } catch (Exception e) {
            LogM.i("MobileAgent", "Error from rever data");
        }
    }

    /**
     * 批量删除数据中指定表中的日志。
     *
     * @param type
     * @param logs
     */
    public void delLogs(int type, List<LogDataEntity> logs) {
        if (logs == null) {
            return;
        }
        try {
            db.beginTransaction();
            for (LogDataEntity log : logs) {
                delLogWithId(type, log.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogM.i("MobileAgent", "Del data error");
        } finally {
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                LogM.i("MobileAgent", "Del data error");
            }
        }
    }

    /**
     * 删除数据库中指定表中指定id的日志
     *
     * @param type
     * @param id
     */
    public void delLogWithId(int type, long id) {
        try {
            db.execSQL("delete from " + getTableName(type) + " where rowid = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LogM.i("MobileAgent", "Del data error");
        }
    }

    /**
     * 所有指定类型未处理的日志总数量
     */
    public long getNotUpLoadedLogCountWithTypes(int... types) {
        long count = 0L;
        for (int type : types) {
            count += getTableNotUpLoadedDataCount(type);
        }
        return count;
    }

    /**
     * 所有类型的未处理的日志总数量
     */

    public synchronized long getNotUpLoadedLogCountAll() {
        return getNotUpLoadedLogCountWithTypes(TYPE_SYS_LOG, TYPE_ACT_LOG, TYPE_EVENT_LOG
                , TYPE_ERR_LOG, TYPE_SID_STAY_LENGTH_LOG);
    }

    /**
     * Counts NOT_UPLOADED rows. It returns 0 on any error, which a caller cannot tell apart from
     * an empty table.
     */
    private long getTableNotUpLoadedDataCount(int type) {
        long count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(rowid) from " + getTableName(type) + " where state = ?"
                    , new String[]{String.valueOf(SQLiteOpenHelper.NOT_UPLOADED)});
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            LogM.w("MobileAgent", "Failed to get total amount of data");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Copies rowid and content, closes the cursor, then marks each copied row UPLOADED in one
     * transaction. The list is returned even if the marking fails part way.
     */
    private LinkedList<LogDataEntity> cursorToList(Cursor cursor, String tableName) {
        LinkedList<LogDataEntity> list = new LinkedList<>();
        if (null == cursor) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(new LogDataEntity(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        try {
            db.beginTransaction();
            for (LogDataEntity bean : list) {
                //把本次上传日志的状态从日志表中修改为正在上传。
                db.execSQL("update " + tableName + " set state = ? where rowid = ?"
                        , new String[]{String.valueOf(SQLiteOpenHelper.UPLOADED), String.valueOf(bean.getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogM.e("MobileAgent", "Error from cursorToList()");
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return list;
    }

    /**
     * 将事件临时表中的日志（每次最多50条）移到事件日志表中，并替换为统一的序号。
     *
     * @return 临时表中未处理的数据数量，出错时为0
     */
    public synchronized long handlerEventTempData() {

        long removeCnt = 0;
        try {
            removeCnt = getTableNotUpLoadedDataCount(TYPE_EVENT_TEMP_LOG);

            if (removeCnt == 0) {
                return 0;
            }

            String tableName = getTableName(TYPE_EVENT_TEMP_LOG);

            // Takes the first 50 rows without a state filter, unlike the count above.
            Cursor query = db.rawQuery("select rowid , content from " + tableName + " limit ?,?", new String[]{"0", "50"});
            if (query == null) {
                return 0;
            }
            List<Long> rowIds = new ArrayList<>();
            while (query.moveToNext()) {
                // Every occurrence of the fixed token is replaced with the event type's
                // getLastIdNoAppend string, fetched again for each row. The copy goes through
                // saveLog, so it carries MobileAgent.sessionID at move time.
                String content = query.getString(1).replace("Z1Bx9EuYP8lVo", MobileAgent.spDataUtil.getLastIdNoAppend(TYPE_EVENT_LOG));
                saveLog(TYPE_EVENT_LOG, content);
                rowIds.add(query.getLong(0));
            }
            query.close();
            try {
                // Copies are inserted before the temp rows are deleted, so an error between the
                // two steps leaves a row in both tables.
                db.beginTransaction();
                for (Long rowId : rowIds) {
                    db.execSQL("delete from " + tableName + " where rowid = ?", new String[]{String.valueOf(rowId)});
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogM.i("MobileAgent", "Error from removeEventTempData1()");
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogM.e("MobileAgent", "Error from removeEventTempData2()");
            return 0;
        }

        return removeCnt;
    }

    /**
     * 将页面临时表中的日志（每次最多50条）移到页面日志表中，并替换为统一的序号。
     *
     * @return 临时表中未处理的数据数量，出错时为0
     */
    public synchronized long handlerActTempData() {

        long removeCnt = 0;
        try {
            removeCnt = getTableNotUpLoadedDataCount(TYPE_ACT_TEMP_LOG);

            if (removeCnt == 0) {
                return 0;
            }

            String tableName = getTableName(TYPE_ACT_TEMP_LOG);

            Cursor query = db.rawQuery("select rowid , content from " + tableName + " limit ?,?", new String[]{"0", "50"});
            if (query == null) {
                return 0;
            }

            List<Long> rowIds = new ArrayList<>();
            while (query.moveToNext()) {
                String content = query.getString(1).replace("Z1Bx9EuYP8lVo", MobileAgent.spDataUtil.getLastIdNoAppend(TYPE_ACT_LOG));
                saveLog(TYPE_ACT_LOG, content);
                rowIds.add(query.getLong(0));
            }

            query.close();

            try {
                db.beginTransaction();
                for (Long rowId : rowIds) {
                    db.execSQL("delete from " + tableName + " where rowid = ?", new String[]{String.valueOf(rowId)});
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogM.i("MobileAgent", "Error from removeActTempData1()");
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogM.e("MobileAgent", "Error from removeActTempData2()");
            return 0;
        }

        return removeCnt;
    }

    /**
     * Maps a type id to its table name. An unknown id gives an empty string, and no query built
     * here can run against it.
     */
    protected static String getTableName(int type) {
        switch (type) {
            case TYPE_SYS_LOG:
                return "systable";
            case TYPE_ACT_LOG:
                return "acttable";
            case TYPE_EVENT_LOG:
                return "eventtable";
            case TYPE_ERR_LOG:
                return "errortable";
            case TYPE_EVENT_TEMP_LOG:
                return "eventtabletemp";
            case TYPE_ACT_TEMP_LOG:
                return "acttabletemp";
            case TYPE_SID_STAY_LENGTH_LOG:
                return "sidstaylengthtable";
            default:
                break;
        }

        return "";
    }

    /**
     * Inner class holding one row's rowid and content as read by getLog. The rowid is what delLogs
     * and the reverState methods use to find the row again.
     */
    class LogDataEntity {

        private long id;
        private String content;

        public LogDataEntity(long id, String content) {
            this.id = id;
            this.content = content;
        }

        public long getId() {
            return id;
        }


        public String getContent() {
            return content;
        }
    }

}
