/*
 * Runs a Callable once on a shared thread pool as soon as the object is built, then delivers its
 * value or exception to listeners. Delivery happens on a Handler bound to the constructing
 * thread's Looper, or to the main Looper when that thread has none. The outcome is stored under
 * the lock of the matching listener list. A listener registered before completion is called from
 * the runnable that notifySuccess or notifyFailure posts. One registered afterwards gets its own
 * post of the stored outcome. The success and failure paths use separate locks and flags and never
 * touch each other's state.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncResult<T> {
    /**
     * One cached pool is shared by every instance, so each constructor call gets a thread at once
     * and no callable waits behind another.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public final List<FailureListener> failureListeners;
    /**
     * Every listener callback runs on this Handler's thread. The field is public and not final, so
     * replacing it changes where later posts go.
     */
    public Handler handler;
    public final List<SuccessListener<T>> successListeners;
    /**
     * succeeded and successResult are written and read only under the successListeners lock.
     * failed and failureThrowable use the failureListeners lock.
     */
    private boolean succeeded;
    private T successResult;
    private boolean failed;
    private Throwable failureThrowable;

    public interface FailureListener {
        void onFailure(Throwable throwable);
    }

    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    public static <T> AsyncResult<T> create(Callable<T> callable) {
        return new AsyncResult<>(callable);
    }

    public AsyncResult(final Callable<T> callable) {
        this.successListeners = new ArrayList();
        this.failureListeners = new ArrayList();
        // Threads without a Looper, such as pool threads, would make a Handler throw, so the main
        // Looper is used in their place.
        Looper myLooper = Looper.myLooper();
        if (myLooper == null) {
            myLooper = Looper.getMainLooper();
        }
        this.handler = new Handler(myLooper);
        // The result is kept, so a listener added after the callback has run is still
        // called. Only Exception is caught; an Error stays in the discarded Future and no listener
        // is told.
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AsyncResult.this.notifySuccess(callable.call());
                } catch (Exception e) {
                    AsyncResult.this.notifyFailure(e);
                }
            }
        });
    }

    /**
     * The throwable is stored before posting, so a listener added from this point on sees failed
     * as true and is posted the same throwable directly.
     */
    public final void notifyFailure(final Throwable throwable) {
        synchronized (this.failureListeners) {
            this.failureThrowable = throwable;
            this.failed = true;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList arrayList;
                synchronized (AsyncResult.this.failureListeners) {
                    // The list is copied under the lock and iterated outside it, so an add from
                    // another thread during the callbacks cannot disturb the iteration.
                    arrayList = new ArrayList(AsyncResult.this.failureListeners);
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    FailureListener failureListener = (FailureListener) it.next();
                    // Null listeners are accepted by addFailureListener and skipped here.
                    if (failureListener != null) {
                        failureListener.onFailure(throwable);
                    }
                }
            }
        });
    }

    public final void notifySuccess(final T result) {
        synchronized (this.successListeners) {
            this.successResult = result;
            this.succeeded = true;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList arrayList;
                synchronized (AsyncResult.this.successListeners) {
                    arrayList = new ArrayList(AsyncResult.this.successListeners);
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    SuccessListener successListener = (SuccessListener) it.next();
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                }
            }
        });
    }

    /**
     * The flag check and the list add share the lock that notifyFailure holds while it stores the
     * outcome. A listener is therefore either in the list when the snapshot is taken, or finds
     * failed set and is posted the stored throwable. Returns this so calls can be chained.
     */
    public AsyncResult<T> addFailureListener(final FailureListener failureListener) {
        synchronized (this.failureListeners) {
            if (this.failed) {
                final Throwable throwable = this.failureThrowable;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failureListener != null) {
                            failureListener.onFailure(throwable);
                        }
                    }
                });
            } else {
                this.failureListeners.add(failureListener);
            }
        }
        return this;
    }

    /**
     * Mirrors addFailureListener. The check-then-add runs under the same lock notifySuccess writes
     * under, so a listener added around completion is called once for that result.
     */
    public AsyncResult<T> addSuccessListener(final SuccessListener<T> successListener) {
        synchronized (this.successListeners) {
            if (this.succeeded) {
                final T value = this.successResult;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (successListener != null) {
                            successListener.onSuccess(value);
                        }
                    }
                });
            } else {
                this.successListeners.add(successListener);
            }
        }
        return this;
    }
}
