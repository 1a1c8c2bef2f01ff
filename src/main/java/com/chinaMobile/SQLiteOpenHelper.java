/*
 * Creates and upgrades the SDK's SQLite database of pending log rows across seven tables. Every
 * table has a content column, a version defaulting to DATA_VERSION, and a state defaulting to
 * NOT_UPLOADED. The act, event, act-temp and stay-length tables also carry a session_id whose
 * default is the session id computed when the helper was built. onUpgrade adds session_id columns
 * to tables from older schemas, then runs onCreate, which creates any table that is still missing.
 */
package com.chinaMobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {
    public static final String TABLE_NAME_SYS = "systable";
    public static final String TABLE_NAME_ACT = "acttable";
    public static final String TABLE_NAME_EVENT = "eventtable";
    public static final String TABLE_NAME_ERROR = "errortable";
    public static final String TABLE_NAME_EVENT_TEMP = "eventtabletemp";
    public static final String TABLE_NAME_ACT_TEMP = "acttabletemp";

    public static final String TABLE_NAME_SESSION_STAY_LENGTH = "sidstaylengthtable";
    /**
     * Raising this value makes existing installs run onUpgrade with their stored version as
     * oldVersion.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "mmobilesdk.db";
    private static final int DATA_VERSION = 1;
    /**
     * Values of the state column: new rows start as NOT_UPLOADED unless the insert sets state.
     */
    public static final int UPLOADED = 1;
    public static final int NOT_UPLOADED = 0;

    /**
     * Concatenated into the SQL text as a column default. SQLite fixes a default when the table or
     * column is created, so later inserts that omit session_id get the id from that moment, not
     * the current one.
     */
    private final String defSessionId;
    private static SQLiteOpenHelper helper = null;

    public SQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        defSessionId = MobileUtil.getSessionId(context, MobileConfig.getAppId());
    }

    /**
     * Caches the first helper built and returns it for every later context.
     */
    public static SQLiteOpenHelper instance(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME_SYS + " (content varchar(20000),version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
        db.execSQL("create table if not exists " + TABLE_NAME_ACT + " (content varchar(10000),session_id varchar(50) default '" + defSessionId + "',version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
        db.execSQL("create table if not exists " + TABLE_NAME_EVENT + " (content varchar(10000),session_id varchar(50) default '" + defSessionId + "',version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
        db.execSQL("create table if not exists " + TABLE_NAME_ERROR + " (content varchar(20000),version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
        db.execSQL("create table if not exists " + TABLE_NAME_EVENT_TEMP + " (content varchar(10000),version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
        db.execSQL("create table if not exists " + TABLE_NAME_ACT_TEMP + " (content varchar(10000),session_id varchar(50) default '" + defSessionId + "',version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
        // session_id is the primary key here, so this table holds at most one row per session id.
        db.execSQL("create table if not exists " + TABLE_NAME_SESSION_STAY_LENGTH + " (content varchar(200),session_id varchar(50) primary key default '" + defSessionId + "',version varchar(20) default " + DATA_VERSION + ",state int default " + NOT_UPLOADED + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case ends in break, so only the listed case's statements run. From 1, session_id is
        // added to act and event. From 2, event-temp is also altered. From 3, no column is added.
        switch (oldVersion) {
            case 1:
                db.execSQL("alter table " + TABLE_NAME_ACT + " add 'session_id' varchar(50) default '" + defSessionId + "'");
                db.execSQL("alter table " + TABLE_NAME_EVENT + " add 'session_id' varchar(50) default '" + defSessionId + "'");
                break;
            case 2:
                db.execSQL("alter table " + TABLE_NAME_ACT + " add 'session_id' varchar(50) default '" + defSessionId + "'");
                db.execSQL("alter table " + TABLE_NAME_EVENT + " add 'session_id' varchar(50) default '" + defSessionId + "'");
                db.execSQL("alter table " + TABLE_NAME_EVENT_TEMP + " add 'session_id' varchar(50) default '" + defSessionId + "'");
                break;
        }
        onCreate(db);//create the tables that have not been created yet.
    }
}
