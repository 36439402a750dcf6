package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.mediabackup.vault.att.R;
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
    private final Handler handler = new Handler(Looper.getMainLooper());
    // sync progress reaches the dialog on the main thread while a backup runs
    private final Observer progressObserver = (observable, progress) -> handler.post(() -> {
        if (backupDialogView != null) {
            backupDialogView.updateProgress((OperationProgress) progress);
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
            bindBackupButton(menu.findItem(R.id.backup_status).getActionView());
        }
        menu.findItem(R.id.backup_status).setVisible(photosMenuShown);
        menu.findItem(R.id.debug_logs).setVisible(photosMenuShown && activity.getPackageName().endsWith(".qa"));
    }

    private void bindBackupButton(View button) {
        backupDialogView = new BackupDialogView(activity, new BackupStatusDialog(activity), null,
                button.findViewById(R.id.toolbar_backup_progress), button.findViewById(R.id.toolbar_backup_badge));
        backupDialogView.dialog.setContentView(backupDialogView.getDialogView());
        button.setOnClickListener(v -> showBackupStatus());
    }

    /** The dialog opens on the last sync's result; progress of a running backup replaces it. */
    private void showBackupStatus() {
        SyncResult result = SyncSetting.LastSyncResult.getValue(activity);
        backupDialogView.updateForResult(result == null ? SyncResult.Success : result, false);
        backupDialogView.dialog.show();
    }
}
