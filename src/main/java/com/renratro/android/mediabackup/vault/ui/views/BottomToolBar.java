package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.att.R;

/**
 * Bottom tab bar of the main screen. Each tab is a child view (feature_photos, feature_explore,
 * feature_optimize, feature_account); a tab without a view is simply not offered.
 */
public class BottomToolBar extends LinearLayout
{
    public enum Tabs
    {
        PHOTOS(R.id.feature_photos),
        EXPLORE(R.id.feature_explore),
        OPTIMIZE(R.id.feature_optimize),
        ACCOUNT(R.id.feature_account);

        @IdRes
        final int viewId;

        Tabs(@IdRes int viewId)
        {
            this.viewId = viewId;
        }
    }

    public interface OnTabSelectedListener
    {
        void selectTab(Tabs tab);
    }

    public BottomToolBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Nullable
    public View getTabView(Tabs tab)
    {
        return findViewById(tab.viewId);
    }

    /**
     * Marks selected as the current tab, shows the explore and optimize tabs only when enabled,
     * and sends later taps on a tab to listener.
     */
    public void setTabState(Tabs selected, boolean exploreEnabled, boolean optimizeEnabled, OnTabSelectedListener listener)
    {
        for (Tabs tab : Tabs.values()) {
            View view = getTabView(tab);
            if (view == null) {
                continue;
            }
            boolean enabled = tab == Tabs.EXPLORE ? exploreEnabled : tab != Tabs.OPTIMIZE || optimizeEnabled;
            view.setVisibility(enabled ? VISIBLE : GONE);
            view.setSelected(tab == selected);
            view.setOnClickListener(v -> {
                setTabState(tab, exploreEnabled, optimizeEnabled, listener);
                listener.selectTab(tab);
            });
        }
    }
}
