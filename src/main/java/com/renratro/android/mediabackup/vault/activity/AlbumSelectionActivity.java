/*
 * Shows the user's albums so a set of already chosen media files can be added to one, then opens
 * that album once the change is confirmed. Callers store the files with setSelectedFiles before
 * launching; if there are none, the screen closes at once. SyncAlbumAdapter builds the list from
 * those files. Results come back through onOperation. A new album is opened only if its contents
 * match the selection, and an update only if it is the album recorded by setAlbum.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AlbumOperations;
import com.renratro.android.obfuscated.SyncAlbumAdapter;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;

import java.util.List;

public class AlbumSelectionActivity extends AppCompatActivity implements AlbumOperations.OperationCallback {

    /**
     * Static input read in onCreate and onOperation; it stays set after the activity finishes.
     */
    public static List<MediaFile> sSelectedFiles;

    public SyncAlbumAdapter mAdapter;
    public Album mAlbum;

    private void onBackClicked(@SuppressWarnings("unused") View v) {
        onBackPressed();
    }

    public static void setSelectedFiles(List<MediaFile> selectedFiles) {
        sSelectedFiles = selectedFiles;
    }

    /**
     * Records the album that an update result must match before openAlbumAndFinish runs.
     */
    public void setAlbum(Album album) {
        this.mAlbum = album;
    }

    /**
     * Publishes mAlbum as AlbumViewActivity's current album before starting it, and releases the
     * adapter's resources before finishing.
     */
    public final void openAlbumAndFinish() {
        AlbumViewActivity.setCurrentAlbum(mAlbum);
        startActivity(new Intent(this, AlbumViewActivity.class));
        mAdapter.releaseResources();
        finish();
    }

    @Override
    public void onOperation(Album.Operation operation, Album album) {
        // A create result counts only if it holds exactly the selected files by id: the sizes must
        // match and each selected id must appear. Selected ids 4 and 7 against created ids 7 and 4
        // opens the album; created ids 4 and 9 return without action.
        if (operation == Album.Operation.Create) {
            final List<MediaFile> createdFiles = album.getMediaFiles();
            if (createdFiles.size() != sSelectedFiles.size()) return;

            for (MediaFile selectedFile : sSelectedFiles) {
                boolean found = false;
                for (MediaFile createdFile : createdFiles) {
                    if (selectedFile.id == createdFile.id) {
                        found = true;
                        break;
                    }
                }
                if (!found) return;
            }

            mAlbum = album;
            openAlbumAndFinish();
        } else if (operation == Album.Operation.Update) {
            // Updates to other albums, and any update before setAlbum has been called, are
            // ignored.
            if (mAlbum != null && mAlbum.id == album.id) {
                openAlbumAndFinish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_selection);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_album_selection);

        // With nothing to add, the activity closes before any view or listener is set up;
        // onDestroy's removeListener still runs.
        if (sSelectedFiles == null || sSelectedFiles.isEmpty()) {
            finish();
            return;
        }

        TextView toolbarTitleView = findViewById(R.id.activity_main_toolbar_title);
        View backButton = findViewById(R.id.toolbar_back_button);

        backButton.setOnClickListener(this::onBackClicked);
        backButton.setVisibility(View.VISIBLE);

        final int selectedCount = sSelectedFiles.size();
        // A count of one uses the singular title; any other count uses the plural, formatted with
        // the count.
        final int toolbarTitleStringId = selectedCount == 1 ?
                com.renratro.android.mediabackup.vault.R.string.albums_add_item_title :
                com.renratro.android.mediabackup.vault.R.string.albums_add_items_title;
        toolbarTitleView.setText(getString(toolbarTitleStringId, selectedCount));

        Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbarTitleView.getLayoutParams();
        params.gravity = Gravity.START;

        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        RecyclerView vRecyclerView = findViewById(R.id.activity_album_selection_recycler_view);
        UIEventScreen vUiScreen = UIEventScreen.AlbumList;
        mAdapter = new SyncAlbumAdapter(this, vUiScreen, vRecyclerView, false, sSelectedFiles);
        mAdapter.loadAlbums();

        vRecyclerView.setAdapter(mAdapter);
        // Paired with removeListener in onDestroy.
        SyncAlbumAdapter.addListener(this);

        UiEventTracker.logScreenShownSimple(this, vUiScreen);
        AnalyticsTracker2.flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncAlbumAdapter.removeListener(this);
    }
}
