package com.chinaMobile;

/**
 * A class present the variables of current build.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.chinaMobile";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "common";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final boolean DEBUG = false;
    public static final String CUSTOM_NAME = "";
}
