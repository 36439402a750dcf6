/*
 * Displays the files of one album in a media grid and keeps the screen in step with changes to
 * that album. The album sits in a static field that the fragment's adapter, the toolbar title and
 * the syncing banner all read, so it must be set before launch and is shared while the screen
 * exists. SyncAlbumAdapter calls onOperation when an album changes: a delete closes the screen,
 * and any other change swaps in the new album and reloads the grid. Leaving through finish updates
 * the network state holder and broadcasts a request to close multi-select.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.MediaFragment;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.views.AlbumBottomView;
import com.renratro.android.obfuscated.AlbumOperations;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.NetworkStateHolder;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SyncAlbumAdapter;
import com.renratro.android.obfuscated.UploadAnalytics;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the media of the album held in the static currentAlbum. Callers must set it through
 * setCurrentAlbum before launching this activity, and onDestroy clears it again unless the screen
 * is recreated.
 */
public class AlbumViewActivity extends AbstractMediaFragmentActivity implements AlbumOperations.OperationCallback{

    /**
     * Media grid fragment whose items come from the static album rather than from a server fetch;
     * the source string travels through its arguments so the adapter can use it.
     */
    public static class AlbumMediaFragment extends MediaFragment {
        public String source;
        public static AlbumMediaFragment newInstance(Activity activity, String source) {
            return newInstanceWithArguments(activity, source);
        }

        /**
         * Packs the fragment options into a Bundle: both media flags combined, per-item options
         * off, selection and restricted multi-select taken from boolean resources, the
         * album-details analytics screen, no server refresh, the album toolbar as app bar, and the
         * caller's source, which may be null.
         */
        public static AlbumMediaFragment newInstanceWithArguments(Activity activity, @Nullable String source) {
            AlbumMediaFragment fragment = new AlbumMediaFragment();

            Bundle arguments = new Bundle(7);
            arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection",
                    ResourceUtils.getBooleanResource(activity, R.bool.feature_multi_select));
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect",
                    ResourceUtils.getBooleanResource(activity, R.bool.feature_multi_select_restricted));
            arguments.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.AlbumDetails);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_album_view_toolbar);
            arguments.putString("com.renratro.android.mediabackup.vault.fragment.extra.Source", source);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public MediaGridAdapter3 createAdapter() {
            // loadItems reads AlbumViewActivity.getAlbum() on every load, so a startLoad after
            // setCurrentAlbum shows the new album's files.
            return new MediaGridAdapter3(getActivity(), recyclerView, mediaTypes, source) {
                @NonNull
                @Override
                public List<MediaFile> loadItems(@NonNull Context context) {
                    return AlbumViewActivity.getAlbum().getMediaFiles();
                }

                @Override
                public boolean isHeaderEnabled() {
                    return false;
                }
            };
        }

        /**
         * When the album has no files left, the whole screen closes instead of showing a
         * placeholder.
         */
        @Override
        public void showEmptyPlaceholder() {
            requireActivity().finish();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Restoring source from the arguments keeps it when the system rebuilds the fragment,
            // because a plain field is not saved with the fragment state.
            Bundle arguments = getArguments();
            if (arguments != null) {
                source = arguments.getString("com.renratro.android.mediabackup.vault.fragment.extra.Source");
            }
        }

    }

    /**
     * Shared by the activity and its fragment; null means no album was chosen, and onCreate
     * refuses to start in that case.
     */
    public static Album currentAlbum = null;

    public static Album getAlbum() {
        return currentAlbum;
    }

    public View syncingView;
    public String source;

    public static Album getCurrentAlbum() {
        return currentAlbum;
    }

    public static void setCurrentAlbum(Album album) {
        currentAlbum = album;
    }

    @Override
    public MediaFragment createMediaFragment() {
        // The launching intent's source extra is read here for the fragment, and read again in
        // onCreate for the bottom view.
        source = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        return AlbumMediaFragment.newInstance(this, source);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_view;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.activity_album_view_frame;
    }

    @Override
    public int getToolbarId() {
        return R.id.activity_album_view;
    }

    @Override
    public int getMultiSelectViewId() {
        return R.id.activity_album_view_multi_select_view;
    }

    @Override
    public String getTitleText() {
        // Dereferences currentAlbum.name, so it relies on the null check at the start of onCreate.
        return currentAlbum.name;
    }

    @Override
    public void finish() {
        super.finish();

        // Network state is disabled only when the source equals the WeeklyGoal view name; any
        // other source, including null, enables it.
        NetworkStateHolder.getInstance().setEnabled(!UIView.WeeklyGoal.name().equals(source));

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.CloseMultiSelect"));
    }

    @Override
    public void onOperation(Album.Operation operation, Album album) {
        // The listener is registered on the static SyncAlbumAdapter, so events for every album
        // arrive here; those for a different album id are ignored.
        if (currentAlbum.id != album.id) return;

        if (operation == Album.Operation.Delete) {
            finish();
        }
        else {
            // The album is replaced first so the toolbar title, the adapter's loadItems and the
            // syncing check all read the updated album.
            setCurrentAlbum(album);
            updateToolbar();
            mediaFragment.getAdapter().startLoad();
            updateSyncingVisibility();
        }
    }

    public final void updateSyncingVisibility() {
        // Visible when the fileIds count minus the fileRemoveLocalIds count exceeds the
        // fileLocalIds count; for example 10 ids minus 2 gives 8, which shows the banner with 5
        // local ids and hides it with 8.
        boolean allSync = (currentAlbum.fileIds.size() - currentAlbum.fileRemoveLocalIds.size()) > currentAlbum.fileLocalIds.size();
        syncingView.setVisibility(allSync? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, so a launch without an album fails at once with an
        // exception instead of reaching code that dereferences it.
        if (currentAlbum == null) {
            throw new IllegalStateException("call AlbumViewActivity.setAlbum first!");
        }

        super.onCreate(savedInstanceState);
        multiSelectView.getButtonAdd().setVisibility(View.GONE); // Hide unexpected controls
        multiSelectView.getButtonTrash().setVisibility(View.GONE);// Hide unexpected controls

        AlbumBottomView albumBottomView = findViewById(R.id.activity_album_view_bottom);
        source = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        // The bottom view receives the same source extra that the fragment received.
        albumBottomView.setup(this, source);

        // Must be assigned here because onStart, which always follows onCreate, calls
        // updateSyncingVisibility on it.
        syncingView = findViewById(R.id.activity_album_view_syncing);

        // Paired with removeListener in onDestroy, so onOperation calls stop once the activity is
        // gone.
        SyncAlbumAdapter.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SyncAlbumAdapter.removeListener(this);
        // Kept when the screen is recreated for a configuration change; otherwise a new launch must
        // set the album again or onCreate throws.
        if (!isChangingConfigurations()) {
            setCurrentAlbum(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen-shown event carries totals built from the album's files, and the source is
        // added only when the intent supplied one.
        final HashMap<String, String> totalsMap = UploadAnalytics.buildTotalsMapFromList(currentAlbum.getMediaFiles());
        HashMap<String, String> extras = new HashMap<>(totalsMap);
        if (source != null) {
            extras.put("source", source);
        }
        UiEventTracker.logScreenShown(this, UIEventScreen.AlbumDetails, extras);

        // The banner is refreshed on each start as well as on each album change passed to
        // onOperation.
        updateSyncingVisibility();
        AnalyticsTracker2.flush();
    }
}
