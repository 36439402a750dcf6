/*
 * Feeds a RecyclerView with Persona items, creating one PersonItemSupport holder per row, and
 * every holder shares a single FaceImageLoader sized to thumbnailSize in both dimensions. The
 * persona list starts null and is filled either all at once by setPersonas or one item at a time
 * by addPersona, and each call notifies the adapter. On bind, rows of the default layout get
 * edge-aware horizontal margins, the holder binds its persona, and a WatermarkAnimator plays a
 * scale bounce. The source string decides whether new holders get the click callback or a white
 * color instead.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.List;

public class ExplorePeopleAdapter extends RecyclerView.Adapter<PersonItemSupport> {
    public Context context;
    public FaceImageLoader thumbnailLoader;
    /**
     * Stays null until setPersonas or addPersona runs, and getItemCount reports 0 while it is
     * null.
     */
    public List<Persona> personas = null;
    public final WatermarkAnimator viewTracker;
    public LayoutInflater inflater;
    public PersonItemSupport.ClickCallback clickListener;
    /**
     * Used doubled on the outer edge of the first and last rows, while thumbnailMargin is used on
     * every inner edge.
     */
    public final int itemMargin;
    public final int thumbnailMargin;
    public int layoutRes;
    public String source = "";

    public ExplorePeopleAdapter(Context context, int thumbnailSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.viewTracker = new WatermarkAnimator();
        this.thumbnailLoader = new FaceImageLoader(context, true);
        thumbnailLoader.setThumbnailSize(thumbnailSize, thumbnailSize);
        this.itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.explore_people_item_margin);
        this.thumbnailMargin = context.getResources().getDimensionPixelOffset(R.dimen.explore_people_item_thumbnail_horizontal_margin);
        this.layoutRes = R.layout.explore_people_item;
        // getItemId returns the position, not the persona, so stable ids stay off.
        setHasStableIds(false);
    }

    //required when set hasStableId
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return personas == null ? 0 : personas.size();
    }

    /**
     * Creates the list on first use, then reports an insert at the new last index, so a first add
     * notifies position 0.
     */
    public void addPersona(Persona persona) {
        if (personas == null) {
            personas = new ArrayList<>();
        }
        personas.add(persona);
        notifyItemInserted(personas.size() - 1);
    }

    /**
     * Shuts down the one loader shared by every holder this adapter created, so thumbnails stop
     * loading for all rows.
     */
    public void cancelLoads() {
        thumbnailLoader.shutdown();
    }

    public List<Persona> getPersonas() {
        return personas;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonItemSupport holder, int position) {
        // Only the default layout gets fresh margins. With three items, position 0 gets
        // 2*itemMargin on the left and thumbnailMargin on the right, and position 2 gets the
        // reverse. A single item gets 2*itemMargin on both sides.
        if (layoutRes == R.layout.explore_people_item) {
            ViewGroup.MarginLayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(position == 0 ? itemMargin * 2 : thumbnailMargin, 0,
                    position == this.getItemCount() - 1 ? itemMargin * 2 : thumbnailMargin, 0);
            holder.itemView.setLayoutParams(params);
        }

        Persona persona = personas.get(position);
        holder.bind(persona);

        viewTracker.animateScaleBounce(holder.itemView, holder.getAdapterPosition());
    }

    @Override
    @NonNull
    public PersonItemSupport onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holders for this source get no click callback and are tinted white. Every other source
        // passes clickListener, so it must be set before holders are created.
        if ("MediaInfoActivity".equals(this.source)) {
            PersonItemSupport holder = new PersonItemSupport(inflater.inflate(layoutRes, parent, false), thumbnailLoader);
            holder.setColor(context.getColor(R.color.white_color));
            return holder;
        } else {
            return new PersonItemSupport(inflater.inflate(layoutRes, parent, false), thumbnailLoader, clickListener);

        }
    }

    /**
     * The list is cast unchecked and kept as given, not copied. Its elements must be Persona, or
     * the read in onBindViewHolder fails with a ClassCastException.
     */
    public void setPersonas(List<? extends ExploreItem> personas) {
        this.personas = (List<Persona>) personas;
        notifyDataSetChanged();
    }

    /**
     * Set this before holders are inflated, since both inflation and the margin branch in
     * onBindViewHolder read it.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setClickListener(PersonItemSupport.ClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Delegates to the two-argument constructor and then records source, which onCreateViewHolder
     * compares when it builds holders.
     */
    public ExplorePeopleAdapter(Context context, int thumbnailSize, String source) {
        this(context, thumbnailSize);
        this.source = source;
    }
}
