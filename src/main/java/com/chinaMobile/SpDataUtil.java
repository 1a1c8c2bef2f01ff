/*
 * Wraps one private SharedPreferences file, mm_sdk_config, behind a process-wide singleton holding
 * SDK state. That state covers traffic baselines, first-run flags, timestamps for interval checks,
 * a repeating timer point, and per-table row id counters. When the singleton was built without a
 * context, the guarded accessors log and return a default instead of touching preferences. Most
 * reads and writes run under a private lock, and writes use apply, which stores asynchronously.
 * The id helpers read and write through MobileAgent.spDataUtil rather than through this instance.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class SpDataUtil {
    private static final String TAG = "MSpDataUtil";
    private static final String M_SHARE_NAME = "mm_sdk_config";
    protected static final String M_UPLOAD_DATA = "mUploadData";

    protected static final String M_CID = "mm_cid";

    protected static final String M_FIRST_INSTALL_DATE = "firstInstallDate";

    private static final String M_BEFORE_FLOW_REV = "mmBeforeFlowRev";
    private static final String M_BEFORE_FLOW_SND = "mmBeforeFlowSnd";

    private static final String M_TIMER_DURATION = "mm_time_duration_";

    /**
     * Stays null when the constructor gets a null context. Because instance caches the first
     * object, a null first call leaves every later caller without preferences.
     */
    private SharedPreferences sharedPreferences;
    private static SpDataUtil spDataUtil = null;

    private final Object lock = new Object();

    /**
     * Static cache: after the first successful lookup, later calls return it without reading
     * preferences.
     */
    private static String firstInstallDate;


    protected SpDataUtil(Context context) {

        if (context != null) {
            sharedPreferences = context.getSharedPreferences(M_SHARE_NAME, Context.MODE_PRIVATE);
        }
    }

    protected static synchronized SpDataUtil instance(Context context) {
        if (spDataUtil == null) {
            spDataUtil = new SpDataUtil(context);
        }
        return spDataUtil;
    }

    protected final long getBeforeFlowRcv() {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return 0;
        }
        synchronized (lock) {
            return sharedPreferences.getLong(M_BEFORE_FLOW_REV, 0l);
        }
    }

    protected void saveFlowRcv(long flow) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putLong(M_BEFORE_FLOW_REV, flow).apply();
        }
    }

    protected final long getBeforeFlowSnd() {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return 0;
        }
        synchronized (lock) {
            return sharedPreferences.getLong(M_BEFORE_FLOW_SND, 0l);
        }
    }

    protected void saveFlowSnd(long flow) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putLong(M_BEFORE_FLOW_SND, flow).apply();
        }
    }

    /**
     * Check-and-set under the lock: returns true exactly once per key, and every later call
     * returns false.
     */
    protected final boolean isFirst(String key) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return false;
        }
        synchronized (lock) {
            boolean isFirst = sharedPreferences.getBoolean(key, true);
            if (isFirst) {
                sharedPreferences.edit().putBoolean(key, false).apply();
            }
            return isFirst;
        }
    }

    /**
     * Marks the key as already seen, so isFirst returns false for it from then on.
     */
    protected void reSetFrist(String key) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putBoolean(key, false).apply();
        }
    }

    protected final void setFlag(String key, Boolean preValue) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putBoolean(key, preValue).apply();
        }
    }


    protected final boolean getFlag(String key, Boolean defValue) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return defValue;
        }
        synchronized (lock) {
            return sharedPreferences.getBoolean(key, defValue);
        }
    }

    /**
     * Only Long, String, Boolean, Integer and Float are stored. Any other type, or null, is
     * skipped, but the empty edit is still applied.
     */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        }
        editor.apply();
    }

    /**
     * The default's runtime type chooses the getter. A stored value of a different type makes
     * SharedPreferences throw ClassCastException, and a default of another type returns null.
     */
    public Object get(String key, Object defaultObject) {
        if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, ((Long) defaultObject).longValue());
        } else if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, ((Integer) defaultObject).intValue());
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, ((Float) defaultObject).floatValue());
        }
        return null;
    }

    /**
     * Example: 2 HOURS becomes 2×60×60×1000 = 7,200,000 ms. Units with no case, such as
     * MILLISECONDS, keep the value unchanged.
     */
    protected final boolean isTimeOut(String key, long time, TimeUnit timeUnit) {
        // Deliberate fall-through: converts the given unit down to milliseconds
        switch (timeUnit) {
            case DAYS:
                time *= 24;
            case HOURS:
                time *= 60;
            case MINUTES:
                time *= 60;
            case SECONDS:
                time *= 1000;
                break;
        }
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return false;
        }
        synchronized (lock) {
            // A missing key reads as 0, so the check is true unless the limit exceeds the current
            // epoch time. The absolute value also makes a clock set backwards count as elapsed
            // time.
            long lastTime = sharedPreferences.getLong(key, 0);
            long now = System.currentTimeMillis();
            return Math.abs(now - lastTime) >= time;
        }
    }

    /**
     * Stores the current time, starting a new interval for a later isTimeOut on the same key.
     */
    protected void updateTime(String key) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Writing 0 makes the next isTimeOut on this key true for any limit up to the current epoch
     * time.
     */
    protected void setTimeOut(String key) {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putLong(key, 0l).apply();
        }
    }

    protected synchronized void setTimerPoint() {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return;
        }
        // The key embeds the duration, so changing MobileConfig's timer duration starts a fresh
        // timer point under a new key.
        String key = M_TIMER_DURATION + MobileConfig.getTimerDuration();
        long timerPoint = sharedPreferences.getLong(key, 0);
        long now = System.currentTimeMillis();
        // A point still in the future is left as is. Otherwise the next point becomes now plus the
        // duration.
        if (timerPoint > now) {
            return;
        }
        synchronized (lock) {
            sharedPreferences.edit().putLong(key, now + MobileConfig.getTimerDuration()).apply();
        }
    }

    /**
     * Returns milliseconds until the next timer point, or Integer.MAX_VALUE when there are no
     * preferences or the duration is 0.
     */
    protected synchronized long getFirstTimerPoint() {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return Integer.MAX_VALUE;
        }
        if (MobileConfig.getTimerDuration() == 0) {
            return Integer.MAX_VALUE;
        }
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return Integer.MAX_VALUE;
        }
        synchronized (lock) {
            String key = M_TIMER_DURATION + MobileConfig.getTimerDuration();
            long timerPoint = sharedPreferences.getLong(key, 0);
            long now = System.currentTimeMillis();
            // Example with a 60000 ms duration: no stored point returns 60000, a passed point
            // returns 0, and both schedule a new point. A point 25000 ms ahead returns 25000.
            // setTimerPoint re-enters both the method monitor and the lock, which Java allows.
            if (timerPoint <= now) {
                setTimerPoint();
                return timerPoint == 0 ? MobileConfig.getTimerDuration() : 0;
            }
            return timerPoint - now;
        }
    }

    /**
     * Keeps one counter per table key. It takes the stored value modulo 999999 and adds 1, so ids
     * run from 1 to 999999 and then wrap to 1. Example: stored 41 gives 42, returned as the
     * install date followed by 000042.
     */
    public synchronized String getLastId(int type) {
        synchronized (lock) {
            String key = DataBaseUtil.getTableName(type) + "_lastId";
            Long lastId = ((Long) MobileAgent.spDataUtil.get(key, Long.valueOf(0))).longValue() % 999999;
            lastId += 1l;
            MobileAgent.spDataUtil.put(key, lastId);
            return appendId(lastId);
        }
    }

    /**
     * Same counter and key as getLastId, so the two share one sequence; only the date prefix is
     * left out.
     */
    public synchronized String getLastIdNoAppend(int type) {
        synchronized (lock) {
            String key = DataBaseUtil.getTableName(type) + "_lastId";
            Long lastId = ((Long) MobileAgent.spDataUtil.get(key, Long.valueOf(0))).longValue() % 999999;
            lastId += 1l;
            MobileAgent.spDataUtil.put(key, lastId);
            return String.format("%06d", lastId);
        }
    }

    public String appendId(long id) {
        return getFirstInstallDate() + String.format("%06d", id);
    }

    /**
     * Returns an empty string without preferences. Otherwise the stored date is used, or
     * MobileUtil.getDate() is saved on first use, so the prefix stays fixed across runs.
     */
    public String getFirstInstallDate() {
        if (sharedPreferences == null) {
            LogM.e(TAG, "Please call init before");
            return "";
        }
        if (firstInstallDate != null) {
            return firstInstallDate;
        }
        synchronized (lock) {
            firstInstallDate = (String) MobileAgent.spDataUtil.get(M_FIRST_INSTALL_DATE, "");
            if (firstInstallDate.isEmpty()) {
                firstInstallDate = MobileUtil.getDate();
                spDataUtil.put(M_FIRST_INSTALL_DATE, firstInstallDate);
            }
        }
        return firstInstallDate;
    }
}
