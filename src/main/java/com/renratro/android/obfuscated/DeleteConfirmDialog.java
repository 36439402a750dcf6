package com.renratro.android.obfuscated;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a screen offers on selected media: delete (with its confirmations), share and
 * download, plus the short confirmation messages shown after them.
 */
public class DeleteConfirmDialog extends MediaDeleteHelper {

    /** How long a message stays when the caller gives no duration. */
    public static final long MESSAGE_DURATION_MS = 2500L;

    public interface DeleteCallback {
        /** files is null when the deleted files go out only through the SyncItemDeleted broadcast. */
        void onDeleted(UIEventAction action, @Nullable ArrayList<MediaFile> files);
    }

    public interface SyncItemActionListener {
        /** The download request ended: queued, already on the device, or refused. */
        void onFinished();

        /** The download worker was started. */
        default void onStarted() {
        }
    }

    public interface FeedbackCallback {
        void onDismissed();
    }

    public DeleteConfirmDialog(@NonNull Activity activity, boolean showProgress, UIEventScreen screen, String analyticSource) {
        super(activity, showProgress, screen, analyticSource);
    }

    /** Offers device / cloud / both deletion for files. */
    public void trash(List<MediaFile> files, @Nullable DeleteCallback callback) {
        showDeleteOptions(files, callback);
    }

    public void delete(MediaFile file, @Nullable DeleteCallback callback) {
        List<MediaFile> files = new ArrayList<>(1);
        files.add(file);
        trash(files, callback);
    }

    /** Asks once, then removes files from device and cloud. */
    public void confirm(List<MediaFile> files, @Nullable DeleteCallback callback) {
        showDeleteForeverDialog(files, callback);
    }

    public void share(List<MediaFile> files) {
        new MediaShareLauncher(activity, showProgress, screen).shareFiles(files);
    }

    public void download(List<MediaFile> files, @Nullable SyncItemActionListener listener) {
        new CloudDownloadPresenter(activity, showProgress, screen).startDownload(files, listener);
    }

    public void download(MediaFile file, @Nullable SyncItemActionListener listener) {
        List<MediaFile> files = new ArrayList<>(1);
        files.add(file);
        download(files, listener);
    }

    /** Runs onDone after a delete or trash action; other actions (cancels) leave the screen as it is. */
    public static void handleActionResult(Activity activity, UIEventAction action, Runnable onDone) {
        if (action == UIEventAction.CloudTrash || action == UIEventAction.DeviceDelete
                || action == UIEventAction.DeviceAndCloudTrash || action == UIEventAction.DeleteAnyways) {
            activity.runOnUiThread(onDone);
        }
    }

    public static void showMessage(Activity activity, @StringRes int titleRes, @Nullable String detail) {
        showMessage(activity, titleRes, detail, null, MESSAGE_DURATION_MS);
    }

    public static void showMessage(Activity activity, @StringRes int titleRes, @Nullable String detail, @Nullable Runnable onHidden) {
        showMessage(activity, titleRes, detail, onHidden, MESSAGE_DURATION_MS);
    }

    /** Shows title (and detail below it) at the bottom of the screen; onHidden runs once it is gone, unless the screen was destroyed. */
    public static void showMessage(Activity activity, @StringRes int titleRes, @Nullable String detail, @Nullable Runnable onHidden, long durationMs) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            String text = activity.getString(titleRes);
            if (detail != null) {
                text = text + "\n" + detail;
            }
            View root = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(root, text, Snackbar.LENGTH_LONG);
            snackbar.setDuration((int) durationMs);
            if (onHidden != null) {
                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar bar, int event) {
                        // A message hidden because its screen was destroyed has no screen to act on.
                        if (!activity.isDestroyed()) {
                            onHidden.run();
                        }
                    }
                });
            }
            snackbar.show();
        });
    }
}
