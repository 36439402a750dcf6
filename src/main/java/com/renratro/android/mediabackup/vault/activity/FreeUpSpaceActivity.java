/*
 * Shows how many photos and videos can be removed from the device and how much space that frees,
 * and lets the user delete them. Stats come either from a map in the launch intent or from a
 * background FetchStatsTask. applyStats stores them in the count and size fields, which
 * showSummary, buildEventParams and the delete path then read. The action button either collects
 * URIs of media that are both on the device and on the cloud and asks the system for a delete
 * request, or enqueues FreeUpSpaceWorker, depending on PermissionCheck.targetsAtLeastR. A local
 * FreeUpSpaceSuccess broadcast, sent from onActivityResult, is turned by the receiver into the
 * finished screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.FreeUpSpaceWorker;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DownloadQueue;
import com.renratro.android.obfuscated.MediaDeleteHelper;
import com.renratro.android.obfuscated.MediaDeleteLauncher;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaUriResolver;
import com.renratro.android.obfuscated.ScreenViewTracker;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UploadAnalytics;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreeUpSpaceActivity extends StoragePermissionStateActivity
{
	/**
	 * Counts and sizes from the last stats map applied, zero until one is applied; totalFreeUpSize
	 * is always the picture size plus the video size and is what gets recorded on success or
	 * handed to the worker.
	 */
	public long pictureFreeUpSize;
	public long videoFreeUpSize;
	public long totalFreeUpSize;
	public long pictureFreeUpCount;
	public long videoFreeUpCount;
	/**
	 * One listener shared by the back button and, once showSummary runs, the delete and not-now
	 * buttons; onActionClick tells them apart by view id.
	 */
	public View.OnClickListener clickListener;
	/**
	 * The fetch started by loadFreeUpStats; it is cancelled before a new fetch replaces it and
	 * again in onDestroy.
	 */
	public AsyncTask<?, ?, ?> statsTask;
	public BroadcastReceiver successReceiver;
	/**
	 * Set when a permission refresh reports access that is not limited, or reports that
	 * isPermissionDenied() is true; onDestroy turns it into one broadcast and clears it.
	 */
	public boolean pendingPermissionGranted;

	@Override
	@SuppressLint("NonConstantResourceId")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_free_up_space);

		WindowInsetsHelper.apply(this, R.id.activity_free_up_space);

		View container = findViewById(R.id.activity_manage_storage_header);
		TextView toolbarTitle = container.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(com.renratro.android.mediabackup.vault.R.string.free_up_space);

		clickListener = v -> onActionClick(v);
		View backButton = container.findViewById(R.id.toolbar_back_button);
		backButton.setOnClickListener(clickListener);

		// Reacts only to the FreeUpSpaceSuccess action; it hides the deleting progress and shows
		// the empty frame in its cleanup-done form.
		successReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if ("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess".equals(intent.getAction()))
				{
					// Show application screen complete event
					UiEventTracker.logScreenShownWithMap(FreeUpSpaceActivity.this,
							buildEventParams(UIEventScreen.FreeUpSpaceComplete, null));

					findViewById(R.id.free_up_space_deleting_text).setVisibility(View.GONE);
					findViewById(R.id.free_up_space_deleting_progressbar).setVisibility(View.GONE);
					// Passing false picks the cleanup-done texts and image rather than the
					// nothing-to-free-up ones.
					showEmptyFrame(false);
				}
			}
		};
	}

	@Override
	public void onPermissionStateRefreshed(boolean storagePermissionGranted, boolean fromOnResume)
	{
		// Granted access reloads the stats on every refresh. With limited access, the pending flag
		// is set only if isPermissionDenied() also returns true.
		if (storagePermissionGranted)
		{
			View permissionDeniedBox = findViewById(R.id.activity_free_up_permission_denied_fragment);
			permissionDeniedBox.setVisibility(View.GONE);

			loadFreeUpStats();

			if (!PermissionCheck.isLimitedAccess() || isPermissionDenied())
			{
				pendingPermissionGranted = true;
			}
		}
		else
		{
			// All three content layouts are hidden so that only the permission-denied box shows.
			findViewById(R.id.free_up_empty_frame_layout).setVisibility(View.GONE);
			findViewById(R.id.free_up_fetching_layout).setVisibility(View.GONE);
			findViewById(R.id.free_up_delete_frame_layout).setVisibility(View.GONE);

			View permissionDeniedBox = findViewById(R.id.activity_free_up_permission_denied_fragment);
			permissionDeniedBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 7923 is handled. RESULT_OK records the total in OptimizeStorageCache
		// and broadcasts success so the receiver shows the done screen. Any other result brings
		// the buttons back.
		if (requestCode == 7923)
		{
			if (resultCode == RESULT_OK)
			{
				OptimizeStorageCache.getInstance().setFreedUpSize(totalFreeUpSize);

				LocalBroadcastManager.getInstance(this)
						.sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess"));
			}
			else
			{
				setDeletingState(false);
			}
		}
	}

	/**
	 * Shows the stats passed with the intent, or fetches them in the background
	 */
	public final void loadFreeUpStats()
	{
		// The push-notification extra defaults to true, so a missing intent or a missing extra
		// falls through to the background fetch. Only an explicit false uses the passed map, which
		// may itself be null.
		Intent intent = getIntent();
		if (intent != null)
		{
			boolean isLaunchedFromPushNotification = intent.getBooleanExtra(
					"com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
			if (!isLaunchedFromPushNotification)
			{
				findViewById(R.id.free_up_fetching_layout).setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				HashMap<String, Long> deviceFreeUpSpaceMap = (HashMap<String, Long>) intent
						.getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.DeviceFreeUpSpaceMap");
				applyStats(deviceFreeUpSpaceMap);
				return;
			}
		}

		// Fetching state: only the fetching layout is visible until applyStats swaps it out.
		findViewById(R.id.free_up_empty_frame_layout).setVisibility(View.GONE);
		findViewById(R.id.free_up_fetching_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.free_up_delete_frame_layout).setVisibility(View.GONE);

		// set fetching state to main color
		ProgressBar fetchProgress = findViewById(R.id.free_up_space_fetching_progressbar);
		fetchProgress.getIndeterminateDrawable().setColorFilter(
				BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this,
						R.color.main_color), BlendModeCompat.SRC_ATOP));

		// cancel running stats task if there is any
		TaskUtils.cancel(statsTask);

		// fetch free up stats
		statsTask = new FetchStatsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onActionClick(View view)
	{
		switch (view.getId())
		{
		case R.id.toolbar_back_button:
		{
			finish();
		}
			break;
		case R.id.free_up_space_not_now_action:
		{
			UiEventTracker.logLinkClicked(this, UIView.FreeUpSpaceNotNow, UIEventScreen.FreeUpSpace);
			finish();
		}
			break;
		case R.id.free_up_space_action_button:
		{
			// set first free up space done to true
			UISetting.FirstFreeUpSpaceDone.setValue(this, true);

			// The buttons are hidden and the delete press logged before any deletion starts, so a
			// second tap cannot start another run.
			setDeletingState(true);

			// Show application in progress screen event
			UiEventTracker.logScreenShownSimple(FreeUpSpaceActivity.this,
					UIEventScreen.FreeUpSpaceInProgress);

			// On the targetsAtLeastR path, deletion goes through a user-confirmed MediaStore
			// delete request built by DeleteMediaTask. Otherwise FreeUpSpaceWorker is enqueued
			// with the current total.
			if (PermissionCheck.targetsAtLeastR(this))
			{
				new DeleteMediaTask().executeOnExecutor(MediaDeleteHelper.EXECUTOR);
			}
			else
			{
				FreeUpSpaceWorker.enqueueFreeUp(totalFreeUpSize);
			}
		}
			break;
		}
	}

	/**
	 * true shows the no-items texts and image for a device with nothing to remove. false shows the
	 * cleanup-done variant used after a successful delete.
	 */
	public final void showEmptyFrame(boolean nothingToFreeUp)
	{
		findViewById(R.id.free_up_empty_frame_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.free_up_fetching_layout).setVisibility(View.GONE);
		findViewById(R.id.free_up_delete_frame_layout).setVisibility(View.GONE);

		TextView secondLineTextView = findViewById(R.id.free_up_empty_details);
		secondLineTextView.setText(nothingToFreeUp ? com.renratro.android.mediabackup.vault.R.string.free_up_space_no_items_details
				: com.renratro.android.mediabackup.vault.R.string.free_up_space_cleanup_done_details);

		TextView descriptionView = findViewById(R.id.free_up_space_empty_text);
		descriptionView.setText(nothingToFreeUp ? com.renratro.android.mediabackup.vault.R.string.free_up_space_no_items
				: com.renratro.android.mediabackup.vault.R.string.free_up_space_cleanup);

		ImageView backgroundView = findViewById(R.id.free_up_image_background);
		FS.Resources_setImageResource(backgroundView, nothingToFreeUp ? R.drawable.ic_free_up_no_photos
				: R.drawable.ic_free_up_space_done);

		// track the optimize storage screen when the cached size is over the threshold
		if (OptimizeStorageCache.getInstance().getOptimizableSize() > 100000000L)
		{
			ScreenViewTracker.trackScreen(this, UIEventScreen.OptimizeStorage);
		}
	}

	public final void applyStats(HashMap<String, Long> deviceFreeUpSpaceMap)
	{
		// A null or empty map leaves the fields as they were, so the check below uses the earlier
		// counts, zero on a first load, and falls to the empty frame. Example: counts 3 and 0 with
		// sizes 2000 and 0 give a total of 2000 and show the delete frame.
		if (deviceFreeUpSpaceMap != null && deviceFreeUpSpaceMap.size() > 0)
		{
			pictureFreeUpCount = deviceFreeUpSpaceMap.get("PictureFreeUpCount");
			pictureFreeUpSize = deviceFreeUpSpaceMap.get("PictureFreeUpSize");

			videoFreeUpCount = deviceFreeUpSpaceMap.get("VideoFreeUpCount");
			videoFreeUpSize = deviceFreeUpSpaceMap.get("VideoFreeUpSize");

			totalFreeUpSize = pictureFreeUpSize + videoFreeUpSize;
		}

		// Either count being positive is enough to offer deletion.
		if (pictureFreeUpCount > 0 || videoFreeUpCount > 0)
		{
			// Animate stats fetching view to delete frame
			final View fetchingFrameLayout = findViewById(R.id.free_up_fetching_layout);
			final View deleteFrameLayout = findViewById(R.id.free_up_delete_frame_layout);

			int duration = getResources().getInteger(R.integer.free_up_space_page_transition_duration);

			// The delete frame starts fully transparent but visible so it can fade in. The
			// fetching layout is set to GONE only when its fade-out ends.
			deleteFrameLayout.setAlpha(0f);
			deleteFrameLayout.setVisibility(View.VISIBLE);
			deleteFrameLayout.animate().alpha(1f).setDuration(duration).setListener(null);

			fetchingFrameLayout.animate().alpha(0f).setDuration(duration)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							fetchingFrameLayout.setVisibility(View.GONE);
						}
					});

			// Show application home screen event
			UiEventTracker.logScreenShownSimple(this, UIEventScreen.FreeUpSpace);

			showSummary(pictureFreeUpSize, videoFreeUpSize, pictureFreeUpCount, videoFreeUpCount);

			// This runs after showSummary has made the buttons visible, so an already running
			// worker hides them again and shows progress instead.
			if (FreeUpSpaceWorker.isFreeUpRunning())
			{
				// update ui to reflect free up in progress state
				findViewById(R.id.free_up_space_action_button).setVisibility(View.GONE);
				findViewById(R.id.free_up_space_not_now_action).setVisibility(View.GONE);

				TextView textView = findViewById(R.id.free_up_space_deleting_text);
				textView.setVisibility(View.VISIBLE);

				ProgressBar deletingProgress = findViewById(R.id.free_up_space_deleting_progressbar);
				deletingProgress.getIndeterminateDrawable().setColorFilter(
						BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
								ContextCompat.getColor(this, R.color.main_color), BlendModeCompat.SRC_ATOP));
				deletingProgress.setVisibility(View.VISIBLE);

				// Show application in progress screen event
				UiEventTracker.logScreenShownSimple(this, UIEventScreen.FreeUpSpaceInProgress);
			}
		}
		else
		{
			// Nothing to delete (not a failure)
			UiEventTracker.logScreenShownWithMap(this,
					buildEventParams(UIEventScreen.FreeUpSpaceComplete, null));
			showEmptyFrame(true);
		}
	}

	/**
	 * Toggles between the two buttons and the deleting text and progress bar; the bar is tinted
	 * with the main color each time it is shown.
	 */
	public final void setDeletingState(boolean deleting)
	{
		// update ui to reflect free up in progress state
		findViewById(R.id.free_up_space_action_button).setVisibility(deleting ? View.GONE : View.VISIBLE);
		findViewById(R.id.free_up_space_not_now_action).setVisibility(deleting ? View.GONE : View.VISIBLE);

		// This is logged only when deleting starts.
		if (deleting)
		{
			UiEventTracker.logButtonPressedRaw(this, buildEventParams(UIEventScreen.FreeUpSpace, UIView.FreeUpSpaceDelete));
		}

		findViewById(R.id.free_up_space_deleting_text).setVisibility(deleting ? View.VISIBLE : View.GONE);

		ProgressBar deletingProgress = findViewById(R.id.free_up_space_deleting_progressbar);
		deletingProgress.getIndeterminateDrawable().setColorFilter(
				BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
						ContextCompat.getColor(this, R.color.main_color), BlendModeCompat.SRC_ATOP));
		deletingProgress.setVisibility(deleting ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The permission broadcast is sent at most once per flag setting, since the flag is
		// cleared right after.
		if (pendingPermissionGranted)
		{
			LocalBroadcastManager.getInstance(this)
					.sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceActivityStoragePermissionGranted"));
			pendingPermissionGranted = false;
		}

		TaskUtils.cancel(statsTask);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The receiver is registered only between onStart and onStop, so a success broadcast
		// outside that window is not acted on here.
		LocalBroadcastManager.getInstance(this).registerReceiver(successReceiver,
				new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess"));
	}

	@Override
	public void onStop()
	{
		super.onStop();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(successReceiver);
	}

	/**
	 * @return correct analytics event params based on incoming parameters
	 */
	public final HashMap<String, String> buildEventParams(@NonNull UIEventScreen screen, @Nullable UIView button)
	{
		// Starts from the totals map built from the current count and size fields, so calling it
		// before any stats are applied reports zeros. It then adds "screen" and, when given,
		// "button".
		HashMap<String, String> params = UploadAnalytics.buildTotalsMap(pictureFreeUpCount, pictureFreeUpSize,
				videoFreeUpCount, videoFreeUpSize);
		params.put("screen", screen.toString());

		if (button != null)
		{
			params.put("button", button.toString());
		}
		return params;
	}

	@SuppressLint("StaticFieldLeak")
	public class FetchStatsTask extends AsyncTask<Void, Void, HashMap<String, Long>>
	{
		@Override
		public HashMap<String, Long> doInBackground(Void... voids)
		{
			MediaFileQuery mediaQuery = new MediaFileQuery(FreeUpSpaceActivity.this);
			return mediaQuery.getFreeUpStats();
		}

		@Override
		public void onPostExecute(HashMap<String, Long> result)
		{
			applyStats(result);
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class DeleteMediaTask extends AsyncTask<Void, Void, List<Uri>>
	{
		@Override
		public List<Uri> doInBackground(Void... voids)
		{
			List<MediaType> mediaFilter = MediaType.generate(true, true);
			DownloadQueue queue = new DownloadQueue(FreeUpSpaceActivity.this);
			List<Uri> mediaUris = new ArrayList<>();
			for (MediaType mediaType : mediaFilter)
			{
				for (MediaFile file : queue.getFiles(mediaType))
				{
					if (file.isOnDevice() && file.isOnCloud())
					{
						// Files are resolved as Photo or Video by isPhoto(). Paths that resolve to
						// null are skipped, so the list can be shorter than the number of matching
						// files.
						Uri uri = new MediaUriResolver()
								.resolveUri(FreeUpSpaceActivity.this,
										file.path, file.isPhoto() ? MediaType.Photo : MediaType.Video);
						if (uri != null)
						{
							mediaUris.add(uri);
						}
					}
				}
			}

			return mediaUris;
		}

		@Override
		public void onPostExecute(List<Uri> mediaUris)
		{
			// An empty list, or a build that does not target R, brings the buttons back instead of
			// opening a delete request.
			if (PermissionCheck.targetsAtLeastR(FreeUpSpaceActivity.this) && !mediaUris.isEmpty())
			{
				MediaDeleteLauncher.requestDelete(FreeUpSpaceActivity.this, MediaStore.createDeleteRequest(getContentResolver(), mediaUris));
			}
			else
			{
				setDeletingState(false);
			}
		}
	}

	/**
	 * Shows and wires both buttons, fills in the two counts, and passes the summed size to
	 * AppUtils, which fills both the size text and its unit.
	 */
	public void showSummary(long pictureSizeBytes, long videoSizeBytes, long photoCount,
			long videoCount)
	{
		Button deleteButton = findViewById(R.id.free_up_space_action_button);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(clickListener);

		TextView notNowButton = findViewById(R.id.free_up_space_not_now_action);
		notNowButton.setVisibility(View.VISIBLE);
		notNowButton.setOnClickListener(clickListener);

		TextView photoCountText = findViewById(R.id.free_up_space_photo_count);
		photoCountText.setText(getString(com.renratro.android.mediabackup.vault.R.string.free_up_space_photo_count_text, photoCount));

		TextView videoCountText = findViewById(R.id.free_up_space_video_count);
		videoCountText.setText(getString(com.renratro.android.mediabackup.vault.R.string.free_up_space_video_count_text, videoCount));

		TextView totalSizeText = findViewById(R.id.free_up_space_size_text);
		TextView totalSizeUnit = findViewById(R.id.free_up_space_size_unit);
		TextView freeUpDetailText = findViewById(R.id.free_up_space_details_text);
		freeUpDetailText.setText(com.renratro.android.mediabackup.vault.R.string.free_up_space_cleanup_items_details);
		AppUtils.setFileSizeText(this, pictureSizeBytes + videoSizeBytes, totalSizeText, totalSizeUnit);
	}
}
