/*
 * Dialog that takes an album title and does one of three things: creates an album from passed
 * media files, renames a passed album, or opens item selection so files can be picked for a new
 * album with the typed title. onCreate wires the text field and buttons and registers with
 * SyncAlbumAdapter for operation callbacks. Dismissing or cancelling removes that registration.
 * onOperation opens the new album's view only on the create path. onStart logs the screen and
 * raises the keyboard after a delay.
 */
package com.renratro.android.mediabackup.vault.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.AlbumItemSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumOperations;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.SyncAlbumAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AlbumTitleDialog extends Dialog implements AlbumOperations.OperationCallback {

    public final Activity activity;
    public final UIView uiView;
    public final UIEventScreen uiScreen;
    /**
     * A non-empty list selects the create path in onSave and onOperation; when it is null or empty
     * and album is null, save opens item selection instead.
     */
    public final List<MediaFile> mediaFiles;
    /**
     * When set, its name prefills the field, and saving with that unchanged name stays disabled.
     */
    public Album album;
    /**
     * Optional analytics source, added as a "source" attribute only when non-null. Set it before
     * showing so onStart's event carries it.
     */
    public String source;


    public EditText titleEdit;

    public AlbumTitleDialog(Activity activity, @NonNull UIView uiView, @NonNull UIEventScreen uiScreen,
                            @Nullable List<MediaFile> mediaFiles, @Nullable Album album) {
        super(activity, 0);

        this.activity = activity;
        this.uiView = uiView;
        this.uiScreen = uiScreen;
        this.mediaFiles = mediaFiles;
        this.album = album;
    }

    /**
     * Branch order matters: the file list is checked before album, so a dialog given both creates
     * a new album rather than renaming. The title is trimmed, so "  Trip " is saved as "Trip".
     */
    private void onSave(View view) {
        String title = titleEdit.getText().toString().trim();

        HashMap<String, String> attributes = new HashMap<>();
        if(source != null)
            attributes.put("source", source);

        if(mediaFiles != null && !mediaFiles.isEmpty()) {
            UiEventTracker.logButtonPressedWithMap(activity, UIView.AddAlbumName, uiScreen, attributes);
            new AlbumOperations(activity, uiScreen, source).createAlbum(title, mediaFiles, UIEventAction.AlbumCreated);

        }   else if(album != null) {
            UiEventTracker.logButtonPressedWithMap(activity, UIView.RenameAlbum, uiScreen, attributes);
            new AlbumOperations(activity, uiScreen, source).renameAlbum(title, album, UIEventAction.AlbumAlbumRenamed);
        }   else {
            UiEventTracker.logButtonPressedWithMap(activity, UIView.AddAlbumName, uiScreen, attributes);
            // No files yet: let the user pick the items for the new album
            // Start the ItemSelectionActivity
            AlbumItemSelectionActivity.setSelection(null, null);
            Intent intent = new Intent(activity, AlbumItemSelectionActivity.class);
            // The typed title and the analytics context travel to the selection activity as intent
            // extras.
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.AlbumTitle", title);
            intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.AddFilesToAlbum);
            intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiView", UIView.AddFilesToAlbum);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UiEventAction", UIEventAction.AlbumCreated);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);

            activity.startActivity(intent);
        }
        // Dismissal runs the dismiss listener set in onCreate, which removes the SyncAlbumAdapter
        // registration.
        dismiss();
    }

    private void onCancel(View view) {
        HashMap<String, String> attributes = new HashMap<>();
        if(source != null)
            attributes.put("source", source);

        if (album != null) {
            UiEventTracker.logButtonPressedWithMap(activity, UIView.AlbumRenameCancelled, uiScreen, attributes);
        } else {
            UiEventTracker.logButtonPressedWithMap(activity, UIView.AlbumCreationCancelled, uiScreen, attributes);
        }

        dismiss();
    }

    /**
     * Reached through the SyncAlbumAdapter registration. The operation type is not checked; a
     * non-empty file list alone decides whether to open the album view, so rename results are
     * ignored.
     */
    @Override
    public void onOperation(Album.Operation operation, Album album) {
        if (mediaFiles != null && !mediaFiles.isEmpty()) {
            // Media files were passed in, so this was an album creation.
            // Select the newly created album
            AlbumViewActivity.setCurrentAlbum(album);

            // Start the AlbumViewActivity
            Intent intent = new Intent(activity, AlbumViewActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Enables save for a non-blank trimmed title that, when renaming, differs from the current
     * name. For example, renaming "Beach" to "Beach " leaves save disabled, because trimming gives
     * "Beach". The comparison is case-sensitive, so "beach" enables it.
     */
    public final void updateSaveButton(Button saveButton) {
        boolean enabled = false;
        String text = titleEdit.getText().toString().trim();
        if (text.length() > 0) {
            enabled = true;
        }

        if (album != null) {
            enabled &= !album.name.equals(text);
        }
        saveButton.setEnabled(enabled);
    }

    /**
     * The dismiss and cancel handlers both unregister, so the adapter no longer calls onOperation
     * on a closed dialog.
     */
    public final void onDismissed(DialogInterface dialog) {
        SyncAlbumAdapter.removeListener(this);
    }

    public final void onCancelled2(DialogInterface dialog) {
        SyncAlbumAdapter.removeListener(this);
    }

    public final void showKeyboard() {
        titleEdit.requestFocus();
        DeviceUtils.showSoftKeyboard(activity, titleEdit);
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // getWindow can be null before the dialog is attached, so the background is set only when
        // a window exists.
        if(window != null)
            window.setBackgroundDrawableResource(R.drawable.sync_dialog_background);

        setContentView(R.layout.album_add_title_dialog);

        titleEdit = findViewById(R.id.album_title_dialog_edit_text);
        final Button saveButton = findViewById(R.id.album_title_dialog_save);
        Button cancelButton = findViewById(R.id.album_title_dialog_cancel);

        // Each text change reruns updateSaveButton against the save button found above.
        AppUtils.addTextChangedCallback(titleEdit, () -> updateSaveButton(saveButton));

        if (album != null) {
            titleEdit.setText(album.name);
            // Selects the whole existing name so that typing replaces it.
            titleEdit.setSelection(0, album.name.length());
        }
        saveButton.setOnClickListener(this::onSave);
        cancelButton.setOnClickListener(this::onCancel);

        // Register for album operation callbacks
        SyncAlbumAdapter.addListener(this);


        // The dismiss and cancel listeners both undo the adapter registration made just above.
        setOnDismissListener(dialog -> onDismissed(dialog));

        setOnCancelListener(dialog -> onCancelled2(dialog));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stays null when no source is set, so the screen event is logged without an attribute
        // map.
        HashMap<String, String> attributes = null;

        if(source != null) {
            // The anonymous HashMap subclass reads the source through the static getSource
            // accessor.
            attributes = new HashMap<String, String>() {{
                put("source", getSource(AlbumTitleDialog.this));
            }};
        }
        UiEventTracker.logScreenShownWithMap(activity, uiView, uiScreen, attributes);

        // Give the dialog time to settle before showing the keyboard
        new Handler(Looper.getMainLooper()).postDelayed(this::showKeyboard, 350);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged (hasFocus);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes, overrides only the width with the dimension
        // resource, and reapplies them on every focus change. requireNonNull throws if the window
        // is gone, and the int cast drops any fractional pixel.
        params.copyFrom(Objects.requireNonNull(getWindow()).getAttributes());

        int width = (int) getContext().getResources().getDimension(R.dimen.custom_dialog_width);
        params.width = width;
        getWindow().setAttributes(params);
    }

    public static String getSource(AlbumTitleDialog albumTitleDialog) { return  albumTitleDialog.source; }
}
