/*
 * Shows the backup status screen, hosting a BackupMediaFragment and switching it between an
 * in-progress state (viewType 2) and a complete state (viewType 1). Progress arrives as
 * OperationProgress objects from a shared SyncProgressObservable. update forwards each one to the
 * fragment in per-file mode and posts onProgressUpdate to a main-looper Handler, which sets the
 * state and schedules completion once no items remain. The same Handler runs a 30-second polling
 * loop and delayed completion calls, and onDestroy clears it. A thermal listener, registered in
 * onResume when the pause-on-heat flag is set, closes the screen on severe heat.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.common.receivers.NetworkChangedReceiver;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.AccountFragment;
import com.renratro.android.mediabackup.vault.fragment.BackupMediaFragment;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.BackupStatusHolder;
import com.renratro.android.obfuscated.DeleteConfirmDialog;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.renratro.android.obfuscated.MediaFileSyncHelper;
import com.renratro.android.obfuscated.ListenerRegistry3;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.OperationProgress;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SyncProgressObservable;
import com.renratro.android.obfuscated.ViewRegistry;
import com.renratro.android.obfuscated.WindowInsetsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BackupProgressActivity extends AppCompatActivity implements Observer,
		NetworkChangedReceiver.NetworkChangedListener {

	public final Logger logger = LoggerFactory.getLogger(MainActivity.class);
	/**
	 * 1 means complete and 2 means in progress, as read by buildAnalyticsParams and
	 * setBackupState; onCreate seeds it from the intent extra.
	 */
	public int viewType;
	public Handler handler;
	public BackupMediaFragment backupMediaFragment = null;
	public SyncProgressObservable syncProgressObservable;
	/**
	 * Handed to AccountFragment in onCreate; when run it calls onNetworkChanged with this
	 * activity, which schedules showBackupComplete only if the device is offline.
	 */
	public final Runnable showCompleteRunnable = this::checkNetworkAndNotify;
	/**
	 * Read from the feature_sync_cancel boolean resource; true drives the media adapter and
	 * forwards progress to the fragment, false drives the file adapter.
	 */
	public boolean showProgressOfEachFile;
	public PowerManager powerManager;
	public boolean pauseOnHeat;
	public Runnable pollingTask;
	private PowerManager.OnThermalStatusChangedListener thermalListener;

	/**
	 * True from the moment polling starts until a poll finds no cancelled files; onResume reposts
	 * pollingTask only while it is true, and onPause removes the callback without clearing it.
	 */
	public boolean pollingScheduled = false;
	public DeleteConfirmDialog progressTask;

	private void onBackToGalleryClicked(View view) {
		UiEventTracker.logActionPerformed(
				this,
				UIEventAction.BackToGallery,
				UIEventScreen.BackupStatusDetails,
				buildAnalyticsParams()
		);
		onBackPressed();
	}

	@Override
	public void onNetworkChanged(Context context, String action) {
		// Only a lost connection is acted on; the one-second delay defers showBackupComplete, and
		// the pending call is dropped if onDestroy clears the handler first.
		if (!NetworkUtil.isConnected(context)) {
			handler.postDelayed(this::showBackupComplete, 1000L);
		}
	}

	public final void registerThermalListener() {
		// Thermal listeners exist from API 29 (Q); the null check on thermalListener keeps
		// repeated onResume calls from adding a second listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && powerManager != null && thermalListener == null){
			thermalListener = this::onThermalStatusChanged;
			powerManager.addThermalStatusListener(thermalListener);
		}
	}

	public void startProgressPolling() {
		// The flag makes repeated calls a no-op while a loop is already pending.
		if (!pollingScheduled) {
			pollingScheduled = true;

			progressTask = new DeleteConfirmDialog(this, false, UIEventScreen.Gallery, "");

			int intervalInMilliseconds = 30000;
			// Each run queries cancelled files; if any exist it passes them to
			// progressTask.cancelSync and reschedules itself 30 s later, otherwise it ends the
			// loop by clearing pollingScheduled. Example: three cancelled files found means
			// another run in 30 s; none found means no further run until startProgressPolling is
			// called again.
			pollingTask = new Runnable() {
				@Override
				public void run() {
					MediaFileQuery mediaFileQuery = new MediaFileQuery(BackupProgressActivity.this);
					List mediaFiles = mediaFileQuery.queryCancelledFiles();
					if (!mediaFiles.isEmpty()) {
						progressTask.cancelSync(mediaFiles, this::onUploadBatch);
						handler.postDelayed(this, intervalInMilliseconds);
					} else {
						pollingScheduled = false;
					}
				}

				// Callback from cancelSync; for a non-empty list it deletes those entries from
				// FileSyncDatabase and runs the cloud storage update on a separate thread, while a
				// null or empty list does nothing.
				private void onUploadBatch(UIEventAction uiEventAction, ArrayList files) {
					if (files != null && !files.isEmpty()) {
						FileSyncDatabase.getInstance(BackupProgressActivity.this).deleteDeletedFiles(files);

						new Thread(this::launchSyncJob).start();
					}
				}

				private void launchSyncJob() {
					MediaFileSyncHelper.updateCloudStorageInfo(BackupProgressActivity.this, new MediaFileSyncClient(BackupProgressActivity.this));
				}

			};
			// The first run waits the full interval instead of running immediately.
			handler.postDelayed(pollingTask, intervalInMilliseconds);
		}
	}

	public HashMap<String, String> buildAnalyticsParams() {
		HashMap<String, String> customParams = new HashMap<>();
		// Any viewType other than 1, including 0 or 2, is reported as InProgress.
		customParams.put("backupState", viewType == 1 ? "Complete" : "InProgress");
		return customParams;
	}

	public int getViewType() {
		return viewType;
	}

	public final void onThermalStatusChanged(int status) {
		// Severe heat broadcasts the DeviceHeated action locally, records the high-temperature
		// setting and closes the screen; statuses between NONE and SEVERE, and those above SEVERE,
		// match neither check and change nothing.
		if (status == PowerManager.THERMAL_STATUS_SEVERE ) {
			LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.DeviceHeated"));
			SyncSetting.HighTemperatureRecorded.setValue(getBaseContext(), true);
			finish();
		}

		// Returning to NONE clears the stored flag and requests a sync only when no SyncWorker is
		// running.
		if (status == PowerManager.THERMAL_STATUS_NONE) {
			SyncSetting.HighTemperatureRecorded.setValue(getBaseContext(), false);
			if (!SyncWorker.isRunning()) {
				// enqueue the sync work again when it is not running
				SyncWorker.requestSync(this, true);
			}
		}
	}

	public final void showBackupComplete() {

		// Forced, so the fragment refresh and the analytics event happen even when viewType is
		// already 1.
		setBackupState(1, true);
		// The status holder comes from whichever adapter is in use, and its progress view is
		// hidden after the state change.
		BackupStatusHolder vh = showProgressOfEachFile
				? (BackupStatusHolder) backupMediaFragment.getMediaAdapter().getStatusHolder()
				: (BackupStatusHolder) backupMediaFragment.getFileAdapter().getStatusHolder();
		vh.getProgressView().setVisibility(View.GONE);
	}

	public final void checkNetworkAndNotify() {
		onNetworkChanged(this, null);
	}

	public final void markBackupComplete() {
		setBackupState(1, false);
	}

	public final void onProgressUpdate(OperationProgress progress) {
		// Every progress update marks the screen in progress, but setBackupState skips unchanged,
		// unforced states, so only the first update after another state triggers UI work.
		setBackupState(2, false);

		// Update status itemView depending on operation progress
		if (progress.totalCount - progress.currentCount == 0 && progress.tag == null) {
			// Reached when no items remain and the progress has no tag, e.g. totalCount 12 and
			// currentCount 12. The 2.5 s delay keeps the in-progress view briefly before
			// markBackupComplete switches to state 1 without forcing.
			handler.postDelayed(this::markBackupComplete, 2500);
		}
	}

	public void setBackupState(int state, boolean forceRefresh) {
		// A change is detected before viewType is overwritten. Example: viewType 2 and state 2
		// with forceRefresh false skips all UI and analytics work, while viewType 2 and state 1
		// runs it.
		boolean stateChanged = viewType != state || forceRefresh;
		viewType = state;
		if (stateChanged) {
			UiEventTracker.logMessageShown(
					this,
					UIEventScreen.BackupStatusDetails,
					state == 1 ? "BackupComplete" : "BackupInProgress",
					buildAnalyticsParams()
			);

			backupMediaFragment.notifyFirstItemChanged();
			// In the in-progress state the active adapter is told to show progress. In the
			// complete state the active adapter is scrolled to its last position, but only when it
			// has items, so an empty list is left alone.
			if (viewType == 2) {
				if (showProgressOfEachFile) {
					backupMediaFragment.getMediaAdapter().showInProgress();
				} else {
					backupMediaFragment.getFileAdapter().showInProgress();
				}
			} else if (showProgressOfEachFile) {
				if (backupMediaFragment.getMediaAdapter().getCount() > 0) {
					backupMediaFragment.getMediaAdapter().scrollTo(backupMediaFragment.getMediaAdapter().getLastPosition());
				}
			} else if (backupMediaFragment.getFileAdapter().getCount() > 0) {
				backupMediaFragment.getFileAdapter().scrollTo(backupMediaFragment.getFileAdapter().getLastPosition());
			}
		}
	}

	@Override
	public void onBackPressed() {
		UiEventTracker.logScreenDismissed(this, UIEventScreen.BackupStatusDetails, buildAnalyticsParams());
		// When this is the only activity in its task, the sync main screen is opened and this one
		// finished instead of simply going back.
		if (isTaskRoot()) {
			AppUtils.navigateSyncMainActivity(this, true);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_progress);

		WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_backup_progress);


		AccountFragment.setRefreshCallback(showCompleteRunnable);
		// Register network change listener
		ListenerRegistry3.getInstance().addItem(R.id.network_changed_handler, this);

		TextView toolbarTitleTextView = findViewById(R.id.toolbar_title);
		toolbarTitleTextView.setText(com.renratro.android.mediabackup.vault.R.string.new_backup_activity_title);

		View backButtonView = findViewById(R.id.toolbar_back_button);
		backButtonView.setOnClickListener(this::onBackToGalleryClicked);

		Intent intent = getIntent();
		// Defaults to 1 (complete) when the starting intent carries no view type.
		viewType = intent.getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.BackupScreenViewType", 1);

		// Created before the observer is added, because update posts every progress event to this
		// handler.
		handler = new Handler(Looper.getMainLooper());
		ViewRegistry viewRegistry = ViewRegistry.getInstance();
		syncProgressObservable = (SyncProgressObservable) viewRegistry.get(R.id.sync_progress_observable);
		// The registry must hold a SyncProgressObservable under this id for the cast and
		// addObserver to succeed.
		syncProgressObservable.addObserver(this);

		UiEventTracker.logScreenShown(this, UIEventScreen.BackupStatusDetails, buildAnalyticsParams());

		showProgressOfEachFile = ResourceUtils.getBooleanResource(BackupProgressActivity.this, R.bool.feature_sync_cancel);

		// Created after the observer is registered, which is why update checks the fragment for
		// null.
		backupMediaFragment = new BackupMediaFragment(this);
		Bundle bundle = new Bundle();
		// The fragment is set up with media selection and server fetching turned off, and its
		// per-file progress matches this activity's flag.
		bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", false);
		bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
		bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.ShowProgressOfEachFile", showProgressOfEachFile);
		bundle.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_backup_progress_gallery_toolbar);
		backupMediaFragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.activity_backup_progress_gallery,
						backupMediaFragment,
						BackupMediaFragment.class.getName()
				)
				.commit();

		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

		pauseOnHeat = ResourceUtils.getBooleanResource(this, R.bool.feature_sync_pause_on_heat);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removing the observer stops progress from reaching a destroyed activity; clearing all
		// handler callbacks also drops pending completion and polling runs.
		syncProgressObservable.deleteObserver(this);
		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(pollingTask);
		// The listener is removed and the field cleared, so registerThermalListener could add it
		// again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && powerManager != null && thermalListener != null) {
			powerManager.removeThermalStatusListener(thermalListener);
			thermalListener = null;
		}
	}

	@Override
	public void onPause() {
		// Polling stops while paused; pollingScheduled stays true so onResume can restart it.
		handler.removeCallbacks(pollingTask);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();


		if (pauseOnHeat) {
			registerThermalListener();
		}

		if (pollingScheduled && pollingTask != null) {
			handler.removeCallbacks(pollingTask);
			// The restart waits a full 30 s interval rather than continuing the earlier countdown.
			handler.postDelayed(pollingTask, 30000);
		}

	}

	@Override
	public void update(Observable o, Object arg) {
		// The observable must pass an OperationProgress as the argument, or this cast throws.
		final OperationProgress progress = (OperationProgress) arg;

		if (showProgressOfEachFile && backupMediaFragment != null) {
			backupMediaFragment.update(o, arg);
		}

		// The state change runs on the main looper through the handler, while the fragment update
		// above runs on the caller's thread.
		handler.post(() -> onProgressUpdate(progress));
	}
}
