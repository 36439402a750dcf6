/*
 * Home gallery screen. It first shows an empty placeholder adapter and runs a background count on
 * a single-thread executor; once media exists, finishCheck installs the real adapter and offer
 * cards are loaded into a header. Offers are checked one after another through the static
 * offerIndex: unavailable ones are skipped, ones in loadedOffers are added at once, and the rest
 * load asynchronously and report back through a listener that advances the cursor. After the last
 * offer the header is built or refreshed, and a weekly goal data-changed notice comes back through
 * update to refresh task cards. Broadcast receivers for sync, prefetch and card removal are
 * unregistered in onDestroyView.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.model.TaskItem;
import com.renratro.android.mediabackup.vault.notifications.LocalNotifications;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoalObserver;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.EmptyGalleryAdapter;
import com.renratro.android.obfuscated.FilterSyncTask;
import com.renratro.android.obfuscated.GalleryFeaturesHeader;
import com.renratro.android.obfuscated.MainGalleryAdapter;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.PreferenceChecks;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment for default home screen in the application.
 */
public class MainGalleryFragment extends MediaFragment implements Observer {
    /**
     * Candidate offers in a fixed order; handleUpdate relies on the weekly goal manager being at
     * index 2.
     */
    public final List<AbstractGalleryOffer> offers = new ArrayList<>(5);
    /**
     * Static, so every instance shares one cursor; restartOffers resets it to 0 and nextOffer
     * advances it.
     */
    public static int offerIndex = 0;
    /**
     * Offers here count as already loaded; checkCurrentOffer adds them without calling
     * onOfferShown.
     */
    public final Set<Fragment> loadedOffers = new HashSet<>(offers.size());
    /**
     * Static flag read here but never set: while true, the first offer pass waits for the
     * prefetch-done broadcast, finishCheck skips restartOffers, and handleUpdate ignores updates.
     */
    public static final AtomicBoolean prefetching = new AtomicBoolean(false);
    /**
     * One thread, so repeated empty gallery checks run in order and never overlap.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    public GalleryFeaturesHeader header;
    /**
     * Cards shown in the header, kept sorted by ratio; the header is built with this same list.
     */
    public final List<Fragment> activeOffers = new ArrayList<>();
    public BroadcastReceiver syncReceiver;
    public AsyncTask fetchTask;
    public GalleryOfferCardDocumentBackupCampaignFragment documentBackupCard;
    public BroadcastReceiver removeCardReceiver;
    public BroadcastReceiver offersReceiver;

    /**
     * Sets each offer's ratio to its index, 0 to 5, so active cards sort in this list order.
     */
    public void initOffers() {
        offers.clear();
        offers.add(new AppDecommissionReminderFragment());

        offers.add(new StorageSubscriptionReminderFragment());
        offers.add(new GalleryOfferWeeklyGoalTaskManager());

        offers.add(new GalleryOfferCardDocumentBackupCampaignFragment());
        offers.add(new GalleryOfferCardStyleTransferFragment());
        offers.add(new GalleryOfferThrowbacksFragment());

        for (int i = 0, size = offers.size(); i < size; i++) {
            offers.get(i).setRatio(i);
        }
    }

    @Override
    public void onIndexChanged(int i) {
        // Forwards only after finishCheck has enabled the header and while
        // PreferenceChecks.isActive() is false.
        if (headerEnabled && !PreferenceChecks.isActive()) {
            super.onIndexChanged(i);
        }
    }

    /**
     * Synchronized so that two triggers, such as a broadcast and finishCheck, cannot reset the
     * cursor in the middle of a pass. loadedOffers is kept, so prefetched offers are reused. After
     * onDestroyView has cleared the list, initOffers rebuilds it.
     */
    public synchronized void restartOffers() {
        if (adapter instanceof EmptyGalleryAdapter) {
            return;
        }
        offerIndex = 0;
        activeOffers.clear();
        if (offers.isEmpty()) {
            initOffers();
        }
        checkCurrentOffer();
    }

    /**
     * One step of the chain. The chain moves on only through nextOffer, directly here or from the
     * offer's listener. If the fragment is detached, the chain stops with offerIndex unchanged.
     */
    public final void checkCurrentOffer() {
        if (getContext() == null) {
            return;
        }
        AbstractGalleryOffer curOffer = offers.get(offerIndex);
        if (!curOffer.isAvailable(getContext())) {
            logger.info("Offer " + offerIndex + " is inactive. skipping");
            nextOffer();
        } else if (loadedOffers.contains(curOffer)) {
            logger.info("Offer " + offerIndex + " prefetched and loaded");
            addLoadedOffer(curOffer);
            nextOffer();
        } else {
            // The offer must call this listener for the chain to continue; onWeeklyGoalResult2
            // adds the offer on success and advances either way.
            curOffer.setListener((oldFragment, loaded) -> onWeeklyGoalResult2(curOffer, oldFragment, loaded));
            curOffer.onOfferShown(getContext());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the lists makes the next view rebuild the offers instead of reusing cards from
        // the old view.
        offers.clear();
        loadedOffers.clear();
        activeOffers.clear();
        WeeklyGoalObserver.getInstance().deleteObserver(this);
        if (header != null) {
            header.clearCallbacks();
        }
        TaskUtils.cancel(fetchTask);
        if (getContext() != null &&
                syncReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        }
        if (getContext() != null && removeCardReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(removeCardReceiver);
        }
        if (getContext() != null && offersReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(offersReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a running check and drops queued ones, because the executor is not reused
        // after this.
        executor.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Server filter sync starts only when the flag argument is true (true if the key is
        // absent) and records are fetched and setup is complete. With no arguments bundle it does
        // not start.
        if (getArguments() != null &&
                getArguments().getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", true) &&
                (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(getActivity()) &&
                (Boolean) DeviceSetting.SetupCompleted.getValue(getActivity())) {
            fetchTask = (new FilterSyncTask(requireActivity())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        WeeklyGoalObserver.getInstance().addObserver(this);

        // The offers start now or after prefetch-done when sync is ready or the first scan is
        // done, otherwise after the scan-before-upload broadcast.
        if (AppUtils.isFileSyncReady() || (boolean) FileSyncSetting.FirstScanDone.getValue(inflater.getContext())) {
            if (prefetching.get()) {
                // One-shot: it unregisters itself on the first broadcast. It is stored in
                // offersReceiver so onDestroyView can unregister it if it never fires.
                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(offersReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (context == null) return;
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        restartOffers();
                    }
                }, new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.GalleryOfferPreFetchDone"));
            } else {
                restartOffers();
            }
        } else {
            // offers load only once the first scan has finished
            LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(offersReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (context == null) return;
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    LocalNotifications.scheduleWeeklyGoalsReminder(context, 0, null, false);
                    restartOffers();
                }
            }, new IntentFilter("com.renratro.android.home.intent.sync.action.ScanBeforeUploadDone"));
        }
        return rootView;
    }

    @Override
    public MediaGridAdapter3 createAdapter() {
        // Keeps onIndexChanged from reaching the superclass until finishCheck sets this back to
        // true.
        headerEnabled = false;
        return new MainGalleryAdapter(getActivity(), recyclerView, mediaTypes);
    }

    @SuppressLint("StaticFieldLeak")
    public final void startEmptyGalleryCheck(Context context) {

        // Each call makes a new task; SyncEventReceiver calls this again for every item update,
        // and the tasks queue on the single-thread executor.
        EmptyGalleryCheckTask emptyGalleryCheckTask = new EmptyGalleryCheckTask(this, context, context);
        emptyGalleryCheckTask.executeOnExecutor(executor);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The placeholder has selection and section titles off and its empty state on; the shown
        // event pairs with the dismissed event in finishCheck.
        EmptyGalleryAdapter emptyAdapter = new EmptyGalleryAdapter(getActivity(), recyclerView, mediaTypes);
        UiEventTracker.logScreenShownSimple(view.getContext(), UIEventScreen.EmptyGalleryScreen);

        emptyAdapter.setSelectionEnabled(false);
        emptyAdapter.setEmptyStateEnabled(true);
        emptyAdapter.setShowSectionTitles(false);
        recyclerView.setAdapter(emptyAdapter);
        emptyAdapter.startLoad();

        startEmptyGalleryCheck(view.getContext());
    }

    public boolean isPrefetching() {
        return prefetching.get();
    }

    @Override
    public void update(Observable observable, final Object arg) {
        // Observers may be notified on any thread, so the handling is posted to the main looper,
        // where the lists and views are changed.
        new Handler(Looper.getMainLooper()).post(() -> handleUpdate(observable, arg));
    }

    public final void handleUpdate(Observable observable, final Object arg) {
        if (!(observable instanceof OptimizeStorageCache) && !(observable instanceof WeeklyGoalObserver)) {
            return;
        }

        // The guards below drop updates until the storage cache is ready, sync or the first scan
        // is done, and no prefetch is running.
        if (!OptimizeStorageCache.getInstance().ready) return;

        if (!AppUtils.isFileSyncReady() && !(boolean) FileSyncSetting.FirstScanDone.getValue(getContext())) {
            return;
        }

        if (prefetching.get()) return;

        if (!offers.isEmpty() && arg instanceof WeeklyGoalObserver.DataType) {
            if (arg == WeeklyGoalObserver.DataType.TYPE_DATA_CHANGED) {
                // nextOffer sends TYPE_DATA_CHANGED at the end of each pass, so every finished
                // pass lands here and reloads the weekly goal manager's task cards.
                showWeeklyGoalOffer(offers.get(2));
            }
        }
    }


    /**
     * The listener for every offer in the chain, not only weekly goals; a failed load is only
     * logged, and the next offer is still checked.
     */
    public final void onWeeklyGoalResult2(AbstractGalleryOffer fragment, AbstractGalleryOffer oldFragment, boolean result) {
        if (result) {
            logger.info("Offer " + offerIndex + " loaded. adding to active offers class: " + fragment.getClass().getName());
            addLoadedOffer(fragment);
        } else {
            logger.info("Feature " + offerIndex + " not loaded");
        }
        nextOffer();
    }


    /**
     * Outside the chain: it only reloads an available weekly goal manager and never moves
     * offerIndex.
     */
    public void showWeeklyGoalOffer(AbstractGalleryOffer fragment) {
        if (getContext() == null) return;

        if (fragment.isAvailable(getContext()) &&
                fragment instanceof GalleryOfferWeeklyGoalTaskManager) {
            fragment.setListener((oldFragment, l) -> onWeeklyGoalResult(fragment, oldFragment, l));
            fragment.onOfferShown(getContext());
        }
    }

    public final void onWeeklyGoalResult(AbstractGalleryOffer fragment, AbstractGalleryOffer oldFragment, boolean result) {
        if (result) {
            // On success only task cards that are not yet shown are added; on failure every task
            // card is removed, whatever manager added it.
            addNewTaskCards((GalleryOfferWeeklyGoalTaskManager) fragment);
        } else {
            logger.debug("Removing: " + oldFragment);
            activeOffers.removeIf(fr -> fr instanceof GalleryOfferCardTaskFragment);
            loadedOffers.remove(oldFragment);
            if (header != null) {
                header.refreshAdapter();
            }
            if (activeOffers.isEmpty()) {
                removeOffersAdapter();
            }
            fragment.setListener(null);
        }
    }

    /**
     * Add active task offers if they haven't been added yet
     *
     * @param offer Interface to get the task items.
     */
    public final void addNewTaskCards(GalleryOfferWeeklyGoalTaskManager offer) {
        // Example: cards for task ids A and B are active and items A, B and C are loaded, so only
        // C is added and the header refreshes once.
        boolean newOffersAdded = false;
        for (TaskItem item : offer.getTaskItems()) {
            if (!item.isLoaded()) {
                continue;
            }

            boolean isNew = true;
            final List<Fragment> synchronizedList = Collections.synchronizedList(activeOffers);
            for (Fragment fragment : synchronizedList) {
                if (fragment instanceof GalleryOfferCardTaskFragment) {
                    if (item.getId().equals(((GalleryOfferCardTaskFragment) fragment).getTaskId())) {
                        isNew = false;
                        break;
                    }
                }
            }

            if (isNew) {
                addTaskCard(item, offer);
                newOffersAdded = true;
            }
        }

        // refresh the header when new task cards were added
        if (newOffersAdded && header != null) {
            header.refreshAdapter();
        }
    }

    public final void addLoadedOffer(AbstractGalleryOffer fragment) {
        // A weekly goal manager is never added itself; it becomes one card for each loaded task
        // item.
        if (fragment instanceof GalleryOfferWeeklyGoalTaskManager) {
            addTaskCards((GalleryOfferWeeklyGoalTaskManager) fragment);
        } else {
            if (fragment instanceof GalleryOfferCardDocumentBackupCampaignFragment) {
                setupDocumentBackupCard(fragment);
            }
            addActiveOffer(fragment);
        }
    }

    public final void setupDocumentBackupCard(AbstractGalleryOffer fragment) {
        documentBackupCard = (GalleryOfferCardDocumentBackupCampaignFragment) fragment;
        // One-shot receiver that drops the document backup card when the remove-card action is
        // broadcast.
        removeCardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(removeCardReceiver);
                removeDocumentBackupCard();
            }
        };
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                removeCardReceiver,
                new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.DocumentBackupCampaignRemoveCard"));
    }

    public final void nextOffer() {
        offerIndex++;
        // With six offers, the step from index 5 to 6 ends the pass: the header is built or
        // refreshed, then weekly goal observers are told data changed.
        if (offerIndex >= offers.size()) {
            logger.info("All offers checked. total active offers: " + activeOffers.size());
            refreshOffersAdapter();
            WeeklyGoalObserver.getInstance().notifyDataChanged(WeeklyGoalObserver.DataType.TYPE_DATA_CHANGED);
        } else {
            checkCurrentOffer();
        }
    }

    public final void removeOffersAdapter() {
        if (header != null) {
            adapter.removeItem(header);
        }
    }

    public final void refreshOffersAdapter() {
        // With no active offers no header is created, so an empty pass adds nothing.
        if (getContext() == null || activeOffers.isEmpty()) {
            return;
        }

        if (null == header) {
            header = new GalleryFeaturesHeader(recyclerView, this, activeOffers);
        } else {
            header.refreshAdapter();
        }

        adapter.addHeader(header);
        // The cast works because GridLayoutManager extends LinearLayoutManager. The list scrolls
        // to the top only when the first visible position is 0 or 1, so a user scrolled further
        // down is not moved.
        LinearLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        if (lm != null && lm.findFirstVisibleItemPosition() <= 1) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Add a new offer to the main gallery
     *
     * @param offer the offer to add
     */
    public final void addActiveOffer(AbstractGalleryOffer offer) {
        logger.info("Adding Offer " + offer.getClass().getName());
        activeOffers.add(offer);
        // List.sort is stable, so offers with equal ratios keep their insertion order.
        activeOffers.sort((fragment1, fragment2) -> MainGalleryFragment.compareOffers(fragment1, fragment2));
        // The offer reports its own removal through this listener with result false.
        offer.setListener((oldFragment, l) -> onOfferRemoved(offer, oldFragment, l));
    }

    public static int compareOffers(Fragment fragment1, Fragment fragment2) {
        if (null == fragment1 || null == fragment2) {
            return 0;
        }
        // Every entry must be an AbstractGalleryOffer; task cards qualify because they pass
        // through addActiveOffer.
        return Float.compare(((AbstractGalleryOffer) fragment1).ratio, ((AbstractGalleryOffer) fragment2).ratio);
    }

    public final void onOfferRemoved(AbstractGalleryOffer offer, AbstractGalleryOffer oldFragment, boolean result) {
        // A true result means the offer is still loaded, so nothing changes.
        if (result) return;
        logger.debug("Removing: " + oldFragment);
        activeOffers.remove(oldFragment);
        loadedOffers.remove(oldFragment);
        if (header != null) {
            header.refreshAdapter();
        }
        if (activeOffers.isEmpty()) {
            removeOffersAdapter();
        }
        offer.setListener(null);
    }

    /**
     * Unlike addNewTaskCards there is no duplicate check, because restartOffers has just cleared
     * activeOffers; a null or empty list adds nothing.
     */
    public final void addTaskCards(GalleryOfferWeeklyGoalTaskManager offer) {
        List<TaskItem> tasks = offer.getTaskItems();
        if (!CollectionUtils.isEmpty(tasks)) {
            for (TaskItem item : tasks) {
                addTaskCard(item, offer);
            }
        }
    }

    public final void addTaskCard(TaskItem item, GalleryOfferWeeklyGoalTaskManager offer) {
        if (!item.isLoaded()) {
            return;
        }

        GalleryOfferCardTaskFragment fragment = new GalleryOfferCardTaskFragment();
        fragment.setTaskItem(item);
        fragment.setTaskManager(offer);
        // Task cards sort after their manager's slot by sort order; with the manager at ratio 2,
        // an item with sort order 0 gets ratio 2.
        fragment.setRatio(offer.ratio + item.getSortOrder());
        addActiveOffer(fragment);
    }

    public final void removeDocumentBackupCard() {
        // Acts only when the stored card is attached to a host; otherwise the broadcast changes
        // nothing.
        if (documentBackupCard != null && documentBackupCard.isAdded()) {
            activeOffers.remove(documentBackupCard);
            loadedOffers.remove(documentBackupCard);
            header.refreshAdapter();
            if (activeOffers.size() == 0) {
                removeOffersAdapter();
            }
        }
    }
}
