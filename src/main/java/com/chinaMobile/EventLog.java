/*
 * Builds, stores and uploads custom event records as pipe-separated text lines.
 * createSaveEventThread formats one event line and saves it. In the main process it goes to the
 * event table and the upload policy is triggered; in other processes it goes to a temporary table.
 * creadSendRTEventThread packs device details into the label and sends the line at once through
 * createSendEventThread. When given no line, that method instead joins a session's stored lines
 * into one upload and deletes or reverts those rows by result. createSaveListenUserThread records
 * a user switch as an ordinary event, and createMessage supplies the common fields of every upload
 * body.
 */
package com.chinaMobile;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLog {

	private static final String TAG = "MobileAgent";

	/**
	 * Separates sub-fields inside a label, while "|" separates the fields of a whole line.
	 */
	protected static final String SPLITE_CHAR = "@@";
	/**
	 * A fixed marker appended after the first-install value in lines saved outside the main
	 * process.
	 */
	protected static final String ID_REPLACE_CHAR = "Z1Bx9EuYP8lVo";
	/**
	 * The event id under which user-switch records are reported.
	 */
	private static final String KEY_ACTIVITY_EVENTID = "userID";


	/**
	 * The line has the form encodedId|encodedLabel|1|millis|orderValue followed by a newline. For
	 * example, id "buy" with label "a b" gives "buy|a+b|1|<millis>|<last id>". The third field is
	 * 1 here and 0 in real-time lines.
	 */
	protected static synchronized ThreadUtils.SafeRunnable createSaveEventThread(
			Context context, final String eventId, final String eventLabel) {

		final Context mContext = context.getApplicationContext();
		ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

			@Override
			protected void runSub() {
				StringBuffer logMsg = new StringBuffer();

				try {
					/* 先过滤 */
					String name = MobileUtil.filter(eventId);
					String lavlDesc = MobileUtil.filter(eventLabel);
					logMsg.append(URLEncoder.encode(name, "UTF-8"));
					logMsg.append("|");
					logMsg.append(URLEncoder.encode(lavlDesc, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					LogM.i(TAG, "unsupport utf-8,can't onEvent()");
					// If encoding fails, nothing is saved for this event.
					return;
				}
				logMsg.append("|");
				logMsg.append(1);
				logMsg.append("|");
				logMsg.append(System.currentTimeMillis());
				logMsg.append("|");
				if (MobileAgent.isLocalProcess) {
					/* 默认发送的是当前进程 */
					logMsg.append(MobileAgent.spDataUtil.getLastId(DataBaseUtil.TYPE_EVENT_LOG));
				} else {
					/* 处理多进程情况，继承主进程标志 */
					logMsg.append(MobileAgent.spDataUtil.getFirstInstallDate());
					logMsg.append(
							ID_REPLACE_CHAR);
				}
				// The trailing newline ends each line, so stored lines can be joined by plain
				// concatenation in createSendEventThread.
				logMsg.append("\n");
				if (MobileAgent.isLocalProcess) {
					MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_EVENT_LOG, logMsg.toString());
					// Only main-process saves trigger the upload policy. Rows in the temporary
					// table are not uploaded by this method.
					MobileAgent.uploadPolict(mContext);
				} else {
					MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_EVENT_TEMP_LOG, logMsg.toString());
				}

			}
		};
		return safer;
	}

	/**
	 * The label is replaced by an @@-joined block: channel, IMSI, manufacturer, device detail, OS,
	 * MAC, access point, screen size as width*height, and the filtered label. If a field fails to
	 * encode it is left empty but keeps its separator, so every field stays at a fixed position.
	 */
	protected static synchronized ThreadUtils.SafeRunnable creadSendRTEventThread(
			Context context, final String eventId, final String eventLabel,
			final String sessionId, final String userId) {
		final Context mContext = context.getApplicationContext();
		ThreadUtils.SafeRunnable runnable = new ThreadUtils.SafeRunnable() {

			@Override
			protected void runSub() {
				StringBuilder customMsg = new StringBuilder();
				try{
					customMsg.append(URLEncoder.encode(MobileConfig.getChannelID(), "UTF-8"));
				}catch(UnsupportedEncodingException e){
					customMsg.append("");
				}
				customMsg.append(SPLITE_CHAR);
				customMsg.append(MobileUtil.getIMSI(mContext));
				customMsg.append(SPLITE_CHAR);
				customMsg.append(MobileUtil.getManufacturer());
				customMsg.append(SPLITE_CHAR);
				customMsg.append(MobileUtil.getDeviceDetail());
				customMsg.append(SPLITE_CHAR);
				try {
					customMsg.append(URLEncoder.encode(MobileUtil.getPhoneOS(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					customMsg.append("");
				}
				customMsg.append(SPLITE_CHAR);
				customMsg.append(MobileUtil.getMacAddress(mContext));
				customMsg.append(SPLITE_CHAR);
				customMsg.append(MobileUtil.getAccessPoint(mContext));
				customMsg.append(SPLITE_CHAR);
				customMsg.append(MobileUtil.getScreenWidth(mContext) + "*"
						+ MobileUtil.getScreenHeight(mContext));
				customMsg.append(SPLITE_CHAR);
				try {
					customMsg.append(URLEncoder.encode(MobileUtil.filter(eventLabel),
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					customMsg.append("");
				}
				StringBuilder logMsg = new StringBuilder();
				try {
					String name = MobileUtil.filter(eventId);
					// The whole block is URL-encoded again as the line's second field, so its "@@"
					// becomes "%40%40" and any "|" inside it cannot split the line.
					logMsg.append(URLEncoder.encode(name, "UTF-8"))
							.append("|")
							.append(URLEncoder.encode(customMsg.toString(),
									"UTF-8")).append("|").append("0").append("|")
							.append(System.currentTimeMillis()).append("\n");
					// The line is sent on a new thread and is never stored. Because currentMsg is
					// non-empty, the sender skips all table updates, so a failed send is not
					// retried.
					new Thread(createSendEventThread(mContext, sessionId,
							userId, logMsg.toString())).start();
				} catch (UnsupportedEncodingException e) {
					return;
				}
			}
		};
		return runnable;
	}

	protected static synchronized ThreadUtils.SafeRunnable createSendEventThread(
			Context context, final String sessionId, final String userId,
			final String currentMsg) {

		final Context mContext = context.getApplicationContext();
		ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

			@Override
			protected void runSub() {
				synchronized (this) {		
					StringBuffer logMsg = new StringBuffer();
					List<DataBaseUtil.LogDataEntity> logs = null;
					// A non-empty currentMsg is sent on its own. Otherwise the session's stored
					// event rows are read and joined into one body.
					if (!TextUtils.isEmpty(currentMsg)) {
						logMsg.append(currentMsg);
					} else {
						/* 该会话的多条日志合并为一次发送 */
						logs = MobileAgent.mDataBaseUtil.getLog(DataBaseUtil.TYPE_EVENT_LOG, sessionId);
						// getLog must return a list rather than null, because size is called on it
						// directly.
						if (0 == logs.size()) {
							return;
						}
						for (DataBaseUtil.LogDataEntity item : logs) {
							logMsg.append(item.getContent());
						}

					}
					// Guards against stored rows whose content is all empty.
					if (TextUtils.isEmpty(logMsg)) {
						return;
					}

					int responseValue;
					JSONObject obj = createMessage(mContext);

					try {
						obj.put("sid", sessionId);
						obj.put("logJsonAry", logMsg);
						obj.put("mac", MobileUtil.getMacAddress(mContext));
						try {
							obj.put("deviceDetail",
									URLEncoder.encode(
											MobileUtil.getDeviceDetail(),
											"UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							obj.put("deviceDetail", "");
						}
						try {
							obj.put("manufacturer", URLEncoder.encode(
									MobileUtil.getManufacturer(), "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							obj.put("manufacturer", "");
						}
						try {
							obj.put("phoneOs", URLEncoder.encode(
									MobileUtil.getPhoneOS(), "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							obj.put("phoneOs", "");
						}
						obj.put("accessPoint",
								MobileUtil.getAccessPoint(mContext));
						obj.put("userId", userId);
						responseValue = HttpUtil.HttpPostData(
								MobileConfig.uploadUrl("http://stats.example/mmsdk/mmsdk?func=mmsdk:posteventlog"), obj.toString());
						// When currentMsg is null, the whole batch shares one outcome: every
						// loaded row is deleted on success or IO failure and reverted otherwise.
						if (null == currentMsg) {
							if (HttpUtil.CODE_SUCCESS == responseValue) {
								MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_EVENT_LOG, logs);
							} else if (HttpUtil.CODE_IOFAILURE == responseValue) {
								MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_EVENT_LOG, logs);
							} else {
								MobileAgent.mDataBaseUtil.reverState(DataBaseUtil.TYPE_EVENT_LOG, logs);
							}
						}

					} catch (JSONException e) {
						// 无法组装的日志视为脏数据删除
						if (null == currentMsg) {
							MobileAgent.mDataBaseUtil.delLogs(DataBaseUtil.TYPE_EVENT_LOG, logs);
							LogM.i(TAG, "SDK del a dirty data");
						}
					}
				}
			}

		};

		return safer;
	}

	/**
	 * The label has the form userId (or "guest" if null or empty), then oldUserId (or "other" only
	 * if null, so an empty value stays empty), then channel, IMSI, device detail, OS, MAC and
	 * access point, all joined by "@@".
	 */
	protected static ThreadUtils.SafeRunnable createSaveListenUserThread(
			Context context, final String userId, final String oldUserId) {
		final Context mContext = context.getApplicationContext();
		ThreadUtils.SafeRunnable runnable = new ThreadUtils.SafeRunnable() {

			@Override
			protected void runSub() {
				StringBuilder logMsg = new StringBuilder();

				if (null != userId && !userId.equals("")) {
					logMsg.append(userId);
				} else {
					logMsg.append("guest");
				}
				logMsg.append(SPLITE_CHAR);
				if (null == oldUserId) {
					logMsg.append("other");
				} else {
					logMsg.append(oldUserId);
				}
				logMsg.append(SPLITE_CHAR);
				try{
					logMsg.append(URLEncoder.encode(MobileConfig.getChannelID(), "UTF-8"));
				}catch(Exception e){
					logMsg.append("");
				}
				logMsg.append(SPLITE_CHAR);
				logMsg.append(MobileUtil.getIMSI(mContext));
				logMsg.append(SPLITE_CHAR);
				logMsg.append(MobileUtil.getDeviceDetail());
				logMsg.append(SPLITE_CHAR);
				try {
					logMsg.append(URLEncoder.encode(MobileUtil.getPhoneOS(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					logMsg.append("");
				}
				logMsg.append(SPLITE_CHAR);
				logMsg.append(MobileUtil.getMacAddress(mContext));
				logMsg.append(SPLITE_CHAR);
				logMsg.append(MobileUtil.getAccessPoint(mContext));
				// The record goes through the normal event path under the fixed user-switch id.
				MobileAgent.onEvent(mContext, KEY_ACTIVITY_EVENTID, logMsg.toString());
			}
		};
		return runnable;
	}


	/**
	 * If a put fails, the exception is only printed and the partly filled object is returned, so
	 * callers always get a non-null object.
	 */
	protected static JSONObject createMessage(Context context) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("pid", MobileUtil.getPID());
			obj.put("protocolVersion",
					"3.1.4");
			obj.put("sdkVersion", "3.8.0");
			obj.put("cid", MobileUtil.getCid(context));
			obj.put("appKey", MobileConfig.getAppId());
			obj.put("packageName",
					MobileUtil.getPackageName(context));
			obj.put("versionCode",
					MobileUtil.getVersionCode(context));
			obj.put("versionName",
					MobileUtil.getVersionName(context));
			obj.put("sendTime",
					System.currentTimeMillis());
			obj.put("deviceId",
					MobileUtil.getDeviceID(context));
			obj.put("androidId",
					MobileUtil.getAndroidID(context));
			try {
				// If the channel cannot be encoded, it is sent as an empty string.
				obj.put("channel", URLEncoder.encode(MobileConfig.getChannelID(),
						"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				obj.put("channel", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return obj;
	}

}
