/*
 * Shows the sub-groups of one explore category held in the static currentItem, which is set
 * through setCurrentItem before the activity starts; without it the activity finishes at once. A
 * placeholder or group-less category gets an education header chosen by its tag name, and nothing
 * else is set up. Otherwise a RadioGroup switches the RecyclerView between a grid adapter and a
 * list adapter built on first use, logging an analytics event at start and on each switch. Two
 * local broadcast receivers keep currentItem.groups in step with sync updates, deletions and
 * explicit removals, notifying whichever adapter is attached and closing the screen once no groups
 * remain; onDestroy unregisters them.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.ExploreGridAdapter;
import com.renratro.android.obfuscated.ExploreGroupAdapter;
import com.renratro.android.obfuscated.NetworkStateHolder;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExploreGroupActivity extends AppCompatActivity {

	public RadioGroup switchGroup;
	public RecyclerView recyclerView;

	public ExploreGridAdapter gridAdapter;
	public ExploreGroupAdapter listAdapter;

	public SyncReceiver syncReceiver;
	public BroadcastReceiver itemRemovedReceiver;

	/**
	 * Static and shared by every instance; the adapters and both receivers read and change the
	 * same object.
	 */
	public static ExploreItem currentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_group);
		WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_explore_group);

		// Nothing can be drawn without an item, so the screen closes before any view is wired.
		if (currentItem == null) {
			finish();
			return;
		}

		switchGroup = findViewById(R.id.activity_explore_group_switch);
		recyclerView = findViewById(R.id.activity_explore_group_main_recycler_view);
		View viewEmpty = findViewById(R.id.activity_explore_group_empty_view);
		View viewMain = findViewById(R.id.activity_explore_group_main);

		ImageButton backButton = findViewById(R.id.toolbar_back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this::onBackClick);

		findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);

		TextView toolbarTitle = findViewById(R.id.activity_main_toolbar_title);
		toolbarTitle.setText(currentItem.displayName);

		// Loaded once and reused for every layout switch.
		final Animation animLayoutSwitch = AnimationUtils.loadAnimation(this, R.anim.tab_fragment_fade_in);
		switchGroup.setOnCheckedChangeListener((group, checkedId) -> onLayoutSwitched(animLayoutSwitch, group, checkedId));

		// A placeholder item, or one whose groups are null or empty, shows the education view
		// instead of the list.
		if (currentItem.isPlaceHolder || currentItem.groups == null || currentItem.groups.isEmpty()) {
			viewEmpty.setVisibility(View.VISIBLE);
			viewMain.setVisibility(View.GONE);

			ImageView headerImageView = findViewById(R.id.activity_explore_group_header_empty_image);
			TextView headerTitle = findViewById(R.id.activity_explore_group_header_empty_title);
			TextView headerMessage = findViewById(R.id.activity_explore_group_header_empty_message);

			// The tag name is compared with the localized tag strings; a tag matching none of the
			// four leaves the header as laid out and logs no screen event.
			if (getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_location).equals(currentItem.tagName)) {

				FS.Resources_setImageResource(headerImageView, R.drawable.ic_explore_locations);
				headerTitle.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_location_title);
				headerMessage.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_location_message);

				UiEventTracker.logScreenShownSimple(this, UIEventScreen.ExplorePlacesEducation);
			}
			else if (getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_holiday).equals(currentItem.tagName)) {

				FS.Resources_setImageResource(headerImageView, R.drawable.ic_explore_holidays);
				headerTitle.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_holiday_title);
				headerMessage.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_holiday_message);

				UiEventTracker.logScreenShownSimple(this, UIEventScreen.ExploreHolidaysEducation);
			}
			else if (getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_videos).equals(currentItem.tagName)) {

				FS.Resources_setImageResource(headerImageView, R.drawable.ic_explore_videos);
				headerTitle.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_video_title);
				headerMessage.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_video_message);

				UiEventTracker.logScreenShownSimple(this, UIEventScreen.ExploreVideoEducation);
			}
			else if (getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_selfies).equals(currentItem.tagName)) {

				FS.Resources_setImageResource(headerImageView, R.drawable.ic_explore_selfies);
				headerTitle.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_selfie_title);
				headerMessage.setText(com.renratro.android.mediabackup.vault.R.string.explore_item_selfie_message);

				UiEventTracker.logScreenShownSimple(this, UIEventScreen.ExploreSelfieEducation);
			}

			// Returning here skips the adapters, analytics and receivers, so those fields stay
			// null and onDestroy's null checks skip them.
			return;
		}

		viewEmpty.setVisibility(View.GONE);
		viewMain.setVisibility(View.VISIBLE);
		// The grid is the adapter attached first; the list adapter is only built when the user
		// switches.
		gridAdapter = new ExploreGridAdapter(this, recyclerView, currentItem);
		gridAdapter.setupLayout();
		recyclerView.setAdapter(gridAdapter);

		sendExploreAnalytics();

		syncReceiver = new SyncReceiver();
		// One receiver handles both sync actions and tells them apart by intent action.
		IntentFilter syncFilter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
		syncFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);

		itemRemovedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Removals are matched by tag name; an intent without the extra is ignored.
				String tagName = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ExploreTag");
				if (tagName == null) {
					return;
				}

				// The index counts the groups passed before the match, which is the position given
				// to notifyItemRemoved; for groups [A, B, C] and tag B it removes B and notifies
				// position 1. Only the first matching group is removed.
				int index = 0;
				Iterator<ExploreItem> iterator = getCurrentItem().groups.iterator();
				while (iterator.hasNext()) {
					ExploreItem curItem = iterator.next();
					if (curItem.tagName.equals(tagName)) {
						iterator.remove();
						if (getRecyclerView(ExploreGroupActivity.this).getAdapter() != null) {
							getRecyclerView(ExploreGroupActivity.this).getAdapter().notifyItemRemoved(index);
						}
						break;
					}
					index++;
				}

				// Once the last group is gone there is nothing to show, so the screen closes.
				if (getCurrentItem().groups.isEmpty()) {
					finish();
				}
			}
		};

		LocalBroadcastManager.getInstance(this)
				.registerReceiver(itemRemovedReceiver,
						new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.ExploreItemRemoved"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (gridAdapter != null) {
			gridAdapter.clearCache();
		}

		if (listAdapter != null) {
			listAdapter.refreshInnerAdapters();
		}

		// Receivers are null when the education view was shown, so only registered ones are
		// unregistered.
		if (syncReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		}

		if (itemRemovedReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(itemRemovedReceiver);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Checked on every start, so the screen also closes when the user returns to it, not only
		// when it is first shown.
		if (NetworkStateHolder.getInstance().shouldCloseScreens()) {
			finish();
		}
	}

	/**
	 * Static accessor the receivers use to reach the RecyclerView of the given activity.
	 */
	public static RecyclerView getRecyclerView(ExploreGroupActivity activity) {
		return activity.recyclerView;
	}

	public static ExploreItem getCurrentItem() {
		return currentItem;
	}

	public static void setCurrentItem(ExploreItem item) {
		currentItem = item;
	}

	private void onBackClick(View v) {
		finish();
	}

	/**
	 * The list adapter is created once and reused; the grid layout is set up again before the grid
	 * is reattached, and each switch logs a new screen event.
	 */
	public final void onLayoutSwitched(Animation anim, RadioGroup group, int checkedId) {
		recyclerView.startAnimation(anim);
		if (checkedId == R.id.activity_explore_group_switch_list) {
			if (listAdapter == null) {
				listAdapter = new ExploreGroupAdapter(this, recyclerView, currentItem);
			}
			listAdapter.resetRecyclerView();
			recyclerView.setAdapter(listAdapter);
		}
		else {
			gridAdapter.setupLayout();
			recyclerView.setAdapter(gridAdapter);
		}
		sendExploreAnalytics();
	}

	/**
	 * Builds the metrics map from the source view and an advancedProperties JSON string; for a
	 * category tagged T with groups a and b it holds
	 * {"exploreCategory":["T"],"exploreSubCategory":["a","b"]}.
	 */
	public final void sendExploreAnalytics() {
		// ExploreSubCategory
		HashMap<String, String> metrics = new HashMap<>(2);

		// ExploreCategory
		JsonArray category = new JsonArray();
		category.add(currentItem.tagName);

		JsonObject eventData = new JsonObject();
		eventData.add("exploreCategory", category);

		// ExploreSubCategory
		JsonArray subCategory = new JsonArray();
		for (ExploreItem item : currentItem.groups) {
			subCategory.add(item.tagName);
		}

		// Any checked id other than the grid button reports ExploreListView.
		metrics.put("source",
				(switchGroup.getCheckedRadioButtonId() == R.id.activity_explore_group_switch_grid) ? "ExploreGridView"
						: "ExploreListView");

		eventData.add("exploreSubCategory", subCategory);
		metrics.put("advancedProperties", eventData.toString());

		UiEventTracker.logScreenShown(this, UIEventScreen.ExploreSubCategory, metrics);
		AnalyticsTracker2.flush();
	}

	public class SyncReceiver extends BroadcastReceiver {
		@Override
		@SuppressLint("StaticFieldLeak")
		public void onReceive(Context context, Intent intent) {
			// The items arrive either as a single parcel or as a parcelable list, need to handle both
			List<MediaFile> fileList = null;
			try {
				// The boolean extra selects between a parcelable list and a single parcel stored
				// under the same key; a ClassCastException leaves the list null or empty, and the
				// receiver returns.
				if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
					fileList = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
				}
				else {
					fileList = new ArrayList<>(1);
					fileList.add(intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
				}
			}
			catch (ClassCastException e) {
				// do nothing
			}
			if (fileList == null || fileList.isEmpty()) {
				return;
			}

			// Each deleted file id is removed from every group that holds it.
			if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(intent.getAction())) {
				for (MediaFile syncItem : fileList) {
					int index = 0;
					Iterator<ExploreItem> iterator = getCurrentItem().groups.iterator();
					while (iterator.hasNext()) {
						ExploreItem item = iterator.next();
						if (item.fileIds.contains(syncItem.fileId)) {
							item.fileIds.remove(syncItem.fileId);
							item.removeMediaFile(syncItem.fileId);
						}
						// Every visited group is checked, not only matching ones; an emptied group
						// is dropped and its position notified, and the index is not advanced, so
						// it stays the adapter position of the next group. For groups [A, B, C]
						// with B emptied, position 1 is notified and C is then checked at index 1.
						if (!item.hasFileIds()) {
							iterator.remove();
							if (getRecyclerView(ExploreGroupActivity.this).getAdapter() != null) {
								getRecyclerView(ExploreGroupActivity.this).getAdapter().notifyItemRemoved(index);
							}
							continue;
						}
						index++;
					}
				}

				// Deletions that empty every group close the screen, like an explicit removal.
				if (getCurrentItem().groups.isEmpty()) {
					finish();
				}
			}
			else if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction())) {
				// For an update no group is removed, so the index advances for every group, and
				// each group holding the file id gets the new media file and a change notification
				// at its position.
				for (MediaFile syncItem : fileList) {
					Iterator<ExploreItem> iterator = getCurrentItem().groups.iterator();
					int index = 0;
					while (iterator.hasNext()) {
						final ExploreItem item = iterator.next();
						if (item.fileIds.contains(syncItem.fileId)) {
							item.setMediaFile(syncItem.fileId, syncItem);
							if (getRecyclerView(ExploreGroupActivity.this).getAdapter() != null) {
								getRecyclerView(ExploreGroupActivity.this).getAdapter().notifyItemChanged(index);
							}
						}
						index++;
					}
				}
			}
		}
	}
}
