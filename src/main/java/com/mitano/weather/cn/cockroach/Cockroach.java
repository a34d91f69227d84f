/*
 * Keeps the app alive after uncaught exceptions. install sets a process-wide default handler once,
 * and later calls are ignored. Every uncaught throwable goes to the supplied ExceptionHandler.
 * When the throwable came from the main thread, the handler then restarts the main Looper inside a
 * catch loop so the UI keeps processing messages. Stack traces passing through frame drawing or
 * ActivityThread perform methods are also reported as a possible black screen.
 */
package com.mitano.weather.cn.cockroach;

import android.content.Context;
import android.os.Looper;

public final class Cockroach {

    private static ExceptionHandler sExceptionHandler;
    private static boolean sInstalled = false;

    private Cockroach() {
    }

    public static synchronized void install(Context context, ExceptionHandler exceptionHandler) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        sExceptionHandler = exceptionHandler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            sExceptionHandler.onUncaughtExceptionHappened(thread, throwable);
            if (thread == Looper.getMainLooper().getThread()) {
                if (isBlackScreen(throwable)) {
                    sExceptionHandler.onMayBeBlackScreen(throwable);
                }
                safeMode();
            }
        });
    }

    private static void safeMode() {
        sExceptionHandler.onEnterSafeMode();
        // Each throwable escaping a message ends loop(). It is reported and the loop is
        // re-entered, so this method never returns.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (isBlackScreen(e)) {
                    sExceptionHandler.onMayBeBlackScreen(e);
                }
                sExceptionHandler.onBandageExceptionHappened(e);
            }
        }
    }

    private static boolean isBlackScreen(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            String name = element.getClassName();
            // && binds tighter than ||, so any Choreographer frame matches, but an ActivityThread
            // frame matches only when its method name starts with "perform".
            if (name.equals("android.view.Choreographer") || name.equals("android.app.ActivityThread") && element.getMethodName().startsWith("perform")) {
                return true;
            }
        }
        return false;
    }
}
