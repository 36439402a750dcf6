/*
 * Builds four equal-width text buttons in setup. Each click logs a button press for the album
 * details screen, tagged with the optional source, then runs its action. Every action works on the
 * album returned by AlbumViewActivity.getCurrentAlbum. setup must run before any click, since the
 * handlers use the stored activity.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumItemSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.dialog.AlbumTitleDialog;
import com.renratro.android.obfuscated.AlbumOperations;
import com.renratro.android.obfuscated.UiEventTracker;

import java.util.HashMap;

/**
 * Actions under an open album (the one AlbumViewActivity shows): add items, remove items, rename
 * and delete.
 */
public class AlbumBottomView extends LinearLayout
{
    private Activity activity;
    /**
     * Passed on to analytics and to the screens opened from here; null leaves the "source" key
     * out.
     */
    @Nullable
    private String source;

    public AlbumBottomView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setup(Activity activity, @Nullable String source)
    {
        this.activity = activity;
        this.source = source;
        // Makes a repeat call replace the buttons rather than add four more.
        removeAllViews();
        addAction(R.string.albums_bottom_add, UIView.ManageAlbumAddNewFiles, this::addItems);
        addAction(R.string.albums_bottom_remove, UIView.ManageAlbumRemoveFiles, this::removeItems);
        addAction(R.string.albums_bottom_rename, UIView.ManageAlbumUpdateName, this::rename);
        addAction(R.string.albums_bottom_delete, UIView.ManageAlbumDeleteAlbum, this::delete);
    }

    private void addAction(@StringRes int label, UIView view, Runnable action)
    {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        // Logging happens before the action, so it is recorded even if the action fails.
        button.setOnClickListener(v -> {
            UiEventTracker.logButtonPressedWithMap(activity, view, UIEventScreen.AlbumDetails, sourceMap());
            action.run();
        });
        // Zero width with weight 1 gives each button an equal share of the row.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private HashMap<String, String> sourceMap()
    {
        // Never null; the map is empty when there is no source.
        HashMap<String, String> map = new HashMap<>(1);
        if (source != null) {
            map.put("source", source);
        }
        return map;
    }

    private void addItems()
    {
        openSelection(AlbumItemSelectionActivity.SelectionMode.Add, UIView.AddFilesToAlbum, UIEventAction.AlbumFilesAdded);
    }

    private void removeItems()
    {
        openSelection(AlbumItemSelectionActivity.SelectionMode.Remove, UIView.RemoveFilesAlbum, UIEventAction.AlbumFilesRemoved);
    }

    private void openSelection(AlbumItemSelectionActivity.SelectionMode mode, UIView view, UIEventAction action)
    {
        // Hands the album and mode over through a static setter, so it must run before the
        // activity starts.
        AlbumItemSelectionActivity.setSelection(AlbumViewActivity.getCurrentAlbum(), mode);
        Intent intent = new Intent(activity, AlbumItemSelectionActivity.class);
        // The extras carry the screen, the view and the action to log for the selection screen;
        // the source may be null.
        intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.AlbumDetails);
        intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiView", view);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UiEventAction", action);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);
        activity.startActivity(intent);
    }

    private void rename()
    {
        AlbumTitleDialog dialog = new AlbumTitleDialog(activity, UIView.RenameAlbum, UIEventScreen.AlbumDetails,
                null, AlbumViewActivity.getCurrentAlbum());
        // Assigned after construction, so the dialog has the source by the time show runs.
        dialog.source = source;
        dialog.show();
    }

    private void delete()
    {
        // The album deletion and its logging are done by AlbumOperations, which is given this
        // screen and the source.
        new AlbumOperations(activity, UIEventScreen.AlbumDetails, source)
                .deleteAlbum(AlbumViewActivity.getCurrentAlbum(), UIEventAction.AlbumAlbumDeleted);
    }
}
