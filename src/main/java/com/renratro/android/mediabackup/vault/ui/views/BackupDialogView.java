/*
 * Drives the contents of a backup status dialog. The layout is inflated once at construction.
 * Callers then push either a finished SyncResult through updateForResult or a running
 * OperationProgress through updateProgress. Each call resets visibilities and then fills the icon,
 * header and sub-header. During progress, up to four collage slots show thumbnails of files in
 * flight; collageFiles tracks them, and CollageLoadTask loads them off the main thread, applying a
 * bitmap only if its slot still maps to the same file. Dialog analytics go through reportUIView,
 * which drops repeats by comparing with currentUIView, and screenViewType carries the last mode to
 * BackupProgressActivity.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.BackupProgressActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.AccountFragment;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.BackupStatusDialog;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.OperationProgress;
import com.renratro.android.obfuscated.ThumbnailGenerator;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class to update the backup status dialog
 */
public class BackupDialogView
{
	public final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Built once from the activity and shared by every CollageLoadTask through thumbnailLoaderOf.
	 */
	public final ThumbnailGenerator thumbnailLoader;

	public Activity activity;
	public final BackupStatusDialog dialog;
	/**
	 * May be null; when set, it runs after each cellular switch change.
	 */
	public Runnable onToggleCallback;

	public View dialogView;
	public ImageView icon;
	public TextView headerText;
	public TextView subHeaderText;

	public View cellularSwitchLayout;

	public ImageView chevron;
	public LottieAnimationView progressAnimation;
	public View collageLayout;
	public ImageView collageImage1;
	public ImageView collageImage2;
	public ImageView collageImage3;
	public ImageView collageImage4;

	public View pausedLayout;
	public Button limitedAccessButton;
	public Button addMorePhotosButton;
	/**
	 * Holds 0 until an update method runs, then 1 after updateForResult and 2 after
	 * updateProgress; it is sent as an extra when the chevron opens the progress screen.
	 */
	public int screenViewType;

	// Will try to keep a track of the UI being displayed, so that the same event is not reported over and over again.
	public UIView currentUIView = null;

	/**
	 * Maps each collage slot to the file it shows. The keys can only be the four collage images,
	 * so it holds at most four entries, and the containsValue check in updateProgress keeps a file
	 * in at most one slot.
	 */
	public final Map<ImageView, MediaFile> collageFiles = new HashMap<>();
	public final BackupIconBadge badge;

	/**
	 * The fields must be assigned before initViews, because it inflates through activity and
	 * passes progressAnimation to an unmask call.
	 */
	public BackupDialogView(@NonNull Activity activity, BackupStatusDialog dialog, Runnable onToggleCallback, LottieAnimationView progressToolbarButton, BackupIconBadge backupIconBadge)
	{
		this.activity = activity;
		this.dialog = dialog;
		this.onToggleCallback = onToggleCallback;
		this.progressAnimation = progressToolbarButton;
		this.thumbnailLoader = new ThumbnailGenerator(activity);
		this.badge = backupIconBadge;
		initViews();
	}

	/**
	 * Static accessor that CollageLoadTask uses to reach the outer instance's thumbnail loader.
	 */
	public static ThumbnailGenerator thumbnailLoaderOf(BackupDialogView view)
	{
		return view.thumbnailLoader;
	}

	public View getDialogView()
	{
		return dialogView;
	}

	/**
	 * Sets the badge to red and returns the error drawable id, so a caller can pass the result
	 * straight into setImageResourceSafely in one expression.
	 */
	public final int applyErrorBadge()
	{
		badge.setBadgeState(0, BackupIconBadge.BadgeState.Red);
		return R.drawable.ic_backup_error_selector;
	}

	public void initViews()
	{
		// Inflated without a parent, so the view is not attached anywhere; the owner fetches it
		// with getDialogView to place it in the dialog.
		dialogView = activity.getLayoutInflater().inflate(R.layout.backup_dialog_view, null);

		icon = dialogView.findViewById(R.id.backup_dialog_view_icon);
		headerText = dialogView.findViewById(R.id.backup_dialog_view_header);
		subHeaderText = dialogView.findViewById(R.id.backup_dialog_view_sub_header);

		cellularSwitchLayout = dialogView.findViewById(R.id.backup_dialog_view_cellular_switch_layout);
		SwitchCompat cellularSwitch = dialogView.findViewById(R.id.backup_dialog_view_cellular_switch);
		// Checked exactly when the stored connection type is Any; this runs before the listener is
		// attached, so the initial state does not fire onCellularSwitchChanged.
		cellularSwitch.setChecked(SyncDeviceSetting.BackupConnectionType.getValue(activity) == SyncConnectionType.Any);

		cellularSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCellularSwitchChanged(buttonView, isChecked));

		chevron = dialogView.findViewById(R.id.backup_dialog_view_chevron);
		chevron.setOnClickListener(view -> onChevronClick(view));

		// Taps on the whole row act like a chevron tap, but only while the chevron is visible.
		View mainLayout = dialogView.findViewById(R.id.backup_dialog_view_main_layout);
		mainLayout.setOnClickListener(view -> onMainLayoutClick(view));

		FS.unmask(cellularSwitch);
		FS.unmask(progressAnimation);

		collageLayout = dialogView.findViewById(R.id.backup_dialog_view_collage);
		collageImage1 = dialogView.findViewById(R.id.backup_dialog_view_collage_1);
		collageImage2 = dialogView.findViewById(R.id.backup_dialog_view_collage_2);
		collageImage3 = dialogView.findViewById(R.id.backup_dialog_view_collage_3);
		collageImage4 = dialogView.findViewById(R.id.backup_dialog_view_collage_4);

		pausedLayout = dialogView.findViewById(R.id.backup_dialog_view_backup_paused_layout);
		limitedAccessButton = dialogView.findViewById(R.id.new_backup_dialog_limited_access_button_text);
		addMorePhotosButton = dialogView.findViewById(R.id.new_backup_dialog_limited_access_add_more_photos_button);

		// One button opens this app's system settings page, and the other asks for storage
		// permissions again.
		limitedAccessButton.setOnClickListener(view -> openAppSettings(view));

		addMorePhotosButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PermissionCheck.requestStoragePermissions(activity);
			}
		});
	}

	/**
	 * Persists the choice with Gallery as the source screen, runs the optional callback, then
	 * mirrors the state onto the account screen's switch. Copying the callback into a local means
	 * the null check and the call use the same reference.
	 */
	public final void onCellularSwitchChanged(CompoundButton buttonView, boolean isChecked)
	{
		AppUtils.setCellularBackupEnabled(activity, isChecked, UIEventScreen.Gallery);

		Runnable onToggleCallBackCopy = onToggleCallback;

		if(onToggleCallBackCopy != null)
		{
			onToggleCallBackCopy.run();
		}

		AccountFragment.setBackupSwitchChecked(isChecked);
	}

	/**
	 * Logs the press before launching, so the event is recorded even if the activity start fails.
	 */
	public final void onChevronClick(View view)
	{
		UiEventTracker.logButtonPressed(activity, UIView.BackupStatusDetails, UIEventScreen.Gallery);
		Intent backupProgressIntent = new Intent(activity, BackupProgressActivity.class);
		backupProgressIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.BackupScreenViewType", screenViewType);
		activity.startActivity(backupProgressIntent);
	}

	/**
	 * Forwards to the chevron so both paths share one handler; when the chevron is hidden (result
	 * states other than completion), the tap does nothing.
	 */
	public final void onMainLayoutClick(View view)
	{
		if(chevron.getVisibility() == View.VISIBLE)
		{
			chevron.performClick();
		}
	}

	/**
	 * Builds an app-details settings intent for this package from a "package:" URI. NO_HISTORY and
	 * EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents list.
	 */
	public final void openAppSettings(View view)
	{
		Toast.makeText(activity, "Permission", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activity.startActivity(intent);
	}

	/*
	* Reports the currently visible UIView only when it is changed, since the last updated UIView.
	*
	* */
	public final void reportUIView(UIView uiView)
	{
		// Nothing is logged while the dialog is hidden, and currentUIView stays unchanged, so the
		// view is reported once the dialog shows. currentUIView is never cleared here, so after
		// BackupInProgressStatus is logged, later progress ticks log nothing until a different
		// view is reported.
		boolean isDialogShowing = dialog.isShowing();

		if(isDialogShowing)
		{
			// In this scenario, if current UIView is null or different from the UIView that's passed,
			// only then report it as the current UIView
			if(this.currentUIView == null || this.currentUIView != uiView)
			{
				UiEventTracker.logDialogShownWithMap(activity, uiView, UIEventScreen.Gallery, null);
				this.currentUIView = uiView;
			}
		}
	}

	/**
	 * Switches the dialog to icon mode and empties both the collage images and collageFiles, so
	 * the next progress run fills slots from the first one again. iconResId defaults to the
	 * no-internet drawable, which the UnknownHost and NetworkError branches keep because they set
	 * no icon of their own.
	 */
	public void updateForResult(final SyncResult result, boolean noNewPhotoError)
	{
		// Screen view type passed to BackupProgressActivity: 1 = result
		screenViewType = 1;
		pausedLayout.setVisibility(View.GONE);
		chevron.setVisibility(View.GONE);

		cellularSwitchLayout.setVisibility(View.GONE);

		//Set screen default value
		icon.setVisibility(View.VISIBLE);
		collageLayout.setVisibility(View.GONE);
		collageImage1.setImageBitmap(null);
		collageImage2.setImageBitmap(null);
		collageImage3.setImageBitmap(null);
		collageImage4.setImageBitmap(null);
		collageFiles.clear();

		String header;
		String subHeader;
		int iconResId = R.drawable.ic_backup_dialog_no_internet;
		UIView uiView;

		// Every branch assigns uiView, header and subHeader, which the shared code after the
		// switch relies on.
		switch(result)
		{
			case CloudStorageExceeded:
				uiView = UIView.CloudStorageExceeded;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_paused_header_no_storage);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_no_storage_description);
				iconResId = R.drawable.ic_backup_dialog_cloud_limit;
				break;

			case LowBattery:
				uiView = UIView.WaitingForUploadLowBattery;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_paused_header_low_battery);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_no_battery_description);
				iconResId = R.drawable.ic_backup_dialog_low_battery;
				break;

			case DeviceHeated:
				uiView = UIView.DeviceHeated;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_paused_header_device_heated);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_device_heated_description);
				iconResId = R.drawable.ic_stop_hand;
				break;

			case UnknownHost:
				uiView = UIView.LowNetwork;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_paused_header_low_internet);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_low_internet_description);
				break;

			case NetworkError:
				uiView = UIView.BackupWaitingForUploadNoNetwork;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_paused_header_no_internet);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_no_internet_description);
				// The cellular switch appears only here and for NetworkSettingsConflict, the two
				// cases where allowing mobile data could let the backup continue.
				cellularSwitchLayout.setVisibility(View.VISIBLE);
				break;

			case NetworkSettingsConflict:
				uiView = UIView.BackupWaitingForUploadNoWiFi;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_header);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_no_wifi_sub_header);
				cellularSwitchLayout.setVisibility(View.VISIBLE);
				iconResId = R.drawable.ic_backup_dialog_no_wifi;

				break;

			// These four results share one generic error screen and switch the toolbar animation
			// to the inactive drawable.
			case SyncException:
			case SyncFailed:
			case ServerUnavailable:
			case UserStopped:
				uiView = UIView.GenericError;
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.backup_dialog_paused_header);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_error_sub_header);
				iconResId = R.drawable.ic_backup_dialog_cloud_limit;
				setImageResourceSafely(progressAnimation, R.drawable.ic_backup_inactive_selector);
				break;

			// The only branch that shows the paused layout with its two permission buttons; it
			// also makes the badge visible and sets the toolbar to the error drawable through
			// applyErrorBadge.
			case LimitedStoragePermission:
				uiView = UIView.LimitedPhotoAccess;
				badge.setVisibility(View.VISIBLE);
				header = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_limited_access_header);
				subHeader = activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_limited_access_sub_header);
				iconResId = R.drawable.ic_stop_hand;
				pausedLayout.setVisibility(View.VISIBLE);
				chevron.setVisibility(View.GONE);
				setImageResourceSafely(progressAnimation, applyErrorBadge());
				break;

			// Any other result counts as completed, and noNewPhotoError chooses between the
			// inactive and the complete text.
			default:
				// Completed backup, set the icon to complete or inactive depending on whether there were no new photos.
				chevron.setVisibility(View.VISIBLE);

				// The casts assume these settings store an Integer and a Long; a mismatch would
				// throw ClassCastException here.
				int fileCount = (Integer) UISetting.LastFileUploadedCount.getValue(activity);
				long fileCompleteTime = (Long) SyncSetting.LastFileUploadComplete.getValue(activity);

				// If we haven't counted recently, or haven't counted the files after backup completed, get a file count.
				if(fileCount <= 0)
				{
					// Get the user's backed up file count from the DB
					fileCount = (int)FileSyncDatabase.getInstance(activity).countCompletedFiles();
					// Caching the database count lets later results skip the query for as long as
					// the stored value stays positive.
					UISetting.LastFileUploadedCount.setValue(activity, fileCount);
				}

				if(fileCompleteTime <= 0)
				{
					// Without a stored completion time, the current time is used, so the
					// sub-header shows the moment of display.
					fileCompleteTime = System.currentTimeMillis();
				}

				if(noNewPhotoError)
				{
					logger.d("mProgressToolbarButton :" + progressAnimation);

					header = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_inactive_header);
					// The sub-header gets the file count and the completion date in MM/dd/yy form,
					// using the device's default locale.
					subHeader = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_inactive_sub_header, fileCount, new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).format(new Date(fileCompleteTime)));

					iconResId = R.drawable.ic_backup_dialog_inactive;
					uiView = UIView.NoNewPhotos;
					setImageResourceSafely(progressAnimation, R.drawable.ic_backup_inactive_selector);
					pausedLayout.setVisibility(View.GONE);
				}
				else
				{
					uiView = UIView.BackupCompleteStatus;
					header = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_complete_header, fileCount);
					// Two format arguments: the date as MM/dd/yy and the time as h:mm a, with the
					// AM/PM part passed through normalizeAmPm.
					Object[] subHeaderParams = {new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).format(new Date(fileCompleteTime)), AppUtils.normalizeAmPm(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(fileCompleteTime)))};
					subHeader = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_complete_sub_header, subHeaderParams);
					iconResId = R.drawable.ic_backup_dialog_complete;
				}
				break;
		}

		// Applied after the switch so each branch only has to choose values.
		FS.Resources_setImageResource(this.icon, iconResId);
		headerText.setText(header);
		subHeaderText.setText(subHeader);
		reportUIView(uiView);
	}

	/**
	 * Handles updating the backup dialog while performing backup.
	 * @param progress the progress report
	 */
	public void updateProgress(final OperationProgress progress)
	{
		// Reset layout
		pausedLayout.setVisibility(View.GONE);
		// Progress mode replaces the icon with the collage and always offers the chevron.
		chevron.setVisibility(View.VISIBLE);

		collageLayout.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		cellularSwitchLayout.setVisibility(View.GONE);
		headerText.setText(activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_progress_header));
		int totalFile = 0;
		int remainingFile = 0;

		logger.d("Progress count : updateProgress :>> totalCount :" + progress.totalCount + " CurrentCount : " + progress.currentCount + " CancelCount : " + progress.flags);

		totalFile = progress.totalCount;
		// For example, totalCount 10 and currentCount 4 give 6 remaining, while 10 and 10 give 0,
		// which is then shown as 1, so the text never reads zero remaining.
		remainingFile = totalFile - progress.currentCount;

		if(remainingFile == 0)
		{
			remainingFile = 1;
		}

		// Screen view type passed to BackupProgressActivity: 2 = in progress
		screenViewType = 2;
		subHeaderText.setText(activity.getString(com.renratro.android.mediabackup.vault.R.string.new_backup_dialog_progress_sub_header, totalFile, remainingFile));

		// The progress tag is expected to carry the MediaFile being processed; any other object
		// fails this cast.
		MediaFile mediaFile = (MediaFile)progress.tag;

		// Type 2: the file is dropped from the collage
		if(progress.type == 2)
		{
			// An explicit iterator allows removing the entry during the loop without a
			// ConcurrentModificationException. The loop stops at the first match, since a file
			// occupies at most one slot.
			for(Iterator<Map.Entry<ImageView, MediaFile>> it = collageFiles.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry<ImageView, MediaFile> entry = it.next();

				if(mediaFile.equals(entry.getValue()))
				{
					ImageView imageView = entry.getKey();
					loadCollageImage(imageView, mediaFile, false);
					it.remove();
					break;
				}
			}

			reportUIView(UIView.BackupInProgressStatus);
		}
		else if(!collageFiles.containsValue(mediaFile))
		{
			// Slots are filled in order 1 to 4. If slot 2 was freed while slots 1 and 3 are taken,
			// the new file goes into slot 2. If all four are taken, the file is not shown, but the
			// view is still reported.
			if(!collageFiles.containsKey(collageImage1))
			{
				collageFiles.put(collageImage1, mediaFile);
				loadCollageImage(collageImage1, mediaFile, true);
			}
			else if(!collageFiles.containsKey(collageImage2))
			{
				collageFiles.put(collageImage2, mediaFile);
				loadCollageImage(collageImage2, mediaFile, true);
			}
			else if(!collageFiles.containsKey(collageImage3))
			{
				collageFiles.put(collageImage3, mediaFile);
				loadCollageImage(collageImage3, mediaFile, true);
			}
			else if(!collageFiles.containsKey(collageImage4))
			{
				collageFiles.put(collageImage4, mediaFile);
				loadCollageImage(collageImage4, mediaFile, true);
			}

			reportUIView(UIView.BackupInProgressStatus);

		}
		else
		{
			reportUIView(UIView.BackupInProgressStatus);
		}
	}

	/**
	 * When createImage is true, a task runs on the shared thread pool, so several thumbnails can
	 * load in parallel; when false, the slot is blanked right away.
	 */
	public final void loadCollageImage(ImageView imageView, MediaFile mediaFile, boolean createImage)
	{
		if(createImage)
		{
			// The context comes from the inflated view rather than from the activity field; the
			// task keeps it only through a weak reference.
			CollageLoadTask collageLoadTask = new CollageLoadTask(getDialogView().getContext(), mediaFile, imageView);
			collageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Routes ImageView targets through the FS image-resource call, and falls back to the view's
	 * own setImageResource otherwise.
	 */
	public static void setImageResourceSafely(LottieAnimationView rotateImageView, int resourceId)
	{
		if(rotateImageView instanceof ImageView)
		{
			FS.Resources_setImageResource((ImageView) rotateImageView, resourceId);
		}
		else
		{
			rotateImageView.setImageResource(resourceId);
		}
	}


	/**
	 * An inner class, so it reads the outer collageFiles and thumbnail loader directly, while
	 * keeping only a weak reference to the context so a pending load does not hold it.
	 */
	public class CollageLoadTask extends AsyncTask<Void, Void, Bitmap>
	{

		public MediaFile mediaFile;
		public WeakReference<Context> contextRef;
		public ImageView imageView;

		public CollageLoadTask(Context context, MediaFile mediaFile, ImageView imageView)
		{
			this.contextRef = new WeakReference<>(context);
			this.mediaFile = mediaFile;
			this.imageView = imageView;
		}

		@Override
		public Bitmap doInBackground(Void... voids)
		{
			// If the context has been collected, no thumbnail is built and a null bitmap reaches
			// onPostExecute.
			if(contextRef.get() == null)
				return null;

			return thumbnailLoaderOf(BackupDialogView.this).getThumbnail(mediaFile);
		}

		@Override
		public void onPostExecute(Bitmap bitmap)
		{
			// Runs on the main thread and sets the bitmap only if the slot still maps to this
			// file. The result is discarded if the file was dropped by a type 2 update, if
			// updateForResult cleared the map, or if another file took the slot before the load
			// finished.
			if(mediaFile.equals(collageFiles.get(imageView)))
			{
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
