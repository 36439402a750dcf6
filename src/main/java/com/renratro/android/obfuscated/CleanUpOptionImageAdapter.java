package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

/** Row of square thumbnails (size px each) of the media a clean-up card would remove. */
public class CleanUpOptionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<MediaFile> mediaFiles;
    public final int size;
    public final ThumbnailLoader thumbnailLoader;

    public CleanUpOptionImageAdapter(Context context, List<MediaFile> mediaFiles, int size) {
        this.mediaFiles = mediaFiles;
        this.size = size;
        thumbnailLoader = new ThumbnailLoader(context);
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
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        thumbnailLoader.load(mediaFiles.get(position), (ImageView) holder.itemView);
    }
}
