/*
 * Forwards ERROR-level log events to Crashlytics as non-fatal exceptions. append drops any event
 * while the appender is closed, has no layout, or is at a level other than ERROR. recordError
 * stores the message as a custom key and then records an exception whose message joins the text
 * and class name. Any given throwable becomes the cause, and stack frames from classes in ".log."
 * packages are removed.
 */
package com.renratro.android.mediabackup.log;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.appender.AbstractAppender;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashlyticsAppender extends AbstractAppender {

    public FirebaseCrashlytics crashlytics;

    public CrashlyticsAppender() {
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void open() throws IOException {
        isOpen = true;
    }

    @Override
    public void close() throws IOException {
        isOpen = false;
    }

    @Override
    public void append(String loggerName, String message, long timestamp, Level level, String className, Throwable throwable) {
        // if Appender is open, has a Layout and severity is ERROR
        if (!isOpen || layout == null || level != Level.ERROR) {
            return;
        }

        recordError(className, message, throwable);
    }

    public final Exception buildException(String error, String className, Throwable throwable) {
        String message = error + " | " + className;

        Exception e;
        if (throwable != null) {
            // For example, error "Upload failed" and className "Sync" give the message "Upload
            // failed | Sync".
            e = new Exception(message, throwable);
        } else {
            e = new Exception(message);
        }

        //remove any log stack trace elements to make exception more relevant.
        List<StackTraceElement> stackTraceElements = new ArrayList<>();

        // The new exception's trace starts inside the logging call path; dropping every frame
        // whose class name contains ".log." leaves the caller's frames on top.
        for (StackTraceElement stackTrace : e.getStackTrace()) {
            if (!stackTrace.getClassName().contains(".log.")) {
                stackTraceElements.add(stackTrace);
            }
        }

        StackTraceElement[] stackTraceElementsArray = new StackTraceElement[stackTraceElements.size()];
        stackTraceElements.toArray(stackTraceElementsArray);
        e.setStackTrace(stackTraceElementsArray);

        return e;

    }

    public final void recordError(String className, String message, Throwable throwable) {
        // If crashlytics wasn't initialized, re-attempt initialization
        if (crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }

        // The key is overwritten on each call, so it holds the latest message.
        crashlytics.setCustomKey("StaticMessage", message);
        Exception e = buildException(message, className, throwable);
        crashlytics.recordException(e);
    }
}
