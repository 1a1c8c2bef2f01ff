package com.chinaMobile;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler. It saves the stack trace through ErrorLog (sent with the next
 * upload) and then hands the crash to the handler that was installed before it, so the app still
 * crashes as it would without the SDK.
 */
public class CrashCatch implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MobileAgent";

    private static CrashCatch instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean isInit = false;

    private CrashCatch() {
    }

    public static synchronized CrashCatch getInstance() {
        if (instance == null) {
            instance = new CrashCatch();
        }
        return instance;
    }

    /**
     * Installs this handler once. listenCrash runs on every created Activity, so later calls do
     * nothing.
     */
    public synchronized void init() {
        if (isInit) {
            return;
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        isInit = true;
        LogM.i(TAG, "crash listener installed");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            printWriter.close();
            ErrorLog.saveErrLog(writer.toString());
        } catch (Throwable e) {
            LogM.e(TAG, "Error from uncaughtException() " + e.toString());
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // No earlier handler: report it the way the thread group would.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace(System.err);
        }
    }
}
