package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

/**
 * Row of square thumbnails of the media a clean-up card would remove, each as wide as its column.
 * The card (CleanUpOptionCardView) also passes its category's file count, which the row does not need.
 */
public class CleanUpOptionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<MediaFile> mediaFiles;
    public final ThumbnailLoader thumbnailLoader;

    public CleanUpOptionImageAdapter(Context context, List<MediaFile> mediaFiles, int fileCount) {
        this.mediaFiles = mediaFiles;
        thumbnailLoader = new ThumbnailLoader(context);
        // the row spans the card, about the screen's width
        int size = context.getResources().getDisplayMetrics().widthPixels / mediaFiles.size();
        thumbnailLoader.setOverrideSize(size, size);
    }

    @Override
    public long getItemId(int position) {
        return mediaFiles.get(position).id;
    }

    @Override
    public int getItemCount() {
        return mediaFiles.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        thumbnailLoader.load(mediaFiles.get(position), (ImageView) holder.itemView);
    }
}
