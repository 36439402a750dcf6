/*
 * Shows a grid of media file thumbnails and handles taps on them, either toggling selection or
 * opening a swipe viewer. Selection mode and per-file selection are read through
 * SelectionCallbacks. Cell height, the image loader and the screen category come from the
 * OptimizeStorageGroupAdapter passed in. During binding, each cell's view gets its MediaFile as
 * its tag, and the click listener reads that tag back. setFileSelected records a change through
 * the callbacks and then rebinds only the affected cell.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.fullstory.FS;

import java.util.ArrayList;

public class MediaFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public View.OnClickListener clickListener;
   public final Context context;
   public View.OnLongClickListener longClickListener;
   /**
    * This is the caller's own list object. getItemCount, the index lookups and the viewer launch
    * all read it directly.
    */
   public final ArrayList<MediaFile> items;
   public final String source;
   public final SelectionCallbacks selectionCallbacks;
   public final DetectedImagesGroupAdapter.GroupViewHolder selectionState;
   public OptimizeStorageGroupAdapter viewProvider;

   public MediaFileAdapter(@NonNull OptimizeStorageGroupAdapter viewProvider, @NonNull Context context, DetectedImagesGroupAdapter.GroupViewHolder selectionState, @NonNull ArrayList<MediaFile> items, @NonNull SelectionCallbacks selectionCallbacks, @Nullable String source) {
      this.items = items;
      this.context = context;
      this.selectionCallbacks = selectionCallbacks;
      this.selectionState = selectionState;
      this.source = source;
      this.viewProvider = viewProvider;
      this.clickListener = new MediaFileAdapter.ItemClickListener();
      // Selection mode is started first, then a click is replayed, which ItemClickListener handles
      // according to the selection mode at that moment. Returning true consumes the long press.
      this.longClickListener = (view) -> {
         this.selectionCallbacks.startSelectionMode();
         view.performClick();
         return true;
      };
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      MediaFile file = this.items.get(position);
      // The cast holds because onCreateViewHolder only ever creates ThumbnailViewHolder, whatever
      // the viewType.
      this.bindThumbnail((MediaFileAdapter.ThumbnailViewHolder)holder, file);
   }

   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // The root of the inflated layout must be a WatermarkImageView, or this cast throws.
      // attachToRoot is false because RecyclerView attaches the view itself.
      return new MediaFileAdapter.ThumbnailViewHolder((WatermarkImageView)LayoutInflater.from(parent.getContext()).inflate(R.layout.sync_file_thumbnail_item, parent, false));
   }

   public final void bindThumbnail(MediaFileAdapter.ThumbnailViewHolder holder, MediaFile file) {
      WatermarkImageView itemView = (WatermarkImageView)holder.itemView;
      // The cell height follows the item width from viewProvider. The layout params are written
      // only when the height differs.
      if (itemView.getLayoutParams().height != this.viewProvider.getItemWidth()) {
         itemView.getLayoutParams().height = this.viewProvider.getItemWidth();
      }

      // The file id on the lower right badge and the file on the view itself tie a recycled view
      // to the file it currently shows.
      itemView.getLowerRightWatermarkImage().setTag(file.id);
      boolean selected = this.selectionCallbacks.isSelected(file);
      // Outside selection mode the selector state is not touched, because the selector is hidden
      // further down.
      if (this.selectionCallbacks.isSelectionMode()) {
         itemView.getUpperRightWatermarkImage().setSelected(selected);
      }

      // Clears badges and the watermark image left over from the file this recycled view showed
      // before.
      itemView.setLowerLeftWatermarkImage(null);
      itemView.setLowerLeftWatermarkText(null);
      itemView.getWatermarkImage().setImageDrawable(null);
      itemView.clearLowerRightWatermark();
      itemView.setLowerLeftWatermarkImage(null);
      itemView.setLowerLeftWatermarkText(null);

      // Each else branch clears its badge, so a recycled view never keeps a restricted tint or an
      // upload-waiting badge from its previous file.
      if (file.isRestricted()) {
         FS.Resources_setImageResource(itemView.getWatermarkImage(), R.drawable.translucent_gray_clip_drawable);
      } else {
         itemView.getWatermarkImage().setImageDrawable(null);
      }

      if (file.isForUpload()) {
         itemView.setLowerRightWatermarkImage(R.drawable.ic_backup_waiting);
      } else {
         itemView.clearLowerRightWatermark();
      }

      itemView.setSelected(selected);
      itemView.setTag(file);
      this.viewProvider.getSpanHelper().load(file, itemView.getContentView());
      // 0 is View.VISIBLE and 8 is View.GONE. The selector shows only in selection mode, and the
      // overlay only on selected files in selection mode.
      itemView.getUpperRightWatermarkImage().setVisibility(this.selectionCallbacks.isSelectionMode() ? 0 : 8);
      int overlayVisibility;
      if (this.selectionCallbacks.isSelectionMode() && selected) {
         overlayVisibility = 0;
      } else {
         overlayVisibility = 8;
      }

      itemView.getOverlayWatermarkImage().setVisibility(overlayVisibility);
   }

   public final void setFileSelected(MediaFile file, boolean selected) {
      this.selectionCallbacks.applySelection(file, selected, this.selectionState);
      // indexOf matches by equals. A file not in this list gives -1, so nothing is refreshed.
      // Otherwise only that one cell is rebound, which redraws its selected state.
      int index = this.items.indexOf(file);
      if (index >= 0 && index < this.items.size()) {
         this.notifyItemChanged(index);
      }

   }

   public final void openSwipeViewer(ArrayList<MediaFile> files, int currentIndex) {
      Intent intent = new Intent(this.context, SyncItemSwipeViewerActivity.class);
      // The list goes to the activity through a static field, not an extra, and the last caller's
      // list wins. A copy: the viewer drops the pages it keeps or deletes, and the group drops them
      // itself (OptimizeStorageCache, KeptMediaReceiver).
      SyncItemSwipeViewerActivity.mediaFileList = new ArrayList<>(files);
      // currentIndex is the page the viewer opens on. The flags that follow choose which buttons
      // and behaviours the viewer enables.
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", currentIndex);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", false);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayKeepButton", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", false);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", this.viewProvider.getScreenCategory());
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", this.source);
      Context launchContext = this.context;
      // No new-task flag is set on the intent, so context is expected to be able to start an
      // activity directly.
      launchContext.startActivity(intent);
   }

   public interface SelectionCallbacks {
      void applySelection(MediaFile file, boolean selected, DetectedImagesGroupAdapter.GroupViewHolder selectionState);

      boolean isSelected(MediaFile file);

      boolean isSelectionMode();

      void startSelectionMode();
   }

   public class ItemClickListener implements View.OnClickListener {
      public ItemClickListener() {
      }

      @Override
      public void onClick(View view) {
         // The tag was set in bindThumbnail, so it is the file this view currently shows.
         MediaFile file = (MediaFile)((WatermarkImageView)view).getTag();
         if (MediaFileAdapter.this.selectionCallbacks.isSelectionMode()) {
            MediaFileAdapter adapter = MediaFileAdapter.this;
            adapter.setFileSelected(file, !MediaFileAdapter.this.selectionCallbacks.isSelected(file));
         } else {
            // Linear search by equals for the tapped file's position. For example, with items [a,
            // b, c] and a tap on b, the loop stops at 1 and the viewer opens on page 1.
            int index = 0;

            while(true) {
               if (index < MediaFileAdapter.this.items.size() && !file.equals(MediaFileAdapter.this.items.get(index))) {
                  ++index;
                  continue;
               }

               MediaFileAdapter.this.openSwipeViewer(MediaFileAdapter.this.items, index);
               break;
            }
         }

      }
   }

   public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
      public ThumbnailViewHolder(WatermarkImageView view) {
         super(view);
         view.setUpperRightWatermarkImage(R.drawable.ic_thumbnail_selector);
         FS.Resources_setImageResource(view.getOverlayWatermarkImage(), R.color.multi_select_overlay);
         // Sets only the starting visibility. bindThumbnail sets it again on every bind.
         view.getUpperRightWatermarkImage().setVisibility(MediaFileAdapter.this.selectionCallbacks.isSelectionMode() ? 0 : 8);
         view.getContentView().setScaleType(ImageView.ScaleType.CENTER_CROP);
         // All holders share one click listener and one long click listener. Each listener finds
         // the file from the view's tag, not from the holder.
         view.setOnClickListener(MediaFileAdapter.this.clickListener);
         view.setOnLongClickListener(MediaFileAdapter.this.longClickListener);
      }
   }
}
