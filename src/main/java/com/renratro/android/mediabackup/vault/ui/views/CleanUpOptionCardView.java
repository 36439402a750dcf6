/*
 * Card that shows one clean-up option in one of three states: loading, an empty message, or the
 * option itself. The option state has a label, a size split into value and unit text, and a single
 * row of thumbnails. Each show method makes exactly one of the three inflated layouts visible and
 * hides the other two. The card intercepts every touch, so its inner views, including the
 * thumbnail grid, never handle input.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.CleanUpOptionImageAdapter;
import com.renratro.android.obfuscated.ContextServices;

import java.util.Vector;

public class CleanUpOptionCardView extends CardView
{
    /**
     * These three state layouts are mutually exclusive and are looked up once from the inflated
     * card; every show method sets one VISIBLE and the other two GONE.
     */
    public View loadingStateLayout;
    public View cleanUpOptionLayout;
    public View emptyStateLayout;

    public CleanUpOptionCardView(Context context)
    {
        super(context);
        initViews();
    }

    public CleanUpOptionCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public CleanUpOptionCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * All three constructors share this. The card layout is inflated into this view, so the three
     * state layouts must exist in it, or findViewById leaves the fields null.
     */
    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clean_up_option_cardview, this, true);

        loadingStateLayout = findViewById(R.id.loading_state_layout);
        cleanUpOptionLayout = findViewById(R.id.clean_up_option_layout);
        emptyStateLayout = findViewById(R.id.empty_state_layout);
    }

    public void showOptions(@NonNull Context context, @NonNull String freeUpType, long spaceValue,
                            @NonNull Vector<MediaFile> mediaFiles, int freeUpDims)
    {
        cleanUpOptionLayout.setVisibility(VISIBLE);
        loadingStateLayout.setVisibility(GONE);
        emptyStateLayout.setVisibility(GONE);

        TextView freeUpTypeTV = cleanUpOptionLayout.findViewById(R.id.free_up_type);
        freeUpTypeTV.setText(freeUpType);

        TextView valueTV = cleanUpOptionLayout.findViewById(R.id.space_value_text);
        TextView unitTV = cleanUpOptionLayout.findViewById(R.id.space_unit_text);

        AppUtils.setFileSizeText(context, spaceValue, valueTV, unitTV);

        RecyclerView recyclerView = cleanUpOptionLayout.findViewById(R.id.thumbnails_recycler_view);
        // An empty list hides only the thumbnail grid; the option layout with its label and size
        // text still shows.
        if (mediaFiles.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            CleanUpOptionImageAdapter adapter = new CleanUpOptionImageAdapter(context, mediaFiles, freeUpDims);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            // The grid replaces the linear manager set above and uses one column per file, so all
            // thumbnails share a single row; for example, 4 files give a span count of 4. The size
            // check above keeps the span count at least 1, which GridLayoutManager requires.
            recyclerView.setLayoutManager(new GridLayoutManager(context, mediaFiles.size()));
            // The grid keeps no off-screen item views and runs no item animations.
            recyclerView.setItemViewCacheSize(0);
            recyclerView.setItemAnimator(null);
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the empty-state layout, with the given text in its message view.
     */
    public void showEmptyMessage(@NonNull String emptyMessage)
    {
        cleanUpOptionLayout.setVisibility(GONE);
        loadingStateLayout.setVisibility(GONE);
        emptyStateLayout.setVisibility(VISIBLE);

        TextView emptyMessageText = emptyStateLayout.findViewById(R.id.empty_message);
        emptyMessageText.setText(emptyMessage);
    }

    /**
     * Shows only the loading layout; the option and empty layouts keep whatever text they last
     * held.
     */
    public void showLoading()
    {
        cleanUpOptionLayout.setVisibility(GONE);
        loadingStateLayout.setVisibility(VISIBLE);
        emptyStateLayout.setVisibility(GONE);
    }

    // The card consumes all touches so its children never receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return true;
    }
}
