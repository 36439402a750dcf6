/*
 * Card summarising how much device space can be freed, in one of three states: loading, the amount
 * split into value and unit text, or an empty message. Each show method makes exactly one of the
 * three layouts visible. When the banner setting is on, the space layout drops its background and
 * shows its banner view.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.ScreenViewTracker;

public class FreeUpSpaceCardView extends CardView
{
    /**
     * Looked up once in initViews; after any show call exactly one of these is visible.
     */
    public View loadingLayout;
    public View spaceLayout;
    public View emptyStateLayout;

    public FreeUpSpaceCardView(Context context)
    {
        super(context);
        initViews();
    }

    public FreeUpSpaceCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public FreeUpSpaceCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.free_up_space_card_view, this, true);

        spaceLayout = findViewById(R.id.space_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyStateLayout = findViewById(R.id.empty_state_layout);

        // The banner setting is checked once at inflation, so a later change does not affect an
        // existing card.
        if (ScreenViewTracker.isBannerEnabled(getContext())) {
            spaceLayout.setBackground(null);
            spaceLayout.findViewById(R.id.banner).setVisibility(VISIBLE);
        }
    }

    public void showEmptyState(@NonNull Context context, long freeUpSpace)
    {
        spaceLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        emptyStateLayout.setVisibility(VISIBLE);
        String emptyMessage;

        // Any positive amount is formatted into the empty-state message, so even a value of 1 uses
        // it. Zero or a negative value gets the separate zero message instead.
        if (freeUpSpace > 0) {
            emptyMessage = context.getString(
                    com.renratro.android.mediabackup.vault.R.string.optimize_device_space_card_empty_message, AppUtils.formatFileSize(context, freeUpSpace));
        } else {
            emptyMessage = context.getString(com.renratro.android.mediabackup.vault.R.string.optimize_device_space_zero_message);
        }
        TextView emptyMessageText = emptyStateLayout.findViewById(R.id.empty_message);
        emptyMessageText.setText(emptyMessage);
    }

    /**
     * Shows the amount that can be freed, with its number and unit written into two separate text
     * views through AppUtils.
     */
    public void showSpaceInfo(@NonNull Context context, long freeUpSpace)
    {
        spaceLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        emptyStateLayout.setVisibility(GONE);
        TextView spaceTextValue = spaceLayout.findViewById(R.id.space_text);
        TextView spaceTextUnit = spaceLayout.findViewById(R.id.unit_text);

        AppUtils.setFileSizeText(context, freeUpSpace, spaceTextValue, spaceTextUnit);
    }

    /**
     * Shows only the loading layout; the space and empty texts keep their last values.
     */
    public void showLoading()
    {
        spaceLayout.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        emptyStateLayout.setVisibility(GONE);
    }
}
