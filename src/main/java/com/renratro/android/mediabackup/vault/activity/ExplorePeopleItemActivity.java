/*
 * Shows the media grid for one persona held in a static field, with the persona's cover face as a
 * header, and lets the user name the persona or remove its tag from selected files. The caller
 * sets the persona before launch; onCreate logs the screen and swaps the saved current tab, and
 * onDestroy restores the tab, tears down the dialog and task and schedules sending face-tagging
 * changes. The nested fragment loads its grid from the persona and opens the swipe viewer by
 * handing it the list and persona through that viewer's static fields. Removing tags goes from the
 * selection bar to a bottom-sheet confirm, then a background task; its result reloads the grid,
 * leaves selection mode and may finish the screen once the persona has no media.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.dialog.PersonaTitleDialog;
import com.renratro.android.mediabackup.vault.fragment.MediaFragment;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectBottomView;
import com.renratro.android.mediabackup.vault.woker.FaceTaggingDataWorker;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.DeleteConfirmDialog;
import com.renratro.android.obfuscated.NameDisplayFormat;
import com.renratro.android.obfuscated.FaceImageLoader;
import com.renratro.android.obfuscated.HeaderBinder;
import com.renratro.android.obfuscated.MediaGridAdapter2;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.NetworkStateHolder;
import com.renratro.android.obfuscated.PersonaDatabaseManager;
import com.renratro.android.obfuscated.TaskUtils;
import com.fullstory.FS;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Supplies the layout, container and toolbar ids and the fragment the base media activity asks
 * for, and keeps the multi-select bar in step with the selection callbacks.
 */
public class ExplorePeopleItemActivity extends AbstractMediaFragmentActivity {

    /**
     * Shared persona read by this activity, its fragment, the header and the swipe viewer. It must
     * be set before the activity starts (onCreate throws otherwise) and is cleared in onDestroy
     * unless the screen is recreated, so every use between those two points assumes it is non-null.
     */
    public static Persona persona;
    /**
     * Found in setupRightTitle; onResume and the selection callbacks below use it without a null
     * check, so they rely on that setup having run.
     */
    public MultiSelectBottomView multiSelectView2;
    /**
     * Most recent removal task; removeFaces2 cancels a previous one before replacing it, and
     * onDestroy passes it to TaskUtils.cancel.
     */
    public RemoveFacesTask removeFacesTask;
    /**
     * Dialog last shown by showNameDialog; onDestroy dismisses it and clears the reference.
     */
    public PersonaTitleDialog titleDialog;
    /**
     * Tab value read in onCreate before switching to FamilyAndFriends, written back in onDestroy.
     */
    public String previousTab;

    /**
     * Static hop used by RemoveFacesTask.onPostExecute to reach confirmRemoveTag on the owning
     * activity.
     */
    public static void startRemoveConfirmation(ExplorePeopleItemActivity explorePeopleItemActivity) {
        explorePeopleItemActivity.confirmRemoveTag();
    }

    public static Persona getPersona() {
        return persona;
    }

    public static void setPersona(Persona persona) {
        ExplorePeopleItemActivity.persona = persona;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_explore_people_item;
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
    public String getTitleText() {
        // If there is a displayName, use it as the title. Otherwise, prompt to add a name
        return TextUtils.isEmpty(persona.displayName)
                ? getString(com.renratro.android.mediabackup.vault.R.string.add_name)
                : NameDisplayFormat.toDisplay(persona.displayName);
    }

    @Override
    public int getMultiSelectViewId() {
        return 0;
    }

    @Override
    public MediaFragment createMediaFragment() {
        return ExplorePeopleMediaFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, so none of the base setup runs with a null persona.
        if (persona == null) {
            throw new IllegalStateException("call ExploreItemActivity.setExploreItem first!");
        }
        super.onCreate(savedInstanceState);

        // Setup logging properties
        HashMap<String, String> logProperties2 = new HashMap<>(2);
        // tagName is logged twice: as a flat value and inside advancedProperties as a one-element
        // array, serialized to a string because the map holds only strings, e.g.
        // {"exploreCategory":["<tagName>"]}.
        logProperties2.put("exploreType", persona.tagName);

        // Falls back to "Explore" when the launching intent carries no source extra.
        String source2 = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        if (source2 == null) {
            source2 = "Explore";
        }
        logProperties2.put("source", source2);

        JsonObject advancedProperties2 = new JsonObject();
        JsonArray exploreCategory2 = new JsonArray();
        exploreCategory2.add(persona.tagName);
        advancedProperties2.add("exploreCategory", exploreCategory2);
        logProperties2.put("advancedProperties", advancedProperties2.toString());

        UiEventTracker.logScreenShown(this, UIEventScreen.PersonLandingPage, logProperties2);
        AnalyticsTracker2.flush();

        // Remember the current tab and switch it to FamilyAndFriends
        previousTab = (String) UISetting.CurrentTab.getValue(this);
        UISetting.CurrentTab.setValue(this, UIEventScreen.FamilyAndFriends.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_people_details, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the shared persona, unless the screen is recreated for a configuration change. Any
        // later launch must call setPersona again, and code running after this point reads null
        // from getPersona().
        if (!isChangingConfigurations()) {
            setPersona(null);
        }

        // Runs on recreation too: the tab saved in onCreate is put back, and the new instance then
        // saves that same value again and switches to FamilyAndFriends.
        UISetting.CurrentTab.setValue(this, previousTab);

        TaskUtils.cancel(removeFacesTask);

        if (titleDialog != null) {
            titleDialog.dismiss();
            titleDialog = null;
        }

        // Runs on every destroy, including recreation, besides the call each removal task makes.
        FaceTaggingDataWorker.scheduleSendChanges();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The logged view follows the same empty-name test, so it is AddNameMenu for a null or
        // empty name and ChangeNameMenu otherwise.
        if (itemId == R.id.people_items_add_name) {
            // Log button click
            boolean isEmptyDisplayName = TextUtils.isEmpty(persona.displayName);
            UIView view2 = isEmptyDisplayName ? UIView.AddNameMenu : UIView.ChangeNameMenu;
            UiEventTracker.logButtonPressed(this, view2, UIEventScreen.PersonLandingPage);

            // Show dialog to set name
            showNameDialog(false, view2, new PersonaTitleListener(this) {
                @Override
                public void onSkipped() {
                    // Nothing to do
                }
            });
        } else if (itemId == R.id.people_items_select_photos) {
            UiEventTracker.logButtonPressed(this, UIView.SelectPhotos, UIEventScreen.PersonLandingPage);
            toggleSelectionMode();
        }

        // Both handled items still fall through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemToEnterEdit = menu.findItem(R.id.people_items_edit);
        // The edit item is hidden while selecting, and the name item's title is only updated
        // outside selection mode.
        boolean mode = mediaFragment.getAdapter().isSelectionMode();
        itemToEnterEdit.setVisible(!mode);

        if (!mode) {
            // Set string resource id depending on whether the title exists
            MenuItem item = menu.findItem(R.id.people_items_add_name);
            // Only a null displayName selects add_name here; an empty string shows change_name.
            item.setTitle(getString(persona.displayName == null ?
                    com.renratro.android.mediabackup.vault.R.string.add_name
                    : com.renratro.android.mediabackup.vault.R.string.change_name));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not return, so the lines below still run on a finishing screen.
        if (!persona.hasMediaFiles()) {
            finish();
        }
        // Clears any share-active state the bar still holds when the screen comes back.
        if (multiSelectView2.getShareActive()) {
            multiSelectView2.setShareActive(false);
        }

        // Reloads the grid from the persona, which a tag removed in the full view may have changed;
        // the load the screen started on opening is left to finish.
        mediaFragment.getAdapter().startLoad();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Closes the screen on start whenever the shared network state says screens should finish.
        if (NetworkStateHolder.getInstance().shouldFinish()) {
            finish();
        }
    }

    /**
     * onRangeChanged writes its own selection text into titleView instead.
     */
    @Override
    public void setCancelTitle() {
        // disable super.setCancelTitle
    }

    @Override
    public void onStateChanged(boolean isEnabled) {
        // Entering selection mode shows the bar with nothing selected yet.
        super.onStateChanged(isEnabled);
        multiSelectView2.updateSelection(this, null);
        multiSelectView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished() {
        // Leaving selection mode resets and hides the bar.
        super.onFinished();

        multiSelectView2.updateSelection(this, null);
        multiSelectView2.setVisibility(View.GONE);
    }

    @Override
    public void onRangeChanged(int position, int itemCount) {
        super.onRangeChanged(position, itemCount);

        multiSelectView2.updateSelection(this, mediaFragment.getAdapter().getSelectedItems());

        // The title uses position as the selected count: 0 shows the nothing-selected text, while
        // 3 picks the plural form for 3 and formats the number 3 into it.
        if (position == 0) {
            titleView.setText(getString(com.renratro.android.mediabackup.vault.R.string.multi_select_nothing_text));
        } else {
            titleView.setText(getResources().getQuantityString(R.plurals.numOfItemSelected, position, position));
        }

        // Drops the edit-name icon updateToolbar may have set, since canEditName is false while
        // selecting.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void setupRightTitle() {
        super.setupRightTitle();

        toolbar.setPopupTheme(R.style.OverflowMenu);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Throws if the toolbar did not become the action bar; its own title is turned off because
        // titleView shows the title.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayShowTitleEnabled(false);

        multiSelectView2 = findViewById(R.id.activity_multi_select_view);
        multiSelectView2.setRemoveText(com.renratro.android.mediabackup.vault.R.string.remove_tag);
        // The bar's remove action opens a confirmation sheet rather than removing right away.
        multiSelectView2.setup(list -> showRemoveTagDialog(list));
        multiSelectView2.setScreen(UIEventScreen.PersonLandingPage);

        // Clicks are ignored by onTitleClicked unless canEditName is true.
        titleView.setOnClickListener(view -> onTitleClicked(view));
    }

    @Override
    public void updateToolbar() {
        super.updateToolbar();

        // center the title
        ((Toolbar.LayoutParams) titleView.getLayoutParams()).gravity = android.view.Gravity.CENTER;

        // The pencil shows only while the name is empty and no selection is active.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                canEditName() ? FS.Resources_getDrawable(this, R.drawable.ic_editname) : null, null);

        // Re-runs onPrepareOptionsMenu so the name item's title and the edit item's visibility
        // follow the current name and mode.
        supportInvalidateOptionsMenu();
    }

    /**
     * Dismisses the sheet, starts the background removal and logs it with the properties built in
     * showRemoveTagDialog, whose source is FamilyAndFriends.
     */
    public final void onRemoveConfirmed(BottomSheetDialog dialog, List<MediaFile> list,
                                        HashMap<String, String> properties, View view) {
        dialog.dismiss();
        removeFaces2(list);
        UiEventTracker.logActionPerformedWithFiles(getApplicationContext(),
                UIEventAction.Remove, UIEventScreen.PersonLandingPage, list, properties);
    }

    // create a new dialog and show it to get user's input persona name
    public final void showNameDialog(boolean showIntro, UIView view, PersonaTitleDialog.PersonaTitleDialogListener listener) {
        // Forget the previous title dialog, if any
        if (titleDialog != null) {
            titleDialog = null;
        }

        // Create new PersonaTitleDialog
        titleDialog = new PersonaTitleDialog(UIView.EditName, UIEventScreen.PersonLandingPage, view, persona, listener);
        titleDialog.setShowIntro(showIntro);
        titleDialog.show(getSupportFragmentManager(), "add-name");
    }

    public final void showRemoveTagDialog(List<MediaFile> list) {
        // The same map is logged with this dialog and again when removal is confirmed.
        HashMap<String, String> properties = new HashMap<>(1);
        properties.put("source", UIEventScreen.FamilyAndFriends.toString());
        UiEventTracker.logDialogShownWithMap(getApplicationContext(),
                UIView.RemoveTag, UIEventScreen.PersonLandingPage, properties);

        // Create bottom sheet
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_remove_tag, null, false);

        // Set description
        TextView removeTagDesc = dialogView.findViewById(R.id.removeTagDesc);
        // Both plural strings are picked by list.size() with no format arguments, so a one-file
        // list gets the singular wording and larger lists the plural.
        removeTagDesc.setText(getString(com.renratro.android.mediabackup.vault.R.string.dialog_remove_tag_description,
                getResources().getQuantityString(
                        R.plurals.num_of_items_remove_tag_description, list.size())));

        // Set confirm button text to denote number of items to be removed
        TextView removeTagBtn = dialogView.findViewById(R.id.removeTagBtn);
        removeTagBtn.setText(getString(com.renratro.android.mediabackup.vault.R.string.dialog_remove_tag_confirm,
                getResources().getQuantityString(
                        R.plurals.numOfItemTobeRemoved, list.size())));
        // The list is captured by the click lambda and is the one passed on to removal.
        removeTagBtn.setOnClickListener(view -> onRemoveConfirmed(dialog, list, properties, view));

        // Cancel button just requires that dialog be dismissed
        TextView cancelRemoveTagBtn = dialogView.findViewById(R.id.cancelRemoveTagBtn);
        cancelRemoveTagBtn.setOnClickListener(view -> dismissDialog(dialog, view));

        // Apply view to dialog and show it
        dialog.setContentView(dialogView);
        dialog.show();
    }

    public static void dismissDialog(BottomSheetDialog sheet, View view) {
        sheet.dismiss();
    }

    /**
     * Shown after a removal finishes; closing it calls finishIfNoMedia, which ends the screen when
     * the persona has no media left.
     */
    public final void confirmRemoveTag() {
        DeleteConfirmDialog.showMessage(this, com.renratro.android.mediabackup.vault.R.string.multi_select_remove_tag_confirmed,
                null, () -> finishIfNoMedia());
    }

    public final void onTitleClicked(View titleView) {
        if (!canEditName())
            return;
        UIView view = UIView.AddNameTitleBar;
        UiEventTracker.logButtonPressed(this, view, UIEventScreen.PersonLandingPage);
        showNameDialog(false, view, new PersonaTitleListener(this));
    }

    public final void finishIfNoMedia() {
        if (!persona.hasMediaFiles())
            finish();
    }

    /**
     * Back first clears an active selection; only a null name, not an empty one, then prompts with
     * the intro, and both skip and save end the screen, save refreshing the toolbar first.
     */
    @Override
    public void onBackPressed() {
        // Handle back press when a selection is in progress
        if (mediaFragment.clearSelectionIfActive())
            return;

        // If the persona has no display name, ask for one before leaving
        Persona p = getPersona();
        // getPersona can already be null here, since onDestroy clears it.
        if (p != null && p.displayName == null) {
            showNameDialog(true, UIView.BackButton, new PersonaTitleDialog.PersonaTitleDialogListener() {
                @Override
                public void onSkipped() {
                    finish();
                }

                @Override
                public void onSaved() {
                    updateToolbar();
                    finish();
                }
            });

            return;
        }

        super.onBackPressed();
    }

    /**
     * Only one removal is tracked: a running one is cancelled, with interruption allowed, before
     * the new one starts.
     */
    public final void removeFaces2(List<MediaFile> list) {
        if (removeFacesTask != null) {
            removeFacesTask.cancel(true);
        }
        removeFacesTask = new RemoveFacesTask();
        removeFacesTask.execute(list);
    }

    /**
     * True only for a null or empty name while not selecting; a null adapter counts as not
     * selecting.
     */
    public final boolean canEditName() {
        MediaGridAdapter2 mediaGridAdapter = mediaFragment.getAdapter();
        return TextUtils.isEmpty(persona.displayName) && (mediaGridAdapter == null || !mediaGridAdapter.isSelectionMode());
    }

    /**
     * Declares List<Face> as its result, but doInBackground returns null, so onPostExecute gets
     * null.
     */
    public class RemoveFacesTask extends AsyncTask<List<MediaFile>, Void, List<Face>> {
        // Captured on the main thread when the task is created, before onDestroy can clear it.
        private final Persona targetPersona = getPersona();

        @Override
        public List<Face> doInBackground(List<MediaFile>... persons) {
            // Only the first list is used, and all work targets targetPersona, so removal still
            // completes if the static field is cleared meanwhile.
            List<MediaFile> list = persons[0];
            // Updates the database first, then the in-memory persona the grid reloads from, then
            // schedules sending the changes.
            PersonaDatabaseManager.getInstance().addFilesToPersona(targetPersona.peopleId, list);

            targetPersona.removeFaces(list);
            FaceTaggingDataWorker.scheduleSendChanges();
            return null;
        }

        @Override
        public void onPostExecute(List<Face> faces) {
            // Runs on the main thread in this order: reload the grid from the persona, leave
            // selection mode, then show the confirmation, which may finish the screen.
            super.onPostExecute(faces);
            mediaFragment.getAdapter().restartLoad();
            toggleSelectionMode();
            startRemoveConfirmation(ExplorePeopleItemActivity.this);
        }
    }

    /**
     * Grid fragment whose items and header both come from the activity's static persona.
     */
    public static class ExplorePeopleMediaFragment extends MediaFragment {

        public FaceImageLoader imageLoader;

        public static ExplorePeopleMediaFragment newInstance() {
            return buildInstance();
        }

        public static ExplorePeopleMediaFragment buildInstance() {
            ExplorePeopleMediaFragment fragment = new ExplorePeopleMediaFragment();
            // Capacity 7 matches the seven extras put below.
            Bundle bundle = new Bundle(7);
            bundle.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true);
            bundle.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen",
                    UIEventScreen.ExploreCategory);
            // FetchChangesFromServer is false, so the grid is built from the persona's list as
            // loadItems returns it.
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            bundle.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId",
                    R.id.activity_explore_item_toolbar);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public MediaGridAdapter3 createAdapter() {
            return new MediaGridAdapter3(getActivity(), recyclerView, mediaTypes) {

                @Override
                public void startViewer(List<MediaFile> mediaFileList, int position, boolean showCount) {
                    // List and persona go to the viewer through static fields rather than extras;
                    // ShowCount is always false here whatever showCount is passed.
                    Persona persona = ExplorePeopleItemActivity.getPersona();
                    SyncItemSwipeViewerActivity.mediaFileList = mediaFileList;
                    SyncItemSwipeViewerActivity.persona = persona;
                    activity.startActivity(new Intent(activity, SyncItemSwipeViewerActivity.class)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayRemoveItemButton", true)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", false)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false)
                            .putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", position)
                    );
                }

                @Override
                @NonNull
                public List<MediaFile> loadItems(@NonNull Context context) {
                    // Resolves to the activity's static persona field, so each load and reload
                    // reflects in-memory changes such as removed faces.
                    return persona.getMediaFiles();
                }

                @Override
                public void onItemsLoaded(List<MediaFile> mediaFiles) {
                    super.onItemsLoaded(mediaFiles);
                }

                @Override
                public boolean listensNewItemScanned() {
                    return false;
                }
            };
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The loader is built after super.onCreateView and sized at once, since
            // updateImageLoaderSize skips all work while imageLoader is null.
            imageLoader = new FaceImageLoader(getContext());
            updateImageLoaderSize();

            // Throws with this message when the persona's media list is null.
            Objects.requireNonNull(persona.getMediaFiles(), "mExploreItem.fileIds shouldn't be null");

            MediaGridAdapter3 mediaGridAdapter = getAdapter();
            // Registers the profile header backed by the same loader.
            mediaGridAdapter.addHeader(new ExplorePeopleAdapter(getContext(), imageLoader));
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Shuts the loader down when the fragment is destroyed.
            imageLoader.shutdown();
        }

        public final void updateImageLoaderSize() {
            Resources res = getResources();
            if (imageLoader != null) {
                // Thumbnail width is the full screen width in pixels and height is the profile
                // min-height dimension, so rotation changes the size.
                imageLoader.setThumbnailSize(
                        res.getDisplayMetrics().widthPixels,
                        (int) res.getDimension(R.dimen.tagging_profile_min_height)
                );

                imageLoader.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            updateImageLoaderSize();

            if (getAdapter() == null)
                return;
            MediaGridAdapter3 mediaGridAdapter = getAdapter();
            // Position 0 is treated as the header and rebound so the cover face reloads at the new
            // size; an empty adapter is skipped.
            if (mediaGridAdapter.getItemCount() > 0) {
                mediaGridAdapter.notifyItemChanged(0);
            }
        }

        public static class ExplorePeopleAdapter implements HeaderBinder<RecyclerView.ViewHolder> {
            public FaceImageLoader loader;

            public ExplorePeopleAdapter(Context context, FaceImageLoader imageLoader) {
                loader = imageLoader;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(View view, MediaGridAdapter2 adapter) {
                // Plain holder with no cached views; bind looks up the image view each time.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position, MediaGridAdapter2 adapter) {
                View view = holder.itemView;
                ImageView profileImage = view.findViewById(R.id.fragment_explore_profile_image);

                Persona persona = getPersona();
                // Nothing is loaded when no face matches coverPhotoId, leaving the image as it
                // was.
                Face face = persona.getFace(persona.coverPhotoId);

                if (face != null) {
                    loader.load(face, profileImage);
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.fragment_explore_profile;
            }

            /**
             * The header stands for no media file, so it returns null.
             */
            @Nullable
            @Override
            public MediaFile getMediaFile() {
                return null;
            }
        }
    }

}
