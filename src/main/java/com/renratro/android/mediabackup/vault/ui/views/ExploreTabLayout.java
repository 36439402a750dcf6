/*
 * Two-tab header that switches between albums and device folders. Every selection, whether tapped
 * or requested through selectTab, runs through onClick. onClick records the current tab, marks one
 * tab's views selected and the other's not, sets bold and normal fonts, and reports the new tab to
 * the listener. When the album feature resource is false, the albums tab is hidden and device
 * folders is selected from the start.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.FontHelper;
import com.renratro.android.obfuscated.ResourceUtils;

public class ExploreTabLayout extends LinearLayout implements View.OnClickListener
{
    public interface OnExploreTabClickListener
    {
        void onExploreTabClick(ExploreTab selectedTab);
    }

    public enum ExploreTab {Albums, DeviceFolders}

    public View albumsTab;
    public TextView albumsText;
    public View albumsUnderline;
    public View deviceFoldersTab;
    public TextView deviceFoldersText;
    public View deviceFoldersUnderline;

    /**
     * Null until the constructor's first onClick; after that it names the selected tab.
     */
    public ExploreTab currentTab;
    public OnExploreTabClickListener exploreTabClickListener;

    public ExploreTabLayout(Context context)
    {
        this(context, null);
    }

    public ExploreTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ExploreTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.explore_tab_layout, this, true);

        albumsTab = findViewById(R.id.explore_tab_layout_albums);
        albumsText = (TextView) findViewById(R.id.explore_tab_layout_albums_text);
        albumsUnderline = findViewById(R.id.explore_tab_layout_albums_underline);

        deviceFoldersTab = findViewById(R.id.explore_tab_layout_device_folders);
        deviceFoldersText = (TextView) findViewById(R.id.explore_tab_layout_device_folders_text);
        deviceFoldersUnderline = findViewById(R.id.explore_tab_layout_device_folders_underline);

        albumsTab.setOnClickListener(this);
        deviceFoldersTab.setOnClickListener(this);

        // The first selection happens here, before any listener can be set, so no callback fires
        // for it.
        boolean isAlbumEnabled = ResourceUtils.getBooleanResource(context, R.bool.feature_album);
        if (isAlbumEnabled) {
            onClick(albumsTab);
        } else {
            // With albums hidden only one tab remains, so its underline is made invisible before
            // that tab is selected.
            deviceFoldersUnderline.setVisibility(View.INVISIBLE);
            albumsTab.setVisibility(GONE);
            onClick(deviceFoldersTab);
        }
    }

    /**
     * Selecting the tab that is already current does nothing, so the listener fires only on a real
     * change.
     */
    public void selectTab(ExploreTab selectedTab)
    {
        View tab = selectedTab == ExploreTab.Albums ? albumsTab : deviceFoldersTab;
        onClick(tab);
    }

    public ExploreTab getCurrentExploreTab()
    {
        return currentTab;
    }

    @Override
    public void onClick(View v)
    {
        // Ignore clicks on the tab that is already selected.
        if (!(v == albumsTab && currentTab != ExploreTab.Albums) && !(v == deviceFoldersTab && currentTab != ExploreTab.DeviceFolders)) {
            // On the first call currentTab is null, so either tab gets past this check; a click
            // from any other view also ends here.
            return;
        }
        currentTab = (v == albumsTab) ? ExploreTab.Albums : ExploreTab.DeviceFolders;
        // The albums tab's three views take this flag and the device folders tab's views take its
        // opposite, so exactly one tab shows as selected.
        boolean selected = currentTab == ExploreTab.Albums;

        albumsTab.setSelected(selected);
        albumsText.setSelected(selected);
        albumsUnderline.setSelected(selected);

        deviceFoldersTab.setSelected(!selected);
        deviceFoldersText.setSelected(!selected);
        deviceFoldersUnderline.setSelected(!selected);

        // If FontHelper returns null, the platform default bold or normal typeface is used; the
        // selected tab's text is the bold one.
        Typeface typefaceBold = FontHelper.getTypefaceForStyle(getContext(), Typeface.BOLD);
        if (typefaceBold == null) {
            typefaceBold = Typeface.DEFAULT_BOLD;
        }

        Typeface typefaceNormal = FontHelper.getTypefaceForStyle(getContext(), Typeface.NORMAL);
        if (typefaceNormal == null) {
            typefaceNormal = Typeface.DEFAULT;
        }

        albumsText.setTypeface(selected ? typefaceBold : typefaceNormal);
        deviceFoldersText.setTypeface(selected ? typefaceNormal : typefaceBold);

        if (exploreTabClickListener != null) exploreTabClickListener.onExploreTabClick(currentTab);
    }

    public void setExploreTabClickListener(OnExploreTabClickListener exploreTabClickListener)
    {
        this.exploreTabClickListener = exploreTabClickListener;
    }
}
