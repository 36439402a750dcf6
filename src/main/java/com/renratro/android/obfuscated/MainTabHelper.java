package com.renratro.android.obfuscated;

import android.view.View;

import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.ui.views.BottomToolBar;

/**
 * Brings the main screen to its photos tab, as a tap on that tab would.
 */
public class MainTabHelper {

    public void show(MainActivity activity) {
        View photosTab = activity.bottomToolBar.getTabView(BottomToolBar.Tabs.PHOTOS);
        if (photosTab != null) {
            photosTab.performClick();
        } else {
            activity.selectTab(BottomToolBar.Tabs.PHOTOS);
        }
    }
}
