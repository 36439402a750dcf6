package ly.img.android.pesdk.backend.model.state;

import com.renratro.android.obfuscated.ProgressTracker;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Progress state that will be set by image processing.
 */
public class ProgressState extends ImglyState {
    /**
     * Each flag guards one start/finish pair. With compareAndSet, a repeated start or finish posts
     * its feature event only once.
     */
    public AtomicBoolean exporting = new AtomicBoolean();
    public AtomicBoolean loading = new AtomicBoolean();
    public AtomicBoolean pending = new AtomicBoolean();
    /**
     * Progress state
     */
    public ProgressTracker progress = new ProgressTracker();
    public ThreadUtils.MainThreadRunnable updateTask = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
            ProgressState.getProgressCallback(ProgressState.this);
        }
    };

    /**
     * No callback is stored, so there is none to return.
     */
    public static ProgressCallback getProgressCallback(ProgressState state) {
        return null;
    }

    /**
     * Returns the current progress
     *
     * @return The current progress
     */
    public float getProgress() {
        return progress.getProgress();
    }

    /**
     * Returns if a export is pending
     *
     * @return ture/false
     */
    public boolean isExporting() {
        return exporting.get();
    }

    /**
     * @return true is a loading task is pending
     */
    public boolean isLoading() {
        return loading.get();
    }

    /**
     * @return true while an export or a loading task is pending
     */
    public boolean R() {
        return isExporting() || isLoading();
    }

    public void T() {
        finishExport();
    }

    /**
     * Finish a export progress (T() under the name the camera screen calls it by)
     */
    public synchronized void finishExport() {
        // Only the call that flips the flag from true to false posts EXPORT_FINISH and resets the
        // progress.
        if (exporting.compareAndSet(true, false)) {
            updateFeature("ProgressState.EXPORT_FINISH");
            progress.reset();
        }
    }

    /**
     * Start a export progress
     */
    public void startExport() {
        // A second start while an export is running posts nothing.
        if (exporting.compareAndSet(false, true)) {
            updateFeature("ProgressState.EXPORT_START");
        }
    }

    /**
     * Finish a loading progress
     */
    public void finishLoading() {
        // Loading and export share one tracker, so finishing either one resets the progress.
        if (loading.compareAndSet(true, false)) {
            updateFeature("ProgressState.LOADING_FINISH");
            progress.reset();
        }
    }

    /**
     * Start a loading progress
     */
    public void startLoading() {
        if (loading.compareAndSet(false, true)) {
            updateFeature("ProgressState.LOADING_START");
        }
    }

    /**
     * Set the export progress
     *
     * @param step  the position of the progress
     * @param max   the length of the progress
     * @param rippl the ripple progress step
     */
    public void setProgress(int step, int max, int rippl) {
        // The int arguments widen to long.
        updateExportProgress(step, max, rippl);
    }

    public void updateExportProgress(int step, long max, long rippleProgressStep) {
        progress.update(step, max, rippleProgressStep);
        // EXPORT_PROGRESS is posted after every update, even if the tracked value is unchanged.
        updateFeature("ProgressState.EXPORT_PROGRESS");
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
    }

    /**
     * Callback when progress will been changed
     */
    public interface ProgressCallback {
    }
}
