/*
 * Runs SDK work off the caller's thread and uploads error logs over HTTP. The two single-thread
 * executors form two independent queues. Tasks in each queue run one at a time in submission
 * order, so a slow send does not hold up general tasks. Tasks are SafeRunnable instances, which
 * log any exception that escapes their body. HttpPostData is a blocking POST of an encrypted JSON
 * payload, so it belongs on one of these queues rather than the UI thread.
 */
package com.chinaMobile;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ThreadUtils {


    /**
     * Queue for send tasks; its single worker means submissions here never run concurrently with
     * each other.
     */
    private static ExecutorService sendPool = Executors.newSingleThreadExecutor();

    public static void executeSendThread(SafeRunnable runnable) {
        sendPool.execute(runnable);
    }
    /**
     * Separate queue for other tasks, so they are not serialized behind sends.
     */
    private static ExecutorService pool = Executors.newSingleThreadExecutor();

    public static void executeThread(SafeRunnable runnable) {
        pool.execute(runnable);
    }


    protected static void HttpPostData(String appKey, String url, JSONObject data) {
        HttpURLConnection refConn=null;
        try {
            LogM.e("MobileAgent", "错误日志上传:" + data.toString());
            // url must already carry a query string, because every parameter is appended with '&'.
            // Only the channel ID is URL-encoded; appKey is appended as given.
            String temp = url + "&appkey=" + appKey + "&channel=" + URLEncoder.encode(MobileConfig.getChannelID(),"UTF-8" )+"&code=106";
            URL ref = new URL(temp);
            refConn = (HttpURLConnection) ref.openConnection();
            refConn.setReadTimeout(10000);
            refConn.setConnectTimeout(10000);
            refConn.setDoOutput(true);
            refConn.setDoInput(true);
            refConn.setUseCaches(false);
            refConn.setRequestMethod("POST");
            // The body is the encrypted bytes, not the JSON text, so Content-length must come from
            // paramBytes.length rather than the string length.
            byte[] paramBytes = HttpUtil.Convert.getInstance().encryptProgram(data.toString());
            refConn.setRequestProperty("Content-length", ""+paramBytes.length);
            refConn.setRequestProperty("Content-Type", "application/octet-stream");
            refConn.setRequestProperty("Charset", "UTF-8");
            refConn.setRequestProperty("sdkVersion","3.8.0");
            refConn.setRequestProperty("isTestData", "Y");
            OutputStream output = refConn.getOutputStream();
            output.write(paramBytes);
            output.close();
            // Only a 200 response is logged; other status codes are neither logged nor reported to
            // the caller.
            if(HttpURLConnection.HTTP_OK==refConn.getResponseCode()){
                    LogM.e("MobileAgent", "错误日志上传成功！");
            }

        } catch (Exception e) {
            // Any Exception, including encryption and connection errors, ends here, so the caller
            // never sees a failure.
            e.printStackTrace();
        } finally {
            if (refConn != null) {
                try {
                    // Getting the response stream can throw for error statuses; that is ignored so
                    // disconnect still runs.
                    refConn.getInputStream().close();
                } catch (Exception ignored) {

                }
                refConn.disconnect();
            }
        }
    }
    public static abstract class SafeRunnable implements Runnable{
        private Thread.UncaughtExceptionHandler sUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                LogM.e("MobileAgent",e.getMessage());
            }
        };

        protected SafeRunnable() {
        }

        @Override
        public void run() {
            // An exception thrown by runSub leaves run and reaches this handler, which prints and
            // logs it; in that case the reset below is skipped.
            Thread.currentThread().setUncaughtExceptionHandler(sUncaughtExceptionHandler);
            runSub();
            // Clears the handler on the normal path so the pooled thread does not keep it for
            // later tasks.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        protected abstract void runSub();
    }
}
