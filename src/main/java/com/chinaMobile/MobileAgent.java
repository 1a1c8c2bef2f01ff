/*
 * Static entry point of an analytics SDK. init or joinDu stores the app and channel IDs, creates
 * the preferences and database helpers, starts or continues a session and sets isInit. In the
 * app's own process, they also start first-run cleanup, upload recovery, system-log collection and
 * a network-change receiver. The recording calls (onResume, onPause, onEvent, onEventRT,
 * listenUser) pass isInit to CheckUtil and hand the actual work to ThreadUtils background threads.
 * Uploads go through uploadPolict, which compares the stored count with the batch limit, then
 * manualUploadLog, which checks process, Wi-Fi and network before calling each per-type sender.
 * spDataUtil, mDataBaseUtil and sessionID are static and are filled in by init or joinDu.
 */
package com.chinaMobile;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class MobileAgent {
  protected static final String TAG = "MobileAgent";
  protected static final String TAGRUN = "MobileAgentRun";

  /**
   * Set by both init and joinDu after setup succeeds; the public recording and upload calls pass
   * it to CheckUtil before doing any work.
   */
  protected static boolean isInit = false;
  /**
   * Set only by joinDu; once true, further joinDu calls only refresh the APK digest.
   */
  protected static boolean isInitJoin = false;
  protected static SpDataUtil spDataUtil;
  protected static DataBaseUtil mDataBaseUtil;
  /**
   * Replaced by sessionPolicy when the session times out or is still empty; real-time events send
   * it along.
   */
  protected static String sessionID;
  /**
   * Starts true and is re-measured during init or joinDu; only the app's own process does uploads
   * and the one-time background setup.
   */
  protected static boolean isLocalProcess = true;

  /**
   * These are preference keys for the time stamps that spDataUtil checks for session timeout and
   * the seven-day phone-number lookup.
   */
  protected static final String KEY_SESSION_TIME = "session_time_key";
  protected static final String KEY_SHARE_IS_FIRST = "is_first_run";
  protected static final String KEY_GET_MOBILE_TIME = "get_mobile_time_key";

  public static void init(Context context,String appID,String channelID) {

      // When CheckUtil rejects the context, current state or appID, init returns without changing
      // anything.
      if (!CheckUtil.checkInitCondition(
              context,
              isInit,
              appID)
      )
      {
          return;
      }

      // This check sits outside the try block, so an empty or over-long appID reaches the caller
      // as a RuntimeException instead of being logged.
      if (TextUtils.isEmpty(appID) || MobileUtil.tooLong(appID,50)) {
      LogM.e(TAG, "Exception occurent in init ,appID cann't be empty or lenth more 50");
      throw new RuntimeException("Exception occurent in init ,appID cann't be empty or lenth more 50");
    }

    try {
      if (TextUtils.isEmpty(channelID)) {
          channelID = "0";
      } else if (MobileUtil.tooLong(channelID,100)) {
          // An over-long channel ID is cut to its first 99 characters, e.g. 150 characters become
          // 99, and only an error is logged.
          channelID = channelID.substring(0, 99);
          LogM.e(TAG, "Channel ID length cannot exceed 100");
      }

        //获得application 的context
      Context mContext = context.getApplicationContext();
        isLocalProcess = MobileUtil.isLocalAppProcess(mContext);

        //配置读取
      MobileConfig.setAppId(appID);
      // spDataUtil and mDataBaseUtil are assigned next, ahead of sessionPolicy, which reads both.
      MobileConfig.setChannelID(channelID);
      //初始化 sp
      spDataUtil = SpDataUtil.instance(mContext);
      //初始化 DBManager
      mDataBaseUtil =DataBaseUtil.instance(mContext);

      //session策略
      MobileAgent.sessionPolicy(mContext);

      //提前获取cid
      MobileUtil.getCid(mContext);

      // isInit becomes true only after all setup above has run; if any step throws, it stays false
      // and the catch only logs.
      isInit = true;


      if(isLocalProcess) {
        // Stored data from older SDK versions is cleared only when isFirst reports a first run for
        // this key.
        if(spDataUtil.isFirst(KEY_SHARE_IS_FIRST)){
        ThreadUtils.executeThread(HanlderOldData.startRemoveData(mContext));
      }
      //修复未发送成功，但已从temp表copy到data表的数据
      ThreadUtils.executeSendThread(
              mDataBaseUtil.reverAllDataUploadState()
      );
      // On API 14 and later, MActivityLifecycle callbacks take over the per-activity work; on
      // older versions the system log and crash listener start here directly.
      if(android.os.Build.VERSION.SDK_INT >= 14) {
        //14以上使用Activity生命周期回调
        ((Application) mContext).registerActivityLifecycleCallbacks(
                new MActivityLifecycle()
        );

      } else{
          createAndSendSysLog(mContext);
          if(MobileConfig.isAutoListenCrash()){
              listenCrash(mContext);
          }

      }

      // The network-change receiver is registered only in the app's own process, together with the
      // other background work above.
      BroadcastReceiverUtil.registerNetChangeReceiver(mContext);
      }
      LogM.i(TAG,"DataUSDK init success");

    } catch (Exception e) {
      // Failures after the appID check are logged, not rethrown, so a failed init leaves isInit
      // false and later calls are rejected.
      LogM.e(TAG,"DataUSDK init failed");
        LogM.e(TAGRUN,e.toString());
    }
  }

  /**
   * 不基于Activity生命周期回调的初始化方式
   *
   * @param context
   */
  public static void joinDu(Context context,String appID,String channelID) {
      // A repeated joinDu skips all setup and only recomputes the APK digest.
      if(isInitJoin){
          LogM.i(TAG,"already joinDu");
          Md5ApkUtil.updateApkMd5(context);
          return;
      }

      // This follows the same checks as init but tests isInitJoin, so joinDu can still run after a
      // plain init.
      if (!CheckUtil.checkInitCondition(
              context,
              isInitJoin,
              appID)
      )
      {
          return;
      }

      if (TextUtils.isEmpty(appID) || MobileUtil.tooLong(appID,50)) {
          LogM.e(TAG, "Exception occurent in joinDu ,appID cann't be empty or lenth more 50");
          throw new RuntimeException("Exception occurent in joinDu ,appID cann't be empty or lenth more 50");
      }

      try {
          if (TextUtils.isEmpty(channelID)) {
              channelID = "0";
          } else if (MobileUtil.tooLong(channelID,100)) {
              channelID = channelID.substring(0, 99);
              LogM.e(TAG, "Channel ID length cannot exceed 100");
          }

          //获得application 的context
          Context mContext = context.getApplicationContext();
          isLocalProcess = MobileUtil.isLocalAppProcess(mContext);

          //配置读取
          MobileConfig.setAppId(appID);
          MobileConfig.setChannelID(channelID);
          //初始化 sp
          spDataUtil = SpDataUtil.instance(mContext);
          //初始化 DBManager
          mDataBaseUtil =DataBaseUtil.instance(mContext);

          //session策略
          MobileAgent.sessionPolicy(mContext);

          //提前获取cid
          MobileUtil.getCid(mContext);

          // Both flags are set, so the recording calls that test isInit accept data after joinDu
          // as well.
          isInitJoin = true;
          isInit = true;


          if(isLocalProcess) {
              if(spDataUtil.isFirst(KEY_SHARE_IS_FIRST)){
                  ThreadUtils.executeThread(HanlderOldData.startRemoveData(mContext));
              }
              //修复未发送成功，但已从temp表copy到data表的数据
              ThreadUtils.executeSendThread(
                      mDataBaseUtil.reverAllDataUploadState()
              );

              // Unlike init, joinDu always collects the system log directly and registers no
              // lifecycle callbacks.
              createAndSendSysLog(mContext);
              BroadcastReceiverUtil.registerNetChangeReceiver(mContext);

              // onResume then onPause are recorded straight away for the passed context's class,
              // giving one enter and exit pair for it.
              onResume(context);
              onPause(context);
              //记录apk安装包md5
              Md5ApkUtil.updateApkMd5(context);

              // The crash handler is installed only when automatic crash listening is enabled in
              // MobileConfig.
              if(MobileConfig.isAutoListenCrash())listenCrash(mContext);

          }
          LogM.i(TAG,"DataUSDK joinDu success");

      } catch (Exception e) {
          LogM.e(TAG,"DataUSDK joinDu failed");
          LogM.e(TAGRUN,e.toString());
      }
  }

  /**
   * 记录页面进入，在各Activity的onResume中调用
   **/
  public static void onResume(Context context) {
    // The page is identified by the runtime class name of the passed context; the write runs on a
    // background thread, and any exception is logged rather than thrown to the activity.
    try {
        if (!CheckUtil.checkActCondition(context, isInit)){
            return;
        }
      //开启异步线程，记录当前的类名和方法名

      ThreadUtils.executeThread(
              ActLog.createSaveActThreat(
                      context,
                      context.getClass().getName(),
                      "onResume"
              )
      );

    } catch (Exception e) {
        LogM.e(TAG, "Exception occurred in MobileAgent.onResume(). ");
        LogM.i(TAGRUN,e.toString());
    }
  }

  /**
   * 记录页面退出，在各Activity的onPause中调用
   *
   * @param context
   */
  public static void onPause(Context context) {
    // This mirrors onResume with the "onPause" method name, so the two records bracket a page
    // visit.
    try {
        if(!CheckUtil.checkActCondition(context,isInit)){
            return;
        }
      //开启异步线程，记录当前的类名和方法名
      ThreadUtils.executeThread(
              ActLog.createSaveActThreat(
                      context,
                      context.getClass().getName(),
                      "onPause"
              )
      );

    } catch (Exception e) {
        LogM.e(TAG, "Exception occurred in MobileAgent.onPause(). ");
        LogM.i(TAGRUN,e.toString());
    }
  }

  /**
   * 统计自定义事件
   *
   * @param context
   * @param eventId
   */
  public static void onEvent(Context context, String eventId) {
    //默认eventName为eventId
    onEvent(
            context,
            eventId,
            eventId
    );
  }

  /**
   * The event is logged before validation, so rejected events still appear in the log.
   */
  public static void onEvent(Context context, String eventId, String eventName) {
    try {
      LogM.i(TAG, "run in onEventBase ["  + eventId + "," +eventName+"]");

        // Invalid IDs or names, or a call before init, return quietly without storing anything.
        if(!CheckUtil.checkEventCondition(
                context,
                isInit,
                eventId,
                eventName)
                ){
            return;
        }

      //开启子线程写入数据库
        ThreadUtils.executeThread(
                EventLog.createSaveEventThread(
                        context,
                        eventId,
                        eventName
                )
        );

    } catch (Exception e) {
        LogM.e(TAG, "Exception occurred in MobileAgent.onEvent(). ");
        LogM.i(TAGRUN,e.toString());
    }
  }

  /**
   * 实时上传事件，会直接发送到服务器且并不会经过sdk的定时策略
   *
   * @param context
   * @param eventId
   * @param eventName
   */
  public static void onEventRT(Context context, String eventId, String eventName) {
    // The event is sent at once on a send thread with the current sessionID and custom parameter;
    // it skips the batch and timer checks.
    try {
        if(!CheckUtil.checkEventCondition(
                context,
                isInit,
                eventId,
                eventName)
                ){
            return;
        }

      LogM.i(TAG, "run in onEventRT ["  + eventId + "," +eventName+"]");

        ThreadUtils.executeSendThread(
                EventLog.creadSendRTEventThread(
                        context,
                        eventId,
                        eventName,
                        sessionID,
                        MobileConfig.getCustomParameter()
                )
        );

    } catch (Exception e) {
        LogM.e(TAG, "Exception occurred in MobileAgent.onEventRT(). ");
        LogM.i(TAGRUN,e.toString());
    }

  }

  /**
   * The value is clamped to 1 to 300, e.g. 0 becomes 1 and 500 becomes 300, and uploadPolict runs
   * at once against the new limit.
   */
  public static void setBatchLimitValue(Context context, int val) {
    try {
      if (val <= 0) {
        val = 1;
      }
      if (val > 300) {
        val = 300;
      }
      MobileConfig.setBatchLimit(val);
      uploadPolict(
              context
      );

    } catch (Exception e) {
        LogM.e(TAG, "Exception occurred in MobileAgent.setBatchLimitValue(). ");
        LogM.i(TAGRUN,e.toString());
    }
  }

    /**
     * 手动上传日志
     * @param context
     */
    public static void manualUploadLog(Context context) {
        // Uploads run only after init and only in the app's own process. With Wi-Fi-only mode and
        // no Wi-Fi, the data stays stored and a pending flag is set instead.
        try {
            if(!CheckUtil.checkActCondition(context,isInit)){
                return;
            }
            //只有本地进程执行上传
            if(!MobileUtil.isLocalAppProcess(context)){
                return;
            }

            //设置为仅WIFI上传且当前不是WIFI时，只将flag赋值为true，数据先不上传
            if(MobileConfig.isUploadOnlyInWifi() && !MobileUtil.isWiFi(context)){
                // The "mUploadData" flag marks that an upload is waiting, so that stored data can
                // be sent later.
                spDataUtil.setFlag("mUploadData",true);
                LogM.w(TAG, "Please connect to wifi to upload");
                return;
            }

            final Context mContext = context.getApplicationContext();
            ThreadUtils.executeSendThread(
                    new ThreadUtils.SafeRunnable() {
                        @Override
                        protected void runSub() {
                            // The count adds the not-yet-uploaded logs to the value from
                            // handlerEventTempData; when it is zero, no senders start.
                            long count = mDataBaseUtil.getNotUpLoadedLogCountAll()+ mDataBaseUtil.handlerEventTempData();
                            LogM.i(TAG,"The data count : "+count);
                            //判断如果没有数据就不发送了，不必开启网络子线程
                            if (count > 0) {
                                //如果有数据再判断网络，是否发送
                                //如果没有网络则直接将上传标志置为true
                                if (CheckUtil.isNetworkConnected(mContext)) {
                                    //分类别发送
                                    sendSysLog(mContext);
                                    // Each log type is sent by its own sender, and each sender
                                    // checks the network again before queueing its threads.
                                    sendActLog(mContext);
                                    sendEventLog(mContext);
                                    sendErrorLog(mContext);
                                    sendSidStayLog(context);

                                } else {
                                    //设置无网络状态标志
                                    spDataUtil.setFlag("mUploadData",true);
                                }
                            }
                        }
                    }
            );

        }catch (Exception e){
          // Failures before the background task starts are only printed.
          e.printStackTrace();
        }
    }

  /**
   * The interval is in seconds: values below 1 or above 86400 (24 hours) throw, and these checks
   * run outside any try block.
   */
  public static void setUploadTimerInterval(Context context,long interval) {
      if(!CheckUtil.checkActCondition(context,isInit)){
          return;
      }

      if(interval<1){
          LogM.e(TAG, "Timer interval must be greater than 0!");
          throw new RuntimeException("Timer interval must be greater than 0!");
      }
      if(interval>86400){
          throw new RuntimeException("Timer interval cannot exceed 24 hours! The maximum is 60*60*24 !");
      }
      if(isLocalProcess) {
          MobileConfig.setTimerDuration(interval);
          // The timer is restarted from the stored first timer point, using the new duration.
          TimerChecker.instance(context).startTheTimer(spDataUtil.getFirstTimerPoint());
      }
  }

  public static void setOnlyWIFIUploadEnabled(boolean enabled) {
    MobileConfig.setUploadOnlyInWifi(enabled);

  }

  public static void setAutoListenCrash(Boolean enabled) {
      MobileConfig.setAutoListenCrash(enabled);
  }

  public static void setCollectLocationEnabled(Boolean enabled) {
    MobileConfig.setUploadLocation(enabled);

  }

  public static void setCollectAppListEnabled(Boolean enabled) {
    MobileConfig.setUploadAppList(enabled);

  }

  public static void setDebug(boolean isDebug) {
    MobileConfig.setIsDebug(isDebug);
  }

  public static void setTestData(boolean isTest) {
    MobileConfig.setIsTestData( isTest );
  }

  @Deprecated
  public static void setCustomParameter(Context context,String userID) {
      setUserId(context,userID);
  }

  /**
   * A null uid is stored as an empty string, so later sends always receive a non-null parameter.
   */
  public static void setUserId(Context context, String uid) {
    MobileConfig.setCustomParameter(uid == null ? "" : uid);
  }

  /**
   * 设置session持续间隔
   */
  public static void setSessionContinueInterval(long interval) {
      // The value is in seconds, because sessionPolicy compares it with TimeUnit.SECONDS.
      MobileConfig.setSessionContinueInterval(interval);
  }

    /**
     * 开放意见反馈弹窗的方法
     */
    public static void openFeedbackDialog(Context context){
        if(!CheckUtil.checkActCondition(context,isInit)){
            return;
        }

        // The dialog is built on the passed context, which must be able to show a dialog.
        FeedbackDialog mFeedbackDialog = new FeedbackDialog(context);
        mFeedbackDialog.show();
    }

    /**
     * 用户身份信息采集接口
     * uid长度不能超过100
     * @param uid
     * @param supplement
     */
    public static void listenUser(Context context,String uid, String supplement){

      if(!CheckUtil.checkActCondition(context,isInit)){
        return;
      }

        // A uid that tooLong rejects at 100 is logged and dropped; supplement is not checked.
        if (MobileUtil.tooLong(uid,100)) {
            LogM.e(TAG, "Exception occurent in listenUser() ,user field length cannot exceed 100");
            return;
        }
        ThreadUtils.executeThread(
                EventLog.createSaveListenUserThread(
                        context,
                        uid,
                        supplement
                )
        );
    }

    /**
     * 定制包名、版本号、版本名等信息
     *
     * @param packageName
     * @param versionCode
     * @param versionName
     */
    public static void setSmsSDKInfo(Context context,String packageName, int versionCode, String versionName) {
        MobileConfig.setCustomizePackageName(packageName);
        MobileConfig.setCustomizeVersionCode(versionCode);
        MobileConfig.setCustomizeVersionName(versionName);
    }
    //session策略
    protected static void sessionPolicy(Context context) {
        // A new session starts when the stored session time is older than the continue interval,
        // or when no sessionID exists in memory yet, such as on the first call in a process.
        if(
                spDataUtil.isTimeOut(
                        KEY_SESSION_TIME,
                        MobileConfig.getSessionContinueInterval(),
                        TimeUnit.SECONDS)
                || TextUtils.isEmpty(sessionID)
                ){

            // Clearing the last activity keeps the new session's path from continuing the old one.
            ActLog.lastActivity = "";
            sessionID = MobileUtil.getSessionId(context,MobileConfig.getAppId());

                mDataBaseUtil.updateSidStayLengthTime(
                        context,
                        true
                );
            LogM.d(TAG,"isMobileNetwork value is "+MobileUtil.isMobileNetwork(context));
                //七天一次获取手机号码
                //必须是蜂窝网才去执行该方法
                if (
                        spDataUtil.isTimeOut(
                                KEY_GET_MOBILE_TIME,
                                7L,
                                TimeUnit.DAYS)
                      && MobileUtil.isMobileNetwork(context)
                        && !MobileConstants.isSMSVersion()
                        && !MobileConstants.isSMS_SAMSUNGVersion()
                        ) {
                  // The phone number is looked up at most once per seven days, only on a cellular
                  // network and only outside the SMS builds.
                  ThreadUtils.executeSendThread(
                          MobileKey.getMobileNumber(context)
                  );
                }
            // The session time stamp is refreshed only when a new session starts here.
            spDataUtil.updateTime(KEY_SESSION_TIME);
        }
    }


    /**
     * With a batch limit of 1 or less, data is uploaded at once. Otherwise a background task
     * counts stored rows and uploads only when the count reaches the limit.
     */
    protected static void uploadPolict(final Context context) {
        if(!CheckUtil.checkActCondition(context,isInit)){
            return;
        }
        //只有本地进程执行上传
        if(!isLocalProcess){
            return;
      }

        final int batchLimit = MobileConfig.getBatchLimit();
        //无批量限制时直接上传
        if (batchLimit <= 1) {
            manualUploadLog( context );
            return;
        }
        final Context mContext = context.getApplicationContext();

        ThreadUtils.executeSendThread(
                new ThreadUtils.SafeRunnable() {
                    @Override
                    protected void runSub() {
                        long count = mDataBaseUtil.getNotUpLoadedLogCountAll()+ mDataBaseUtil.handlerEventTempData();
                        LogM.i(TAG,"The data count : "+count+"/"+ MobileConfig.getBatchLimit());
                        //大于限制发送
                        if (count >= batchLimit) {
                            // CheckUtil.isTimeOut on "UPLOAD" with 100 acts as a throttle: when it
                            // reports no timeout, this batch upload is skipped.
                            if(!CheckUtil.isTimeOut("UPLOAD",100L)){
                                return;
                            }
                            manualUploadLog(mContext);
                        }
                    }
                }
        );
    }

    //配置自动收集错误信息
  protected static void listenCrash(Context context) {
      // The crash handler is installed only after init; CrashCatch supplies the single instance.
      if(!CheckUtil.checkActCondition(context,isInit)){
          return;
      }
    CrashCatch crashHandler = CrashCatch.getInstance();
    crashHandler.init();
  }

    /*获取定位后记录系统日志*/
    protected static void createAndSendSysLog(final Context context) {
        // The system log is saved only once a location callback arrives, and an upload follows in
        // every build except the SAMSUNG SMS one.
        PositioningHelper.PositioningListener positioningListener = new PositioningHelper.PositioningListener() {
            @Override
            public void onLocationCallBack(Location location) {
                //记录系统日志
                ThreadUtils.executeSendThread(
                        SysLog.createSaveSysThread(
                                context,
                                MobileConfig.getAppId(),
                                MobileConfig.getChannelID(),
                                MobileConfig.getCustomParameter(),
                                location
                        )
                );
                if(!MobileConstants.isSMS_SAMSUNGVersion()) {
                    manualUploadLog(context);
                }
            }
        };
        PositioningHelper positioningHelper = new PositioningHelper(context, positioningListener);
        positioningHelper.startPositioning();
    }

    /**
     * Feedback is sent at once on a send thread and is not stored in the database.
     */
    protected static void sendFeedbackMessage(Context context,String userContact, String feedbackType,String feedbackMsg) {
        ThreadUtils.executeSendThread(
                FeedbackLog.createSendFeedbackThread(
                        context,
                        userContact,
                        feedbackType,
                        feedbackMsg
                )
        );
    }

    //发送系统信息
    protected static final void sendSysLog(Context context) {
        // Each sender rechecks the network, because it may have dropped since manualUploadLog
        // checked it.
        if(!CheckUtil.isNetworkConnected(context)){
            return;
        }
        ThreadUtils.executeSendThread(
                SysLog.createSendSysLogThread()
        );
    }

    //发送事件日志
    private static void sendEventLog(Context context) {
        // One send task is queued for each session ID that still has unsent events.
        if(!CheckUtil.isNetworkConnected(context)){
            return;
        }
        //获取未发送数据的SessionID
        for (final String sidTemp : mDataBaseUtil.getSessionIds(DataBaseUtil.TYPE_EVENT_LOG)) {
            ThreadUtils.executeSendThread(
                    EventLog.createSendEventThread(
                            context,
                            sidTemp,
                            MobileConfig.getCustomParameter(),
                            null
                    )
            );
        }
    }

    //路径日志发送
    private static void sendActLog(Context context) {
        if(!CheckUtil.isNetworkConnected(context)){
            return;
        }
        // One send task is queued for each session ID that still has unsent page-path rows.
        for (final String sidTemp : mDataBaseUtil.getSessionIds(DataBaseUtil.TYPE_ACT_LOG)) {
            ThreadUtils.executeSendThread(
                    ActLog.createSendActLogThreat(
                            context,
                            sidTemp,
                            MobileConfig.getCustomParameter()
                    )
            );
        }
    }

    private static void sendErrorLog(Context context){
        if(!CheckUtil.isNetworkConnected(context)){
            return;
        }

        // Error logs are sent by a single task, with no split by session.
        ThreadUtils.executeSendThread(
                ErrorLog.createSendErrorLogThread(context)
        );
    }

    //发送session停留时长日志
    private static void sendSidStayLog(Context context) {
        if(!CheckUtil.isNetworkConnected(context)){
            return;
        }
        // Unlike the event and path senders, this one passes all pending session IDs to a single
        // task.
        ThreadUtils.executeSendThread(
                SidStayLog.createSendSidStayLogThread(context,mDataBaseUtil.getSessionIds(DataBaseUtil.TYPE_SID_STAY_LENGTH_LOG))
        );
    }

}
