/*
 * Shows search results for a chain of keywords: a photo grid, a people list, a places grid and
 * popular tag suggestions. Each search level is a SearchItem on a stack; the top item is always
 * the one being shown and receives every loaded result. Each search starts with loadAllPhotos, and
 * its callback starts the people, places and popular-tag loads using the file ids of the photos
 * just found. Typing in the search field drives pushSearch, popSearch and tag filtering through
 * the TextWatcher methods, and the listener is told to redraw the keyword chips and to show tag
 * suggestions. The view fields set in onCreateView must exist before any load callback or
 * updateSpanCount runs.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SearchItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.adapter.SmoothScrollGridLayoutManager;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.ExploreDataSource;
import com.renratro.android.obfuscated.ExploreGridAdapter;
import com.renratro.android.obfuscated.ExploreLoadTask;
import com.renratro.android.obfuscated.ExplorePeopleAdapter;
import com.renratro.android.obfuscated.MediaFileSyncHelper;
import com.renratro.android.obfuscated.MediaItemViewHolder;
import com.renratro.android.obfuscated.PersonItemSupport;
import com.renratro.android.obfuscated.Sized3;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.ThumbnailAdapter;
import com.renratro.android.obfuscated.WatermarkAnimator;
import com.google.android.material.chip.ChipDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the Sized3 size source for photo cells, returning the computed grid cell width, and as
 * the TextWatcher for the search box that owns this fragment.
 */
public class SearchExploreFragment extends Fragment implements Sized3, TextWatcher
{
    /**
     * Argument key under which newInstance stores the first keyword and onCreate reads it back.
     */
    private static final String SEARCH_KEYWORD = "search_keyword";
    /**
     * Tab value read in onViewCreated before it is overwritten, and written back in onDestroyView.
     */
    public String currentTab;
    /**
     * Set in beforeTextChanged and read in afterTextChanged to tell removed text from added text.
     */
    public boolean isDeleting;
    public RecyclerView photosRecyclerView;
    public View dividerPeople;
    public TextView photoCountView;
    public TextView placesHeader;
    public ThumbnailAdapter photosAdapter;
    public WatermarkAnimator imageLoader;
    public View peopleContainer;
    public ExplorePeopleAdapter peopleAdapter;
    public TextView viewAllButton;
    public View placesContainer;
    public TextView viewAllPlacesButton;
    public ExploreGridAdapter placesAdapter;
    public SearchListener listener;
    /**
     * Pixel width of one grid cell, computed in onCreateView and again on configuration changes;
     * the photo and people adapters use it.
     */
    public int itemWidth;
    /**
     * One entry per keyword in the current search; the first entry comes from onCreate and each
     * later one narrows the previous result by its file ids.
     */
    public final Stack<SearchItem> searchStack = new Stack<>();

    /**
     * Each task field lets a load method skip a start while its earlier task is still running, and
     * lets onDestroyView and the stack methods cancel it.
     */
    public ExploreLoadTask allPhotosTask;
    public ExploreLoadTask placesTask;
    public ExploreLoadTask peopleTask;
    public ExploreLoadTask popularTagsTask;

    /**
     * Callbacks for the hosting screen: redraw the keyword chips, a popular-tag load is starting,
     * and popular tags have arrived.
     */
    public interface SearchListener {
        void showKeywords(SpannableStringBuilder keywords);
        void onLoadStarted();
        void onPopularTagsLoaded(List<ExploreItem> data, boolean isSearching, String keyword);
    }

    /**
     * Builds the fragment with the first keyword in its arguments, so onCreate can seed the search
     * stack even when the fragment is recreated.
     */
    public static SearchExploreFragment newInstance(String keyword) {
        SearchExploreFragment fragment = new SearchExploreFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tablets get five grid columns and other devices three; every width and layout calculation
     * calls this.
     */
    private int getSpanCount() {
        return DeviceUtils.isTablet(getActivity()) ? 5 : 3;
    }

    /**
     * Opens the full photo result of the top search level; nothing happens until that level's
     * photos have loaded.
     */
    private void onViewAllPhotosClick(View view)
    {
        if (searchStack.empty() || searchStack.peek().getAllPhotos() == null) return;
        ExploreItem item = searchStack.peek().getAllPhotos();
        AppUtils.startExploreItem(getContext(), item, UIEventScreen.SearchResults.toString());
        UiEventTracker.logButtonPressed(getContext(), UIView.PhotosViewAll, UIEventScreen.SearchResults);
    }

    /**
     * Opens the full places result of the top search level after logging the press.
     */
    private void onViewAllPlacesClick(View view)
    {
        SearchItem item = searchStack.empty() ? null : searchStack.peek();
        if (item == null) return;
        UiEventTracker.logButtonPressed(getContext(), UIView.PlacesViewAll, UIEventScreen.SearchResults);
        AppUtils.startExploreItem(getContext(), item.getAllPlaces(), UIEventScreen.SearchResults.toString());
    }

    /**
     * Opens the swipe viewer at the tapped photo. The cell's tag holds its MediaFile, and the
     * index is found by walking the date-sorted list until an equal entry appears.
     */
    private void onPhotoClick(View view)
    {
        SearchItem item = searchStack.empty() ? null : searchStack.peek();
        if (item == null) return;
        UiEventTracker.logActionPerformed(getContext(), UIEventAction.PhotoSelected, UIEventScreen.SearchResults, null);
        List<MediaFile> list = item.getAllPhotos().getMediaFiles();
        // Sorted the same way as the grid in loadAllPhotos, so list positions match what the user
        // saw.
        MediaFileSyncHelper.sortByCreationDate(list);
        Object dataObj = view.getTag();
        // Stays 0 when the tag is not a MediaFile, so the viewer opens at the first photo.
        int position = 0;
        if (dataObj instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile)dataObj;
            for (MediaFile file : list) {
                if (mediaFile.equals(file)) {
                    break;
                } else
                    position++;
            }
        }
        openSwipeViewer(list, position);
    }

    /**
     * Gives photo cells the current itemWidth, which updateSpanCount can change after the cells
     * are created.
     */
    @Override
    public int getSize()
    {
        return itemWidth;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
    }

    /**
     * Recomputes column count and cell width after rotation or resize, then rebinds the photo grid
     * and re-lays out the places grid.
     */
    private void updateSpanCount()
    {
        int spacing = getResources().getDimensionPixelSize(R.dimen.explore_grid_view_padding);
        // Width left after a gap before, between and after the columns, split evenly; for example
        // 1080 px wide, 12 px spacing and 3 columns gives (1080 - 12*4) / 3 = 344.
        itemWidth = (getResources().getDisplayMetrics().widthPixels-spacing*(getSpanCount()+1))/getSpanCount();
        if (photosRecyclerView != null && photosRecyclerView.getLayoutManager() != null) {
            ((GridLayoutManager)photosRecyclerView.getLayoutManager()).setSpanCount(getSpanCount());
            if (photosRecyclerView.getAdapter() != null)
                photosRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // placesAdapter is created in onCreateView, so this must not run before the view exists.
        placesAdapter.setupLayout();
    }

    /**
     * Seeds the stack with the argument keyword, which is null when no arguments were given.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String keyword = null;
        Bundle args = getArguments();
        if (args != null)
        {
            keyword = args.getString(SEARCH_KEYWORD);
        }
        // Only the keyword is known at this point; onResume later starts the photo load for this
        // entry with no file ids.
        searchStack.add(new SearchItem(keyword));
    }

    /**
     * Loads tag suggestions limited to filterIds and filterText. A call is dropped while an
     * earlier popular-tag task is still running.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadPopularTags(final List<String> filterIds, final String filterText)
    {
        if (popularTagsTask == null || popularTagsTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            popularTagsTask = new ExploreLoadTask(getContext(), filterText)
            {
                @Override
                public ExploreItem load(Context context)
                {
                    // The ignore list holds null plus the keyword of every stack level, and is
                    // handed to getPopularTags as its ignore-tags argument.
                    List<String> ignoreTags = new ArrayList<>();
                    ignoreTags.add(null);
                    // Iterates over a copy of the stack because this runs on the worker thread
                    // while the UI thread may push or pop.
                    for (SearchItem item : new ArrayList<>(searchStack))
                    {
                        ignoreTags.add(item.getKeyword());
                    }
                    return ExploreDataSource.getInstance().getPopularTags(context, filterText, 0, 0, ignoreTags, filterIds, 0);
                }

                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    if (listener != null)
                    {
                        listener.onLoadStarted();
                    }
                }
            };
            popularTagsTask.setMode(0);
            popularTagsTask.setPriority(0);
            popularTagsTask.setCallback(new ExploreLoadTask.LoadCallback()
            {
                @Override
                public void onLoaded(ExploreItem data)
                {
                    // A null result or one without groups leaves the stored tags and the listener
                    // untouched.
                    if (data != null && data.groups != null)
                    {
                        searchStack.peek().setPopularTags(data);
                        if (listener != null)
                        {
                            // The boolean tells the listener whether these tags were filtered by
                            // typed text or belong to a fresh search level.
                            listener.onPopularTagsLoaded(data.groups, !TextUtils.isEmpty(filterText), filterText);
                        }
                    }
                }
            });
            // A new single-thread executor per task; shutdown after submitting still lets the
            // queued task run, after which the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            popularTagsTask.executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    /**
     * Loads photos matching keyword within fileIds, with null ids at the first level. Its callback
     * fills the grid and then starts the other three loads, so every section reflects the same
     * photo set.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadAllPhotos(final String keyword, final List<String> fileIds)
    {
        if (allPhotosTask == null || allPhotosTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            allPhotosTask = new ExploreLoadTask(getContext(), keyword)
            {
                @Override
                public ExploreItem load(Context context)
                {
                    return ExploreDataSource.getInstance().getPhotos(context, 0, 0, keyword, fileIds);
                }
            };
            allPhotosTask.setPriority(1);
            allPhotosTask.setCallback(new ExploreLoadTask.LoadCallback()
            {
                @Override
                public void onLoaded(ExploreItem data)
                {
                    // A null result clears the whole search stack, which also cancels and clears
                    // the photo task.
                    if (data == null)
                    {
                        popSearch(true);
                        return;
                    }
                    SearchItem item = searchStack.peek();
                    item.setAllPhotos(data);
                    int size = data.getMediaFileCount();
                    photoCountView.setText(getResources().getQuantityString(R.plurals.explore_search_photo_count, size, size));
                    // The grid holds nine cells, so the full-list button appears only when there
                    // are more than nine photos.
                    viewAllButton.setVisibility(size > 9 ? View.VISIBLE : View.GONE);
                    List holders = new ArrayList<>();
                    List<MediaFile> fileList = data.getMediaFiles();
                    MediaFileSyncHelper.sortByCreationDate(fileList);
                    int count = 0;
                    for (MediaFile file : fileList)
                    {
                        // count goes 0 to 8 for the files added, and the tenth file sees 9 and
                        // stops the loop, so at most nine cells are built.
                        if (count++ > 8) break;
                        holders.add(new MediaItemViewHolder(file, new Sized3()
                        {
                            @Override
                            public int getSize()
                            {
                                return getItemWidth();
                            }
                        }, imageLoader, photosAdapter.getProcessor(), null, null));
                    }
                    photosAdapter.setItems(holders);

                    // The ids of the photos just found become the filter for tags, people and
                    // places.
                    List<String> ids = searchStack.peek().getAllPhotos().fileIds;
                    loadPopularTags(ids, null);
                    loadPeople(ids, null);
                    loadPlaces(ids, null);
                }

                public final int getItemWidth()
                {
                    return SearchExploreFragment.this.getSize();
                }
            });
            ExecutorService executor = Executors.newSingleThreadExecutor();
            allPhotosTask.executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    /**
     * Loads places found among fileIds; the text argument goes only to the task constructor, and
     * an empty ignore list is passed to getPlaces.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadPlaces(final List<String> fileIds, final String filterText)
    {
        if (placesTask == null || placesTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            placesTask = new ExploreLoadTask(getContext(), filterText)
            {
                @Override
                public ExploreItem load(Context context)
                {
                    ArrayList<String> ignoreTags = new ArrayList<>();
                    return ExploreDataSource.getInstance().getPlaces(context, ignoreTags, fileIds);
                }
            };
            placesTask.setPriority(1);
            placesTask.setCallback(new ExploreLoadTask.LoadCallback()
            {
                @Override
                public void onLoaded(ExploreItem item)
                {
                    searchStack.peek().setAllPlaces(item);
                    if (item.groups != null && !item.groups.isEmpty()) {
                        placesAdapter.setData(item);
                        placesContainer.setVisibility(View.VISIBLE);
                        dividerPeople.setVisibility(View.VISIBLE);
                        // The grid was limited to three items in onCreateView, so the button
                        // appears only when more groups exist.
                        viewAllPlacesButton.setVisibility(item.groups.size() > 3 ? View.VISIBLE : View.GONE);
                    } else {
                        placesContainer.setVisibility(View.GONE);
                        dividerPeople.setVisibility(View.GONE);
                    }
                }
            });
            ExecutorService executor = Executors.newSingleThreadExecutor();
            placesTask.executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    /**
     * Loads the people found among filterIds; a call is dropped while an earlier people task is
     * running.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadPeople(final List<String> filterIds, final String filterText)
    {
        if (peopleTask == null || peopleTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            peopleTask = new ExploreLoadTask(getContext(), filterText)
            {
                @Override
                public ExploreItem load(Context context)
                {
                    return ExploreDataSource.getInstance().getPeople(context, null, filterIds);
                }
            };
            peopleTask.setPriority(1);
            peopleTask.setCallback(new ExploreLoadTask.LoadCallback()
            {
                @Override
                public void onLoaded(ExploreItem item)
                {
                    // The groups go to the adapter even when empty, clearing any people from a
                    // previous level before the section is hidden.
                    searchStack.peek().setPeople(item);
                    peopleAdapter.setPersonas(item.groups);
                    if (item.groups != null && !item.groups.isEmpty()) {
                        peopleContainer.setVisibility(View.VISIBLE);
                    } else {
                        peopleContainer.setVisibility(View.GONE);
                    }
                }
            });
            ExecutorService executor = Executors.newSingleThreadExecutor();
            peopleTask.executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    /**
     * Adds a keyword that narrows the current result. Does nothing until the top level's photos
     * have loaded, since their file ids bound the new search.
     */
    public void pushSearch(String keyword)
    {
        SearchItem item = searchStack.peek();
        if (item == null) return;
        ExploreItem exploreItem = item.getAllPhotos();
        if (exploreItem == null) return;
        SearchItem newItem = new SearchItem(keyword);
        newItem.setSearchCompleteText(item.getSearchCompleteText());
        searchStack.push(newItem);
        if (listener != null)
            listener.showKeywords(buildKeywordText());
        // The running photo task is cancelled and forgotten first, because loadAllPhotos skips a
        // start while a task is still running.
        TaskUtils.cancel(allPhotosTask);
        allPhotosTask = null;
        loadAllPhotos(keyword, exploreItem.fileIds);
    }

    /**
     * Removes the top keyword, or every keyword when clearAll is true, then redraws the chips and
     * reloads photos for the new top level.
     */
    public void popSearch(boolean clearAll)
    {
        if (searchStack.empty()) return;
        if (clearAll)
            searchStack.clear();
        else
            searchStack.pop();
        if (listener != null)
            listener.showKeywords(buildKeywordText());
        // Cancelled before the early return, so a load for a removed level can no longer deliver
        // results.
        TaskUtils.cancel(allPhotosTask);
        allPhotosTask = null;
        // After a full clear no level remains to reload.
        if (searchStack.empty()) return;
        SearchItem item = searchStack.peek();
        if (item != null) {
            loadAllPhotos(item.getKeyword(), item.getAllPhotos().fileIds);
        }
    }

    /**
     * Builds one chip per stack level in stack order, oldest keyword first.
     */
    public final SpannableStringBuilder buildKeywordText()
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SearchItem item : searchStack)
        {
            appendKeywordChip(builder, item.getKeyword());
        }
        return builder;
    }

    /**
     * Appends the keyword and a space, then lays a chip drawable over the keyword text.
     */
    public final void appendKeywordChip(SpannableStringBuilder builder, String text)
    {
        builder.append(text).append(" ");
        ChipDrawable chipDrawable = ChipDrawable.createFromResource(getContext(), R.xml.chips);
        chipDrawable.setText(text);
        chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(chipDrawable);
        // With an empty builder and text "cat" the length becomes 4, so s is 1, e is 4, and the
        // span runs from 0 to 3.
        int s = builder.length()-text.length();
        int e = s+text.length();
        // the chip covers the keyword but not the trailing space
        builder.setSpan(imageSpan, s-1, e-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Binds the views and builds three lists sharing one spacing decoration: the photo and places
     * grids use the current column count and the people list is vertical.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_search_explore, container, false);

        view.findViewById(R.id.all_photos_container);
        dividerPeople = view.findViewById(R.id.divider_people);
        peopleContainer = view.findViewById(R.id.people_container);
        placesContainer = view.findViewById(R.id.places_container);
        viewAllButton = (TextView)view.findViewById(R.id.view_all);
        viewAllButton.setOnClickListener(v -> onViewAllPhotosClick(v));
        placesHeader = (TextView)view.findViewById(R.id.places_header);
        photoCountView = (TextView)view.findViewById(R.id.photo_count);
        photosRecyclerView = (RecyclerView)view.findViewById(R.id.all_photos_rv);
        viewAllPlacesButton = (TextView)view.findViewById(R.id.view_all_places);
        viewAllPlacesButton.setOnClickListener(v -> onViewAllPlacesClick(v));
        RecyclerView peopleRv = view.findViewById(R.id.people_rv);
        RecyclerView placesRv = view.findViewById(R.id.places_rv);

        // setup photo grid
        Resources resources = getResources();
        int spanCount = getSpanCount();
        final int spacing = getResources().getDimensionPixelSize(R.dimen.explore_grid_view_padding);
        final int paddingPx = spacing;
        // Same formula as updateSpanCount, computed here before the adapters that take the width
        // are built.
        itemWidth = (resources.getDisplayMetrics().widthPixels-paddingPx*(spanCount+1))/spanCount;
        // Adds the same spacing on all four sides of every child, shared by all three lists.
        RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state)
            {
                outRect.set(spacing, spacing, spacing, spacing);
            }
        };
        imageLoader = new WatermarkAnimator();
        photosAdapter = new ThumbnailAdapter(getActivity(), itemWidth, v -> onPhotoClick(v));
        photosRecyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(getActivity(), spanCount));
        photosRecyclerView.addItemDecoration(decor);
        photosRecyclerView.setAdapter(photosAdapter);
        placesAdapter = new ExploreGridAdapter(getActivity(), placesRv, new ExploreItem());
        placesAdapter.setSourceListener(new ExploreGridAdapter.ExploreSourceListener() {
            @Override
            public void onItemOpened(ExploreItem item) {
                HashMap<String, String> params = new HashMap<>();
                params.put("title", item.tagName);
                UiEventTracker.logCardEvent(getContext(), UIView.SearchedPlace.toString(), UIEventScreen.SearchResults, params, false);
            }

            @Override
            public String getSource() {
                return UIEventScreen.SearchResults.toString();
            }
        });
        // Limits the places grid to three entries, matching the check on group count in
        // loadPlaces.
        placesAdapter.setMaxItems(3);
        placesAdapter.setupLayout();
        placesRv.setPadding(0, 0, 0, 0);
        placesRv.setLayoutManager(new SmoothScrollGridLayoutManager(getActivity(), spanCount));
        placesRv.addItemDecoration(decor);
        placesRv.setAdapter(placesAdapter);

        // setup people list
        peopleAdapter = new ExplorePeopleAdapter(getContext(), itemWidth);
        peopleAdapter.setClickListener(new PersonItemSupport.ClickCallback() {
            @Override
            public void onPersonClicked(Persona item) {
                HashMap<String, String> params = new HashMap<>();
                params.put("title", item.tagName);
                UiEventTracker.logCardEvent(getContext(), UIView.SearchedPerson.toString(), UIEventScreen.SearchResults, params, false);
            }

            @Override
            public String getSource() {
                return UIEventScreen.SearchResults.toString();
            }
        });
        peopleAdapter.setLayoutRes(R.layout.explore_people_search_item);
        peopleRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        peopleRv.addItemDecoration(decor);
        peopleRv.setAdapter(peopleAdapter);

        return view;
    }

    /**
     * Stores the previous tab, marks search results as current and logs the screen with the
     * first-level keyword.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        currentTab = (String) UISetting.CurrentTab.getValue(getActivity());
        UISetting.CurrentTab.setValue(getActivity(), UIEventScreen.SearchResults.toString());
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("title", searchStack.peek().getKeyword());
        UiEventTracker.logScreenShown(getContext(), UIEventScreen.SearchResults, attributes);
    }

    /**
     * Restores the tab saved in onViewCreated, releases adapter resources and cancels all four
     * loads so no callback reaches the discarded views.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        UISetting.CurrentTab.setValue(getContext(), currentTab);
        photosAdapter.release();
        peopleAdapter.cancelLoads();
        TaskUtils.cancel(allPhotosTask);
        TaskUtils.cancel(popularTagsTask);
        TaskUtils.cancel(peopleTask);
        TaskUtils.cancel(placesTask);
    }

    /**
     * Redraws the chips and restarts the photo load for the top level, reusing its earlier file
     * ids when present.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (listener != null)
            listener.showKeywords(buildKeywordText());
        SearchItem item = searchStack.empty() ? null : searchStack.peek();
        if (item == null) return;
        loadAllPhotos(item.getKeyword(), item.getAllPhotos() == null ? null : item.getAllPhotos().fileIds);
    }

    /**
     * Opens the swipe viewer on the given list and position with fixed display options.
     */
    public void openSwipeViewer(List<MediaFile> mediaItems, int currentItem)
    {
        Intent intent = new Intent(getActivity(), SyncItemSwipeViewerActivity.class);
        // The list is handed over through a static field of the viewer activity, not through the
        // intent.
        SyncItemSwipeViewerActivity.mediaFileList = mediaItems;
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", currentItem);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);

        startActivity(intent);
    }

    /**
     * Records whether this edit removes more characters than it inserts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // For example, one backspace reports count 1 and after 0, so isDeleting becomes true.
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Empty text clears the search. Deleting below the length of the completed text drops the last
     * keyword. Otherwise the typed tail after the completed text filters tag suggestions within
     * the current photos.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        if (s.length() == 0) {
            popSearch(true);
        } else {
            if (searchStack.empty()) return;
            SearchItem searchItem = searchStack.peek();
            // getCompleteTextCount is the length of text already turned into keywords; deleting
            // into it undoes the last keyword.
            if (isDeleting && searchItem.getCompleteTextCount() > s.length()) {
                popSearch(false);
            } else {
                if (searchItem.getAllPhotos() == null) return;
                // With a completed length of 4 and text "cat be", the tail from index 4 is "be";
                // Math.min keeps the start within the text.
                CharSequence subSequence = s.subSequence(Math.min(searchItem.getCompleteTextCount(), s.length()), s.length());
                loadPopularTags(searchItem.getAllPhotos().fileIds, subSequence.toString().trim());
            }
        }
    }

    /**
     * Must be set for chips and tag suggestions to be shown; every listener call is skipped while
     * it is null.
     */
    public void setListener(SearchListener listener)
    {
        this.listener = listener;
    }
}
