/*
 * Collects device, app, network and hardware facts as static methods that turn failures into
 * fallbacks such as "", "unknown", 0 or -1. The version and package lookups first ask MobileConfig
 * for an override and query the PackageManager only when none is set. getCid builds a lasting
 * identifier by hashing the first usable source among device ID, MAC, Android ID, IMSI and a
 * random UUID. It caches the result through MobileAgent.spDataUtil so later calls return the
 * stored value. MD5, filter and changeNull are shared helpers that shape the strings the other
 * methods return.
 */
package com.chinaMobile;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class MobileUtil {

	private static final String TAG = "MobileUtils";
	/**
	 * isValidAndroidId rejects any Android ID in this lowercase list, after lowercasing its input,
	 * so getCid never hashes these values.
	 */
	private static final List<String> mInvalidAndroidId = new ArrayList<String>() {
		{
			add("9774d56d682e549c");
			add("0123456789abcdef");
		}
	};

	public static int getVersionCode(Context context) {
		// -1 from MobileConfig means no override is set, so the PackageManager value is used. -1
		// is also the result if that lookup throws.
		int versionCode = MobileConfig.getCustomizeVersionCode();
		if (versionCode == -1) {
			try {
				PackageManager pm = context.getApplicationContext()
						.getPackageManager();
				versionCode = pm.getPackageInfo(context.getApplicationContext()
								.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				e.printStackTrace();
				versionCode = -1;
			}
		}
		return versionCode;

	}

	public static String getVersionName(Context context) {

		String versionName;

		// A null override means none is set. The result is "" if the package lookup throws, and
		// changeNull also turns a null versionName into "".
		versionName = MobileConfig.getCustomizeVersionName();
		if (versionName == null) {
			versionName = "";
			try {
				PackageManager pm = context.getApplicationContext()
						.getPackageManager();
				versionName = pm.getPackageInfo(context.getApplicationContext()
								.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return changeNull(versionName);

	}

	public static int findUID(Context context) {
		int uid;
		try {
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();
			String pkg = context.getApplicationContext().getPackageName();
			// The flag asks for activity info too, but only uid is read. -1 is returned if the
			// lookup throws.
			ApplicationInfo ai = pm.getApplicationInfo(pkg,
					PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (Exception e) {
			e.printStackTrace();
			uid = -1;
		}
		return uid;
	}

	/**
	 * Description: 获取包名 <br>
	 *
	 * @param context
	 * @return String<br>
	 */
	public static String getPackageName(Context context) {

		String packagename;
		// Null from MobileConfig means no override, so context.getPackageName() is used. If that
		// throws, "" is kept.
		packagename = MobileConfig.getCustomizePackageName();
		if (packagename == null) {
			packagename = "";
			try {
				packagename = context.getPackageName();
			} catch (Exception e) {
			}
		}
		return changeNull(packagename);

	}

	public static String getSessionId(Context c, String appKey) {
		String sessionId = "";
		try {
			Random random = new Random();
			// A random digit from 0 to 9 is mixed in, so two calls in the same millisecond with
			// the same inputs can still give different hashes.
			int randomDigit = random.nextInt(10);
			String oldsessionId = MD5(
					(System.currentTimeMillis() + appKey + getDeviceID(c)
							+ getMacAddress(c) + randomDigit));
			// Keeps 16 of the 32 hex characters of the digest, from index 8 through 23. If
			// anything throws, sessionId stays "".
			sessionId = String.valueOf(oldsessionId.toCharArray(), 8, 16);
		} catch (Exception e) {
		}
		return changeNull(sessionId);

	}

	public static String getMacAddress(Context context) {

		String mac = "";
		try {
			// Below API 22 the MAC comes from WifiManager and needs ACCESS_WIFI_STATE. From API 22
			// on it is read from the wlan0 network interface.
			if (Build.VERSION.SDK_INT < 22) {
				if (CheckUtil.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
					WifiManager wm = (WifiManager) context
							.getApplicationContext().getSystemService(
									Context.WIFI_SERVICE);
					mac = wm.getConnectionInfo().getMacAddress();
					if (mac == null || mac.equals("")) {
						mac = "unknown";
					}
				} else {
					LogM.w("MobileUtils", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?");
					mac = "unknown";
				}
			} else {
				// Only the interface named wlan0 (any case) is used. If there is none, the loop
				// ends and the method returns changeNull(""), which is "".
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0")) {
						continue;
					}

					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						// wlan0 exists but reports no hardware address.
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte gives two uppercase hex digits and a colon, so bytes 0x0A and
						// 0xFF give "0A:FF:". The trailing colon is removed below, giving "0A:FF".
						res1.append(String.format("%02X:", b));
					}

					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		} catch (Exception e) {
			LogM.w("MobileUtils",
					"Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
			mac = "unknown";
		}
		return changeNull(mac);
	}

	public static boolean isMobileNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo aActiveInfo = cm.getActiveNetworkInfo();
			if (aActiveInfo != null && aActiveInfo.isConnected()
					&& aActiveInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
				return true;
			}
		} catch (Exception e) {

		}
		LogM.i(TAG, "非数据流量");
		return false;
	}

	/**
	 * Description: 获取imei <br>
	 *
	 * @param context
	 * @return String<br>
	 */
	public static String getDeviceID(Context context) {
		String DeviceID = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing permission, leaves "". A null device ID becomes ""
			// in filter.
			DeviceID = tm.getDeviceId();
		} catch (Exception e) {
		}

		return filter(DeviceID);

	}

	/**
	 * Returns "" for null and cuts inputs longer than 2001 characters to their first 2000. A
	 * 2001-character input stays whole, while a 2002-character one becomes 2000. Every backslash
	 * and vertical bar is then removed.
	 */
	protected static String filter(String input) {
		if (input == null)
			return "";

		if (tooLong(input, 2001)) {
			input = input.substring(0, 2000);
		}
		input = input.replace("\\", "");
		input = input.replace("|", "");
		return input;
	}

	/**
	 * The test is strictly greater than max, and null is never too long.
	 */
	protected static boolean tooLong(String s, int max) {
		return s != null && s.length() > max;
	}

	/**
	 * 32位MD5加密.
	 *
	 */

	public static String MD5(String s) {
		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			// Each char is narrowed to its low 8 bits before hashing. ASCII input hashes like its
			// bytes, but chars above 0xFF lose their high byte.
			char[] value = s.toCharArray();
			byte[] bs = new byte[value.length];
			for (int i = 0; i < value.length; i++) {
				bs[i] = (byte) value[i];
			}
			byte[] mis = messagedigest.digest(bs);
			StringBuilder stringBuffer = new StringBuilder();
			for (int j = 0; j < mis.length; j++) {
				// Masking gives 0..255, and values below 16 get a leading zero. Each byte
				// therefore gives two lowercase hex digits, and the result is 32 characters. A
				// null s throws inside the try and returns "".
				int i = mis[j] & 0xff;
				if (i < 16)
					stringBuffer.append("0");
				stringBuffer.append(Integer.toHexString(i));

			}
			return stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getCellId(Context context) {

		String CellID = "";
		try {
			// Returns "" unless CheckUtil confirms the location permissions. If the cell location
			// is not a GsmCellLocation, the cast fails, the exception is caught and "" is
			// returned.
			if (!CheckUtil.checkPermission(context,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				return "";
			}

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (CheckUtil.checkPermission(context,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
				CellID = String.valueOf(gcl.getCid());
			}
		} catch (Exception e) {
		}

		return CellID;

	}

	/**
	 * Description: 获取cid<br>
	 *
	 * @param context
	 * @return String<br>
	 */
	public static String getCid(Context context) {
		String cid = "";
		try {
			// A cached cid is returned first, so the source used on the first successful call
			// fixes the value for later calls.
			cid = (String) MobileAgent.spDataUtil.get("mm_cid", "");
			if (!TextUtils.isEmpty(cid)) {
				return cid;
			}

			String deviceId = getDeviceID(context);
			// Each branch below hashes its source with MD5 and keeps 18 hex characters starting at
			// index 7. The length tests skip short values: "unknown" from getMacAddress has 7
			// characters, so it fails the MAC test of more than 8.
			if (deviceId != null && deviceId.length() > 6) {
				cid = String.valueOf(MD5(deviceId).toCharArray(), 7, 18);
				saveCid(cid);
				return cid;
			}

			// 如果imei为空再取mac作为原始生成
			String macAddress = getMacAddress(context);
			if (macAddress != null && macAddress.length() > 8) {
				cid = String.valueOf(MD5(macAddress).toCharArray(), 7, 18);
				saveCid(cid);
				return cid;
			}

			// 如果imei和mac都为空，再取android id
			String androidId = getAndroidID(context);
			if (isValidAndroidId(androidId)) {
				cid = String.valueOf(MD5(androidId).toCharArray(), 7, 18);
				saveCid(cid);
				return cid;
			}

			String imsi = getIMSI(context);
			if (imsi != null && imsi.length() > 0) {
				cid = String.valueOf(MD5(imsi).toCharArray(), 7, 18);
				saveCid(cid);
				return cid;
			}

			// If there is no hardware or subscriber source, a random UUID is hashed. It stays the
			// same only as long as the stored value survives.
			cid = String.valueOf(MD5(UUID.randomUUID().toString())
					.toCharArray(), 7, 18);
			saveCid(cid);
		} catch (Exception e) {
			// On an exception, cid keeps whatever was assigned last, possibly the "" it started
			// with.
			LogM.e("MobileAgent", "error from getCid() " + e.getMessage());
		}
		return cid;
	}

	private static void saveCid(String cid) {
		// Empty values are not stored, so the next call derives the identifier again.
		if (!TextUtils.isEmpty(cid)) {
			MobileAgent.spDataUtil.put("mm_cid", cid);
		}
	}

	public static String getCarrierName(Context context) {
		String name = "";
		try {
			TelephonyManager mgr = (TelephonyManager) context
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			name = mgr.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return changeNull(name);
	}

	public static String getCountryCode() {
		String country = "";
		try {
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {

		}
		return changeNull(country);
	}

	public static String getLanguageCode() {
		String language = "";
		try {
			language = Locale.getDefault().getLanguage();
		} catch (Exception e) {

		}
		return changeNull(language);
	}

	public static String getAccessPoint(Context context) {
		try {

			// The result is "wifi" for a Wi-Fi network, or else the active network's trimmed extra
			// info. It is "unknown" when the permission is missing, there is no active network,
			// there is no extra info, or an error occurs.
			if (CheckUtil.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getApplicationContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);
				NetworkInfo aActiveInfo = cm.getActiveNetworkInfo();

				if (aActiveInfo == null) {
					return "unknown";
				}
				if (aActiveInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return "wifi";
				} else {
					String extrainfo = aActiveInfo.getExtraInfo();
					if (extrainfo == null) {
						return "unknown";
					}
					LogM.i("MobileUtils", "net type:" + extrainfo);
					return extrainfo.trim();
				}
			} else {

				return "unknown";
			}
		} catch (Exception e) {
			LogM.w("MobileUtils",
					"Could not read ACCESSPOINT, forget to include ACCESS_NETSTATE_STATE permission?", e);
			return "unknown";
		}

	}

	public static String getIMSI(Context context) {

		String imsi = "";
		try {

			TelephonyManager tm = (TelephonyManager) context
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);

			if (tm != null) {

				// A null subscriber ID or any exception leaves "".
				String subscriberId = tm.getSubscriberId();
				if (subscriberId != null) {
					imsi = subscriberId.trim();
				}
				LogM.i("MobileUtils", imsi);
			}

		} catch (Exception e) {
			imsi = "";
			LogM.i("MobileUtils", "can't not read imsi");
		}
		return changeNull(imsi);
	}

	public static String getManufacturer() {
		return filter(Build.MANUFACTURER);
	}

	public static String getPhoneOS() {
		return filter("android " + Build.VERSION.RELEASE);
	}

	/**
	 * 屏幕宽
	 *
	 * @param context
	 */
	public static int getScreenWidth(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			return dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 屏幕高
	 *
	 * @param context
	 */
	public static int getScreenHeight(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 屏幕单位英寸的像素点数 *
	 *
	 * @param context
	 */
	public static int getScreenDensityDpi(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			return dm.densityDpi;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * * 返回屏幕密度
	 *
	 * @param context
	 */
	public static int getScreenDensity(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// The float density is cut to an int, so 2.75 becomes 2 and 1.5 becomes 1.
			return (int) density;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getDeviceDetail() {

		return filter(Build.MODEL);

	}

	public static String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		InputStream is = null;
		Process process = null;
		try {
			// Runs cat on the cpufreq file in a child process and reads its output in 24-byte
			// chunks.
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			process = cmd.start();
			is = process.getInputStream();
			byte[] re = new byte[24];
			while (is.read(re) != -1) {
				result = result + new String(re);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "";
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Ends the child and closes its remaining pipes.
			if (process != null) {
				process.destroy();
			}
		}
		// trim strips the trailing newline and any zero bytes left in a partly filled buffer.
		return result.trim();
	}

	/**
	 * 获得cpu当前频率
	 *
	 */
	public static String getCurCpuFreq() {
		FileReader fr = null;
		try {
			// Only the first line is read. A missing file gives "", and so does an empty file,
			// because null from readLine throws inside the try.
			fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			return text.trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fr.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}

	public static String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";
		String firstLine;
		FileReader fr = null;
		BufferedReader bfReader = null;
		try {
			fr = new FileReader(memInfoPath);
			bfReader = new BufferedReader(fr, 8192);

			firstLine = bfReader.readLine();
			if (firstLine == null) {
				return "";
			}
			// Takes the text between ": " and the character before the first "k", then trims it.
			// For example, "MemTotal:        3809624 kB" gives "3809624", a value in kB.
			String memStr = firstLine.substring(firstLine.indexOf(":") + 2,
					firstLine.indexOf("k") - 1).trim();

			LogM.i("MobileUtils", memStr);
			return changeNull(memStr);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fr.close();
				bfReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";

	}

	public static String getNetWorkType(Context context) {
		String Net_type = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo aActiveInfo = cm.getActiveNetworkInfo();
			// Returns "" when disconnected. Wi-Fi gives "WIFI" and mobile gives TelephonyManager's
			// numeric network type as text. Any other type stays "".
			if (aActiveInfo == null || !aActiveInfo.isConnected()) {
				return "";
			}
			String type = aActiveInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				Net_type = "WIFI";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Net_type = tm.getNetworkType() + "";
			}
		} catch (Exception e) {
		}

		return Net_type;
	}

	public static String getSimOperator(Context context) {

		TelephonyManager manager = (TelephonyManager)context.getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// With airplane mode on, the result is "0" without reading the SIM.
		int airplaneMode = Settings.System.getInt(context
				.getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		if (airplaneMode == 1) {
			return "0";
		}

		String simOperator = manager.getSimOperator();
		// The fixed operator codes below map to "1", "2" or "3", and any other code gives "0".
		if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
			return "1";
		} else if ("46001".equals(simOperator)) {
			return "2";
		} else if ("46003".equals(simOperator)) {
			return "3";
		} else {
			return "0";
		}
	}

	/**
	 * Description: 生成32位unionId <br>
	 *
	 * @return String<br>
	 */
	public static String generateNonce32() {
		// A random UUID with its hyphens removed leaves 32 hex characters.
		String nonce = UUID.randomUUID().toString();
		//不要"-"
		nonce = nonce.replaceAll("-", "");
		return nonce;

	}

	/*
	 * 获取yyyyMMddHHmmssSSS格式的时间戳
	 */
	public static String getFormatTimestamp() {
		// Formats with the default locale and time zone, to millisecond precision.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	private static String changeNull(String input) {
		// Null and empty both become "", so callers of changeNull never get null.
		if (TextUtils.isEmpty(input)) {
			input = "";
		}
		return input;
	}

	/**
	 * 判断是否在应用程序的进程信息中
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isLocalAppProcess(Context ctx) {

		// True only when the running process whose pid equals this one is named exactly as the
		// package. A separately named process of the same app gives false, as does a null process
		// list.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = mActivityManager
				.getRunningAppProcesses();
		if (list == null) {
			return false;
		}

		ActivityManager.RunningAppProcessInfo apInfo = null;

		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.pid == pid) {
				apInfo = info;
				break;
			}
		}

		if (apInfo == null) {
			return false;
		}

		if (apInfo.processName.equals(ctx.getPackageName())) {
			return true;
		}
		return false;
	}

	/*
	 * 判断当前网络状态是否是WIFI 返回值 true:是 false:否
	 */
	protected static boolean isWiFi(Context ctx) {

		try {

			ConnectivityManager con = (ConnectivityManager) ctx
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = con.getActiveNetworkInfo();

			if (networkInfo != null) {
				// Only the active network's type is checked, not whether it is connected.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					LogM.i("MobileUtils", "is wifi");
					return true;
				}
			}
		} catch (Exception e) {
			LogM.w("MobileUtils", "Could not read WIFI state, forget to include ACCESS_NETWORK_STATE permission?");
		}
		LogM.i("MobileUtils", "not wifi");
		return false;
	}

	public static String getAndroidID(Context ctx) {
		String androidId = "";
		try {
			// Exceptions leave "". A null from Settings is returned unchanged.
			androidId = android.provider.Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}

	public static boolean isValidAndroidId(String androidId) {
		if (TextUtils.isEmpty(androidId)) {
			return false;
		}
		// The input is lowercased before the lookup, so uppercase forms of listed values are also
		// rejected.
		return !mInvalidAndroidId.contains(androidId.toLowerCase());
	}

	public static int getPID() {
		return 1;
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
