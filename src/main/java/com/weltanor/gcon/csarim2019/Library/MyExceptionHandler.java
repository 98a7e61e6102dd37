/*
 * Uncaught-exception handler that logs the crash, starts a given activity again in a new task, and
 * ends the current process.
 */
package com.weltanor.gcon.csarim2019.Library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * After an uncaught exception the app starts again with the given activity
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Class<?> startActivity;

    public MyExceptionHandler(Activity activity, Class<?> startActivity) {
        this.activity = activity;
        this.startActivity = startActivity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("Crash", "Uncaught exception", ex);

        // The launch is requested before the process is killed. CLEAR_TOP removes activities above
        // an existing copy of the target, and NEW_TASK starts it in a task.
        Intent intent = new Intent(activity, startActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
