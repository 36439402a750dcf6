package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.BackupDialogView;

import java.util.Observer;

/**
 * Options menu of the main toolbar (menu_main). The photos tab menu holds the backup button, which
 * opens the backup status dialog (BackupDialogView, whose chevron opens BackupProgressActivity),
 * and the debug-logs entry, offered only in packages ending in ".qa"; other tabs show no menu.
 */
public class ToolbarController {
    private AppCompatActivity activity;
    private boolean photosMenuShown;
    private BackupDialogView backupDialogView;
    private View backupButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OperationProgress lastProgress;
    // sync progress reaches the dialog on the main thread while a backup runs; the run's last
    // report has no file, and with nothing left the backup is complete
    private final Observer progressObserver = (observable, arg) -> handler.post(() -> {
        OperationProgress progress = (OperationProgress) arg;
        if (progress.tag != null) {
            lastProgress = progress;
            if (backupDialogView != null) {
                backupDialogView.updateProgress(progress);
            }
        } else if (progress.totalCount - progress.currentCount == 0) {
            lastProgress = null;
            if (backupDialogView != null) {
                // counted afresh after the backup (BackupDialogView counts when the count is 0)
                UISetting.LastFileUploadedCount.setValue(backupDialogView.activity, 0);
                backupDialogView.updateForResult(SyncResult.Success, false);
            }
        }
    });

    public void attach(AppCompatActivity activity) {
        this.activity = activity;
        ((SyncProgressObservable) ViewRegistry.getInstance().get(R.id.sync_progress_observable)).addObserver(progressObserver);
    }

    public void detach() {
        ((SyncProgressObservable) ViewRegistry.getInstance().get(R.id.sync_progress_observable)).deleteObserver(progressObserver);
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    public void resume() {
        applyMenu();
    }

    public void onConfigurationChanged() {
        applyMenu();
    }

    public void showPhotosMenu() {
        photosMenuShown = true;
        applyMenu();
    }

    public void refreshPhotosMenu() {
        applyMenu();
    }

    public void hideMenu() {
        photosMenuShown = false;
        applyMenu();
    }

    private void applyMenu() {
        if (activity == null) {
            return;
        }
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        if (menu.findItem(R.id.backup_status) == null) {
            activity.getMenuInflater().inflate(R.menu.menu_main, menu);
            // a menu rebuilt (supportInvalidateOptionsMenu) gets the same button back, so the dialog
            // the button opened goes on showing the backup
            if (backupDialogView == null) {
                bindBackupButton(menu.findItem(R.id.backup_status).getActionView());
            } else {
                menu.findItem(R.id.backup_status).setActionView(backupButton);
            }
        }
        menu.findItem(R.id.backup_status).setVisible(photosMenuShown);
        menu.findItem(R.id.debug_logs).setVisible(photosMenuShown && activity.getPackageName().endsWith(".qa"));
    }

    private void bindBackupButton(View button) {
        backupButton = button;
        backupDialogView = new BackupDialogView(activity, new BackupStatusDialog(activity), null,
                button.findViewById(R.id.toolbar_backup_progress), button.findViewById(R.id.toolbar_backup_badge));
        backupDialogView.dialog.setContentView(backupDialogView.getDialogView());
        button.setOnClickListener(v -> showBackupStatus());
    }

    /** The dialog opens on the running backup's progress, else on the last sync's result. */
    private void showBackupStatus() {
        SyncResult result = SyncSetting.LastSyncResult.getValue(activity);
        if (lastProgress != null && SyncWorker.isRunning()) {
            backupDialogView.updateProgress(lastProgress);
        } else {
            backupDialogView.updateForResult(result == null ? SyncResult.Success : result, false);
        }
        backupDialogView.dialog.show();
    }
}
