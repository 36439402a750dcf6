/*
 * Shows the Persona groups loaded by PersonaLoadTask as one explore item, in a grid or a list that
 * share the same ExploreItem. onCreate builds that item with an empty group list, sets up the
 * toolbar and views, and starts a load; onResume asks for a forced reload. Load results either
 * append one persona at a time or replace the whole list, and both adapters are notified each time
 * so either view stays current. The initial setup and every view switch log a screen-shown event
 * naming the category and the current subcategory tag names.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.obfuscated.ExploreGridAdapter;
import com.renratro.android.obfuscated.ExploreGroupAdapter;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.PersonaLoadTask;
import com.renratro.android.obfuscated.UiEventTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoTagActivity extends AppCompatActivity {

    public RadioGroup viewSwitch;
    public RecyclerView recyclerView;
    public ExploreItem exploreItem;
    public PersonaLoadTask loadTask;

    /**
     * Static accessors through which the anonymous load listener reaches this activity's fields.
     */
    public static ExploreGroupAdapter getListAdapter(PhotoTagActivity instance) {
        return instance.listAdapter;
    }
    public ExploreGroupAdapter listAdapter;

    public static ExploreGridAdapter getGridAdapter(PhotoTagActivity instance) {
        return instance.gridAdapter;
    }
    public ExploreGridAdapter gridAdapter;

    public static ExploreItem getExploreItem(PhotoTagActivity instance) {
        return instance.exploreItem;
    }

    /**
     * Builds advancedProperties as JSON of the form
     * {"exploreCategory":[tag],"exploreSubCategory":[...]}, with one tag name per loaded group,
     * plus a source naming the grid or list view from the checked radio button. The first call,
     * from setupViews, runs before any group is loaded, so its subcategory array is empty.
     */
    private void trackExploreSubCategory() {
        HashMap<String, String> properties = new HashMap<>(2);
        // explore category
        JsonArray categories = new JsonArray();
        categories.add(exploreItem.tagName);
        JsonObject advancedProperties = new JsonObject();
        advancedProperties.add("exploreCategory", categories);
        // subcategories
        JsonArray subCategories = new JsonArray();
        for (ExploreItem person : exploreItem.groups) {
            subCategories.add(person.tagName);
        }
        properties.put("source", viewSwitch.getCheckedRadioButtonId() == R.id.activity_explore_group_switch_grid ?
                "ExploreGridView" : "ExploreListView");
        advancedProperties.add("exploreSubCategory", subCategories);
        properties.put("advancedProperties", advancedProperties.toString());
        UiEventTracker.logScreenShown(this, UIEventScreen.ExploreSubCategory, properties);

    }

    private void setupViews() {
        viewSwitch = findViewById(R.id.activity_explore_group_switch);
        recyclerView = findViewById(R.id.activity_explore_group_main_recycler_view);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tab_fragment_fade_in);
        viewSwitch.setOnCheckedChangeListener((group, checkedId) ->
                onViewSwitched(animation, group, checkedId));

        //init recyclerView adapters
        listAdapter = new ExploreGroupAdapter(this, recyclerView, exploreItem);
        // Both adapters wrap the same exploreItem, so changes to its groups reach either view; the
        // grid is the one shown first.
        gridAdapter = new ExploreGridAdapter(this, recyclerView, exploreItem);
        gridAdapter.setShowFaces(true);
        gridAdapter.setupLayout();
        recyclerView.setAdapter(gridAdapter);

        trackExploreSubCategory();

        // This first load is not forced, and onResume's forced call right after onCreate returns
        // early while this load is still running.
        loadGroups(false);
        AnalyticsTracker2.flush();
    }

    public final void setupToolbar() {
        TextView titleText = findViewById(R.id.activity_main_toolbar_title);
        titleText.setText(com.renratro.android.mediabackup.vault.R.string.activity_photo_tag);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        View backButton = findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);
    }

    public final void onBackClicked(View v) {
        finish();
    }

    /**
     * Each adapter prepares the shared RecyclerView before it is attached: the list resets it and
     * the grid re-runs its layout setup.
     */
    public final void onViewSwitched(Animation interpolator, RadioGroup group, int checkedId) {
        recyclerView.startAnimation(interpolator);
        if (checkedId == R.id.activity_explore_group_switch_list) {
            listAdapter.resetRecyclerView();
            recyclerView.setAdapter(listAdapter);
        } else {
            gridAdapter.setupLayout();
            recyclerView.setAdapter(gridAdapter);
        }
        trackExploreSubCategory();
    }

    /**
     * Returns at once while an earlier task has not finished, so two loads never run together.
     * Each task gets its own single-thread executor, which is shut down right after submission;
     * shutdown still lets the queued task run to completion.
     */
    public final void loadGroups(boolean forceReload) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadTask = new PersonaLoadTask(this, new PersonaLoadTask.PersonaLoadListener() {
            @Override
            public void onPersonasLoaded(List<Persona> result) {
                // A full result replaces the groups list and refreshes both adapters; an empty
                // result closes the screen.
                getExploreItem(PhotoTagActivity.this).groups = new ArrayList<>();
                getExploreItem(PhotoTagActivity.this).groups.addAll(result);
                getGridAdapter(PhotoTagActivity.this).notifyDataSetChanged();
                getListAdapter(PhotoTagActivity.this).notifyDataSetChanged();
                if (result.isEmpty()) {
                    finish();
                }
            }

            @Override
            public void onPersonaLoaded(Persona persona) {
                // Each persona is appended and reported as inserted at the last index; for
                // example, the third persona is inserted at position 2.
                getExploreItem(PhotoTagActivity.this).groups.add(persona);
                int position = getExploreItem(PhotoTagActivity.this).groups.size() - 1;
                getListAdapter(PhotoTagActivity.this).notifyItemInserted(position);
                getGridAdapter(PhotoTagActivity.this).notifyItemInserted(position);
            }
        });
        loadTask.setRefresh(forceReload);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        loadTask.executeOnExecutor(executor);
        executor.shutdown();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_tag);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_explore_group);
        //create exploreItem
        exploreItem = new ExploreItem();
        exploreItem.displayName = getString(com.renratro.android.mediabackup.vault.R.string.activity_photo_tag);
        exploreItem.tagName = UIEventScreen.FamilyAndFriends.name();
        exploreItem.groups = new ArrayList<>();
        setupToolbar();
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGroups(true);
    }

}
