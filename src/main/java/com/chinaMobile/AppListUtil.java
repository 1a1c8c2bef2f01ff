/*
 * Builds a JSON array that describes the user-installed packages on the device. scanInstallApp
 * walks the package list from PackageManager and drops the settings package and any package
 * flagged as a system app. Each remaining package becomes one JSONObject holding its label,
 * package name, version code, version name, first-install time and last-update time. Each field is
 * put in its own try block, so a failure on one field leaves only that key out of the entry.
 */
package com.chinaMobile;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListUtil {
    /**
     * Matched exactly against each package name and skipped before the system-flag test.
     */
    public final static String PACKAGE_SETTING = "com.android.settings";
    private final static String TAG = "MobileAgentAppList:";

    /**
     * Returns an empty array when the package list cannot be read, never null. If an exception
     * escapes the loop part way, the entries already added are kept and returned.
     */
    protected static JSONArray scanInstallApp(PackageManager pm) {

        JSONArray appArray = new JSONArray();
        JSONObject appItem = null;

        try {
            // Flag 0 asks for basic PackageInfo, which already carries applicationInfo, the
            // version fields and the install and update times read below.
            List<PackageInfo> packList = pm.getInstalledPackages(0);
            PackageInfo packInfo = null;
            int size = packList.size();

            for (int i = 0; i < size; i++) {
                packInfo = packList.get(i);

                if (packInfo.packageName.equals(PACKAGE_SETTING)) {
                    continue;
                }
                // If the application is a system application, skip it
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                appItem = new JSONObject();

                try {
                    // loadLabel returns a CharSequence (styled labels too), so its text is taken.
                    String appName = packInfo.applicationInfo.loadLabel(pm).toString();
                    appItem.put("appName", appName);
                } catch (Exception e) {
                    LogM.w(TAG, "Failed to get the app name");
                }

                try {
                    appItem.put("packageName", packInfo.packageName);
                } catch (Exception e) {
                    LogM.w(TAG, "Failed to get the apckge name");
                }
                try {
                    appItem.put("versionCode", packInfo.versionCode);
                } catch (Exception e) {
                    LogM.w(TAG, "Failed to get the version code");
                }

                try {
                    appItem.put("versionName", packInfo.versionName);
                } catch (Exception e) {
                    LogM.w(TAG, "Failed to get the version name");
                }

                try {
                    appItem.put("firstInstallTime", packInfo.firstInstallTime);
                } catch (Exception e) {
                    LogM.w(TAG, "Failed to get the app first install time");
                }
                try {
                    appItem.put("lastUpdateTime", packInfo.lastUpdateTime);
                } catch (Exception e) {
                    LogM.w(TAG, "Failed to get the app last update time");
                }

                // An entry is added even when some of its puts failed, so consumers must allow for
                // missing keys.
                appArray.put(appItem);
                appItem = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogM.w("MobileAgent", "Failed to get application list");
        }
        return appArray;
    }

}
