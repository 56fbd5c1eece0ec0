/*
 * Logs the throwable with the failing thread's name, has the activity finish through runOnUiThread
 * (at once when the UI thread failed, otherwise only posted), then kills the current process
 * straight away.
 */
package com.pritario.app.appRTC;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

/**
 * Ends the call screen on an exception no one caught, on any thread, then the process, as the
 * platform's own handler would.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = UnhandledExceptionHandler.class.getSimpleName();
    private final Activity activity;

    public UnhandledExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "Fatal error on thread " + thread.getName(), e);
        activity.runOnUiThread(activity::finish);
        // The kill follows the finish request without waiting for it to run.
        Process.killProcess(Process.myPid());
    }
}
