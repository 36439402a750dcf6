package com.renratro.android.obfuscated;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.mediabackup.vault.att.R;

/**
 * Options menu of the main toolbar. The photos tab menu holds the debug-logs entry, offered only
 * in packages ending in ".qa"; other tabs show no menu.
 */
public class ToolbarController {
    private AppCompatActivity activity;
    private boolean photosMenuShown;

    public void attach(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }

    public void resume() {
        applyMenu();
    }

    public void onConfigurationChanged() {
        applyMenu();
    }

    public void showPhotosMenu() {
        photosMenuShown = true;
        applyMenu();
    }

    public void refreshPhotosMenu() {
        applyMenu();
    }

    public void hideMenu() {
        photosMenuShown = false;
        applyMenu();
    }

    private void applyMenu() {
        if (activity == null) {
            return;
        }
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.debug_logs);
        if (item == null && activity.getPackageName().endsWith(".qa")) {
            item = menu.add(Menu.NONE, R.id.debug_logs, Menu.NONE, "Debug logs");
        }
        if (item != null) {
            item.setVisible(photosMenuShown);
        }
    }
}
