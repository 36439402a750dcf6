/*
 * Drives a RecyclerView screen for storage clean-up with a fixed top section and a variable list
 * of category cards. Position 0 is a title, position 1 is the free-up-space card, position 2 is a
 * second title, and each later position maps to entry position minus 3 of options. In either
 * full-screen empty state the list shrinks to one row at position 0. Callers fill the list with
 * loading placeholders, then replace them with categories through replaceOrAddOption. They drive
 * the free-up card with setFreeUpSpaceLoading followed by updateFreeUpSpaceCard, and the second
 * call needs freeUpState to exist already.
 */
package com.renratro.android.mediabackup.vault.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.FreeUpSpaceActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeCategoryActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeGroupedImagesActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.ui.views.CleanUpOptionCardView;
import com.renratro.android.mediabackup.vault.ui.views.FreeUpSpaceCardView;
import com.renratro.android.obfuscated.GroupData;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.WatermarkAnimator;
import com.renratro.android.obfuscated.UploadAnalytics;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OptimizeStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Values held in emptyState. NO_RESULTS_STATE is the normal list; states 1 and 2 show an alert
	 * row at position 3 while options is empty, and states 3 and 4 collapse the whole list to one
	 * full-screen row.
	 */
	private static final int NO_RESULTS_STATE = 0;
	private static final int NO_CATEGORIES_STATE = 1;
	private static final int ALL_DELETED_STATE = 2;
	private static final int EVERYTHING_OPTIMIZED_STATE = 3;
	private static final int NOTHING_TO_OPTIMIZE_STATE = 4;

	public final Logger logger = LoggerFactory.getLogger(OptimizeStorageAdapter.class);
	public Context mContext;
	public final LayoutInflater inflater;
	/**
	 * Category rows in display order. replaceOrAddOption keeps them sorted by descending total
	 * size, and they are rendered starting at adapter position 3.
	 */
	public Vector<CleanUpOption> options;
	/**
	 * Stays null until setFreeUpSpaceLoading creates it; bindFreeUpSpace treats null the same as
	 * loading.
	 */
	public FreeUpState freeUpState;
	public final WatermarkAnimator impressionTracker;
	/**
	 * Holds one of the *_STATE constants above; it defaults to 0, which is NO_RESULTS_STATE.
	 */
	public int emptyState;
	/**
	 * Option keys whose card-view event has already been logged, so each key is logged once per
	 * adapter instance however often its row is rebound.
	 */
	public List<String> trackedKeys;

	public OptimizeStorageAdapter(final Context context) {
		mContext = context;
		options = new Vector<CleanUpOption>(3);
		trackedKeys = new ArrayList<String>();
		inflater = LayoutInflater.from(mContext);
		impressionTracker = new WatermarkAnimator();
	}

	/**
	 * Clears every option before switching state, so the alert checks, which also require options
	 * to be empty, can match.
	 */
	public void setEmptyState(int state) {
		if (!options.isEmpty()) {
			options.clear();
		}
		emptyState = state;
		notifyDataSetChanged();
	}

	/**
	 * Placement follows a fixed priority. The first LOADING placeholder is replaced whatever its
	 * key; otherwise an entry with the same key is replaced; otherwise the option is appended.
	 */
	public void replaceOrAddOption(CleanUpOption newCategory) {
		if (newCategory == null) {
			return;
		}
		boolean alreadyExists = false;
		for (int i = 0; i < options.size(); i++) {
			// A placeholder wins over a key match, so with one placeholder left and an existing
			// entry for the same key, the list can briefly hold that key twice.
			if (options.get(i).type == CleanUpOption.Type.LOADING) {
				options.set(i, newCategory);
				alreadyExists = true;
				break;
			}
		}
		if (!alreadyExists) {
			for (int i = 0; i < options.size(); i++) {
				if (options.get(i).key != null && options.get(i).key.equals(newCategory.key)) {
					options.set(i, newCategory);
					alreadyExists = true;
					break;
				}
			}
		}

		if (!alreadyExists) {
			options.add(newCategory);
		}
		// Sorting after every insert keeps the largest category first. A full refresh is used
		// because any row may have moved.
		Collections.sort(options);
		notifyDataSetChanged();
	}

	/**
	 * Adds rows without notifying the adapter, so a later refresh must make them visible.
	 */
	public void addLoadingPlaceholders(int count) {
		// Ids continue after the three fixed rows, which use ids 0 to 2. With 2 options already
		// present and count 3, the placeholders get ids 5, 6 and 7.
		long itemId = options.size() + 3;
		for (int i = 0; i < count; i++) {
			CleanUpOption cleanUpOption = new CleanUpOption();
			cleanUpOption.type = CleanUpOption.Type.LOADING;
			cleanUpOption.data = new GroupData(false);
			cleanUpOption.itemId = itemId;
			options.add(cleanUpOption);
			itemId++;
		}
	}

	/**
	 * Drops every placeholder whose category never arrived, then refreshes the whole list.
	 */
	public void removeLoadingOptions() {
		options.removeIf(option -> isLoadingOption(option));
		notifyDataSetChanged();
	}

	/**
	 * Only a CATEGORIES entry with a matching key is removed, and at most one. Breaking right
	 * after the removal keeps the enhanced for-loop from continuing over the modified Vector.
	 */
	public void removeCategoryOption(String key) {
		for (CleanUpOption item : options) {
			if (item.type == CleanUpOption.Type.CATEGORIES && item.key.equals(key)) {
				options.remove(item);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public int getOptionCount() {
		return options.size();
	}

	/**
	 * Returns to the normal list only once options has entries, so a refresh with an empty list
	 * keeps the current alert.
	 */
	public void resetEmptyState() {
		if (options.size() > 0 && emptyState != NO_RESULTS_STATE) {
			emptyState = NO_RESULTS_STATE;
			notifyDataSetChanged();
		}
	}

	/**
	 * Clearing freeUpSizes here means stale sizes cannot be shown when the card leaves its loading
	 * state.
	 */
	public void setFreeUpSpaceLoading() {
		if (freeUpState == null) {
			freeUpState = new FreeUpState();
		}
		freeUpState.loading = true;
		freeUpState.freeUpSizes = null;
		// Position 1 is always the free-up-space card, so only that row is rebound.
		notifyItemChanged(1);
	}

	/**
	 * A null result from the cache keeps whatever sizes were set before. Either way the card
	 * leaves its loading state, and freeUpState must already exist.
	 */
	public void updateFreeUpSpaceCard() {
		HashMap<String, Long> freeUpSizes = OptimizeStorageCache.getInstance().getFreeUpSizes();
		if (freeUpSizes != null) {
			freeUpState.freeUpSizes = freeUpSizes;
		}
		freeUpState.loading = false;
		notifyItemChanged(1);
	}

	/**
	 * The alert replaces the first category row at position 3, so it appears only when there are
	 * no categories to show.
	 */
	public final boolean isNoCategoriesPosition(int position) {
		boolean isNoCategoriesCardPosition = position == 3 && (emptyState == NO_CATEGORIES_STATE || emptyState == ALL_DELETED_STATE);
		return isNoCategoriesCardPosition && options.isEmpty();
	}

	/**
	 * In states 3 and 4 getItemCount returns 1, so position 0 is the full-screen alert rather than
	 * the title.
	 */
	public final boolean isEverythingOptimizedPosition(int position) {
		boolean isEverythingOptimizedPosition = position == 0 && (emptyState == EVERYTHING_OPTIMIZED_STATE || emptyState == NOTHING_TO_OPTIMIZE_STATE);
		return isEverythingOptimizedPosition && options.isEmpty();
	}

	public final boolean isFreeUpSpacePosition(int position) {
		return position == 1;
	}

	public final boolean isTitlePosition(int position) {
		return position == 0 || position == 2;
	}

	public static boolean isLoadingOption(CleanUpOption option) {
		return option.type == CleanUpOption.Type.LOADING;
	}

	@Override
	public int getItemCount() {
		// Full-screen states collapse the list to one row no matter what options holds.
		if (emptyState == EVERYTHING_OPTIMIZED_STATE || emptyState == NOTHING_TO_OPTIMIZE_STATE) {
			return 1;
		}
		if (options.isEmpty()) {
			// The three fixed rows plus one slot at position 3, used for the no-categories alert
			// or left as an empty category row.
			return 4;
		}
		return options.size() + 3;
	}

	@Override
	public long getItemId(int position) {
		// For position 3 and above, the stable id comes from the option's itemId.
		if (position <= 2) { // items at positions 0, 1 and 2 are static, we can use positions as ids.
			return position;
		} else {
			return options.get(position - 3).itemId;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The order of the checks matters, since position 0 is both a title position and the
		// full-screen alert position; the full-screen check must come first.
		if (isEverythingOptimizedPosition(position)) {
			return 4;
		} else if (isFreeUpSpacePosition(position)) {
			return 2;
		} else if (isTitlePosition(position)) {
			return 0;
		} else if (isNoCategoriesPosition(position)) {
			return 3;
		} else {
			// Every category row, whether loading or loaded, uses view type 1, the LOADING value,
			// and this matches the CleanUpOptionCardView case in onCreateViewHolder.
			return CleanUpOption.Type.LOADING.getValue();
		}
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		View view;
		switch (viewType) {
			case 0:
				view = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.clean_up_photos_cardview_title, parent, false);
				return new TitleViewHolder(view);
			case 1:
				view = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.clean_up_photos_cardview_item, parent, false);
				return new CleanUpOptionViewHolder((CleanUpOptionCardView) view);
			case 2:
				view = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.clean_up_space_header_cardview, parent, false);
				return new FreeUpSpaceViewHolder((FreeUpSpaceCardView) view);
			case 3:
				view = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.clean_up_category_alert, parent, false);
				return new InfoAlertViewHolder(view);
			case 4:
				view = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.clean_up_category_alert_full_screen, parent, false);
				return new FullScreenAlertViewHolder(view);
		}
		throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
	}

	/**
	 * Index is position minus 3. An out-of-range index, for example position 3 while options is
	 * empty, leaves the card unbound.
	 */
	public final void bindCategoryOption(@NonNull CleanUpOptionViewHolder holder, int index) {
		if (!AppUtils.isValidIndex(options, index)) {
			return;
		}
		CleanUpOption option = options.get(index);
		CleanUpOptionCardView cleanUpOptionCardView = (CleanUpOptionCardView) (holder.itemView);
		GroupData groupData = option.data;
		if (groupData == null) {
			return;
		}
		// A placeholder keeps its tag but gets no click listener, so OptionClickListener is never
		// reached for it.
		if (option.type == CleanUpOption.Type.LOADING) {
			cleanUpOptionCardView.showLoading();
			cleanUpOptionCardView.setOnClickListener(null);
			cleanUpOptionCardView.setTag(option);
		} else {
			HashMap<String, String> totalsMap = UploadAnalytics.buildTotalsMap(groupData.getFileCount(), option.data.getTotalSize(), 0L, 0L);
			// Uses the option key for the once-per-key check described at trackedKeys.
			if (!trackedKeys.contains(option.key)) {
				UiEventTracker.logCardEvent(mContext, option.key, UIEventScreen.OptimizeStorage, totalsMap, true);
				trackedKeys.add(option.key);
			}
			int maxPreviews = 3;
			List<MediaFile> previews = new ArrayList<>(maxPreviews);
			String imageType = "";
			if (option.type == CleanUpOption.Type.CATEGORIES) {
				imageType = option.title;
				GroupData data = option.data;
				// Grouped data takes up to 3 files across groups in order. With groups [[a, b],
				// [c, d]] the previews are a, b and c; once the limit is hit, the inner break
				// makes every later group add nothing.
				if (data.isGrouped()) {
					ArrayList<ArrayList<MediaFile>> groups = data.getGroups();
					if (groups != null) {
						int count = 0;
						for (List<MediaFile> group : groups) {
							for (MediaFile mediaFile : group) {
								if (count >= maxPreviews) {
									break;
								}
								previews.add(mediaFile);
								count++;
							}
						}
					}
				} else {
					List<MediaFile> groupOfPhotos = data.getFiles();
					if (groupOfPhotos != null) {
						// Caps the preview count at 3. A list of 2 files yields both, and a list
						// of 10 yields the first 3.
						int size = groupOfPhotos.size() < maxPreviews ? groupOfPhotos.size() : maxPreviews;
						// subList is a view backed by the file list; the Vector copy made below is
						// what the card receives.
						previews = groupOfPhotos.subList(0, size);
					}
				}
			}
			// Non-category options, or categories whose files are all gone, show the deleted
			// message with imageType, which is empty for non-category options, and are not
			// clickable.
			if (previews.size() == 0) {
				//empty state
				cleanUpOptionCardView.showEmptyMessage(mContext.getString(R.string.optimize_storage_images_deleted_message, imageType));
				cleanUpOptionCardView.setOnClickListener(null);
			} else {
				Vector<MediaFile> p = new Vector<>(previews);
				cleanUpOptionCardView.showOptions(mContext, option.title, option.data.getTotalSize(), p, option.data.getFileCount());
				cleanUpOptionCardView.setOnClickListener(new OptionClickListener());
			}
			// The tag is what OptionClickListener reads to find the tapped option, so it must be
			// set on every bind, including empty cards.
			cleanUpOptionCardView.setTag(option);
			impressionTracker.animateScaleBounce(holder.itemView, holder.getAdapterPosition());
		}
	}

	public final void bindFreeUpSpace(@NonNull FreeUpSpaceViewHolder holder) {
		FreeUpSpaceCardView freeUpSpaceCardView = (FreeUpSpaceCardView) holder.itemView;
		// The card stays in its loading look until updateFreeUpSpaceCard runs.
		if (freeUpState == null || freeUpState.loading) {
			freeUpSpaceCardView.showLoading();
			freeUpSpaceCardView.setOnClickListener(null);
		} else {

			HashMap<String, Long> freeUpSizes = freeUpState.freeUpSizes;
			long totalFreeUpSpaceSize = 0;
			if (freeUpSizes != null) {
				// Missing keys count as 0. Picture 200 with no video entry gives 200, which shows
				// the space info; a map without either key gives 0 and the empty state.
				long pictureFreeUpSize = freeUpSizes.containsKey("PictureFreeUpSize") ?
						freeUpSizes.get("PictureFreeUpSize") : 0;
				long videoFreeUpSize = freeUpSizes.containsKey("VideoFreeUpSize") ?
						freeUpSizes.get("VideoFreeUpSize") : 0;
				totalFreeUpSpaceSize = pictureFreeUpSize + videoFreeUpSize;
			}
			if (totalFreeUpSpaceSize == 0) {
				freeUpSpaceCardView.showEmptyState(mContext, OptimizeStorageCache.getInstance().getEmptyStateData());
				holder.itemView.setOnClickListener(null);
			} else {
				freeUpSpaceCardView.showSpaceInfo(mContext, totalFreeUpSpaceSize);
				// The lambda captures this bind's map, so a tap opens the activity with the sizes
				// that were on screen.
				freeUpSpaceCardView.setOnClickListener(view -> openFreeUpSpace(freeUpSizes, view));
			}
			impressionTracker.animateScaleBounce(holder.itemView, holder.getAdapterPosition());
		}
	}

	public final void openFreeUpSpace(HashMap<String, Long> freeUpSizes, View view) {
		// Reads the count and size entries for both media types to build the analytics totals
		// before the free-up-space screen is started with the same map.
		HashMap<String, String> totalsMap = UploadAnalytics.buildTotalsMap(freeUpSizes.get("PictureFreeUpCount"), freeUpSizes.get("PictureFreeUpSize"),
				freeUpSizes.get("VideoFreeUpCount"), freeUpSizes.get("VideoFreeUpSize"));
		UiEventTracker.logCardEvent(mContext, UIView.FreeUpSpaceCard.toString(), UIEventScreen.OptimizeStorage, totalsMap, false);

		Intent freeupSpaceIntent = new Intent(mContext, FreeUpSpaceActivity.class);
		freeupSpaceIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
		freeupSpaceIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeviceFreeUpSpaceMap", freeUpSizes);
		mContext.startActivity(freeupSpaceIntent);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		String subHeader;
		int headerTextMarginTop, headerTextMarginBottom, headerTextMarginLeft;
		TextView titleView;
		if (isEverythingOptimizedPosition(position)) {
			FullScreenAlertViewHolder alertViewHolder = (FullScreenAlertViewHolder) holder;
			if (emptyState == EVERYTHING_OPTIMIZED_STATE) {
				alertViewHolder.imageView.setImageDrawable(FS.Resources_getDrawable(mContext, com.renratro.android.mediabackup.vault.att.R.drawable.img_everything_optimized));
				alertViewHolder.headerView.setText(R.string.everything_optimized_title);
				alertViewHolder.descriptionView.setText(R.string.everything_optimized_description);
			} else if (emptyState == NOTHING_TO_OPTIMIZE_STATE) {
				alertViewHolder.imageView.setImageDrawable(FS.Resources_getDrawable(mContext, com.renratro.android.mediabackup.vault.att.R.drawable.img_nothing_to_optimize));
				alertViewHolder.headerView.setText(R.string.nothing_to_optimize_title);
				alertViewHolder.descriptionView.setText(R.string.nothing_to_optimize_description);
			}
		} else if (isFreeUpSpacePosition(position)) {
			FreeUpSpaceViewHolder freeUpSpaceViewHolder = (FreeUpSpaceViewHolder) holder;
			bindFreeUpSpace(freeUpSpaceViewHolder);
		} else if (isTitlePosition(position)) {
			TitleViewHolder titleHolder = (TitleViewHolder) holder;
			// Position 0 labels the device section above the free-up card, and position 2 labels
			// the device-and-cloud category section; only the top margin differs between them.
			if (position == 0) {
				subHeader = mContext.getString(R.string.device_storage);
				headerTextMarginTop = (int) mContext.getResources().getDimension(com.renratro.android.mediabackup.vault.att.R.dimen.optimize_device_space_header_marginTop);
			} else {
				subHeader = mContext.getString(R.string.device_and_cloud_storage);
				headerTextMarginTop = (int) mContext.getResources().getDimension(com.renratro.android.mediabackup.vault.att.R.dimen.optimize_space_listHeader_marginTop);
			}
			headerTextMarginBottom = (int) mContext.getResources().getDimension(com.renratro.android.mediabackup.vault.att.R.dimen.optimize_space_listHeader_marginBottom);
			headerTextMarginLeft = (int) mContext.getResources().getDimension(com.renratro.android.mediabackup.vault.att.R.dimen.optimize_space_listHeader_marginLeft);

			titleView = titleHolder.titleView;
			titleView.setText(subHeader);
			titleView.setAllCaps(true);
			// Assumes the title's parent is a RelativeLayout, otherwise this cast throws. Margins
			// are reset on every bind because holders are reused.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			layoutParams.setMargins(headerTextMarginLeft, headerTextMarginTop, 0, headerTextMarginBottom);
		} else if (isNoCategoriesPosition(position)) {
			InfoAlertViewHolder alertViewHolder = (InfoAlertViewHolder) holder;
			if (emptyState == NO_CATEGORIES_STATE) {
				alertViewHolder.imageView.setImageDrawable(FS.Resources_getDrawable(mContext, com.renratro.android.mediabackup.vault.att.R.drawable.img_optimize_no_categories));
				alertViewHolder.descriptionView.setText(R.string.no_categories_optimized_description);
			} else if (emptyState == ALL_DELETED_STATE) {
				alertViewHolder.imageView.setImageDrawable(FS.Resources_getDrawable(mContext, com.renratro.android.mediabackup.vault.att.R.drawable.optimize_feedback));
				alertViewHolder.descriptionView.setText(R.string.all_categories_deleted_description);
			}
		} else {
			CleanUpOptionViewHolder cleanUpOptionViewHolder = (CleanUpOptionViewHolder) holder;
			// Converts the adapter position to an options index by skipping the three fixed rows.
			int index = position - 3;
			bindCategoryOption(cleanUpOptionViewHolder, index);
		}
	}

	/**
	 * Natural order is descending by total size, so sizes 100 and 300 sort as 300 then 100. Each
	 * compared option needs non-null data, which placeholders get from addLoadingPlaceholders.
	 */
	public static class CleanUpOption implements Comparable<CleanUpOption> {
		public String title;
		public String key;
		public GroupData data;
		public long itemId;
		public Type type;

		public enum Type {
			LOADING(1),
			CATEGORIES(2);
			private final int value;

			Type(int value) {
				this.value = value;
			}

			/**
			 * Doubles as the RecyclerView view type for category rows.
			 */
			public int getValue() {
				return value;
			}
		}

		@Override
		public int compareTo(@NonNull CleanUpOption o) {
			return Long.compare(o.data.getTotalSize(), data.getTotalSize());
		}
	}

	public class CleanUpOptionViewHolder extends RecyclerView.ViewHolder {
		public CleanUpOptionViewHolder(@NonNull CleanUpOptionCardView cardView) {
			super(cardView);
		}
	}

	public class FreeUpSpaceViewHolder extends RecyclerView.ViewHolder {
		public FreeUpSpaceViewHolder(@NonNull FreeUpSpaceCardView cardView) {
			super(cardView);
		}
	}

	public class TitleViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;

		public TitleViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.clean_up_photos_title);
		}
	}

	public class OptionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The option comes from the tag set in bindCategoryOption, and only CATEGORIES options
			// start an activity and get an event logged.
			CleanUpOption option = (CleanUpOption) v.getTag();
			String eventName = "";
			// Stays -1 for ungrouped categories, so totalGroups is added to the event only when
			// grouped data was opened.
			int totalGroups = -1;
			if (option.type == CleanUpOption.Type.CATEGORIES) {
				eventName = option.key;
				if (option.data.isGrouped()) {
					totalGroups = option.data.getGroups().size();
					// Grouped data opens the grouped-images screen and ungrouped data opens the
					// category screen; both receive the option title and key.
					Intent groupedActivity = new Intent(mContext, OptimizeGroupedImagesActivity.class);
					groupedActivity.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", option.title);
					groupedActivity.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
					groupedActivity.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", option.key);
					mContext.startActivity(groupedActivity);
				} else {
					Intent optimizeCategoryIntent = new Intent(mContext, OptimizeCategoryActivity.class);
					optimizeCategoryIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", option.title);
					optimizeCategoryIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", option.key);
					optimizeCategoryIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
					mContext.startActivity(optimizeCategoryIntent);
				}

			}
			// An empty key also skips logging, even after an activity has been started.
			if (!TextUtils.isEmpty(eventName)) {
				HashMap<String, String> totalsMap = UploadAnalytics.buildTotalsMap(option.data.getFileCount(), option.data.getTotalSize(), 0L, 0L);
				if (totalGroups >= 0) {
					totalsMap.put("totalGroups", String.valueOf(totalGroups));
				}
				UiEventTracker.logCardEvent(mContext, eventName, UIEventScreen.OptimizeStorage, totalsMap, false);
			}
		}
	}

	public class InfoAlertViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public TextView descriptionView;

		public InfoAlertViewHolder(@NonNull View itemView) {
			super(itemView);
			imageView = itemView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_alert_image);
			descriptionView = itemView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_alert_description_text);
		}
	}

	public class FullScreenAlertViewHolder extends RecyclerView.ViewHolder {

		public ImageView imageView;
		public TextView headerView;
		public TextView descriptionView;

		public FullScreenAlertViewHolder(@NonNull View itemView) {
			super(itemView);
			imageView = itemView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_alert_fullscreen_image);
			headerView = itemView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_alert_fullscreen_header_text);
			descriptionView = itemView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_alert_fullscreen_description_text);
		}
	}

	/**
	 * Shared state for the free-up-space card, a loading flag plus the last size map. It is read
	 * by bindFreeUpSpace and written by setFreeUpSpaceLoading and updateFreeUpSpaceCard.
	 */
	public static class FreeUpState {
		public boolean loading;
		public HashMap<String, Long> freeUpSizes;
	}
}
