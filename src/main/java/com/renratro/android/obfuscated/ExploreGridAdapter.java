/*
 * Shows the groups of one ExploreItem as a grid of cover thumbnails, sorted by title. setData
 * sorts and stores the groups. setupLayout sets the column count from the orientation, sizes
 * square cells from the screen width and installs a grid layout manager. Each bind picks a cover:
 * a persona's cover face, or the first media file after sorting by creation date. It hands the
 * cover to the matching loader and tags the item view with it, so recycleHolder can cancel that
 * load when the view is recycled. A click opens a people or a general detail activity, and
 * maxItems caps how many groups appear.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.activity.ExplorePeopleItemActivity;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.fullstory.FS;

import java.util.Collections;
import java.util.List;

public class ExploreGridAdapter extends RecyclerView.Adapter<ExploreItemViewHolder> {

	public interface ExploreSourceListener {

		String getSource();

		void onItemOpened(ExploreItem item);

	}

	/**
	 * Caps getItemCount; the default MAX_VALUE means no cap, and a lower value hides the trailing
	 * sorted groups without removing them.
	 */
	public int maxItems = Integer.MAX_VALUE;
	
	public final Activity activity;

	/**
	 * Pixel gap used both as the list's bottom padding and as the top margin of every cell below
	 * the first row.
	 */
	public int itemMargin;
	public int itemWidth;
	/**
	 * Set by setupLayout; until then it is zero, so a bind before setupLayout gives every cell,
	 * even position 0, a top margin.
	 */
	public int sectionColumns;
	
	public final ThumbnailLoader mediaLoader;

	public final WatermarkAnimator impressionTracker;

	public final RecyclerView recyclerView;
	
	public boolean showFaces;
	public ExploreSourceListener sourceListener;
	public FaceImageLoader faceLoader;
	/**
	 * Parent item whose groups fill the grid; it stays null until setData gets an item with
	 * non-null groups.
	 */
	public ExploreItem exploreItem;
	
	/**
	 * Left padding of the list and the size of each gap when the cell width is computed.
	 */
	public int horizontalPadding;

	public ExploreGridAdapter(@NonNull Activity activity, @NonNull RecyclerView recyclerView, @NonNull ExploreItem exploreItem) {
		this.activity = activity;
		mediaLoader = new ThumbnailLoader(activity);
		impressionTracker = new WatermarkAnimator();
		this.recyclerView = recyclerView;

		// getDimensionPixelSize returns pixels, so this value is in pixels despite the variable
		// name.
		int horizontalMarginInDp = activity.getResources().getDimensionPixelSize(R.dimen.explore_grid_view_padding);
		itemMargin = activity.getResources().getDimensionPixelSize(R.dimen.explore_top_bottom_margin);

		horizontalPadding = horizontalMarginInDp;

		// setData ignores a null item or one with null groups, which leaves exploreItem null and
		// the count at zero.
		setData(exploreItem);
		// Item ids are plain positions, so stable ids stay off.
		setHasStableIds(false);
		this.faceLoader = new FaceImageLoader(activity);
		faceLoader.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public int getItemCount() {
		if (exploreItem != null && exploreItem.groups != null) {
			int size = exploreItem.groups.size();
			return Math.min(size, maxItems);
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearCache() {
		// Only the thumbnail loader's executor is shut down; the face loader is not touched here.
		mediaLoader.shutdownExecutor();
	}

	public void setupLayout() {

		recyclerView.setPadding(0 + horizontalPadding, 0, 0, itemMargin);
		recyclerView.setItemAnimator(new FastItemAnimator());
		// Recycled holders pass through recycleHolder so their pending loads get cancelled.
		recyclerView.setRecyclerListener(viewHolder -> recycleHolder(viewHolder));
		Resources res = activity.getResources();
		sectionColumns = res.getInteger(
				DeviceUtils.isLandscape(activity)
						? R.integer.explore_top_section_default_column_land
						: R.integer.explore_top_section_default_column_port);

		// width of the view - all the gaps between views (sectionColumns + 1 gaps) = width of the holders (using the integer dimen - number of columns)
		int holderWidth = (res.getDisplayMetrics().widthPixels - (sectionColumns + 1) * horizontalPadding) / sectionColumns;

		// For example, a 1080 px screen with 3 columns and 24 px padding gives (1080 - 4 * 24) / 3
		// = 328 px per cell.
		itemWidth = holderWidth;
		// Both loaders request square images at the cell width, so thumbnails match the cells.
		mediaLoader.setOverrideSize(itemWidth, itemWidth);
		faceLoader.setThumbnailSize(itemWidth, itemWidth);
		recyclerView.setLayoutManager(new GridLayoutManager(activity, sectionColumns));

		// Everything is rebound because the top margins depend on the new sectionColumns.
		notifyDataSetChanged();
	}

	public final String getTitle(ExploreItem exploreItem) {
		if (exploreItem instanceof Persona) {
			return PersonaUtils.getDisplayName(activity, (Persona) exploreItem);
		}

		// Non-persona titles use the tagName of the stored parent exploreItem, not of the
		// argument. setData assigns exploreItem before sorting, so the comparator can rely on it.
		return AppUtils.formatExploreTag(activity, this.exploreItem.tagName, exploreItem.displayName);
	}
	
	public final void recycleHolder(RecyclerView.ViewHolder viewHolder) {
		if (viewHolder instanceof ExploreItemViewHolder) {
			ExploreItemViewHolder exploreHolder = (ExploreItemViewHolder) viewHolder;

			Glides.withActivity(activity).clear(exploreHolder.image);

			// cancel any image loads
			if (exploreHolder.itemView.getTag() != null && exploreHolder.itemView.getTag() instanceof MediaFile) {
				mediaLoader.cancelLoad((MediaFile) exploreHolder.itemView.getTag());
			} else if (exploreHolder.itemView.getTag() instanceof Face) {
				faceLoader.cancelLoad((Face) exploreHolder.itemView.getTag());
			}
		}
		
	}

	public final void openItem(boolean personaItem, ExploreItem selItem, String expItemTitle) {
		Intent intent;
		if (personaItem) {
			intent = new Intent(activity, ExplorePeopleItemActivity.class);
			// The selected item reaches the target activity through a static setter rather than
			// the intent, so it is set before startActivity.
			ExplorePeopleItemActivity.setPersona((Persona) selItem);
		} else {
			intent = new Intent(activity, ExploreItemActivity.class);
			ExploreItemActivity.setExploreItem(selItem);
		}

		// A listener is notified and supplies the source extra; without one, the fixed source
		// "ExploreGridView" is sent.
		if (sourceListener != null) {
			sourceListener.onItemOpened(selItem);
			intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", sourceListener.getSource());
		} else {
			intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", "ExploreGridView");
		}

		intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", expItemTitle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(intent);

	}

	public final int compareItems(ExploreItem lhs, ExploreItem rhs) {
		// String.compareTo is case-sensitive, so titles starting with an uppercase letter sort
		// before lowercase ones.
		return getTitle(lhs).compareTo(getTitle(rhs));
	}

	@Override
	public void onBindViewHolder(@NonNull final ExploreItemViewHolder holder, final int position) {
		
		// Positions index the sorted groups; because of the maxItems cap in getItemCount, only the
		// first maxItems groups are bound.
		ExploreItem selItem = exploreItem.groups.get(position);
		String expItemTitle = getTitle(selItem);
		holder.title.setText(expItemTitle);
		final boolean personaItem = selItem instanceof Persona;

		FS.mask(holder.title);
		
		// Each bind creates fresh layout params and replaces whatever the recycled view had.
		ViewGroup.MarginLayoutParams params = new GridLayout.LayoutParams();
		
		// add a top margin to any view outside the first row
		int topMargin = (position < sectionColumns) ? 0 : itemMargin;
		// With 3 columns, positions 0 to 2 get no top margin and position 3 onward get itemMargin.
		params.setMargins(0, topMargin, 0, 0);
		holder.itemView.setLayoutParams(params);
		
		// The lambda captures this bind's item and title, so a reused view opens the item it was
		// last bound to.
		ExploreItem.setDelayedOnclickListener(holder.itemView, () -> openItem(personaItem, selItem, expItemTitle));

		MediaFile mediaFile = null;
		if(personaItem) {
			mediaFile = ((Persona) selItem).getCoverMediaFile();
		} else{
			// For non-persona items, the cover is the list's first entry after sortByCreationDate;
			// an empty list leaves no cover.
			List<MediaFile> mediaFiles = selItem.getMediaFiles();
			if (!mediaFiles.isEmpty()) {
				MediaFileSyncHelper.sortByCreationDate(mediaFiles);
				mediaFile = mediaFiles.get(0);
			}
		}

		// With no cover, nothing is loaded and the image and the view's tag are cleared.
		if (mediaFile != null) {
			if (!personaItem) {
				mediaLoader.load(mediaFile, holder.image);
				holder.itemView.setTag(mediaFile);
			} else {
				Persona persona = (Persona) selItem;
				// For personas, the cover media file only decides whether to load; the image
				// actually loaded is the face for coverPhotoId.
				Face face = persona.getFace(persona.coverPhotoId);
				faceLoader.load(face, holder.image);
				holder.itemView.setTag(face);
			}
		} else {
			// Cancels any load left over from the view's previous item before the image is
			// blanked.
			recycleHolder(holder);
			holder.image.setImageDrawable(null);
			holder.itemView.setTag(null);
		}
		impressionTracker.animateScaleBounce(holder.itemView, holder.getAdapterPosition());
	}

	@NonNull
	@Override
	public ExploreItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// showFaces is read only when a holder is created, so changing it later affects only new
		// holders.
		View view = LayoutInflater.from(activity).inflate(showFaces ? R.layout.explore_item_faces : R.layout.explore_item, parent, false);

		ExploreItemViewHolder holder = new ExploreItemViewHolder(view);
		holder.hideSubtitle();
		return holder;
	}

	public void setData(ExploreItem item) {
		if (item != null && item.groups != null) {

			exploreItem = item;
			// Collections.sort reorders the passed item's own groups list in place before the grid
			// is redrawn.
			Collections.sort(exploreItem.groups, (lhs, rhs) -> compareItems(lhs, rhs));
			notifyDataSetChanged();
		}
	}

	public void setMaxItems(int max) {
		// No notify call is made here; the new cap shows at the next layout pass or data change.
		this.maxItems = max;
	}

	public void setSourceListener(ExploreSourceListener sourceListener) {
		this.sourceListener = sourceListener;
	}

	public void setShowFaces(boolean showFaces) {
		this.showFaces = showFaces;
	}
}
