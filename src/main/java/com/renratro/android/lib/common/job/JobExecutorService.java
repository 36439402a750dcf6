/*
 * Runs each scheduled platform job on an executor that the subclass supplies, so onStartJob
 * returns at once and jobFinished is called later from the worker thread. onStopJob records a
 * shared stop timestamp, and any queued task whose start time is not later than that timestamp
 * finishes without running its work.
 */
package com.renratro.android.lib.common.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class JobExecutorService extends JobService {
  public volatile long stopTime;

  public abstract ExecutorService getExecutor();

  // A job started at or before the last stop request must not run.
  public boolean isStoppedSince(long startTime) {
    return startTime <= stopTime;
  }

  public abstract void runJob(JobParameters params, long startTime) throws Exception;

  @Override
  public synchronized boolean onStartJob(final JobParameters params) {
    final long startTime = SystemClock.uptimeMillis();
    getExecutor().submit(new Runnable() {
      @Override
      public void run() {
        // Example: a start at uptime 1000 and a stop at 1500 give 1000 <= 1500, so the job is
        // reported finished and never runs.
        if (isStoppedSince(startTime)) {
          jobFinished(params, false);
          return;
        }

        try {
          runJob(params, startTime);
          jobFinished(params, false);
        } catch (Exception e) {
          // Any exception from runJob asks the scheduler to reschedule.
          jobFinished(params, true);
        }
      }
    });

    return true;
  }

  @Override
  public synchronized boolean onStopJob(JobParameters params) {
    stopTime = SystemClock.uptimeMillis();

    ExecutorService executor = getExecutor();

    if (executor instanceof ThreadPoolExecutor) {
      ((ThreadPoolExecutor) executor).purge();
    }

    return true;
  }
}
