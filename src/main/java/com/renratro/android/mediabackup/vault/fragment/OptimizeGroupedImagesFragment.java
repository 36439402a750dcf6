/*
 * Shows storage-optimization image groups for one tag, taken from the OptimizeStorageCache
 * singleton or, when launched from a push notification, fetched from the server first.
 * onCreateView picks the path: the cache path shows results at once or finishes the activity,
 * while the push path checks the network and runs LoadOptimizeResultsTask, whose result reaches
 * the adapter through displayResults. Failures and a missing network show a message layout and set
 * messageShown, which makes onPause cancel the fetch and onResume retry it. displayResults also
 * toggles the views, shows a done message for zero groups and logs a screen-shown event with group
 * totals.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.GroupData;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.OptimizeStorageGroupAdapter;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UploadAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class OptimizeGroupedImagesFragment extends FeatureFragment {
    public Logger logger = LoggerFactory.getLogger(OptimizeGroupedImagesFragment.class);

    public RecyclerView recyclerView;
    public OptimizeStorageGroupAdapter adapter;

    public View messageLayout;

    public ProgressBar progressBar;
    /**
     * True only while the no-network message is shown; displayResults clears it, and
     * showNoImagesMessage leaves it unchanged.
     */
    public boolean messageShown;

    public boolean fromPushNotification;
    public String optimizationImageTag;
    public String source;

    /**
     * At most one fetch runs at a time, because loadOptimizeResults checks this task's status
     * before starting another.
     */
    public LoadOptimizeResultsTask loadTask;

    public MediaFragment.ViewReadyListener viewReadyListener;

    /**
     * Packs the tag, source and push flag into arguments, which onCreateView reads back on every
     * view creation.
     */
    public static OptimizeGroupedImagesFragment newInstance(String optimizeImageTag, boolean fromPushNotification, String source) {
        OptimizeGroupedImagesFragment fragment = new OptimizeGroupedImagesFragment();
        Bundle args = new Bundle();
        args.putString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag", optimizeImageTag);
        args.putString("com.renratro.android.mediabackup.vault.fragment.extra.Source", source);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", fromPushNotification);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The adapter is refreshed only when there are rows to re-render.
        if (adapter.getItemCount() > 0) {
            adapter.refresh();
        }

        // Top margin of the message image is set according to the configuration
        if (messageLayout != null) {
            // The null checks cover a layout without the image or without its params.
            View messageImage = (ImageView) messageLayout.findViewById(R.id.message_image);

            if (messageImage != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.no_blurry_images_image_marginTop), 0, 0);
                    messageImage.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * The adapter takes the push flag, tag and source, so onCreateView must read them from the
     * arguments before calling this.
     */
    public OptimizeStorageGroupAdapter createAdapter() {
        return new OptimizeStorageGroupAdapter(getActivity(), UIEventScreen.OptimizeStorageCategory, fromPushNotification, optimizationImageTag, source);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_optimize_grouped_images, container, false);

        Bundle extras = this.getArguments();
        optimizationImageTag = extras.getString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag");
        source = extras.getString("com.renratro.android.mediabackup.vault.fragment.extra.Source");
        // A missing flag counts as launched from a push notification.
        fromPushNotification = extras.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", true);

        progressBar = view.findViewById(R.id.sync_loading_items_progress_bar);
        recyclerView = view.findViewById(R.id.gallery_view);

        messageLayout = view.findViewById(R.id.message_layout);

        adapter = createAdapter();
        adapter.setSelectionEnabled(true);
        // registerReceiver is paired with unregisterReceiver in onDestroyView.
        adapter.registerReceiver();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Push launches fetch fresh results when the network is up and show the no-network message
        // otherwise; other launches read only the cache.
        if (fromPushNotification) {
            //check if network is available
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                showNoNetworkMessage();
            } else {
                loadOptimizeResults();
            }
        } else {
            // With no cached group for the tag, the activity is finished, as there is nothing to
            // display.
            GroupData groupData = OptimizeStorageCache.getInstance().getGroupData(optimizationImageTag);
            if (groupData != null) {
                displayResults(groupData);
            } else {
                //no data in cache. nothing to show
                getActivity().finish();
            }
        }
        // Unlike MediaFragment, the listener is told from inside onCreateView, before the view is
        // returned.
        if (viewReadyListener != null) {
            viewReadyListener.onViewReady();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter load and the fetch task are cancelled before the views they update go away,
        // and then the receiver is unregistered.
        adapter.cancelLoad();
        TaskUtils.cancelTask(loadTask);
        adapter.unregisterReceiver();
    }

    //stop loading if paused and if showing messageLayout
    @Override
    public void onPause() {
        super.onPause();
        // Only the push flow with the message showing stops work here; otherwise loads keep
        // running while paused.
        if (fromPushNotification && messageShown) {
            adapter.cancelLoad();
            TaskUtils.cancelTask(loadTask);
        }
    }

    // if the messageLayout is showing, check for network, and the reload if network is available
    @Override
    public void onResume() {
        super.onResume();
        if (fromPushNotification && messageShown) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                // loadOptimizeResults ignores the call if an earlier task is still pending or
                // running.
                loadOptimizeResults();
            }
        }
    }

    /**
     * Hands the groups to the adapter, then picks between the grid and the done message. Example:
     * zero groups show the done message, while three groups show the grid and log totalGroups as
     * "3".
     */
    private void displayResults(GroupData groupData) {
        adapter.setGroupData(groupData);

        progressBar.setVisibility(View.GONE);

        if (groupData.getGroups().size() == 0) {
            showNoImagesMessage();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
        }

        // Clearing this stops onPause and onResume from cancelling or retrying once results are
        // shown.
        messageShown = false;

        // The last two totals are passed as 0; screenCategory carries the tag, and source is added
        // only when present.
        HashMap<String, String> params = UploadAnalytics.buildTotalsMap(groupData.getTotalBytes(), groupData.getDeletedBytes(), 0L, 0L);
        params.put("totalGroups", Integer.toString(groupData.getGroups().size()));
        params.put("screenCategory", optimizationImageTag);

        if (source != null) {
            params.put("source", source);
        }

        UiEventTracker.logScreenShown(getActivity(), UIEventScreen.OptimizeStorageCategory, params);
    }

    public void loadOptimizeResults() {
        // Returns while a task is PENDING or RUNNING, so repeated resumes cannot start parallel
        // fetches.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        loadTask = new LoadOptimizeResultsTask(getActivity());
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // on the serial default.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadOptimizeResultsTask extends AsyncTask<Void, Void, GroupData> {
        public WeakReference<Context> contextRef;
        public boolean failed;

        public LoadOptimizeResultsTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public GroupData doInBackground(Void... params) {
            Context context = contextRef.get();
            // A collected context returns null without setting failed, so onPostExecute shows
            // nothing.
            if (context == null) {
                return null;
            }

            VaultApiClient vaultApiClient;
            try {
                vaultApiClient = new VaultApiClient(context);
                // The network call and cache write run here, off the main thread. The full result
                // list is saved to the cache and loaded is set, then only this tag's group is
                // returned, which may be null.
                List<ImageOptimizationInfo> imageOptimizationInfoList = vaultApiClient.getOptimizeImageResults();
                OptimizeStorageCache cache = OptimizeStorageCache.getInstance();
                cache.saveResults(context, imageOptimizationInfoList);
                cache.loaded = true;

                return cache.getGroupData(optimizationImageTag);

            } catch (Exception e) {
                logger.error("[Exception] Unable to get Optimize images ", e);
                // Any exception marks the fetch failed, so onPostExecute can show the no-network
                // message.
                failed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(GroupData groupData) {
            // This runs on the main thread. When the group is null and the fetch did not fail,
            // nothing changes, so the progress bar shown in onPreExecute stays. The cache is
            // released after every completion.
            OptimizeStorageCache cache = OptimizeStorageCache.getInstance();
            if (groupData != null) {
                displayResults(groupData);
            } else if (failed && getContext() != null) {
                // A failed fetch shows the no-network message, which retries on resume.
                showNoNetworkMessage();
            }
            cache.release();
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only the progress bar is visible while the fetch runs.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }
    }

    public void showMessage(int imageResourceId, int messageTextResourceId, int messageDetailsTextResourceId, int replacementstringid, int buttonTextResourceId) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), imageResourceId);
        // Tints the image dark gray with SRC_ATOP; the details string is then formatted with the
        // replacement string as its argument.
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(getActivity(), R.color.dark_gray_color), BlendModeCompat.SRC_ATOP));
        ((ImageView) messageLayout.findViewById(R.id.message_image)).setImageDrawable(drawable);
        ((TextView) messageLayout.findViewById(R.id.message_text)).setText(messageTextResourceId);
        ((TextView) messageLayout.findViewById(R.id.message_details_text)).setText(getString(messageDetailsTextResourceId, getString(replacementstringid)));
        ((Button) messageLayout.findViewById(R.id.message_button)).setText(buttonTextResourceId);
    }

    public void showNoImagesMessage() {
        // Returns without showing anything once the fragment has left its activity. From
        // onCreateView the views are already found, so the message shows.
        if (getContext() == null) {
            return;
        }
        // Shows the message layout alone; unlike the no-network message, this does not set
        // messageShown, so no retry follows.
        messageLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        showMessage(
                R.drawable.ic_free_up_space_done,
                com.renratro.android.mediabackup.vault.R.string.images_already_cleaned_up_header,
                com.renratro.android.mediabackup.vault.R.string.images_already_cleaned_up_message,
                com.renratro.android.mediabackup.vault.R.string.similar,
                com.renratro.android.mediabackup.vault.R.string.go_to_gallery_button);

        // The button leads to the sync main activity through AppUtils.
        messageLayout.findViewById(R.id.message_button).
                setOnClickListener(this::onLocationSettingsClicked);
    }

    public void showNoNetworkMessage() {
        messageLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        showMessage(
                R.drawable.ic_empty_state_no_wifi,
                com.renratro.android.mediabackup.vault.R.string.no_network_header,
                com.renratro.android.mediabackup.vault.R.string.images_network_unavailable_message,
                com.renratro.android.mediabackup.vault.R.string.similar,
                com.renratro.android.mediabackup.vault.R.string.launch_settings_button);
        // The button opens the system Wi-Fi settings.
        messageLayout.findViewById(R.id.message_button).
                setOnClickListener(this::onWifiSettingsClicked);
        // Marks the message as shown so that onPause cancels and onResume retries.
        messageShown = true;
    }

    public final void onLocationSettingsClicked(View view) {
        FragmentActivity activity = getActivity();

        // getActivity is null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
            AppUtils.navigateSyncMainActivity(activity, true);
        }
    }

    public final void onWifiSettingsClicked(View view) {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    public OptimizeStorageGroupAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns true only when a selection was active and got cleared.
     */
    public boolean clearSelectionIfActive() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            return true;
        }

        return false;
    }

    /**
     * Must be stored before onCreateView runs for the listener to be told when the view is built;
     * a listener set later is never called.
     */
    public void setViewReadyListener(MediaFragment.ViewReadyListener readyListener) {
        viewReadyListener = readyListener;
    }

}
