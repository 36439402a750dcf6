/*
 * Shows a media grid for one explore category, held in a static ExploreItem that must be set
 * before the activity starts, since onCreate throws otherwise. onCreate takes the title from an
 * intent extra or the item's display name, builds the base screen, then logs a screen-shown event
 * with the category tag and launch source. The nested fragment's adapter reads its files straight
 * from that static item and listens for favorite-tag broadcasts so it can drop files that are
 * un-favorited. The fragment closes the activity a second after its index reaches zero.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.MediaFragment;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.DeleteCallbacks;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.NetworkStateHolder;
import com.renratro.android.obfuscated.UiEventTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ExploreItemActivity extends AbstractMediaFragmentActivity {

    /**
     * Static, so every instance shares it. onCreate, the adapter's loadItems and the fragment's
     * onCreateView all read it and fail if it is null.
     */
    public static ExploreItem exploreItem;
    public String screenTitle;

    public static ExploreItem getExploreItem() {
        return exploreItem;
    }

    public static void setExploreItem(ExploreItem exploreItem) {
        ExploreItemActivity.exploreItem = exploreItem;
    }

    @Override
    public MediaFragment createMediaFragment() {
        return ExploreMediaFragment.createInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_explore_item;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.activity_explore_item_frame;
    }

    @Override
    public int getToolbarId() {
        return R.id.activity_explore_item;
    }

    @Override
    public int getMultiSelectViewId() {
        return R.id.activity_explore_item_multi_select_view;
    }

    @Override
    public String getTitleText() {
        return screenTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check runs before super.onCreate, so none of the base screen is built without an
        // item.
        if (exploreItem == null) {
            throw new IllegalStateException("call ExploreItemActivity.setExploreItem first!");
        }
        // The title is set before super.onCreate, so the field already has a value if the base
        // class reads getTitleText during its setup.
        screenTitle = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle");
        if (screenTitle == null) {
            screenTitle = exploreItem.displayName;
        }
        super.onCreate(savedInstanceState);

        // The event map carries exploreType, source and advancedProperties. For tagName "beach",
        // advancedProperties is the compact JSON string {"exploreCategory":["beach"]}.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("exploreType", exploreItem.tagName);
        String source = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        // When the launching intent gives no source extra, the event is logged with source
        // "Explore".
        if (source == null)
            source = "Explore";
        map.put("source", source);
        JsonObject object = new JsonObject();
        JsonArray arr = new JsonArray();
        arr.add(exploreItem.tagName);
        object.add("exploreCategory", arr);
        map.put("advancedProperties", object.toString());

        UiEventTracker.logScreenShown(this, UIEventScreen.ExploreType, map);
        // Flushes right after logging, so the screen event is sent without waiting for later
        // events.
        AnalyticsTracker2.flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static item after the base teardown, unless the screen is recreated for a
        // configuration change, so every new launch must call setExploreItem again or onCreate throws.
        if (!isChangingConfigurations()) {
            setExploreItem(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including a return from the background, so the screen closes
        // whenever the holder asks for it.
        if (NetworkStateHolder.getInstance().shouldFinishActivities()) {
            finish();
        }
    }

    public static class ExploreMediaFragment extends MediaFragment {

        public static ExploreMediaFragment createInstance() {
            return newInstance();
        }

        /**
         * The fragment has media options off and selection on, with multi-select restricted and no
         * server fetch. It reports as ExploreCategory, while the activity logs ExploreType.
         */
        public static ExploreMediaFragment newInstance() {
            ExploreMediaFragment instance = new ExploreMediaFragment();
            Bundle arguments = new Bundle(7);
            arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true);
            arguments.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.ExploreCategory);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_explore_item_toolbar);

            instance.setArguments(arguments);
            return instance;
        }

        @Override
        public void onIndexChanged(int currentPosition) {
            // Position 0 does not go to the base handler. Instead, closeActivity is posted to the
            // main looper and runs one second later.
            if (currentPosition == 0) {
                // The posted callback can run after the fragment is detached, which is why
                // closeActivity checks getActivity for null.
                new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, 1000 /* 1 sec */);
            } else {
                super.onIndexChanged(currentPosition);
            }
        }

        @Override
        public MediaGridAdapter3 createAdapter() {
            return new MediaGridAdapter3(getActivity(), recyclerView, mediaTypes) {

                public BroadcastReceiver favoriteTagReceiver;

                @NonNull
                @Override
                public List<MediaFile> loadItems(@NonNull Context context) {
                    // Returns the static item's list as it is, so the adapter always shows exactly
                    // the category's files and needs the item to still be set.
                    return getExploreItem().getMediaFiles();
                }

                @Override
                public boolean listensNewItemScanned() {
                    // Returning false keeps newly scanned files out of this list.
                    return false;
                }

                @Override
                public void registerReceiver() {
                    super.registerReceiver();

                    // A new receiver is made on each register call. unregisterReceiver removes
                    // whichever one this field holds, so the two calls must stay paired.
                    favoriteTagReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Both the action and the flag extra are required, so broadcasts
                            // without the flag are ignored even though the filter matches them.
                            if ("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged".equals(intent.getAction())
                                    && intent.hasExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag")) {
                                boolean isAddedToFavoriteTag = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", false);
                                MediaFile mediaFile = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                                // The single file is wrapped in a one-element list because
                                // removeItems takes a list.
                                List<MediaFile> mediaFiles = new ArrayList<>(1);
                                mediaFiles.add(mediaFile);

                                // Un-favorited items disappear only from the favorites explore page
                                if (!isAddedToFavoriteTag && exploreItem.tagName != null &&
                                        exploreItem.tagName.equals(context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_favorites)))
                                    removeItems(mediaFiles);
                            }
                        }
                    };
                    // The receiver is registered with LocalBroadcastManager, so only broadcasts
                    // sent inside this process reach it.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(favoriteTagReceiver,
                            new IntentFilter("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged"));
                }

                @Override
                public void unregisterReceiver() {
                    super.unregisterReceiver();
                    // Removes the receiver instance that the matching registerReceiver call stored
                    // in the field.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(favoriteTagReceiver);
                }

            };

        }

        /**
         * DeleteCallbacks is reset even when the activity is already gone. Only the finish call
         * depends on the fragment still being attached.
         */
        public final void closeActivity() {
            DeleteCallbacks.reset();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The check runs after the base view is created, so a null file list throws
            // NullPointerException with this message before the view is returned.
            Objects.requireNonNull(getExploreItem().getMediaFiles(), "mExploreItem.fileIds shouldn't be null");
            return view;
        }
    }
}
