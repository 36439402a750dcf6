package ly.img.android.pesdk.backend.model.state;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fullstory.FS;
import com.renratro.android.obfuscated.ExportNotifications;
import com.renratro.android.obfuscated.PermissionRequests;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Runtime state of the export: whether one runs, whether one is needed, whether the output may
 * be written, and the export itself, which renders the edited photo to the output Uri of
 * SaveSettings on the worker. Fires "EditorSaveState.EXPORT_START" and
 * "EditorSaveState.EXPORT_DONE".
 */
public class EditorSaveState extends ImglyState {

    /**
     * Receives the result of startExport on the main thread.
     */
    public interface ExportCallback {
        void onExportDone(EditorSaveState saveState, @Nullable Uri sourceUri, @Nullable Uri outputUri);
    }

    private final AtomicBoolean exportRunning = new AtomicBoolean(false);

    public boolean isExportRunning() {
        return exportRunning.get();
    }

    /**
     * The renderer keeps rendering in the background while this is true.
     */
    public boolean X() {
        return exportRunning.get();
    }

    /**
     * @param formatChanged true when the output format differs from the source's, so the file must
     *                      be written even without edits
     * @return true when the photo was edited (or the format changed), so a file must be written
     */
    public boolean isExportNecessary(boolean formatChanged) {
        return formatChanged || getStateHandler().hasChanges(0);
    }

    /**
     * Makes sure the output may be written, then runs onOk; runs onError when it may not. A
     * file outside the app's own folders needs the storage permission up to Android 9, which is
     * asked for here; later versions and content Uris need none.
     */
    public void checkExportUri(@NonNull Activity activity, @NonNull final Runnable onError, @NonNull final Runnable onOk) {
        Uri output = getStateModel(SaveSettings.class).getOutputUri();
        if (output != null && "file".equals(output.getScheme()) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !isInAppFolder(activity, output.getPath())) {
            PermissionRequests.requestPermissions(new ImgLyIntent.ActivityHost(activity), PermissionRequests.storagePermissions,
                    new PermissionRequests.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            onOk.run();
                        }

                        @Override
                        public void onDenied() {
                            onError.run();
                        }
                    });
        } else {
            onOk.run();
        }
    }

    /**
     * @return true for a path inside the app's internal or external data folders
     */
    private static boolean isInAppFolder(Context context, @Nullable String path) {
        if (path == null) {
            return false;
        }
        File internal = context.getFilesDir().getParentFile();
        if (internal != null && path.startsWith(internal.getAbsolutePath() + File.separator)) {
            return true;
        }
        File external = context.getExternalFilesDir(null);
        File externalAppFolder = external != null ? external.getParentFile() : null;
        return externalAppFolder != null && path.startsWith(externalAppFolder.getAbsolutePath() + File.separator);
    }

    /**
     * Writes the edited photo to the output Uri of SaveSettings on the worker, then hands source
     * and output to the callback on the main thread. When the export fails nothing is delivered:
     * the export progress ends and the editor stays open. A second call while an export runs is
     * ignored.
     */
    public void startExport(@NonNull Activity activity, @NonNull final ExportCallback callback) {
        if (!exportRunning.compareAndSet(false, true)) {
            return;
        }
        updateFeature("EditorSaveState.EXPORT_START");
        final Context context = activity.getApplicationContext();
        final boolean notify = ExportNotifications.isEnabled();
        if (notify) {
            ExportNotifications.showExportRunning(context);
        }

        ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedTask("EditorSaveState.export" + System.identityHashCode(this)) {
            @Override
            public void run() {
                final Uri source = getStateModel(LoadSettings.class).getSource();
                Uri output = getStateModel(SaveSettings.class).getOutputUri();
                Uri result = null;
                try {
                    result = RoxSaveOperation.exportImage(getStateHandler(), source, output);
                } catch (IOException | RuntimeException e) {
                    FS.log_e("IMGLY", "Export of " + source + " to " + output + " failed: " + e);
                } finally {
                    exportRunning.set(false);
                    if (notify) {
                        ExportNotifications.cancel(context);
                    }
                }
                updateFeature("EditorSaveState.EXPORT_DONE");

                if (result != null) {
                    final Uri resultUri = result;
                    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                        @Override
                        public void run() {
                            callback.onExportDone(EditorSaveState.this, source, resultUri);
                        }
                    });
                } else {
                    getStateModel(ProgressState.class).finishExport();
                }
            }
        });
    }
}
