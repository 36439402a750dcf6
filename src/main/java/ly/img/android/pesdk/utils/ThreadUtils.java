package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor's threads: the main thread, and a worker pool that runs tasks named by a lock so
 * that tasks of one lock run one after another. The GL render thread (obtainGlThread(), getGlThreadIfRunning()) is a placeholder:
 * the GL side is a stand-in in this build, so that thread is never started.
 */
public class ThreadUtils {

    /**
     * The shared worker.
     */
    public static final Worker worker = new Worker();

    /**
     * How many editor activities hold the render (see {@link #acquireGlRender()}).
     */
    private static final AtomicInteger glRenderUsers = new AtomicInteger();

    public static Worker getWorker() {
        return worker;
    }

    /**
     * getWorker under the name the camera screen calls it by.
     */
    public static Worker getSharedWorker() {
        return getWorker();
    }

    /**
     * runOnMainThread under the name the camera screen calls it by.
     */
    public static void runOnUiThread(@NonNull Runnable task) {
        runOnMainThread(task);
    }

    /**
     * The GL render thread (getGlThreadIfRunning()) under the name the camera preview calls it by.
     */
    public static ly.img.android.opengl.egl.GlThread getGlThread() {
        return getGlThreadIfRunning();
    }

    /**
     * A new hand-over of one value from one thread to a waiting one.
     */
    @NonNull
    public static <T> ValueHandover<T> newValueHandover() {
        return new ValueHandover<>();
    }

    /**
     * One value handed from the thread that makes it to the thread that waits for it: reset() arms it,
     * handOver(value) hands the value over, awaitValue() waits until it is handed over and returns it.
     */
    public static final class ValueHandover<T> {
        @NonNull
        private CountDownLatch latch = new CountDownLatch(1);
        @Nullable
        private volatile T value;

        public synchronized void reset() {
            latch = new CountDownLatch(1);
            value = null;
        }

        public void handOver(@Nullable T handed) {
            value = handed;
            latch.countDown();
        }

        @Nullable
        public T awaitValue() {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return value;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task now when called on the main thread, otherwise posts it there.
     */
    public static void runOnMainThread(@NonNull Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Same as isMainThread().
     */
    public static boolean isOnMainThread() {
        return isMainThread();
    }

    /**
     * Same as postToMainThread: a task that re-posts itself runs once per main-loop turn.
     */
    public static void postToUiThread(@NonNull Runnable task) {
        postToMainThread(task);
    }

    /**
     * Always posts the task to the main thread, also from the main thread itself.
     */
    public static void postToMainThread(@NonNull Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * An editor activity starts using the render on a fresh start.
     */
    public static void acquireGlRender() {
        glRenderUsers.incrementAndGet();
    }

    /**
     * The finishing activity lets go of the render; never goes below zero.
     */
    public static void saveReleaseGlRender() {
        glRenderUsers.updateAndGet(users -> users > 0 ? users - 1 : 0);
    }

    public static boolean isGlRenderInUse() {
        return glRenderUsers.get() > 0;
    }

    /**
     * The GL render thread, if one runs. The render side is a stand-in in this build and starts
     * none, so this is null and GL work handed to it is skipped.
     */
    @Nullable
    public static ly.img.android.opengl.egl.GlThread getGlThreadIfRunning() {
        return null;
    }

    /**
     * The GL render thread, made when none runs. The render side is a stand-in in this build: the
     * thread made here is never started and drops the GL work handed to it.
     */
    @NonNull
    public static ly.img.android.opengl.egl.GlThread obtainGlThread() {
        return new ly.img.android.opengl.egl.GlThread();
    }

    /**
     * The thread checks under the name the Kotlin callers use (ThreadUtils.Companion_2.isOnMainThread()).
     */
    public static final class Companion_2 {
        private Companion_2() {
        }

        /**
         * Same as isMainThread().
         */
        public static boolean isOnMainThread() {
            return isMainThread();
        }
    }

    /**
     * A task for the main thread.
     */
    public abstract static class MainThreadRunnable implements Runnable {
        /**
         * Runs this task on the main thread (now, when already there).
         */
        public void invokeOnMainThread() {
            runOnMainThread(this);
        }
    }

    /**
     * A task for the main thread (the name most callers use).
     */
    public abstract static class MainThreadTask extends MainThreadRunnable {
    }

    /**
     * A worker task. Tasks with the same lock name run one after another; while one runs, one
     * more can wait, and a further one added while another is still waiting is dropped.
     */
    public abstract static class SequencedTask implements Runnable {
        @NonNull
        public final String lock;

        public SequencedTask(@NonNull String lock) {
            this.lock = lock;
        }

        @Override
        public abstract void run();

        /**
         * Hands this task to the worker.
         */
        public void execute() {
            worker.addTask(this);
        }

        public void enqueue() {
            execute();
        }

        public void start() {
            execute();
        }
    }

    public abstract static class d extends SequencedTask {
        public d(@NonNull String lock) {
            super(lock);
        }
    }

    public abstract static class c extends SequencedTask {
        public c(@NonNull String lock) {
            super(lock);
        }
    }

    public abstract static class WorkerTask extends SequencedTask {
        public WorkerTask(@NonNull String lock) {
            super(lock);
        }
    }

    /**
     * A pool of daemon threads. Tasks of different locks run side by side.
     */
    public static class Worker {
        private final AtomicInteger threadCount = new AtomicInteger();
        private final ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(runnable, "ImglyWorker-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        private final ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
        private final ExecutorService serial = Executors.newSingleThreadExecutor(threadFactory);
        private final HashSet<String> runningLocks = new HashSet<>();
        private final HashMap<String, SequencedTask> waiting = new HashMap<>();

        public void addTask(@NonNull SequencedTask task) {
            synchronized (this) {
                if (runningLocks.contains(task.lock)) {
                    if (!waiting.containsKey(task.lock)) {
                        waiting.put(task.lock, task);
                    }
                    return;
                }
                runningLocks.add(task.lock);
            }
            executor.execute(() -> runTask(task));
        }

        /**
         * Runs a plain task on a worker thread, outside any lock. Posted tasks run one after
         * another in the order they were posted.
         */
        public void post(@NonNull Runnable task) {
            serial.execute(task);
        }

        private void runTask(SequencedTask task) {
            try {
                task.run();
            } finally {
                SequencedTask next;
                synchronized (this) {
                    next = waiting.remove(task.lock);
                    if (next == null) {
                        runningLocks.remove(task.lock);
                    }
                }
                if (next != null) {
                    SequencedTask nextTask = next;
                    executor.execute(() -> runTask(nextTask));
                }
            }
        }
    }
}
