/*
 * Computes an MD5 digest of the installed APK file and, when it differs from the digest saved in a
 * private preferences file, saves the new value and queues one event whose label joins the digest
 * with the package name, version code, device ID and IMSI. updateApkMd5 does all of this on a new
 * thread. On that thread, getApkFile resolves the APK path through PackageManager, getApkMD5
 * streams the file through MessageDigest, and byteToHexString turns the 16 digest bytes into 32
 * lowercase hex characters. The saved digest and the already-recorded check both read the same
 * preferences file from getConfigPreferences.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

class Md5ApkUtil {

  private static final String PREFIX_LX_D = "jfd";
  private static final String KEY_SHARE_MD5 = "md5";
  private static final String EVENTID_LXAPKMD5 = "#apk_security_check ";//空格用以区分正常事件名
  /**
   * While this is false, updateApkMd5 returns at once and nothing is hashed or stored.
   */
  private static final boolean IS_LXAPKMD5 = true;

  private static char[] hexdigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
      'c', 'd', 'e', 'f'};

  protected static void updateApkMd5(final Context context) {
    if (!IS_LXAPKMD5){
      return;
    }
    // The worker thread reads files and preferences through the application context.
    final Context mContext = context.getApplicationContext();
    new Thread(new Runnable() {
      @Override
      public void run()
      {
        try
        {
          String apkMd5 = Md5ApkUtil.getApkMD5(mContext);
          // If no digest has been saved yet, this reads the default "0", which never equals a
          // 32-character digest, so the first run always goes on to store and report.
          String md5 = Md5ApkUtil.getConfigParams(mContext, KEY_SHARE_MD5);

          // getApkMD5 returns null when the APK cannot be found or read; the run then stops
          // without touching the preferences.
          if (TextUtils.isEmpty(apkMd5))
            return;
          if (apkMd5.equals(md5))
            return;
          // The new digest is saved before the event check, so an unchanged APK stops at the
          // equality test on the next run, even if the event is skipped below.
          Md5ApkUtil.getConfigPreferences(mContext).edit().putString(KEY_SHARE_MD5, apkMd5).apply();

          // The event is skipped when the preferences already hold a non-empty string under the
          // event ID key.
          if (isRecordEvent(mContext,EVENTID_LXAPKMD5))
            return;
          String appId = MobileUtil.getPackageName(mContext);
          String appVersion = MobileUtil.getVersionCode(mContext) + "";
          String deviceno = MobileUtil.getDeviceID(mContext);
          String imsi = MobileUtil.getIMSI(mContext);
          if ((apkMd5 == null) || (apkMd5.trim().equals(""))) {
            return;
          }
          // Fields are joined with "@#@", e.g. digest, "com.example", "12", device ID and IMSI
          // give "digest@#@com.example@#@12@#@device@#@imsi".
          String eventLabel = apkMd5 + "@#@" + appId + "@#@" + appVersion + "@#@" + deviceno + "@#@" + imsi;

          ThreadUtils.executeThread(
                  EventLog.createSaveEventThread(
                          context,
                          EVENTID_LXAPKMD5,
                          eventLabel
                  )
          );
        }
        catch (Exception e)
        {
          // Any failure on the worker thread is only logged; nothing is retried.
          LogM.e("MobileAgent",e.toString());
        }
      }
    }).start();
  }

  private static SharedPreferences getConfigPreferences(Context context)
  {
    // The file name carries the package name and is opened in private mode, so each app keeps its
    // own copy.
    return context.getSharedPreferences("jfdMoblieAgent_config_" + context.getPackageName(), Context.MODE_PRIVATE);
  }

  private static String getConfigParams(Context context, String key)
  {
    SharedPreferences dc_sp = getConfigPreferences(context);
    // Missing keys read as "0" rather than null, so callers can compare without a null check.
    return dc_sp.getString(key, "0");
  }

  /**
   * 判断是否记录过该数据
   */
  private static boolean isRecordEvent(Context context,String label) {

    // Reads the same preferences file in which updateApkMd5 stores the digest.
    SharedPreferences sp = getConfigPreferences(context);

    String time = sp.getString(label, "");

    if (time.equals("")) {
      return false;
    } else {
      return true;
    }
  }


  /**
   * 获取MD5
   * @param context
   * @return
   */
  private static String getApkMD5(Context context) {
    MessageDigest digest = null;
    // getApkFile may return null; the FileInputStream constructor then throws, the catch below
    // returns null, and updateApkMd5 treats that as no digest.
    File f = getApkFile(context);
    FileInputStream in = null;
    byte buffer[] = new byte[2048];
    int len;
    try {
      digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(f);
      // read returns -1 at end of file; only the len bytes actually filled are hashed, so a short
      // final chunk is handled.
      while ((len = in.read(buffer)) != -1) {
        digest.update(buffer, 0, len);
      }
      byte[] bs = digest.digest();
      return byteToHexString(bs);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * Reads exactly the first 16 bytes, the length of an MD5 digest. For byte 0xAB (-85), -85 >>> 4
   * & 0xf gives 0xA ('a') and -85 & 0xf gives 0xB ('b'), so it yields "ab".
   */
  private static String byteToHexString(byte[] bytes) {
    char str[] = new char[16 * 2];
    int k = 0; // 表示转换结果中对应的字符位置
    for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节,转换成16进制字符的转换
      byte byte0 = bytes[i]; // 取第 i 个字节
      str[k++] = hexdigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,>>>
      // 为逻辑右移，将符号位一起右移
      str[k++] = hexdigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
    }
    return new String(str); // 换后的结果转换为字符串

  }
  private static File getApkFile(Context context) {
    String sourceDir = null;
    //得到pm，安装包管理器
    PackageManager pm = context.getPackageManager();
    try {
      // Flag 0 requests no extra data; sourceDir is the path of the installed APK file.
      ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
      sourceDir = appInfo.sourceDir;//apk路径
      Log.i("MainActivity", sourceDir);
      // Any lookup failure makes this return null, which getApkMD5 turns into a null digest.
      return new File(sourceDir);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

}
