/*
 * Runs the explore screen. It has a search bar with suggested tags, a row of people, a top section
 * of categories, and a bottom list that the tabs switch between device folders and albums. Data
 * lives in the shared ExploreManager. The inner ExploreLoadTask fills it from the database, then
 * reloadCategories pushes it into the adapters and a background thread fetches from the server.
 * The manager reports changes through Observer and callbacks, which reload on the main thread.
 * Searches run on their own single-thread executors, and a child SearchExploreFragment tagged
 * "search" is swapped in and out. Most methods use views and adapters created in onCreateView, so
 * they rely on it having run.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.PhotoTagActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.dialog.PrivacyPolicyDialogFragment;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SearchTag;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.ExploreTabLayout;
import com.renratro.android.mediabackup.vault.woker.AlbumSyncWorker;
import com.renratro.android.mediabackup.vault.woker.FaceTaggingDataWorker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.ExploreAdapter;
import com.renratro.android.obfuscated.ExploreAdapter2;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.obfuscated.ExplorePeopleAdapter;
import com.renratro.android.obfuscated.ExploreSync;
import com.renratro.android.obfuscated.NetworkStateHolder;
import com.renratro.android.obfuscated.PersonaLoadTask;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SearchTagAdapter;
import com.renratro.android.obfuscated.SyncAlbumAdapter;
import com.renratro.android.obfuscated.TaskUtils;
import com.fullstory.FS;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements Observer to hear about changes in ExploreManager, and SearchListener so that the
 * child search fragment can report loads and clicked keywords back to this screen.
 */
public class ExploreFragment extends Fragment implements Observer, SearchExploreFragment.SearchListener
{
    public final Logger logger = LoggerFactory.getLogger(ExploreFragment.class);

    public ExploreTabLayout tabLayout;
    public TextInputLayout searchBarLayout;
    public RecyclerView bottomRecyclerView;

    public Animation fadeInAnimation;
    /**
     * Inner task that loads device-folder data. selectTab reads its loading flag to decide whether
     * to keep showing the progress view.
     */
    public ExploreLoadTask loadTask;
    /**
     * Thread running prefetchCache. startLoadThread replaces it on each call, and the cache reset
     * receiver and onDestroyView interrupt the current one.
     */
    public Thread loadThread;
    /**
     * Shared manager. It is assigned only while it is still null in onCreateView, so later views
     * of the same fragment instance reuse it.
     */
    public ExploreManager dataManager;

    public View peopleView;
    public View peopleEmptyView;
    public View bottomLoadingView;
    public RecyclerView peopleRecyclerView;
    public Button viewAllButton;
    public View peopleActivationView;
    public ExplorePeopleAdapter peopleAdapter;

    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroyView.
     */
    public BroadcastReceiver cacheResetReceiver;
    public View searchContainer;
    public View exploreContainer;
    public RecyclerView searchTagsRecycler;

    public ExploreAdapter topSectionAdapter;
    public ExploreAdapter2 exploreAdapter;
    public SyncAlbumAdapter albumAdapter;

    /**
     * Held by setPendingSelection until openPendingSelection can act on them. That method clears
     * both after handling them.
     */
    public String pendingTag;
    public String pendingPersonId;

    /**
     * If the data needs to be refreshed, does it.
     */
    public Boolean refreshExploreScreen()
    {
        // Returns true only when the fragment has no context. Every other path refreshes the
        // screen and returns false.
        if (getContext() == null) {
            // there will be no point in refreshing the explore screen when the view is gone.
            return true;
        }

        // A tab switch recorded in NetworkStateHolder moves a non-album tab to Albums. The flag is
        // cleared further down either way, so a pending switch is acted on at most once.
        if (tabLayout != null) {
            ExploreTabLayout.ExploreTab selTab = tabLayout.getCurrentExploreTab();
            if (selTab != ExploreTabLayout.ExploreTab.Albums) {
                if (NetworkStateHolder.getInstance().isTabSwitchPending()) {
                    tabLayout.selectTab(ExploreTabLayout.ExploreTab.Albums);
                }
            }
        }

        // The feature_search boolean resource is read again on each refresh, so the search bar
        // follows its current value.
        if (searchContainer != null) {
            if (!ResourceUtils.getBooleanResource(requireContext(), R.bool.feature_search)) {
                searchContainer.setVisibility(View.GONE);
            } else {
                searchContainer.setVisibility(View.VISIBLE);
            }
        }

        NetworkStateHolder.getInstance().setTabSwitchPending(false);

        if (getActivity() != null) {
            AlbumSyncWorker.scheduleIfEnabled(getActivity());
        }

        // there needs to be a refresh
        startLoadThread();
        // After the server prefetch thread starts, a face tag fetch is scheduled. The empty state
        // is then updated without event logging, and the people section reloads with refresh.
        FaceTaggingDataWorker.scheduleFetch();
        updateEmptyState(false);
        updatePeopleSection(true);
        // With ifEmpty true, suggestions are fetched only when no search results fragment is open
        // and the tag list is still empty.
        performSearch(null, false, 0, 10, true);
        // Runs last, so a held selection can use the data and people list already loaded.
        openPendingSelection(requireContext());

        return false;
    }

    /**
     * Passed as the explore and intent callback to the data manager. It is also called with true
     * after a cache reset.
     */
    public final void updateEmptyState(boolean trackEvents)
    {
        if (getActivity() == null) {
            // not attached to any activity yet
            return;
        }

        // Runs before the trackEvents check, so the adapter layout and toolbar scrolling update on
        // every call.
        updateSelectionMode();

        // Without tracking, the categories are not reloaded either. reloadCategories is reached
        // only when trackEvents is true.
        if (!trackEvents) {
            return;
        }

        // At most one screen event is logged: both device groups and top items empty, only device
        // groups empty, or only top items empty. When both have data nothing is logged here.
        if (!dataManager.getExploreData().rootItem.hasSubItems() && dataManager.getExploreData().topItems.isEmpty()) {
            UiEventTracker.logScreenShownSimple(requireActivity(), UIEventScreen.ExploreNoCategoriesAvailable);
        } else if (!dataManager.getExploreData().rootItem.hasSubItems()) {
            UiEventTracker.logScreenShownSimple(requireActivity(), UIEventScreen.ExploreNoDeviceTagsAvailable);
        } else if (dataManager.getExploreData().topItems.isEmpty()) {
            UiEventTracker.logScreenShownSimple(requireActivity(), UIEventScreen.ExploreNoServerTagsAvailable);
        }

        reloadCategories();
    }

    public final void attachBottomAdapter()
    {
        // The groups are refreshed on every call. Setting the adapter and recomputing the layout
        // happen only when another adapter, such as the album adapter, is attached.
        exploreAdapter.updateGroups(dataManager.getExploreData().rootItem);
        // when switching back to 'view by device folders', and the adapter is set, notify that the layout needs to be updated.
        if (bottomRecyclerView.getAdapter() != exploreAdapter) {
            bottomRecyclerView.setAdapter(exploreAdapter);
            exploreAdapter.updateLayout();
        }
    }

    /**
     * Called from the load task, from manager change notifications and from updateEmptyState. It
     * keeps the top and bottom adapters in step with the current ExploreData.
     */
    public final void reloadCategories()
    {
        // Fetch the new category data and set the items on the adapters.
        ExploreManager.ExploreData data = dataManager.getExploreData();

        //the top items adapter will contain the 'top category' tabs.
        topSectionAdapter.setItems(data.topItems);

        // The device folder groups are updated whatever the tab, so switching to DeviceFolders
        // later shows current data. Only on that tab is the progress view hidden and the adapter
        // attached.
        exploreAdapter.updateGroups(dataManager.getExploreData().rootItem);
        if (tabLayout.getCurrentExploreTab() == ExploreTabLayout.ExploreTab.DeviceFolders) {
            setBottomListVisibility(false);
            attachBottomAdapter();
        }
        // With ifEmpty true, this leaves any open search or existing suggestions alone.
        performSearch(null, false, 0, 10, true);
    }

    /**
     * If the explore screen is not yet ready, the selection will be held until it /is/ ready.
     * @param pendingTag the pending tag
     * @param pendingPersonId the optional ID of a person.
     */
    public void setPendingSelection(String pendingTag, String pendingPersonId)
    {
        // set the pending data, when they are null, no action will be taken.
        this.pendingTag = pendingTag;
        this.pendingPersonId = pendingPersonId;
    }

    /**
     * An empty field shows no end icon. Otherwise a close icon appears, and its click sets the
     * text to "", which runs the text watcher again with an empty string.
     */
    public final void setSearchClearIcon(boolean empty)
    {
        if (empty) {
            searchBarLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        } else {
            searchBarLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            searchBarLayout.setEndIconDrawable(R.drawable.ic_close);
            searchBarLayout.setEndIconOnClickListener(this::onClearSearchClicked);
        }
    }

    /**
     * Replaces the search container.
     *
     * @param view the search container. Make sure that it has the id == 'search_container'
     */
    public void setSearchContainer(View view)
    {
        // Must be called before onCreateView. initSearchBar receives this field, does nothing when
        // it is null, and otherwise replaces it with the child view found by id.
        this.searchContainer = view;
    }

    /**
     * State 0 hides the whole section, 1 shows the activation prompt, 2 shows the empty notice and
     * 3 shows the list with its view-all button. Any other value is treated as 0. States 1 to 3
     * each log a card event; 0 logs none.
     */
    public final void showPeopleState(int state)
    {
        // handle the different states for the people section.
        switch (state) {
            case 1:
                // invisible row / activation state
                peopleView.setVisibility(View.VISIBLE);
                peopleRecyclerView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.GONE);
                peopleActivationView.setVisibility(View.VISIBLE);
                UiEventTracker.logCardEvent(requireContext(), UIView.ActivateFamilyAndFriends.toString(), UIEventScreen.ExploreCategory, new HashMap<>(), true);
                break;
            case 2:
                // invisible row / empty state
                peopleView.setVisibility(View.VISIBLE);
                peopleRecyclerView.setVisibility(View.GONE);
                peopleActivationView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.VISIBLE);
                viewAllButton.setVisibility(View.GONE);
                UiEventTracker.logCardEvent(requireContext(), UIView.EmptyFamilyAndFriends.toString(), UIEventScreen.ExploreCategory, new HashMap<>(), true);
                break;
            case 3:
                // people / full version
                peopleView.setVisibility(View.VISIBLE);
                peopleRecyclerView.setVisibility(View.VISIBLE);
                peopleActivationView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.VISIBLE);
                UiEventTracker.logCardEvent(requireContext(), UIEventScreen.FamilyAndFriends.toString(), UIEventScreen.ExploreCategory, new HashMap<>(), true);
                break;
            case 0:
            default:
                // Full invisible
                peopleRecyclerView.setVisibility(View.GONE);
                peopleActivationView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.GONE);
                peopleView.setVisibility(View.GONE);
                break;
        }
    }

    public final void setBottomListVisibility(boolean isProgress)
    {
        // Exactly one of the progress view and the bottom list is visible at a time.
        bottomLoadingView.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        bottomRecyclerView.setVisibility(isProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Both tag adapters share searchTagsRecycler, so attaching one replaces the other. true
     * attaches the vertical list of results, false the horizontal suggestions.
     */
    public final void setSearchResultsVisible(boolean visible)
    {
        if (visible) {
            verticalTagAdapter.attachTo(searchTagsRecycler);
        } else {
            horizontalTagAdapter.attachTo(searchTagsRecycler);
        }
    }


    public final void showPrivacyPolicyDialog()
    {
        // An existing dialog with the same tag is dismissed first, so only one is shown. Accepting
        // it calls onPrivacyDismissed, which reloads the people section.
        PrivacyPolicyDialogFragment oldFragment = (PrivacyPolicyDialogFragment)getChildFragmentManager().findFragmentByTag("privacy-policy-update");
        if (oldFragment != null) {
            oldFragment.dismiss();
        }

        final PrivacyPolicyDialogFragment fragment = new PrivacyPolicyDialogFragment();
        fragment.setAcceptListener(this::onPrivacyDismissed);
        fragment.setScreen(UIEventScreen.FamilyAndFriends);
        fragment.setMode(PrivacyPolicyDialogFragment.modeActivation);

        fragment.show(getChildFragmentManager(), "privacy-policy-update");
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        // The cast holds for both bottom adapters, because albumAdapter is also used as an
        // ExploreAdapter2 in updateSelectionMode.
        super.onConfigurationChanged(newConfig);

        // when the orientation is changed, update the layout of the bottom list.
        if (bottomRecyclerView.getAdapter() != null) {
            ((ExploreAdapter2)bottomRecyclerView.getAdapter()).updateLayout();
        }
    }

    public boolean busy; //flag to determine that tag clicks do not change adapters while processing

    @Override
    public void onLoadStarted()
    {
        // Cleared again in onPopularTagsLoaded and in the performSearch callback. While it is set,
        // onTagClicked ignores clicks.
        busy = true;
    }

    @Override
    public void onPopularTagsLoaded(List<ExploreItem> tags, boolean big, String title)
    {

        // the searchtag adapter handles most of the positioning of elements
        if (big) {
            // big selects the vertical adapter. The call below then attaches whichever adapter
            // received the items.
            verticalTagAdapter.setTitle(title);
            verticalTagAdapter.setItems(tags, true);
        } else {
            horizontalTagAdapter.setTitle(title);
            horizontalTagAdapter.setItems(tags, true);
        }

        setSearchResultsVisible(big);
        busy = false;
    }

    @Override
    public void showKeywords(SpannableStringBuilder keywords)
    {
        // keywords were clicked, so write them to the preview bar and remove the selection
        SearchExploreFragment fragment = (SearchExploreFragment)getChildFragmentManager().findFragmentByTag("search");

        // Both watchers are removed before setText, so writing the keywords neither starts a
        // search nor updates the child fragment.
        searchField.removeTextChangedListener(fragment);
        searchField.removeTextChangedListener(searchTextWatcher);
        searchField.setText(keywords);
        searchField.setSelection(searchField.length());
        setSearchClearIcon(searchField.length() == 0);

        // An empty field means the search was cleared. SearchCancel is logged against
        // SearchResults when the child fragment exists and against the resolved explore screen
        // otherwise.
        if (searchField.length() == 0) {
            UiEventTracker.logActionPerformed(requireContext(), UIEventAction.SearchCancel, fragment != null ? UIEventScreen.SearchResults : resolveScreen(), null);
            // the search was cleared, close the results and show the explore UI again.
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            exploreContainer.setVisibility(View.VISIBLE);
            searchField.addTextChangedListener(searchTextWatcher);
            // restore focus to the editText
            searchField.setFocusable(true);
            searchField.setFocusableInTouchMode(true);
            // ifEmpty is false, so the suggestion list reloads even if it already has items.
            performSearch(null, false, 0, 10, false);
        } else {
            // even with all changes the field is still in use, re-add the search listener
            searchField.addTextChangedListener(fragment);
        }
        // Whatever the branch, the horizontal suggestions end up attached.
        setSearchResultsVisible(false);
    }


    public SearchTagAdapter horizontalTagAdapter; // tags with search results
    public SearchTagAdapter verticalTagAdapter; // popular tags and search results when 'enter' is clicked

    public EditText searchField;
    /**
     * Swapped with the search fragment as the field's listener when a search opens, and restored
     * when the search is cleared.
     */
    public TextWatcher searchTextWatcher;

    public final void initPeopleSection(View view)
    {
        final Resources res = getResources();
        final int col;
        // The column count comes from a landscape or portrait integer resource, so people items
        // match the width of the top section grid.
        if (DeviceUtils.isLandscape(requireContext())) {
            col = res.getInteger(R.integer.explore_top_section_default_column_land);
        } else {
            col = res.getInteger(R.integer.explore_top_section_default_column_port);
        }
        final int padding = res.getDimensionPixelSize(R.dimen.explore_grid_view_padding);
        // Items are sized so that col columns plus col + 1 gaps fill the screen width. For
        // example, width 1080, padding 16 and col 3 give (1080 - 64) / 3 = 338, using integer
        // division. The padding resource is read in pixels.
        final int elementWidth = (res.getDisplayMetrics().widthPixels - (padding * (col + 1))) / col;

        // adapter for people section, shown in a horizontal recyclerview.
        peopleView = view.findViewById(R.id.fragment_explore_people_view);
        peopleAdapter = new ExplorePeopleAdapter(requireContext(), elementWidth);
        peopleRecyclerView = view.findViewById(R.id.fragment_explore_people_recycler_view);
        peopleRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        peopleRecyclerView.setAdapter(peopleAdapter);

        peopleEmptyView = view.findViewById(R.id.explore_people_empty_state);
        peopleEmptyView.setVisibility(View.GONE);
        peopleActivationView = view.findViewById(R.id.explore_people_activation_state);
        Button activateButton = peopleActivationView.findViewById(R.id.activate);
        activateButton.setOnClickListener(this::onActivateClicked);

        viewAllButton = view.findViewById(R.id.people_view_all);
        viewAllButton.setOnClickListener(this::onViewAllClicked);
        // Picks the first people state from the face tagging feature flag and consent setting
        // without forcing a refresh.
        updatePeopleSection(false);
    }


    public final void initSearchBar(View view, View searchContainer)
    {
        if (searchContainer == null) {
            // search is not active
            return;
        }

        // From here the field points to the inner view with id search_container, not to the
        // container passed in.
        this.searchContainer = searchContainer.findViewById(R.id.search_container);
        if (!ResourceUtils.getBooleanResource(requireContext(), R.bool.feature_search)) {
            this.searchContainer.setVisibility(View.GONE);
            return;
        }


        exploreContainer = view.findViewById(R.id.explore_container);
        this.searchContainer.setVisibility(View.VISIBLE);

        searchField = searchContainer.findViewById(R.id.search_bar_field);
        // Sets the keyboard action to search and turns off the full-screen edit mode used in
        // landscape.
        searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnClickListener(this::onSearchBarClicked);
        searchField.setOnEditorActionListener(this::onSearchAction);
        searchBarLayout = searchContainer.findViewById(R.id.search_bar);

        // previousLength holds the length before each change. SearchCancel is logged only when the
        // text drops from more than one character to none. Clearing "cat" logs it; deleting the
        // last character of "a" does not. Non-empty text searches top results, and empty text
        // reloads suggestions.
        searchTextWatcher = new TextWatcher() {
            public int previousLength = 0;

            @Override
            public void afterTextChanged(Editable s)
            {
                setSearchClearIcon(s.length() == 0);

                if (previousLength > 1 && s.length() == 0) {
                    UiEventTracker.logActionPerformed(requireContext(), UIEventAction.SearchCancel, resolveScreen(), null);
                }
                performSearch(s.toString(), s.length() != 0, 0, 10, false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        };
        searchField.addTextChangedListener(searchTextWatcher);
        searchField.setOnFocusChangeListener(this::onSearchFocusChanged);


        // adapter for showing popular search tags
        horizontalTagAdapter = new SearchTagAdapter(requireContext(), null, null, new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        horizontalTagAdapter.setHeaderVisible(true);
        horizontalTagAdapter.setOnItemClickListener(createTagClickListener(true));
        searchTagsRecycler = searchContainer.findViewById(R.id.rv_search_tags);
        horizontalTagAdapter.attachTo(searchTagsRecycler);

        // adapter for showing the result of the search keyword that was clicked.
        verticalTagAdapter = new SearchTagAdapter(requireContext(), null, null, new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // Vertical results can expand and hide their header. Their clicks are logged as result
        // cards.
        verticalTagAdapter.setExpandable(true);
        verticalTagAdapter.setHeaderVisible(false);
        verticalTagAdapter.setOnItemClickListener(createTagClickListener(false));

        // Loads the first suggestions unconditionally.
        performSearch(null, false, 0, 10, false);
    }

    public final View.OnClickListener createTagClickListener(boolean horizontal)
    {
        // The flag records which adapter the click came from, so onTagClicked can choose the right
        // event type.
        return (v) -> onTagClicked(horizontal, v);
    }

    public final void onTagClicked(boolean horizontal, View v)
    {
        // called when a search tag is clicked, if the current fragment is visible, a search is performed, and the
        // results are shown. Otherwise a search is started with the clicked tag as keyword.

        if (busy) {
            return;
        }

        // do processing
        ExploreItem tag = null;
        // Only views tagged with a SearchTag start a search. Any other click returns before busy
        // is set.
        if (v.getTag() instanceof SearchTag) {
            tag = (SearchTag)v.getTag();
        }
        if (tag == null) {
            return;
        }

        // Set before the work so that repeated taps are ignored while the search loads.
        busy = true;

        DeviceUtils.hideKeyboard(requireActivity());
        DeviceUtils.dismissOverlays(requireActivity());
        searchField.clearFocus();
        SearchExploreFragment fragment = (SearchExploreFragment)getChildFragmentManager().findFragmentByTag("search");

        // A search counts as open only when the child fragment exists and is visible. That choice
        // also selects the screen used in the logged events.
        boolean searchModeActive = fragment != null && fragment.isVisible();
        HashMap<String, String> descriptionTextMap = new HashMap<>();
        descriptionTextMap.put("title", tag.tagName);
        // Horizontal suggestion clicks log a button press, and vertical result clicks log a card
        // event. Both carry the tag name as title.
        if (horizontal) {
            UiEventTracker.logButtonPressedWithMap(requireContext(), UIView.SearchSuggestionTag, searchModeActive ? UIEventScreen.SearchResults : resolveScreen(), descriptionTextMap);
        } else {
            UiEventTracker.logCardEvent(requireContext(), UIView.SearchResult.toString(), searchModeActive ? UIEventScreen.SearchResults : resolveScreen(), descriptionTextMap, false);
        }

        if (searchModeActive) {
            // search is already active, so search again with another keyword
            fragment.pushSearch(tag.displayName);
        } else {
            // this is a new search, so replace the list with the fragment and start searching.

            // hide the explore UI
            exploreContainer.setVisibility(View.GONE);
            // The suggestions are attached before the results fragment replaces the
            // explore_search_results container.
            setSearchResultsVisible(false);
            fragment = SearchExploreFragment.newInstance(tag.displayName);
            fragment.setListener(this);
            getChildFragmentManager().beginTransaction()
                                     .replace(R.id.explore_search_results, fragment, "search")
                                     .commit();
            // From now on, typing goes to the search fragment instead of this screen's watcher.
            // showKeywords reverses this when the field becomes empty.
            searchField.removeTextChangedListener(searchTextWatcher);
            searchField.addTextChangedListener(fragment); // re-add the search, so when keywords are clicked, details can be shown again.
            // disable focus so the screen does not jump during a swipe
            searchField.setFocusable(false);
        }
    }

    /**
     * Only one search task runs at a time. performSearch drops new requests while this one is
     * unfinished.
     */
    public com.renratro.android.obfuscated.ExploreLoadTask searchTask;

    public final Thread createLoadThread()
    {
        // Each call builds a new, unstarted thread that runs prefetchCache.
        return new Thread(this::prefetchCache);
    }

    /**
     * Picks the screen used in logged events. It returns ExploreCategory only when both device
     * groups and top items exist. Null data and every other case give
     * ExploreNoCategoriesAvailable.
     */
    public final UIEventScreen resolveScreen()
    {
        ExploreManager.ExploreData data = dataManager.getExploreData();
        if (data == null) {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        if (!data.rootItem.hasSubItems() && data.topItems.isEmpty()) {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        if (!data.rootItem.hasSubItems()) {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        if (data.topItems.isEmpty()) {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        return UIEventScreen.ExploreCategory;
    }

    public final void prefetchCache()
    {
        // Runs on loadThread. When the fragment is not attached to an activity, the server fetch
        // is skipped.
        Context context = new WeakReference<>(getActivity()).get();
        if (context != null) {
            ExploreSync.fetchFromServer(context);
        }
    }

    public final void onActivateClicked(View v)
    {
        // Logs the press, then shows the privacy dialog that leads to enabling the people section.
        UiEventTracker.logButtonPressedFromSource(requireContext(), UIView.ActivateFamilyAndFriends, UIEventScreen.ExploreCategory, UIView.Explore);
        showPrivacyPolicyDialog();
    }

    public final void startLoadThread()
    {
        // Each call starts a new thread and keeps only the latest in loadThread. That is the
        // thread the cache reset and onDestroyView interrupt.
        loadThread = createLoadThread();
        loadThread.start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);

        // The people section is set up first. initSearchBar then uses the container given earlier
        // through setSearchContainer.
        initPeopleSection(rootView);
        initSearchBar(rootView, searchContainer);
        FS.unmask(rootView.findViewById(R.id.people_heading));

        bottomLoadingView = rootView.findViewById(R.id.fragment_explore_bottom_loading);
        bottomRecyclerView = rootView.findViewById(R.id.fragment_explore_bottom_recycler_view);

        tabLayout = rootView.findViewById(R.id.fragment_explore_tab_layout);

        // The top and bottom adapters are bound to their recycler views here. Several methods use
        // them without null checks, so they rely on this having run.
        topSectionAdapter = new ExploreAdapter(rootView.getContext(), rootView.findViewById(R.id.fragment_explore_top_recycler_view));
        exploreAdapter = new ExploreAdapter2<>(requireActivity(), bottomRecyclerView);
        // The album adapter changes its load task: the progress view hides at the first album, and
        // after loading, the Albums tab is selected again if it is current.
        albumAdapter = new SyncAlbumAdapter(requireActivity(), UIEventScreen.ExploreCategory, bottomRecyclerView, true, null) {
            @SuppressLint("StaticFieldLeak")
            @Override
            public AlbumLoadTask createLoadTask()
            {
                return new AlbumLoadTask() {
                    @Override
                    public void onProgressUpdate(Album... values)
                    {
                        super.onProgressUpdate(values);
                        if (values != null && values.length != 0) {
                            // switch to the albums list as soon as the first item is shown.
                            setBottomListVisibility(false);
                        }
                    }

                    @Override
                    public void onPostExecute(List<Album> list)
                    {
                        // A load can finish after onDestroyView. Skipping it then avoids touching
                        // views and the tab layout that are gone.
                        if (ExploreFragment.this.getView() == null) {
                            // view has gone, so there is nothing to update.
                            return;
                        }
                        super.onPostExecute(list);
                        // ensure that the tab is selected
                        ExploreTabLayout.ExploreTab currentTab = tabLayout.getCurrentExploreTab();
                        if (currentTab == ExploreTabLayout.ExploreTab.Albums) {
                            // Running selectTab again reattaches the album adapter if needed and
                            // sets the progress view from its finished state.
                            selectTab(ExploreTabLayout.ExploreTab.Albums);
                        }
                    }
                };
            }
        };
        // Played on the bottom list by selectTab when a tab's content is shown without loading.
        fadeInAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.tab_fragment_fade_in);

        // Turned off so that the bottom list does not take nested scroll events on its own.
        ViewCompat.setNestedScrollingEnabled(bottomRecyclerView, false);

        // The progress view shows until data reaches the bottom list.
        setBottomListVisibility(true);
        loadTask = new ExploreLoadTask(getActivity());

        // On the first view the manager is fetched and its callbacks and receiver are set. With
        // pending data, onPostExecute runs straight away on the main thread. If nothing changed,
        // the database load runs on the manager's executor. Otherwise no task starts here.
        if (dataManager == null) {
            dataManager = ExploreManager.getInstance();
            dataManager.setExploreCallback(this::updateEmptyState);
            dataManager.setIntentCallback(this::updateEmptyState);
            dataManager.registerReceiver3(requireActivity());

            if (dataManager.hasPending()) {
                loadTask.onPostExecute(null);
            } else if (!dataManager.isDataChanged()) {
                loadTask.executeOnExecutor(dataManager.getExecutor());
            }
        } else {
            // Immediately pass data to the adapters, this will trigger updates.
            loadTask.onPostExecute(null);
        }

        // start listening for broadcasts in case the cache has updated
        dataManager.addObserver(this);
        // Tab clicks go through selectTab, which swaps the bottom adapter.
        tabLayout.setExploreTabClickListener(this::selectTab);
        cacheResetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Three actions share this receiver. A finished face tag prefetch reloads the
                // people section with refresh.
                if ("com.renratro.android.home.intent.sync.action.PrefetchFaceTagDone".equals(intent.getAction())) {
                    updatePeopleSection(true);
                    return;
                }
                // The album list loads nothing before the first album sync, so it loads once that sync is done.
                if ("com.renratro.android.mediabackup.vault.service.action.FirstAlbumSyncDone".equals(intent.getAction())) {
                    albumAdapter.loadAlbums();
                    return;
                }

                if (!"com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset".equals(intent.getAction())) {
                    return;
                }

                // A cache reset clears the manager and restarts the server prefetch thread,
                // interrupting the old one. updateEmptyState(true) then logs the empty state and
                // reloads the categories.
                dataManager.clearAll();

                if (loadThread != null) {
                    loadThread.interrupt();
                }
                startLoadThread();
                updateEmptyState(true);
            }
        };

        IntentFilter filter = new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset");
        filter.addAction("com.renratro.android.home.intent.sync.action.PrefetchFaceTagDone");
        filter.addAction("com.renratro.android.mediabackup.vault.service.action.FirstAlbumSyncDone");
        // Local broadcasts stay inside the app process. The same receiver is unregistered in
        // onDestroyView.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(cacheResetReceiver, filter);

        // Albums load only when the feature_album resource is true. The adapter is also added as a
        // listener for later sync changes.
        if (ResourceUtils.getBooleanResource(requireActivity(), R.bool.feature_album)) {
            // Setup the albumAdapter to show albums and events.
            AlbumSyncWorker.scheduleIfEnabled(requireActivity());
            SyncAlbumAdapter.addListener(albumAdapter);
            albumAdapter.loadAlbums();
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // reset the selection listener
        dataManager.setExploreCallback(null);
        dataManager.setIntentCallback(null);
        dataManager.deleteObserver(this);

        // Each adapter frees what it holds. The album adapter is removed from the static listener
        // set so it is not notified after the view is gone.
        topSectionAdapter.clearCache();
        exploreAdapter.releaseResources();
        albumAdapter.releaseResources();
        SyncAlbumAdapter.removeListener(albumAdapter);

        // stop the load thread
        if (loadThread != null) {
            loadThread.interrupt();
        }

        // Cancels the people load so that its callbacks do not reach views that are gone.
        TaskUtils.cancelTask(personaTask);
        // unregister any broadcast receivers
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(cacheResetReceiver);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume reloads the people section with refresh and opens any held selection.
        updatePeopleSection(true);
        openPendingSelection(requireContext());
    }

    public final void onViewAllClicked(View view)
    {
        UiEventTracker.logButtonPressedFromSource(requireContext(), UIView.ViewAllFamilyAndFriends, UIEventScreen.ExploreCategory, UIView.Explore);
        Intent it = new Intent(requireContext(), PhotoTagActivity.class);
        startActivity(it);
    }

    public final void onSearchBarClicked(View view)
    {
        UiEventTracker.logActionPerformed(requireContext(), UIEventAction.SearchBarSelected, resolveScreen(), null);
    }

    public final boolean onSearchAction(TextView v, int actionId, KeyEvent event)
    {
        // Other keyboard actions return false so default handling runs. An empty field consumes
        // the search action and does nothing.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        if (searchField.length() == 0) {
            // search not done if no terms are input
            return true;
        }

        RecyclerView.ViewHolder holder = searchTagsRecycler.findViewHolderForAdapterPosition(0);
        // The first visible row is clicked only when it is laid out and the vertical adapter
        // reports type -3 at position 0. SearchEntered is logged only in that case, with the typed
        // text and the first item's tag name.
        if (holder != null && verticalTagAdapter.getItemViewType(0) == -3) {
            // click the view, to do this a onClick handler must have been set.
            holder.itemView.performClick();
            HashMap<String, String> descriptionTextMap = new HashMap<>();
            descriptionTextMap.put("descriptionText", searchField.getText().toString());
            ExploreItem tag = verticalTagAdapter.getItem(0);
            if (tag != null) {
                descriptionTextMap.put("title", tag.tagName);
            }
            UiEventTracker.logActionPerformed(requireContext(), UIEventAction.SearchEntered, resolveScreen(), descriptionTextMap);
        }
        return true;
    }

    public final void onSearchFocusChanged(View v, boolean hasFocus)
    {
        // On focus the keyboard shows and the cursor moves to the end of the text. On losing focus
        // the keyboard and overlays are dismissed.
        if (hasFocus) {
            DeviceUtils.showKeyboard(requireActivity(), searchField);
            searchField.setSelection(searchField.length());
        } else {
            DeviceUtils.hideKeyboard(requireActivity());
            DeviceUtils.dismissOverlays(requireActivity());
        }
    }

    public final void onClearSearchClicked(View v)
    {
        // Setting empty text runs whichever watcher is attached, which handles closing the search.
        searchField.setText("");
    }

    public final void onPrivacyDismissed(View view)
    {
        // Reloads the people section without refresh, so the consent just given shows at once.
        updatePeopleSection(false);
    }


    @Override
    public void update(Observable o, Object arg)
    {
        // ensure that the update is executed on the UI thread.
        (new Handler(Looper.getMainLooper())).post(this::onDataChanged);
    }

    public final void onDataChanged()
    {
        // Notifications can arrive before the view exists or after it is gone. They are ignored
        // then.
        if (getView() == null) {
            // there is no view yet
            return;
        }

        // received a notification from the dataManager that the data has changed.
        reloadCategories();
    }


    /**
     * Task loading the people section.
     */
    public PersonaLoadTask personaTask;

    /**
     * The section is hidden when the face tagging feature is off or the privacy state is -2. A
     * state of 1 loads people, and any other state shows the activation prompt.
     */
    public final void updatePeopleSection(boolean withRefresh)
    {
        //if the Permission is not granted yet then hide the section.
        if (!ResourceUtils.getBooleanResource(requireContext(), R.bool.feature_face_tagging) || ((Integer) UISetting.FaceTaggingPrivacyState.getValue(requireContext())).intValue() == -2) {
            showPeopleState(0);
            return;
        }

        if (((Integer) UISetting.FaceTaggingPrivacyState.getValue(requireContext())).intValue() != 1) {
            // show the consent notice.
            showPeopleState(1);
            return;
        }

        // While a load is still running, later calls do nothing, even with withRefresh true.
        if (personaTask != null && personaTask.getStatus() != AsyncTask.Status.FINISHED) {
            // already loading
            return;
        }

        // The first persona to arrive reveals the list row. The final list then sets the empty or
        // full state.
        personaTask = new PersonaLoadTask(requireContext(), 10, new PersonaLoadTask.PersonaLoadListener() {
            @Override
            public void onPersonaLoaded(Persona persona)
            {
                if (peopleRecyclerView.getVisibility() == View.GONE) {
                    peopleRecyclerView.setVisibility(View.VISIBLE);
                    viewAllButton.setVisibility(View.VISIBLE);
                    peopleEmptyView.setVisibility(View.GONE);
                    peopleActivationView.setVisibility(View.GONE);
                    peopleView.setVisibility(View.VISIBLE);
                }

                peopleAdapter.addPersona(persona);
            }

            @Override
            public void onPersonasLoaded(List<Persona> personas)
            {

                // Consent is checked again because it can change while the load runs.
                if (((Integer) UISetting.FaceTaggingPrivacyState.getValue(requireContext())).intValue() != 1) {
                    // no consent given.
                    showPeopleState(1);
                    return;
                }

                peopleAdapter.setPersonas(personas);
                // The bottom adapter is notified as well, since the explore data shown there may
                // depend on the loaded people.
                exploreAdapter.notifyDataSetChanged();

                if (personas == null || personas.isEmpty()) {
                    showPeopleState(2);
                } else {
                    showPeopleState(3);
                }
            }
        });

        personaTask.setRefresh(withRefresh);
        // Each load gets its own single-thread executor. Calling shutdown right after submitting
        // lets the queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        personaTask.executeOnExecutor(executor);
        executor.shutdown();
    }


    /**
     * Perform a search, and load the result into the adapter.
     *
     * @param keywords the search input
     * @param topResults if the top results should be shown in the recycler.
     * @param startIndex optional index offset.
     * @param perPage optional number (limit) of items.
     * @param ifEmpty if true, a search will only be performed when the searchTagsRecycler is clean
     */
    public final void performSearch(String keywords, final boolean topResults, int startIndex, int perPage, boolean ifEmpty)
    {

        // Does nothing before the search bar is set up, when detached, or when the search feature
        // is off.
        if (searchTagsRecycler == null || getContext() == null || !ResourceUtils.getBooleanResource(requireActivity(), R.bool.feature_search)) {
            return;
        }

        // see if the adapter has data.
        SearchTagAdapter adapter = (SearchTagAdapter)searchTagsRecycler.getAdapter();
        // Null when the recycler has no tag adapter attached, for example before initSearchBar
        // sets one.
        if (adapter == null) {
            // not visible
            return;
        }

        if (ifEmpty) {
            // fragment exists, which means that search is still open and visible.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("search");
            if (fragment != null || !adapter.isEmpty()) {
                return;
            }
        }

        // A request made during a running search is dropped, not queued.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            // can't start a new task if one is running
            return;
        }

        searchTask = new com.renratro.android.obfuscated.ExploreLoadTask(requireContext(), keywords);
        searchTask.setOffset(startIndex);
        // Top results are capped at 3, whatever perPage is. With perPage 10 and topResults false,
        // up to 10 items start at startIndex.
        searchTask.setLimit(topResults ? 3 : perPage);
        searchTask.setCallback(new com.renratro.android.obfuscated.ExploreLoadTask.LoadCallback() {
            @Override
            public void onLoaded(ExploreItem exploreItem)
            {
                // Top results go to the vertical list titled with the keywords, and an empty
                // result logs a no-results dialog event. Otherwise the items fill the horizontal
                // suggestions.
                if (topResults) {
                    if (exploreItem.groups == null || exploreItem.groups.isEmpty()) {
                        //logEmptySearch
                        HashMap<String, String> descriptionTextMap = new HashMap<>();
                        descriptionTextMap.put("descriptionText", keywords);
                        UiEventTracker.logDialogShownWithMap(requireContext(), UIView.NoSearchResultsFound, resolveScreen(), descriptionTextMap);
                    }
                    verticalTagAdapter.setTitle(keywords);
                    verticalTagAdapter.setItems(exploreItem.groups, true);
                    setSearchResultsVisible(true);
                } else {
                    horizontalTagAdapter.setTitle(keywords);
                    horizontalTagAdapter.setItems(exploreItem.groups, false);
                    setSearchResultsVisible(false);
                }
                // Clears the flag set by onTagClicked or onLoadStarted, so tag clicks work again.
                busy = false;
            }
        });

        //use a separate thread pool for search
        ExecutorService executor = Executors.newSingleThreadExecutor();
        searchTask.executeOnExecutor(executor);
        executor.shutdown();
    }


    public final void selectTab(ExploreTabLayout.ExploreTab exploreTab)
    {
        boolean loading = false;

        // Device folders count as loading only when nothing is pending and the load task is still
        // running. The Albums tab takes the loading state from its adapter.
        if (exploreTab == ExploreTabLayout.ExploreTab.DeviceFolders) {
            // if loading is not done yet, it must be shown again.
            if (!dataManager.hasPending() && loadTask.loading) {
                loading = true;
            }

            attachBottomAdapter();
        } else {

            // the loading flag from the adapter should contain what we need.
            loading = albumAdapter.isLoading();
            // The adapter is swapped and its layout recomputed only when albums are not already
            // attached.
            if (bottomRecyclerView.getAdapter() != albumAdapter) {
                bottomRecyclerView.setAdapter(albumAdapter);
                albumAdapter.updateLayout();
            }
        }

        updateSelectionMode();
        setBottomListVisibility(loading);

        // The fade-in runs only when the list is shown, not while the progress view covers it.
        if (!loading) {
            bottomRecyclerView.startAnimation(fadeInAnimation);
        }
    }

    public final void openPendingSelection(Context context)
    {
        if (pendingTag == null || pendingTag.isEmpty()) {
            return;
        }

        // The family and friends tag opens the matching person by id, or else the full people
        // screen. The device tag opens the device folder group named by the id. Any other tag
        // opens the matching top item.
        boolean tagPerson = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_family_friends).equals(pendingTag);
        if (tagPerson) {
            if (pendingPersonId != null) {
                // find the person in the list and open it.
                for (Persona persona : peopleAdapter.getPersonas()) {
                    if (pendingPersonId.equals(persona.peopleId)) {
                        AppUtils.startExplorePeopleItem(context, persona, null);
                        return;
                    }
                }
            }
            Intent it = new Intent(requireContext(), PhotoTagActivity.class);
            startActivity(it);
        } else if (pendingTag.equals(dataManager.getDeviceTag()) && pendingPersonId != null) {
            // device folders require a bit more looking around
            List<ExploreItem> items = dataManager.getExploreData().rootItem.groups;
            for (ExploreItem item : items) {
                if (item.tagName.equals(pendingPersonId)) {
                    AppUtils.startExploreItem(context, item, null);
                    return;
                }
            }
        } else {
            // find the explore item with pending tag name and start it.
            topItems:
            for (ExploreItem item : dataManager.getExploreData().topItems) {
                if (item.tagName.equals(pendingTag)) {
                    if (pendingPersonId != null && item.hasSubItems()) {
                        // start a group of this tag that has the pending id as tag name, if there is one

                        for (ExploreItem subItem : item.groups) {
                            if (subItem.tagName.equals(pendingPersonId)) {
                                AppUtils.startExploreItem(context, subItem, null);
                                continue topItems;
                            }
                        }
                        // fail safe, if we haven't yet selected a subitem, select the parent
                        AppUtils.startExploreItem(context, item, null);
                    } else {
                        AppUtils.startExploreItem(context, item, null);
                    }
                    break;
                }
            }
        }
        // Clearing makes each held selection open only once on this path.
        pendingTag = null;
        pendingPersonId = null;
    }

    /**
     * Updates the layout of the current tab's adapter and whether the toolbar can scroll.
     */
    public final void updateSelectionMode()
    {
        // The adapter is chosen by the current tab. An empty adapter has its layout recomputed,
        // and the main activity's toolbar scrolls only when the adapter has items.
        ExploreAdapter2 currentAdapter;

        if (tabLayout.getCurrentExploreTab() == ExploreTabLayout.ExploreTab.Albums) {
            currentAdapter = albumAdapter;
        } else {
            currentAdapter = exploreAdapter;
        }

        if (currentAdapter.isEmpty()) {
            currentAdapter.updateLayout();
        }

        //enable or disable the bottom nav bar.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarScrollable(!(currentAdapter.isEmpty()));
        }
    }



    /* Loads the explore data for the device folders tab and passes it to the adapters. */
    @SuppressLint("StaticFieldLeak")
    public class ExploreLoadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * true from onPreExecute until onPostExecute. It stays false when onPostExecute is called
         * directly.
         */
        public boolean loading;
        /**
         * Held weakly so that a background load does not keep the activity alive.
         */
        public final WeakReference<Context> contextRef;

        @Override
        public Void doInBackground(Void... voids)
        {
            Context context = contextRef.get();
            if (context != null) {
                // Fills the shared manager from the database off the main thread. It is skipped
                // when the context is gone.
                ExploreSync.loadFromDatabase(context);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            loading = false;

            // set the data, and start the prefetch cache thread.
            Context context = contextRef.get();
            // A cleared reference means the activity is gone, so no logging or adapter update is
            // done.
            if (context == null) {
                // view gone
                return;
            }
            ExploreManager.ExploreData data = dataManager.getExploreData();
            // Logs the same empty-state events as updateEmptyState, chosen by whether device
            // groups or top items are missing.
            if (!data.rootItem.hasSubItems() && data.topItems.isEmpty()) {
                UiEventTracker.logScreenShownSimple(context, UIEventScreen.ExploreNoCategoriesAvailable);
            } else if (!data.rootItem.hasSubItems()) {
                UiEventTracker.logScreenShownSimple(context, UIEventScreen.ExploreNoDeviceTagsAvailable);
            } else if (data.topItems.isEmpty()) {
                UiEventTracker.logScreenShownSimple(context, UIEventScreen.ExploreNoServerTagsAvailable);
            }
            // Names are listed top items first, then device groups. A top item "Beach" and a group
            // "Camera" give advancedProperties {"exploreCategory":["Beach","Camera"]} with source
            // Explore.
            if (data.rootItem.hasSubItems() || !data.topItems.isEmpty()) {
                // Log the category shown (either device or server)
                Map<String, String> screenComponents = new HashMap<>(1);
                JsonArray categoryNames = new JsonArray();
                for (ExploreItem item : data.topItems) {
                    categoryNames.add(item.tagName);
                }
                for (ExploreItem item : data.rootItem.groups) {
                    categoryNames.add(item.tagName);
                }

                JsonObject advancedProperties = new JsonObject();
                advancedProperties.add("exploreCategory", categoryNames);
                screenComponents.put("advancedProperties", advancedProperties.toString());
                screenComponents.put("source", "Explore");

                UiEventTracker.logScreenShown(context, UIEventScreen.ExploreCategory, screenComponents);
            }

            // The adapters get the database data first, then the server prefetch thread starts.
            reloadCategories();
            startLoadThread();
        }

        @Override
        public void onPreExecute()
        {
            loading = true;
        }

        public ExploreLoadTask(Context context)
        {
            // Called from onCreateView with getActivity(), which the reference may already hold as
            // null.
            contextRef = new WeakReference<>(context);
        }
    }
}
