package com.chinaMobile;

/**
 * Process-wide configuration of the SDK. Everything is static and lives only in memory, so the
 * app sets it again on every start (MobileAgent's setters write here).
 */
public class MobileConfig {

    /**
     * System property that replaces the scheme and host of every upload URL, e.g.
     * "http://127.0.0.1:12345". Unset or empty keeps the URLs as written.
     */
    protected static final String KEY_STATS_URL = "miritra.statsUrl";

    private static String appId = "";
    private static String channelID = "0";
    // The user id sent with logs; MobileAgent.setUserId stores "" for null.
    private static String customParameter = "";

    // Upload once this many rows are pending. 1 (or less) uploads at once.
    private static int batchLimit = 1;
    // Milliseconds between timed uploads. 0 means the timer is off.
    private static long timerDuration = 0L;
    // Seconds in the background after which a new session starts.
    private static long sessionContinueInterval = 30L;

    private static boolean uploadOnlyInWifi = false;
    private static boolean uploadLocation = false;
    private static boolean uploadAppList = false;
    private static boolean autoListenCrash = true;
    private static boolean isTestData = false;
    private static boolean isDebug = false;

    // null / -1 mean "read it from the package".
    private static String customizePackageName = null;
    private static String customizeVersionName = null;
    private static int customizeVersionCode = -1;

    private MobileConfig() {
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        MobileConfig.appId = appId;
    }

    public static String getChannelID() {
        return channelID;
    }

    public static void setChannelID(String channelID) {
        MobileConfig.channelID = channelID;
    }

    public static String getCustomParameter() {
        return customParameter;
    }

    public static void setCustomParameter(String customParameter) {
        MobileConfig.customParameter = customParameter;
    }

    public static int getBatchLimit() {
        return batchLimit;
    }

    public static void setBatchLimit(int batchLimit) {
        MobileConfig.batchLimit = batchLimit;
    }

    /**
     * @return the upload timer period in milliseconds, 0 when the timer is off
     */
    public static long getTimerDuration() {
        return timerDuration;
    }

    /**
     * MobileAgent.setUploadTimerInterval passes seconds (1..86400), while the timer and SpDataUtil
     * use the value as milliseconds, so it is converted here.
     */
    public static void setTimerDuration(long seconds) {
        MobileConfig.timerDuration = seconds <= 0 ? 0L : seconds * 1000L;
    }

    /**
     * @return the session continue interval in seconds
     */
    public static long getSessionContinueInterval() {
        return sessionContinueInterval;
    }

    public static void setSessionContinueInterval(long seconds) {
        MobileConfig.sessionContinueInterval = seconds;
    }

    public static boolean isUploadOnlyInWifi() {
        return uploadOnlyInWifi;
    }

    public static void setUploadOnlyInWifi(boolean uploadOnlyInWifi) {
        MobileConfig.uploadOnlyInWifi = uploadOnlyInWifi;
    }

    public static boolean isUploadLocation() {
        return uploadLocation;
    }

    public static void setUploadLocation(Boolean uploadLocation) {
        MobileConfig.uploadLocation = uploadLocation != null && uploadLocation;
    }

    public static boolean isUploadAppList() {
        return uploadAppList;
    }

    public static void setUploadAppList(Boolean uploadAppList) {
        MobileConfig.uploadAppList = uploadAppList != null && uploadAppList;
    }

    public static boolean isAutoListenCrash() {
        return autoListenCrash;
    }

    public static void setAutoListenCrash(Boolean autoListenCrash) {
        MobileConfig.autoListenCrash = autoListenCrash != null && autoListenCrash;
    }

    public static boolean isIsTestData() {
        return isTestData;
    }

    public static void setIsTestData(boolean isTestData) {
        MobileConfig.isTestData = isTestData;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        MobileConfig.isDebug = isDebug;
    }

    public static String getCustomizePackageName() {
        return customizePackageName;
    }

    public static void setCustomizePackageName(String customizePackageName) {
        MobileConfig.customizePackageName = customizePackageName;
    }

    public static String getCustomizeVersionName() {
        return customizeVersionName;
    }

    public static void setCustomizeVersionName(String customizeVersionName) {
        MobileConfig.customizeVersionName = customizeVersionName;
    }

    public static int getCustomizeVersionCode() {
        return customizeVersionCode;
    }

    public static void setCustomizeVersionCode(int customizeVersionCode) {
        MobileConfig.customizeVersionCode = customizeVersionCode;
    }

    /**
     * Applies the {@link #KEY_STATS_URL} system property: with it set to "http://127.0.0.1:12345",
     * "http://stats.example/mmsdk/mmsdk?func=x" becomes "http://127.0.0.1:12345/mmsdk/mmsdk?func=x".
     */
    protected static String uploadUrl(String url) {
        String base = System.getProperty(KEY_STATS_URL);
        int hostStart = url == null ? -1 : url.indexOf("://");
        if (base == null || base.trim().isEmpty() || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        base = base.trim();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
