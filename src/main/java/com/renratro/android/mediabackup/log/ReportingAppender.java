/*
 * Sends the throwable of each ERROR-level log event to AnalyticsTracker2.reportError, but only
 * while the appender is open and has a layout; the message and other fields are not passed on.
 */
package com.renratro.android.mediabackup.log;

import android.content.Context;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.appender.AbstractAppender;
import com.renratro.android.obfuscated.AnalyticsTracker2;

import java.io.IOException;

public class ReportingAppender extends AbstractAppender {
    public ReportingAppender(Context context) {
        // context is not declared here, so it is a field inherited from AbstractAppender.
        this.context = context;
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

        AnalyticsTracker2.reportError(context, throwable);
    }
}
