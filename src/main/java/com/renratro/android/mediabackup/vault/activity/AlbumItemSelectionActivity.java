/*
 * Lets the user pick media to add to an existing album, remove from it, or gather into a new
 * album, then sends the choice through AlbumOperations. Callers must first store the target album
 * and mode with setSelection, because onCreate reads these statics and the nested fragment and its
 * adapters read sAlbum through getSelectedAlbum. A null mode means a new album named by the title
 * extra. The fragment's adapter reports selection counts back through onRangeChanged, which keeps
 * the confirm button's label and enabled state in step. onOperation finishes the screen, and in
 * create mode it first opens the new album.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.MediaFragment;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumOperations;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.PlaybackListener;
import com.renratro.android.obfuscated.SyncAlbumAdapter;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;

import java.util.HashMap;
import java.util.List;

public class AlbumItemSelectionActivity extends AppCompatActivity implements PlaybackListener, AlbumOperations.OperationCallback {

    /**
     * May be null only when the AlbumTitle extra is non-empty, which onCreate checks.
     */
    public static Album sAlbum;
    /**
     * Null selects the create-album branch in submitSelection and onOperation, and the default
     * adapter in the fragment.
     */
    public static SelectionMode sSelectionMode;

    public UIEventScreen mUiScreen;
    public UIView mUiView;
    public String mAlbumTitle;
    public UIEventAction mUiEventAction;
    public SelectionMediaFragment mMediaFragment;
    public Button mConfirmButton;
    public AlbumOperations mPresenter;

    public String mSource;


    public enum SelectionMode {
        Add,
        Remove
    }

    /**
     * Static read used by the Add-mode adapter and binders, and as the item source in Remove mode;
     * all of these call getMediaFiles on it, so sAlbum must be set in those modes.
     */
    public static Album getSelectedAlbum() {
        return sAlbum;
    }

    private void onConfirmClicked(View v) {
        submitSelection();
    }

    private void onBackButtonClick(@SuppressWarnings("unused") View v) {
        onBackPressed();
    }

    /**
     * Runs as the fragment's view-ready callback rather than straight from onCreate, so getAdapter
     * is called only once the fragment's view exists.
     */
    private void observeMedia() {
        SelectionMediaFragment vFragment = mMediaFragment;
        MediaGridAdapter3 vAdapter = vFragment.getAdapter();
        vAdapter.addSelectionListener(this);
    }

    /**
     * Must run before the activity starts; both values stay in static fields after the screen
     * closes and apply to later launches until overwritten.
     */
    public static void setSelection(Album album, SelectionMode selectionMode) {
        sAlbum = album;
        sSelectionMode = selectionMode;
    }

    @Override
    public void onIndexChanged(int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_item_selection);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_album_item_selection);

        mAlbumTitle = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.AlbumTitle");

        mUiScreen = (UIEventScreen) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen");
        mUiView = (UIView) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiView");
        mUiEventAction = (UIEventAction) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.UiEventAction");
        mSource = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");

        // All three analytics extras are required, plus either a preset album or a non-empty
        // title; if any is missing, onCreate throws IllegalArgumentException.
        if (mUiScreen == null || mUiView == null || mUiEventAction == null || (sAlbum == null && (mAlbumTitle == null || mAlbumTitle.isEmpty()))) {
            throw new IllegalArgumentException("String extra FragmentIntents.Extra.UiScreen; FragmentIntents.Extra.UiView; ActivityIntents.Extra.UiEventAction; ActivityIntents.Extra.AlbumTitle or sAlbum must not be null or empty!");
        }

        TextView toolbarTitleView = findViewById(R.id.activity_main_toolbar_title);
        View backButton = findViewById(R.id.toolbar_back_button);
        mConfirmButton = findViewById(R.id.activity_album_item_selection_button);

        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        // A null mode falls through to the add title.
        toolbarTitleView.setText(sSelectionMode == SelectionMode.Remove
                ? com.renratro.android.mediabackup.vault.R.string.albums_remove_items_default_title
                : com.renratro.android.mediabackup.vault.R.string.albums_add_items_default_title);

        mConfirmButton.setOnClickListener(this::onConfirmClicked);
        // Sets the zero-count default label and disables the button before any selection exists.
        onRangeChanged(0, 0);

        backButton.setOnClickListener(this::onBackButtonClick);
        backButton.setVisibility(View.VISIBLE);

        Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbarTitleView.getLayoutParams();
        params.gravity = Gravity.START;

        // The mode reaches the fragment through a field set at construction, not through its
        // arguments bundle.
        mMediaFragment = SelectionMediaFragment.newInstance(sSelectionMode, mUiScreen, mSource);
        mMediaFragment.setViewReadyListener(this::observeMedia);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_album_item_selection_main, mMediaFragment, MediaFragment.class.getName())
                .commit();

        mPresenter = new AlbumOperations(this, mUiScreen, mSource);

        // The source key is added only when a source extra was passed, so the map may be empty.
        HashMap<String, String> metricParams = new HashMap<>();
        if (mSource != null) {
            metricParams.put("source", mSource);
        }
        UiEventTracker.logScreenShown(this, mUiScreen, metricParams);

        // Paired with removeListener in onDestroy.
        SyncAlbumAdapter.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncAlbumAdapter.removeListener(this);
    }

    /**
     * Worked example: 0 selected gives the default text and a disabled button, 1 gives the
     * singular string, and 3 gives the plural string formatted with 3. The section position is not
     * used here.
     */
    @Override
    public void onRangeChanged(int selectedItemCount, int sectionPosition) {

        boolean hasSelection = selectedItemCount > 0;
        mConfirmButton.setEnabled(hasSelection);

        if (sSelectionMode == SelectionMode.Remove) {
            int textResId = hasSelection ?
                    selectedItemCount > 1 ?
                            com.renratro.android.mediabackup.vault.R.string.albums_remove_items_text :
                            com.renratro.android.mediabackup.vault.R.string.albums_remove_item_text
                    : com.renratro.android.mediabackup.vault.R.string.albums_remove_items_default_text;
            mConfirmButton.setText(getString(textResId, selectedItemCount));
        } else {
            int textResId = hasSelection ?
                    selectedItemCount > 1 ?
                            com.renratro.android.mediabackup.vault.R.string.albums_add_items_text :
                            com.renratro.android.mediabackup.vault.R.string.albums_add_item_text
                    : com.renratro.android.mediabackup.vault.R.string.albums_add_items_default_text;
            mConfirmButton.setText(getString(textResId, selectedItemCount));
        }
    }

    @Override
    public void onStateChanged(boolean state) {
        // Nothing
    }

    @Override
    public void onFinished() {
    }

    /**
     * Logs the press, then dispatches on mode: Add and Remove act on sAlbum, and a null mode
     * creates an album named mAlbumTitle from the selected files. Finishing the screen is left to
     * onOperation.
     */
    public final void submitSelection() {
        HashMap<String, String> params = new HashMap<>();
        if (mSource != null) {
            params.put("source", mSource);
        }
        UiEventTracker.logButtonPressedWithMap(this, mUiView, mUiScreen, params);

        if (sSelectionMode == SelectionMode.Add) {
            mPresenter.addFilesToAlbum(sAlbum, mMediaFragment.getSelectedFiles(), mUiEventAction);
        } else if (sSelectionMode == SelectionMode.Remove) {
            mPresenter.removeFilesFromAlbum(sAlbum, mMediaFragment.getSelectedFiles(), mUiEventAction);
        } else {
            mPresenter.createAlbum(mAlbumTitle, mMediaFragment.getSelectedFiles(), mUiEventAction);
        }
    }

    @Override
    public void onOperation(Album.Operation operation, Album album) {
        // When a target album is set, results for any other album id are ignored; with no target,
        // every result is accepted.
        if (sAlbum != null && sAlbum.id != album.id) {
            return;
        }

        // Only in create mode is the resulting album opened, handed over through
        // AlbumViewActivity's static setter plus the source extra; in Add and Remove mode the
        // screen just closes.
        if (sSelectionMode == null) {
            AlbumViewActivity.setCurrentAlbum(album);

            Intent vIntent = new Intent(this, AlbumViewActivity.class);
            vIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", mSource);
            startActivity(vIntent);
        }
        finish();
    }

    public static class SelectionMediaFragment extends MediaFragment {

        /**
         * Set in createWithArguments and not restored from the bundle; createAdapter branches on
         * it.
         */
        public SelectionMode mMode;
        public String mSource;

        public static SelectionMediaFragment newInstance(SelectionMode selectionMode, UIEventScreen uiEventScreen, String source) {
            return createWithArguments(selectionMode, uiEventScreen, source);
        }

        public static SelectionMediaFragment createWithArguments(SelectionMode selectionMode, UIEventScreen uiEventScreen, @Nullable String source) {
            SelectionMediaFragment vInstance = new SelectionMediaFragment();
            vInstance.mMode = selectionMode;

            // The arguments open selection mode at once, turn off media options and server
            // fetching, and name this layout's header as the app bar.
            Bundle vArgs = new Bundle(7);
            vArgs.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
            vArgs.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            vArgs.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", true);
            vArgs.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
            vArgs.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            vArgs.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", uiEventScreen);
            vArgs.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            vArgs.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_album_item_selection_main_header);
            vArgs.putString("com.renratro.android.mediabackup.vault.fragment.extra.Source", source);
            vInstance.setArguments(vArgs);
            return vInstance;
        }

        @Override
        public MediaGridAdapter3 createAdapter() {
            // Remove mode lists only the album's own files and ignores newly scanned items. Add
            // mode uses SelectionAdapter, which marks files already in the album. Create mode
            // keeps the default adapter.
            if (mMode == SelectionMode.Remove) {
                MediaGridAdapter3 adapter = new MediaGridAdapter3(getActivity(), recyclerView, mediaTypes, mSource) {
                    @Override
                    @NonNull
                    public List<MediaFile> loadItems(@NonNull Context context) {
                        return AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles();
                    }

                    @Override
                    public boolean listensNewItemScanned() {
                        return false;
                    }
                };
                return adapter;
            } else if (mMode == SelectionMode.Add) {
                return new SelectionAdapter(this, getActivity(), recyclerView, mediaTypes, mSource);
            }
            return super.createAdapter();
        }

        /**
         * With nothing to show, the whole activity closes instead of showing a placeholder.
         */
        @Override
        public void showEmptyPlaceholder() {
            requireActivity().finish();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                // The source comes from the arguments here, while the mode comes from the field.
                mSource = arguments.getString("com.renratro.android.mediabackup.vault.fragment.extra.Source");
            }
        }
    }
}
