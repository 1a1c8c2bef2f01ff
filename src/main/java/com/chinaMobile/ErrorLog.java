/*
 * Stores error messages as small JSON records in the local log table under the error type, and
 * later uploads each stored record on its own. saveErrLog wraps one message with its time, its
 * URL-encoded text, an order number and the current session id, then saves the JSON string through
 * the shared database helper. createSendErrorLogThread returns a runnable that reads the stored
 * error rows and schedules one send task per non-empty row. Each send task adds app and device
 * fields and posts the record, then deletes the row or reverts its state depending on the HTTP
 * result. Both methods use MobileAgent's shared database and preference helpers.
 */
package com.chinaMobile;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLog {

	private static final String TAG = "MobileAgent";

	/**
	 * The caller must pass a non-null message, because trim runs before the try block. Blank or
	 * whitespace-only messages are dropped without storing anything.
	 */
	protected static synchronized void saveErrLog(String erroLog) {
		if (!erroLog.trim().equals("")) {
			try {
				JSONObject errJso = new JSONObject();
				JSONArray errorArry = new JSONArray();
				JSONObject itemjso = new JSONObject();
				itemjso.put("occurtime", System.currentTimeMillis());
				// The text is URL-encoded so it survives as a plain JSON string value; for example
				// "a b" becomes "a+b".
				itemjso.put("errmsg", URLEncoder.encode(erroLog, "UTF-8"));
				itemjso.put("orderNum", MobileAgent.spDataUtil.getLastId(DataBaseUtil.TYPE_ERR_LOG));
				errorArry.put(itemjso);
				// Each stored row is a whole session object whose array holds exactly one item, so
				// every row can be uploaded on its own.
				errJso.put("sid", MobileAgent.sessionID);
				errJso.put("errjsonary", errorArry);
				LogM.i(TAG, "errJso" + errJso.toString());
				MobileAgent.mDataBaseUtil.saveLog(DataBaseUtil.TYPE_ERR_LOG, errJso.toString());
			} catch (JSONException e) {
				LogM.i(TAG, "json exception,lost catch Exception");
			} catch (UnsupportedEncodingException e) {
				LogM.i(TAG, "unsupport utf-8,lost catch Exception");
			} catch (Exception e) {
				// Any other exception from the helpers is only logged, and the message is not
				// stored.
				LogM.i(TAG, "Error from createSaveErrThread()" + e.toString());
			}
		}
	}

	/**
	 * The runnable does nothing until it is run. It keeps the application context, so a task that
	 * outlives its caller does not hold on to the caller's context.
	 */
	protected static synchronized ThreadUtils.SafeRunnable createSendErrorLogThread(
			Context context) {
		final Context mContext = context.getApplicationContext();
		ThreadUtils.SafeRunnable safer = new ThreadUtils.SafeRunnable() {

			@Override
			protected void runSub() {
				// The lock is the runnable instance itself. It only serializes runs of this same
				// runnable; runnables from separate calls can read the same rows at the same time.
				synchronized (this) {
					List<DataBaseUtil.LogDataEntity> errorLogs = MobileAgent.mDataBaseUtil.getLog(DataBaseUtil.TYPE_ERR_LOG,
							null);
					// getLog must return a list rather than null, because size is called on it
					// directly.
					if (0 == errorLogs.size()) {
						return;
					}
					for (final DataBaseUtil.LogDataEntity item : errorLogs) {
						final String errLog = item.getContent();
						if (!TextUtils.isEmpty(errLog)) {
							// Each row gets its own send task, so the outer loop finishes before
							// the uploads do, and one row's result never affects another row.
							ThreadUtils
									.executeSendThread(new ThreadUtils.SafeRunnable() {

										@Override
										protected void runSub() {
											try {
												// The stored JSON is parsed back and the app and
												// device fields are added at send time. sendTime
												// therefore records the upload moment, while
												// occurtime records when the error was saved.
												JSONObject errLogMsg = new JSONObject(
														errLog);
												errLogMsg.put("pid",
														MobileUtil.getPID());
												errLogMsg
														.put("protocolVersion",
																"3.1.4");
												errLogMsg
														.put("sdkVersion",
																"3.8.0");
												errLogMsg
														.put("cid",
																MobileUtil
																		.getCid(mContext));
												errLogMsg
														.put("deviceId",
																MobileUtil
																		.getDeviceID(mContext));
												errLogMsg
														.put("appKey",
																MobileConfig
																		.getAppId());
												errLogMsg
														.put("packageName",
																MobileUtil
																		.getPackageName(mContext));
												errLogMsg
														.put("versionCode",
																MobileUtil
																		.getVersionCode(mContext));
												errLogMsg
														.put("versionName",
																MobileUtil
																		.getVersionName(mContext));
												errLogMsg
														.put("sendTime",
																System.currentTimeMillis());
												errLogMsg
														.put("androidId",
																MobileUtil
																		.getAndroidID(mContext));
												int responseValue = HttpUtil
														.HttpPostData(
																MobileConfig.uploadUrl("http://stats.example/mmsdk/mmsdk?func=mmsdk:posterrlog"),
																errLogMsg
																		.toString());
												// 1 和 3 时删除日志，其余恢复状态待重发
												if (HttpUtil.CODE_SUCCESS == responseValue
														|| HttpUtil.CODE_IOFAILURE == responseValue) {
													MobileAgent.mDataBaseUtil
															.delLogWithId(DataBaseUtil.TYPE_ERR_LOG,
																	item.getId());
												} else {
													MobileAgent.mDataBaseUtil
															.reverStateWithId(
																	DataBaseUtil.TYPE_ERR_LOG,
																	item.getId());
												}
											} catch (JSONException e) {
												// A row that cannot be parsed would fail the same
												// way on every retry, so it is deleted instead of
												// being reverted.
												MobileAgent.mDataBaseUtil.delLogWithId(DataBaseUtil.TYPE_ERR_LOG,
														item.getId());
												LogM.i(TAG,
														"SDK del a dirty data");
											}
										}
									});
						}

					}
				}
			}
		};
		return safer;
	}

}
