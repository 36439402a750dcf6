/*
 * Holds the title, subtitle, image and placeholder views of one explore list item. The views are
 * looked up once when the holder is created. Two methods adjust the item's layout in place: one
 * hides the placeholder and moves the text to the start edge, and the other hides the subtitle.
 */
package com.renratro.android.obfuscated;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;

public class ExploreItemViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView subtitle;
    public ImageView image;
    public ImageView placeHolderImage;

    public ExploreItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.explore_item_title);
        subtitle = itemView.findViewById(R.id.explore_item_subtitle);
        image = itemView.findViewById(R.id.explore_item_image_view);
        placeHolderImage = itemView.findViewById(R.id.explore_item_place_holder_image);
    }

    /**
     * Hides the placeholder and aligns title and subtitle to the start edge, using a margin read
     * from resources. Both text views must have LinearLayout params, or the casts throw
     * ClassCastException.
     */
    public void alignTextToStart() {
        itemView.findViewById(R.id.explore_item_place_holder_image).setVisibility(View.GONE);
        Resources resources = itemView.getContext().getResources();
        int startMargin = resources.getDimensionPixelOffset(R.dimen.explore_bottom_title_start_margin);
        ((LinearLayout.LayoutParams) title.getLayoutParams()).gravity = Gravity.START;
        ((LinearLayout.LayoutParams) title.getLayoutParams()).leftMargin = startMargin;
        ((LinearLayout.LayoutParams) subtitle.getLayoutParams()).gravity = Gravity.START;
        ((LinearLayout.LayoutParams) subtitle.getLayoutParams()).leftMargin = startMargin;
    }

    /**
     * GONE is used so that the subtitle also gives up its space in the layout.
     */
    public void hideSubtitle() {
        subtitle.setVisibility(View.GONE);
    }
}
