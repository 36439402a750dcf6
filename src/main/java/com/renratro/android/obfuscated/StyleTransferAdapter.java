/*
 * Shows the styles of a StyleTransfer as a grid of thumbnails below one full-width header, and
 * tracks which style is selected. Attaching to a RecyclerView installs the grid layout, padding
 * and spacing, appends the header and at once selects the first style. Loaded styles are appended
 * as StyleThumbnailItem rows. Clicks read the style from the view tag, refresh the rows of the old
 * and new selection, and tell the StyleSelectionListener. Column count and item width come from
 * clearItems, using screen width and the zoom index.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;

import java.util.List;

public class StyleTransferAdapter extends MediaGridAdapter2<StyleTransfer.Style,
		StyleThumbnailItem.ThumbnailViewHolder> implements View.OnClickListener
{
	public final StyleTransfer styleTransfer;
	public final HeaderItem headerItem;
	public final StyleSelectionListener listener;
	/**
	 * Pixel width of one grid cell, recomputed by every clearItems call.
	 */
	public int itemWidth;
	/**
	 * Set only by updateAvailableHeight, so it stays 0 until that is called.
	 */
	public int availableHeight;
	public int spanCount;
	/**
	 * Compared by reference in onClick and notifyStyleChanged, so it must be an object from
	 * styleTransfer.styles.
	 */
	public StyleTransfer.Style selectedStyle;
	/**
	 * Null until onAttachedToRecyclerView, and clearItems checks for that before touching the
	 * layout manager.
	 */
	public RecyclerView recyclerView = null;

	public StyleTransferAdapter(@NonNull Activity activity, @NonNull StyleTransfer styleTransfer,
								@NonNull StyleSelectionListener listener)
	{
		super(activity);
		this.styleTransfer = styleTransfer;
		this.listener = listener;
		this.headerItem = new HeaderItem(activity.getString(R.string.style_transfer_item_header_text));

		// During construction recyclerView is still null, so this call only sets spanCount and
		// itemWidth.
		clearItems();
	}

	@NonNull
	@Override
	public List<StyleTransfer.Style> loadItems(@NonNull Context context)
	{
		// Returns the StyleTransfer's own list object.
		return styleTransfer.styles;
	}

	@Override
	public void onDataLoaded(List<StyleTransfer.Style> loaded)
	{
		addItems(loaded);

		// Each listener receives the number of styles just loaded, not the adapter's total item
		// count.
		for (PlaybackListener listener : this.selectionListeners)
		{
			listener.onIndexChanged(loaded.size());
		}
	}

	@Override
	public void onItemsLoaded(List<StyleTransfer.Style> loaded)
	{
	}

	@Override
	public void onItemsRemoved(List<StyleTransfer.Style> removedItems)
	{
	}

	@Override
	public void clearItems()
	{
		// spanCount comes from the tablet or portrait column table at zoomIndex. With a screen
		// width of 1080, gridPadding 8 and 3 columns, gridWidth is 1080 - 8 * 4 = 1048. itemWidth
		// is then 1048 / 3 = 349, with integer division dropping the remainder.
		this.spanCount = DeviceUtils.isTablet(this.activity) ? landscapeColumns[this.zoomIndex] :
				MediaGridAdapter2.portraitColumns[this.zoomIndex];
		int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
		int gridWidth = screenWidth - ((MediaGridAdapter2.gridPadding * (this.spanCount + 1)));
		this.itemWidth = (gridWidth / this.spanCount);
		// Once attached, the existing GridLayoutManager also receives the new span count, so later
		// calls change the live grid.
		if (this.recyclerView != null)
		{
			GridLayoutManager gridLayoutManager =
					(GridLayoutManager) this.recyclerView.getLayoutManager();
			if (gridLayoutManager != null)
			{
				gridLayoutManager.setSpanCount(this.spanCount);
			}
		}
	}

	@Override
	public void applyColumns(int columnCount)
	{
		// We manually set the span count in clear items
	}

	public int getSpanCount()
	{
		return this.spanCount;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;

		// The negative left, right and bottom padding offsets the gridPadding that the decoration
		// below adds around every item on those edges. The top is not offset.
		recyclerView.setPadding(-MediaGridAdapter2.gridPadding, 0,
								-MediaGridAdapter2.gridPadding, -MediaGridAdapter2.gridPadding);

		GridLayoutManager gridLayoutManager =
				new GridLayoutManager(this.activity, this.spanCount);
		// A thumbnail takes one column, and any other item, such as the header, spans the full
		// row.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				return items.get(position) instanceof StyleThumbnailItem ? 1 :
						StyleTransferAdapter.this.getSpanCount();
			}
		});
		recyclerView.setLayoutManager(gridLayoutManager);
		// Clipping is turned off so items drawn into the negative padding area stay visible.
		recyclerView.setClipToPadding(false);
		recyclerView.setClipChildren(false);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
		{
											   @Override
											   public void getItemOffsets(@NonNull Rect outRect,
																		  @NonNull View view,
																		  @NonNull
																				  RecyclerView parent,
				                                                                  @NonNull RecyclerView.State state)
				{
					// Each item gets gridPadding on all four sides, so neighbouring items end up 2
					// * gridPadding apart.
					outRect.set(MediaGridAdapter2.gridPadding, MediaGridAdapter2.gridPadding,
								MediaGridAdapter2.gridPadding, MediaGridAdapter2.gridPadding);
				}
			});

		// The header is appended to items here. The +1 offset in notifyStyleChanged relies on it
		// being the first entry.
		this.items.add(headerItem);
		notifyDataSetChanged();

		// Selects the first style and tells the listener at once. An empty styles list throws
		// IndexOutOfBoundsException here.
		selectedStyle = styleTransfer.styles.get(0);
		this.listener.onStyleSelected(this.selectedStyle);
	}

	@Override
	public void onClick(View view)
	{
		// The clicked view's tag must hold a Style. The comparison is by reference, so clicking
		// the style that is already selected does nothing.
		StyleTransfer.Style newSelection = (StyleTransfer.Style) view.getTag();
		if (this.selectedStyle == newSelection)
		{
			return;
		}

		StyleTransfer.Style oldSelection = this.selectedStyle;
		this.selectedStyle = newSelection;

		// oldSelection is null only while no style has been selected yet.
		if (oldSelection != null)
		{
			this.notifyStyleChanged(oldSelection);
		}

		this.notifyStyleChanged(newSelection);
		this.listener.onStyleSelected(newSelection);
	}

	public int getHeaderHeight()
	{
		// headerHeight stays 0 until HeaderItem.bind has run, so an earlier updateAvailableHeight
		// leaves the header out.
		return this.headerItem == null ? 0 : headerItem.headerHeight;
	}

	@Override
	public void addItems(@NonNull List<StyleTransfer.Style> items)
	{
		for (StyleTransfer.Style style : items)
		{
			this.items.add(new StyleThumbnailItem(style, styleTransfer, this));
		}

		notifyDataSetChanged();
	}

	@Override
	public String getSectionTitle(int sectionIndex)
	{
		return this.headerItem.title;
	}

	@Override
	public List<AdapterItem> getItemsInSection(int sectionIndex)
	{
		return null;
	}

	public int getItemWidth()
	{
		return this.itemWidth;
	}

	public int getAvailableHeight()
	{
		return this.availableHeight;
	}

	public StyleTransfer.Style getSelectedStyle()
	{
		return this.selectedStyle;
	}

	/**
	 * Finds the style by reference in the StyleTransfer list and refreshes the adapter position
	 * one past its index. For example, the style at index 2 refreshes position 3, and a style not
	 * in the list triggers no refresh.
	 */
	public final void notifyStyleChanged(StyleTransfer.Style style)
	{
		for (int i = 0; i < this.styleTransfer.styles.size(); ++i)
		{
			if (this.styleTransfer.styles.get(i) == style)
			{
				// Offset the index by the header item.
				this.notifyItemChanged(i + 1);
				break;
			}
		}
	}

	public void updateAvailableHeight(int hoverHeight)
	{
		int headerHeight = this.getHeaderHeight();
		// Starts from the screen width on tablets and the screen height otherwise, then subtracts
		// hoverHeight, the header height and three gridPadding. For example, with a height of
		// 2000, hover 600, header 100 and padding 8, the result is 2000 - 600 - 100 - 24 = 1276.
		this.availableHeight = (DeviceUtils.isTablet(this.activity) ?
				this.activity.getResources().getDisplayMetrics().widthPixels :
				this.activity.getResources().getDisplayMetrics().heightPixels) - hoverHeight -
				headerHeight - MediaGridAdapter2.gridPadding * 3;
	}

	public interface StyleSelectionListener
	{
		void onStyleSelected(StyleTransfer.Style newStyle);
	}

	public static class HeaderItem extends FloatingHeader
	{
		public int headerHeight = 0;

		public HeaderItem(String title)
		{
			super(title, null, null);
		}

		@Override
		public void bind(FloatingHeader.FloatingHeaderHolder viewHolder,
								   int position, MediaGridAdapter2 adapter)
		{
			// Records the view's measured height at bind time, which is 0 if the view has not been
			// laid out yet.
			this.headerHeight = viewHolder.itemView.getHeight();
			// The header's divider is always hidden, and its title comes from getSectionTitle,
			// which here always returns this header's title.
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.titleView.setText(adapter.getSectionTitle(position));
		}
	}
}
