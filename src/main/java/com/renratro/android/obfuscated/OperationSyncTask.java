/*
 * Runs a batch of media file transfers on a fixed thread pool and reports whether all of them
 * finished. submitFile adds each file's size to the pending byte total, submits a
 * FileOperationTask, and records its Future both in a list and by file id. runOperations then
 * waits on every Future in submission order, rethrows IO and security failures, and shuts the pool
 * down. Each task refreshes the file's URL details through the sync client when needed, then calls
 * the subclass's processFile, looping on retryable failures. The instance registers with a cancel
 * observable when built and unregisters when the pool is shut down.
 */
package com.renratro.android.obfuscated;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.system.ErrnoException;

import androidx.annotation.CallSuper;

import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class OperationSyncTask implements Observer {

    public final TransferProgressTracker transferThrottle;
    public final Context context;
    public final DownloadQueue mediaStorage;
    /**
     * Thread-safe list in submission order that runOperations walks; futuresById holds the same
     * futures keyed by media file id, and its size is the task total sent to the tracker.
     */
    public final List<Future<Exception>> futures;
    public final CancelObservable observable;
    public final boolean retryOnFailure;
    public final ContentResolver contentResolver;
    public ExecutorService executor;
    /**
     * When this is not 2, each task may fetch fresh file details or upload before processFile;
     * submitFile also passes it to the tracker as the queue size.
     */
    public int operationState;
    public HashMap<Long, Future<Exception>> futuresById = new HashMap<>();
    public final Logger logger = LoggerFactory.getLogger(this.getClass());
    public int threadCount;
    /**
     * Sum of fileSize over submitted files, less any amounts taken off by releasePendingBytes.
     */
    public long pendingBytes;

    public OperationSyncTask(Context context, boolean retryOnFailure) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.mediaStorage = new DownloadQueue(context);
        this.futures = new CopyOnWriteArrayList<>();
        // getThreadCount is called here, before subclass fields are initialised, so an override
        // must not depend on them.
        int threads = this.getThreadCount();
        this.threadCount = threads;
        // A count of zero or less throws before the tracker, the pool or the observer registration
        // is created.
        if (threads <= 0) {
            throw new IllegalStateException("operation thread should be 1 or more!!");
        } else {
            this.transferThrottle = new TransferProgressTracker(threads);
            this.executor = Executors.newFixedThreadPool(this.threadCount);
            this.retryOnFailure = retryOnFailure;
            // Registers for cancel notifications; update, the Observer callback, is left to
            // concrete subclasses.
            this.observable = (CancelObservable) (ViewRegistry.getInstance().get(RegistryKeys.CANCEL_OBSERVABLE));
            this.observable.addObserver(this);
        }
    }

    /**
     * Subclasses transfer one file here; the result is logged and, when true, passed on to the
     * tracker's onFileCancelled. RetryOperationException, FileNotFoundException and other
     * IOExceptions thrown here drive the retry loop in FileOperationTask.call.
     */
    public abstract boolean processFile(MediaFile mediaFile, TransferProgressTracker.ProgressEntry progress) throws GeneralSecurityException, IOException;

    /**
     * Blocks on each Future in turn. A SocketTimeoutException returned by a task becomes
     * UnknownHostException, IO and security exceptions are rethrown as they are, and any other
     * exception is wrapped in IOException. A throw shuts the pool, passes the exception to
     * onOperationsFinished and propagates; otherwise the failed flag goes to onOperationsFinished
     * and its negation is returned.
     */
    public boolean runOperations() throws IOException, GeneralSecurityException {
        this.transferThrottle.setTotals(this.futuresById.size(), this.pendingBytes);
        Exception exception = null;
        // Becomes true once any future is visited, and is passed on only when the loop ends by
        // throwing.
        boolean taskInBothQueues = false;
        // set once a task reported an interruption, execution or cancellation failure
        boolean failed = false;

        try {
            for (Future<Exception> future : this.futures) {
                taskInBothQueues = true;

                try {
                    // Futures already cancelled are skipped without marking the run failed.
                    if (!future.isCancelled()) {
                        // get blocks until the task ends; since call catches its own exceptions,
                        // task failures arrive as this returned value rather than as
                        // ExecutionException.
                        Exception futureException = future.get();
                        if (futureException != null) {
                            this.logger.error("Uncaught exception", futureException);
                            try {
                                if (futureException instanceof SocketTimeoutException) {
                                    // Example: a task that returned SocketTimeoutException makes
                                    // runOperations throw UnknownHostException, which the
                                    // IOException branch below rethrows.
                                    throw new UnknownHostException();
                                }

                                throw futureException;
                            } catch (InterruptedException | ExecutionException e) {
                                // A returned InterruptedException, ExecutionException or
                                // CancellationException marks the run failed, and the loop moves
                                // on to the next future.
                                failed = true;
                                this.logger.warn("[InterruptedException | ExecutionException] while completing operation. ", e);
                            } catch (CancellationException e) {
                                failed = true;
                                this.logger.warn("[CancellationException] while completing operation. ", e);
                            } catch (IOException | GeneralSecurityException e) {
                                exception = e;
                                throw e;
                            } catch (Exception e) {
                                exception = e;
                                this.logger.fatal("Uncaught exception thrown while performing operation.", e.getMessage());
                                throw new IOException(exception);
                            }
                        }
                    }
                } catch (CancellationException e) {
                    // Reached when get itself throws, for example for a future cancelled after the
                    // isCancelled check; these are logged but do not set failed.
                    this.logger.warn("[CancellationException] while completing operation. ", e);
                } catch (InterruptedException | ExecutionException e) {
                    this.logger.warn("[InterruptedException | ExecutionException] while completing operation. ", e);
                }
            }
        } catch (Throwable throwable) {
            // Any throw, including a rethrown task exception, still shuts the pool and notifies
            // onOperationsFinished before it propagates.
            this.shutdownExecutor();
            this.onOperationsFinished(taskInBothQueues, exception);
            throw throwable;
        }

        this.shutdownExecutor();
        this.onOperationsFinished(failed, null);
        return !failed;
    }

    /**
     * Overrides must call this, since it is what submits the task and records its future.
     */
    @CallSuper
    public void submitFile(MediaFile mediaFile) {
        // runOperations shuts the pool down, so a later submit builds a new pool with the same
        // thread count.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newFixedThreadPool(this.threadCount);
        }

        this.transferThrottle.setQueueSize(this.operationState);

        this.pendingBytes += mediaFile.fileSize;
        OperationSyncTask.FileOperationTask task = this.new FileOperationTask(mediaFile);
        Future<Exception> future = this.executor.submit(task);
        this.futures.add(future);
        // A second file with the same id replaces the earlier map entry, so setTotals counts that
        // id once while futures keeps both.
        this.futuresById.put(mediaFile.id, future);
        this.transferThrottle.setTotals(this.futuresById.size(), this.pendingBytes);
    }

    /**
     * Empty hook; the first argument is the failed flag on normal completion, and true when
     * runOperations throws.
     */
    public void onOperationsFinished(boolean taskInBothQueues, Exception exception) {
    }

    /**
     * Reads the configured count from FileSyncSetting on each call; the constructor rejects values
     * below 1.
     */
    public int getThreadCount() {
        return (Integer) FileSyncSetting.FileOperationThreadCount.getValue(this.context);
    }

    /**
     * Lowers pendingBytes by fileSize and pushes the new byte total to the tracker.
     */
    public void releasePendingBytes(int fileID, long fileSize) {
        this.pendingBytes -= fileSize;
        this.transferThrottle.setTotals(fileID, this.pendingBytes);
    }

    public void shutdownExecutor() {
        try {
            // Returning early here also skips deleteObserver.
            if (this.executor.isTerminated()) {
                return;
            }

            // shutdownNow interrupts running tasks and the wait lasts up to 15 seconds; the
            // observer is removed whether the wait finishes or is interrupted.
            this.executor.shutdownNow();
            this.executor.awaitTermination(15L, TimeUnit.SECONDS);
            if (this.observable != null) {
                this.observable.deleteObserver(this);
            }
        } catch (InterruptedException e) {
            this.logger.warn("InterruptedException while completing operation. ", e);
            if (this.observable != null) {
                this.observable.deleteObserver(this);
            }
        }
    }

    /**
     * Transfers one file on a pool thread and returns the exception that ended it, or null.
     */
    public class FileOperationTask implements Callable<Exception> {
        public final MediaFileSyncClient transferClient;
        public MediaFile file;
        /**
         * Counts IOException retries in shouldRetry, which allows five; errnoRetried permits one
         * reset of the count when a failure at count 5 is caused by ErrnoException.
         */
        public int retryCount;
        public boolean errnoRetried;

        public FileOperationTask(MediaFile file) {
            this.retryCount = 0;
            this.file = file;
            // Each task builds its own sync client.
            this.transferClient = new MediaFileSyncClient(OperationSyncTask.this.context, true);
        }

        /**
         * Loops until no retry is asked for: checks for an aborted sync, gets the tracker entry,
         * refreshes file details when needed, then runs processFile. Exceptions ending the loop,
         * including SyncCancelledException, are caught and returned.
         */
        @Override
        public Exception call() throws Exception {
            Exception result = null;
            boolean retrying = false;
            // Set after a 4xx response so the next pass refetches file details before it retries.
            boolean urlRefreshed = false;

            try {
                do {
                    if (SyncState.getInstance().isAborted()) {
                        throw new SyncCancelledException("Sync cancelled due to App Reset.");
                    }
                    TransferProgressTracker.ProgressEntry progress = OperationSyncTask.this.transferThrottle.obtainEntry(this.file, this.file.fileSize);
                    progress.setFinished(retrying);
                    // An operationState of 2 skips the detail refresh entirely.
                    boolean needsUploadOperation = OperationSyncTask.this.operationState != 2;

                    if (needsUploadOperation) {
                        // Refreshes when a 4xx asked for it, the locator URL has expired, a
                        // download lacks a GET URL, or an upload has neither a PUT nor a POST URL.
                        // Example: an upload file whose URL serves only GET takes this branch.
                        if (urlRefreshed || MediaFileSyncHelper.isLocatorUrlExpired(this.file) || this.file.isForDownload() && !this.file.isUrlForGet() || this.file.isForUpload() && !this.file.isUrlForPut() && !this.file.isUrlForPost()) {
                            MediaFile tmpFile;
                            // Downloads fetch file details and uploads go through uploadFile;
                            // either way the returned file replaces this.file and is saved to the
                            // download queue.
                            if (this.file.isForDownload()) {
                                tmpFile = this.transferClient.getFileDetails(this.file);
                            } else {
                                MediaFile entry = this.transferClient.uploadFile(this.file);
                                tmpFile = entry;
                            }

                            this.file = tmpFile;
                            OperationSyncTask.this.mediaStorage.saveFile(tmpFile);
                        }
                    }

                    progress.resetProgress();
                    // Stays true unless a RetryOperationException path below turns it off.
                    boolean isRetrying = true;
                    boolean isSuccessful = false;

                    try {
                        isSuccessful = OperationSyncTask.this.processFile(this.file, progress);
                        OperationSyncTask.this.logger.debug("File Upload Status : " + isSuccessful);
                        retrying = false;
                        urlRefreshed = false;
                    } catch (RetryOperationException e) {
                        if (SyncState.getInstance().isAborted()) {
                            throw new SyncCancelledException("Sync cancelled due to App Reset.");
                        }
                        // A RetryOperationException gets one more pass, and a 4xx status from the
                        // wrapped cause on a first attempt also forces a URL refresh. A second
                        // consecutive one gives up and hands the file id to MediaScanner. Example:
                        // status 403 on the first pass sets urlRefreshed and retries; another
                        // RetryOperationException on that retry ends the loop.
                        if (e.getCause() != null && e.getCause() instanceof AmazonException) {
                            int httpCode = ((AmazonException) e.getCause()).getHttpStatusCode();
                            if (httpCode >= 400 && httpCode < 500 && !retrying) {
                                OperationSyncTask.this.logger.trace("Retrying and refreshing url due amazon http " + httpCode + " for file: " + this.file);
                                urlRefreshed = true;
                            } else if (retrying) {
                                MediaScanner.addFileId(this.file.fileId);
                                urlRefreshed = false;
                                isRetrying = false;
                            } else {
                                OperationSyncTask.this.logger.trace("Retrying file: " + this.file);
                                urlRefreshed = false;
                            }
                        } else if (retrying) {
                            MediaScanner.addFileId(this.file.fileId);
                            urlRefreshed = false;
                            isRetrying = false;
                        } else {
                            OperationSyncTask.this.logger.trace("Retrying file: " + this.file);
                            urlRefreshed = false;
                        }

                        retrying = isRetrying;
                    } catch (FileNotFoundException e) {
                        // This catch must stay above the IOException one, since
                        // FileNotFoundException is a subclass; a missing local file ends the loop
                        // without returning an error.
                        OperationSyncTask.this.logger.warn(String.format(Locale.US, "%s does not exists. Probably deleted before performing this operation", this.file.path), e);
                        MediaScanner.addFileId(this.file.fileId);
                        retrying = false;
                        urlRefreshed = false;
                    } catch (IOException e) {
                        // IOExceptions that shouldRetry refuses leave the loop and become the
                        // task's result; accepted ones loop again after its 5-second sleep.
                        if (!this.shouldRetry(e)) {
                            throw e;
                        }

                        retrying = true;
                        urlRefreshed = false;
                    } finally {
                        // Runs on every pass, but only a true result from processFile reaches
                        // onFileCancelled.
                        if (isSuccessful) {
                            OperationSyncTask.this.transferThrottle.onFileCancelled(this.file);
                        }
                    }
                } while (retrying);
            } catch (Exception e) {
                // Every exception that ends the task is returned to runOperations rather than
                // thrown.
                result = e;
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Refuses for cancellation exceptions, when no network is available, or for an
         * InterruptedIOException whose message is "thread interrupted"; otherwise allows up to
         * five retries, sleeping 5 seconds before each.
         */
        public final boolean shouldRetry(IOException e) {
            if (!(e instanceof SyncCancelledException) && !(e instanceof FileDownloadCancelException) && NetworkUtil.isNetworkAvailable(OperationSyncTask.this.context)) {
                if ((e instanceof InterruptedIOException) && Objects.equals(e.getMessage(), "thread interrupted")) {
                    return false;
                } else {
                    // Example: at the sixth failure retryCount is 5; if the cause is
                    // ErrnoException and no reset has happened, the count drops to 0, giving five
                    // more tries, ten in all.
                    if (this.retryCount == 5 && !this.errnoRetried && e.getCause() instanceof ErrnoException) {
                        this.errnoRetried = true;
                        this.retryCount = 0;
                    }

                    // The comparison uses the value before the increment, so counts 0 to 4 allow a
                    // retry, and the count still rises on a refusal.
                    boolean canRetry = 5 > this.retryCount++;
                    if (canRetry) {
                        OperationSyncTask.this.logger.info("retrying operation in 5 seconds.. retry count: " + this.retryCount);
                        SystemClock.sleep(5000L);
                    }

                    return canRetry;
                }
            } else {
                return false;
            }
        }
    }
}
