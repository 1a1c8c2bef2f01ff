package com.chinaMobile;

/**
 * Build-variant flags. This app ships the plain variant, so both SMS variants are off: the phone
 * number lookup and the upload after the system log run as in the normal build.
 */
public final class MobileConstants {

    private static final boolean SMS_VERSION = false;
    private static final boolean SMS_SAMSUNG_VERSION = false;

    private MobileConstants() {
    }

    public static boolean isSMSVersion() {
        return SMS_VERSION;
    }

    public static boolean isSMS_SAMSUNGVersion() {
        return SMS_SAMSUNG_VERSION;
    }
}
