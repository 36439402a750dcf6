/*
 * Robolectric tests that run the gallery against a local Cloud test server. Each test signs in,
 * puts photos into the host media store, starts MainActivity, waits for the backup worker to end,
 * and then checks the cloud's file list, the grid, dialogs and the clean-up screens. openGallery
 * goes through startGallery and then AppLauncher.follow. View lookups go through find and collect,
 * which walk only visible views; scrolled pages a RecyclerView top to bottom to gather what it
 * shows. Waiting is done with AppState.await and suppliers that return null until the state is
 * reached. The signed-in AccountId must exist before inCloud or backedUpFromAnotherPhone run,
 * since both read it.
 */
package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorkSource;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.activity.BackupProgressActivity;
import com.renratro.android.mediabackup.vault.activity.FreeUpSpaceActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeCategoryActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeGroupedImagesActivity;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.CleanUpOptionCardView;
import com.renratro.android.mediabackup.vault.ui.views.FreeUpSpaceCardView;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.renratro.android.obfuscated.CancelObservable;
import com.renratro.android.obfuscated.FileDigestUtils;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.renratro.android.obfuscated.RegistryKeys;
import com.renratro.android.obfuscated.ViewRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static com.renratro.android.mediabackup.vault.att.R.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery after sign-in: the backup, the grid, the item viewer, the backup status and free-up. */
@RunWith(HostRunner.class)
public class GalleryBackupTest {

    /**
     * Account identity used for every sign-in; backedUpFromAnotherPhone also hands it to the cloud
     * so the foreign photo lands in the same account.
     */
    private static final String EMAIL = "user@example.com";
    private static final String MDN = "2015550123";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). Photo i is dated (i + 1) days back, so
     * IMG_0001 is one day old and IMG_0003 three days old, each on its own day.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Kept in sorted order because names and grid sort their results, so a plain equality check
     * against this list works.
     */
    private static final List<String> THREE = List.of("IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg");

    /**
     * Application context shared by the settings reads, the string lookups and the media-store
     * query.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Checks the cloud and the grid, then walks the grid's date sections through every zoom level
     * and back.
     */
    @Test
    public void threeDevicePhotosEndCompleteInTheCloudAndOnTheGrid() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity gallery = openGallery(cloud, THREE);

            // completeInCloud yields null until exactly three files exist and all are COMPLETE, so
            // the wait also covers uploads still in flight.
            assertEquals(THREE, names(AppState.await(() -> completeInCloud(3))));
            // The grid fills after the cloud listing, so it is polled separately until it holds
            // three thumbnails.
            assertEquals(THREE, AppState.await(() -> grid(gallery).size() == 3 ? grid(gallery) : null));
            // under date sections at each zoom level: days; pinched in, months, then years; pinched out, back
            List<MediaFile> taken = completeInCloud(3);
            // Three photos on three different days give three day labels, newest first.
            assertSections(labels(taken, "MMM d, yyyy"), gallery);
            // The span shrinks from 300 to 180, so the fingers close, moving the grid one level
            // coarser.
            pinch(gallery, 300, 180);
            // At month level, distinct collapses photos in the same month into one label. Three
            // photos one to three days old give one label or two if a month boundary falls between
            // them.
            assertSections(labels(taken, "MMMM yyyy"), gallery);
            pinch(gallery, 300, 180);
            assertSections(labels(taken, "yyyy"), gallery);
            // The span grows from 180 to 300, which undoes one coarsening step.
            pinch(gallery, 180, 300);
            assertSections(labels(taken, "MMMM yyyy"), gallery);
            pinch(gallery, 180, 300);
            assertSections(labels(taken, "MMM d, yyyy"), gallery);
        }
    }

    /**
     * Only one scheduled reminder may exist afterwards, whatever the number of uploads.
     */
    @Test
    public void aFirstBackupOfTwoPhotosPutsEachUpOnceAndSchedulesItsReminder() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            openGallery(cloud, List.of("IMG_0001.jpg", "IMG_0002.jpg"));
            // The counts below are read only after the worker has stopped with Success, so no
            // upload can still be pending.
            awaitBackupEnded();

            // The cloud's count of content puts must equal the photo count; a second put of either
            // photo would make it three or more.
            assertEquals(2, cloud.printed("op=put&part=content"));
            // The worker writes a nonzero success time once the backup ends well.
            assertTrue((Long) SyncSetting.LastSyncSuccessTime.getValue(app) > 0);
            // The reminder is unique work, so exactly one entry under that name is expected.
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("scheduleBackupCompleteNotification").get().size());
        }
    }

    /**
     * The cloud-only photo is downloaded from the viewer and must match the original byte for
     * byte.
     */
    @Test
    public void aPhotoOnlyInTheCloudShowsOnTheGridOpensAndDownloadsWhole() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // Sign-in comes first because backedUpFromAnotherPhone reads the AccountId. The later
            // openGallery then skips sign-in, since that id is already set.
            AppState.signIn(cloud, EMAIL, MDN);
            File taken = backedUpFromAnotherPhone(cloud, "IMG_9001.jpg");
            Activity gallery = openGallery(cloud, List.of());

            // The thumbnail appears only after the gallery has listed the cloud, so the lookup is
            // polled before clicking.
            AppState.await(() -> thumbnail(gallery, "IMG_9001.jpg")).performClick();
            Activity viewer = AppLauncher.follow(gallery, 2000, SyncItemSwipeViewerActivity.class);
            viewer.findViewById(id.button_download).performClick();

            // onDevice returns null until the media store has a nonempty file of that name.
            File downloaded = AppState.await(() -> onDevice("IMG_9001.jpg"));
            // Checked both byte for byte and by the digest the app itself uses, so a change in
            // either shows up.
            assertArrayEquals(Files.readAllBytes(taken.toPath()), Files.readAllBytes(downloaded.toPath()));
            assertEquals(FileDigestUtils.hashFile(taken), FileDigestUtils.hashFile(downloaded));
        }
    }

    /**
     * With no space, the download must show the not-enough-space dialog and leave the cancel
     * observable as it found it.
     */
    @Test
    public void aDownloadTooBigForThePhoneSaysSoAndLeavesNoDownloaderBehind() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            backedUpFromAnotherPhone(cloud, "IMG_9001.jpg");
            Activity gallery = openGallery(cloud, List.of());
            // Registers one block, zero free and zero available for external storage, so any
            // download size exceeds what is free.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 0, 0);
            // The observer count is taken before the click, so the comparison at the end shows
            // whether the refused download left an observer registered.
            CancelObservable cancel = (CancelObservable) ViewRegistry.getInstance().get(RegistryKeys.CANCEL_OBSERVABLE);
            int observers = cancel.countObservers();

            AppState.await(() -> thumbnail(gallery, "IMG_9001.jpg")).performClick();
            Activity viewer = AppLauncher.follow(gallery, 2000, SyncItemSwipeViewerActivity.class);
            viewer.findViewById(id.button_download).performClick();

            String full = app.getString(R.string.multi_select_download_not_enough_space_title);
            // Polls until the latest dialog's view tree has a visible TextView whose text equals
            // the localized title.
            AppState.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog()
                    .getWindow().getDecorView(), v -> v instanceof TextView && full.contentEquals(((TextView) v).getText())) != null ? true : null);
            assertEquals(observers, cancel.countObservers());
        }
    }

    /**
     * Favourite and delete from the viewer must each change the file's record in the cloud.
     */
    @Test
    public void favouriteAndDeleteFromTheViewerReachTheCloud() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity gallery = openGallery(cloud, List.of("IMG_0001.jpg"));
            // The photo must be uploaded before it can be favourited or trashed in the cloud.
            AppState.await(() -> completeInCloud(1));
            AppState.await(() -> thumbnail(gallery, "IMG_0001.jpg")).performClick();
            Activity viewer = AppLauncher.follow(gallery, 2000, SyncItemSwipeViewerActivity.class);

            // The favourite action uses an action view, so its view is clicked directly instead of
            // the menu item.
            shadowOf(viewer).getOptionsMenu().findItem(id.action_favorite).getActionView().performClick();
            // The first cloud file gaining any tag is taken as the favourite having reached the
            // server.
            AppState.await(() -> inCloud().get(0).tags != null && !inCloud().get(0).tags.isEmpty() ? true : null);
            viewer.findViewById(id.button_delete).performClick();
            // Picks the dialog button by its localized text, which is formatted with the app name.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    app.getString(R.string.delete_from_cloud, app.getString(R.string.app_name)));

            // Deleting from the cloud moves the file to TRASHED rather than removing it from the
            // listing.
            AppState.await(() -> inCloud().get(0).fileState == FileState.TRASHED ? true : null);
        }
    }

    @Test
    public void theBackupStatusOpensFromTheGalleryAndLeadsToTheProgressScreen() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity gallery = openGallery(cloud, List.of("IMG_0001.jpg"));
            awaitBackupEnded();

            // the toolbar's backup button: its icon in the gallery's toolbar
            ((View) gallery.findViewById(id.toolbar_backup_progress).getParent()).performClick();
            // The status dialog is expected to be the latest dialog shown.
            Dialog status = ShadowDialog.getLatestDialog();
            assertTrue(status.isShowing());
            // The header is formatted with the number of backed-up items, one here.
            assertEquals(app.getString(R.string.new_backup_dialog_complete_header, 1),
                    ((TextView) status.findViewById(id.backup_dialog_view_header)).getText().toString());
            // The chevron leads to the progress screen.
            status.findViewById(id.backup_dialog_view_chevron).performClick();

            assertTrue(AppLauncher.follow(gallery, 2000, BackupProgressActivity.class) instanceof BackupProgressActivity);
        }
    }

    /**
     * The status dialog and progress screen stay open across a backup started after they opened,
     * and both must update.
     */
    @Test
    public void theBackupStatusAndProgressOpenDuringABackupSayWhenItIsComplete() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // No photos at first, so the first backup ends with nothing to upload.
            Activity gallery = openGallery(cloud, List.of());
            awaitBackupEnded();
            Finger.tap((View) gallery.findViewById(id.toolbar_backup_progress).getParent());
            Dialog status = ShadowDialog.getLatestDialog();
            Finger.tap(status.findViewById(id.backup_dialog_view_chevron));
            Activity progress = AppLauncher.follow(gallery, 2000, BackupProgressActivity.class);
            // A view counts as shown only if it exists and it and its ancestors are visible.
            Predicate<Integer> shown = view -> progress.findViewById(view) != null && progress.findViewById(view).isShown();

            // three photos taken, and the backup that the phone's media-change job starts (the host runs no
            // JobScheduler content triggers)
            for (int i = 0; i < THREE.size(); i++) {
                // Same dating as startGallery: each photo sits one day further back.
                HostMediaStore.putPhoto(THREE.get(i), System.currentTimeMillis() - (i + 1) * DAY, 64, 48);
            }
            // Started by hand because the host does not run the media-change trigger.
            SyncWorker.requestSync(app, true);

            // the progress screen's status row says "Uploading n items", and is gone once the backup is complete
            AppState.await(() -> shown.test(id.backup_progress_footer_text) ? true : null);
            // Polls until neither the footer text nor the footer progress is shown, meaning the
            // status row has gone.
            AppState.await(() -> shown.test(id.backup_progress_footer_text)
                    || shown.test(id.backup_progress_footer_progress) ? null : true);
            // The dialog opened before the photos existed now reports three, so it refreshes while
            // open.
            assertEquals(app.getString(R.string.new_backup_dialog_complete_header, 3),
                    ((TextView) status.findViewById(id.backup_dialog_view_header)).getText().toString());
        }
    }

    /**
     * Backed-up photos show in the blurry category, the free-up card and the similar group, whose
     * delete asks first.
     */
    @Test
    public void theFreeUpScreenAfterABackupOffersThosePhotos() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity gallery = openGallery(cloud, THREE);
            awaitBackupEnded();

            // Switches to the Optimize tab, whose cards card() looks for.
            gallery.findViewById(id.feature_optimize).performClick();
            // a category opens with its photos (one colour each: blurry), and the tab keeps its categories
            List<List<String>> blurry = new ArrayList<>();
            Finger.tap(card(gallery, "Blurry photos"));
            // With no target class, follow hands each activity on screen to the callback. The
            // guard on blurry keeps the grid from being recorded twice, and the size check waits
            // until all three thumbnails have loaded. Going back returns to the tab.
            AppLauncher.follow(gallery, 2000, null, onScreen -> {
                if (onScreen instanceof OptimizeCategoryActivity && blurry.isEmpty() && grid(onScreen).size() == 3) {
                    blurry.add(grid(onScreen));
                    onScreen.onBackPressed();
                }
            });
            // Exactly one capture, holding all three photos.
            assertEquals(List.of(THREE), blurry);
            // card waits until it finds the card, so these two calls check that both categories
            // are still listed after coming back.
            card(gallery, "Blurry photos");
            card(gallery, "Similar photos");
            // Only the free-up card whose space layout is visible is clicked, which waits until
            // the card has figures to show.
            AppState.await(() -> find(gallery.getWindow().getDecorView(), v -> v instanceof FreeUpSpaceCardView
                    && v.findViewById(id.space_layout).getVisibility() == View.VISIBLE)).performClick();
            Activity freeUp = AppLauncher.follow(gallery, 2000, FreeUpSpaceActivity.class);

            // The delete frame is visible and the empty frame gone, so there are photos to free.
            assertEquals(View.VISIBLE, freeUp.findViewById(id.free_up_delete_frame_layout).getVisibility());
            assertEquals(View.GONE, freeUp.findViewById(id.free_up_empty_frame_layout).getVisibility());
            // The count text is formatted with three, one per backed-up photo.
            assertEquals(app.getString(R.string.free_up_space_photo_count_text, 3),
                    ((TextView) freeUp.findViewById(id.free_up_space_photo_count)).getText().toString());

            // the similar photos' card: Select takes the group, and Delete asks before it deletes
            freeUp.finish();
            // The similar card opens the grouped-images screen.
            Finger.tap(card(gallery, "Similar photos"));
            Activity grouped = AppLauncher.follow(gallery, 2000, OptimizeGroupedImagesActivity.class);
            // The right-hand title of the toolbar selects the group.
            Finger.tap(grouped.findViewById(id.activity_main_toolbar_title_right));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bar comes up
            // Delete must bring up a confirmation dialog, not delete at once.
            Finger.tap(grouped.findViewById(id.detected_images_button_delete));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Keep on one photo of the similar group takes only that photo off the grid.
     */
    @Test
    public void keepInTheFullViewKeepsThatPhotoAndTheOthersStay() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity gallery = openGallery(cloud, THREE);
            awaitBackupEnded();
            gallery.findViewById(id.feature_optimize).performClick();
            Finger.tap(card(gallery, "Similar photos"));
            Activity similar = AppLauncher.follow(gallery, 2000, OptimizeGroupedImagesActivity.class);
            // Opening the middle photo puts the viewer partway into the group.
            Finger.tap(AppState.await(() -> thumbnail(similar, "IMG_0002.jpg")));

            // Array holder so the callback, which may only capture effectively final locals, can
            // hand back the title.
            String[] pages = new String[1];
            AppLauncher.follow(similar, 2000, null, onScreen -> {
                // Acts once only, on the first viewer seen.
                if (onScreen instanceof SyncItemSwipeViewerActivity && pages[0] == null) {
                    // Keep is tapped before the title is read here, so the title reflects the
                    // viewer after keeping.
                    Finger.tap(onScreen.findViewById(id.button_keep));
                    pages[0] = ((TextView) onScreen.findViewById(id.actionbar_title)).getText().toString();
                    onScreen.onBackPressed();
                }
            });

            // The title's total after the slash must be 2; the assertion message shows the whole
            // title on failure.
            assertTrue(pages[0], pages[0].endsWith("/2"));
            // The kept photo is gone from the grid and the other two remain.
            assertEquals(List.of("IMG_0001.jpg", "IMG_0003.jpg"), grid(similar));
            // the cloud's similar photos are the other two
            AppState.await(() -> new VaultApiClient(app).getOptimizeImageResults().stream()
                    .anyMatch(c -> "similar".equals(c.getTagName()) && c.getGroupedFileIds().get(0).size() == 2) ? true : null);
        }
    }

    /**
     * Keep on one of two identical photos clears the screen, removes the card, and a reopened
     * screen says it is cleaned up.
     */
    @Test
    public void keepInTheFullViewOnAnIdenticalPairTakesThePairOffItsScreenAndCard() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // putPhoto returns the stored file, whose bytes are copied next.
            File photo = HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis() - DAY, 64, 48);
            // A byte copy under a new name, scanned in, gives two identical photos.
            HostMediaStore.scan(Files.copy(photo.toPath(), photo.toPath().resolveSibling("IMG_0002.jpg")).toFile());
            Activity gallery = openGallery(cloud, List.of());
            awaitBackupEnded();
            gallery.findViewById(id.feature_optimize).performClick();
            Finger.tap(card(gallery, "Identical photos"));
            Activity identical = AppLauncher.follow(gallery, 2000, OptimizeGroupedImagesActivity.class);
            // The viewer is opened on the second photo of the pair.
            Finger.tap(AppState.await(() -> thumbnail(identical, "IMG_0002.jpg")));

            // Same holder pattern as the previous test.
            String[] pages = new String[1];
            AppLauncher.follow(identical, 2000, null, onScreen -> {
                if (onScreen instanceof SyncItemSwipeViewerActivity && pages[0] == null) {
                    // Read before Keep here, so the title still counts both photos of the pair.
                    pages[0] = ((TextView) onScreen.findViewById(id.actionbar_title)).getText().toString();
                    Finger.tap(onScreen.findViewById(id.button_keep));
                    onScreen.onBackPressed();
                }
            });

            assertTrue(pages[0], pages[0].endsWith("/2"));
            // Keeping one photo of a two-photo pair leaves no group, so the grid is empty.
            assertEquals(List.of(), grid(identical));
            // Goes back from the grouped screen to the gallery.
            AppLauncher.back(identical, gallery);
            // Polls until no visible identical-photos card is found; find returning null is what
            // ends the wait.
            AppState.await(() -> find(gallery.getWindow().getDecorView(), v -> v instanceof CleanUpOptionCardView
                    && "Identical photos".contentEquals(((TextView) v.findViewById(id.free_up_type)).getText())) == null
                    ? true : null);

            // the screen opened again as the tab opens it says that they are already cleaned up
            Activity again = AppLauncher.start(new Intent(app, OptimizeGroupedImagesActivity.class)
                    .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", "Identical photos")
                    .putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false)
                    .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", "identical")).get();
            // The screen is started with the same extras the tab would send, so the message
            // reflects the cloud's state, not a stale list.
            assertTrue(again.findViewById(id.message_layout).isShown());
            // The header must be the localized already-cleaned-up text.
            assertEquals(app.getString(R.string.images_already_cleaned_up_header),
                    ((TextView) again.findViewById(id.message_text)).getText().toString());
        }
    }

    /**
     * A push-launched clean-up screen with no server shows the no-network message.
     */
    @Test
    public void aCleanUpPushWhileTheCloudIsUnreachableSaysSoInPlaceOfLoading() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // The cloud closes at the end of this block, so the server is gone for the rest of the
            // test but the account stays signed in.
            AppState.signIn(cloud, EMAIL, MDN);
        }
        // Launched as if from a push, with the tag naming the category.
        Activity pushed = AppLauncher.start(new Intent(app, OptimizeGroupedImagesActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", "identical")).get();

        // Polls until the message layout is shown, since the failed request takes time.
        AppState.await(() -> pushed.findViewById(id.message_layout).isShown() ? true : null);
        assertEquals(app.getString(R.string.no_network_header),
                ((TextView) pushed.findViewById(id.message_text)).getText().toString());
    }

    /**
     * A second sync after the first one must still list the cloud and upload new photos.
     */
    @Test
    public void aSecondSyncAfterTheFirstStillListsAndUploads() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            openGallery(cloud, List.of("IMG_0001.jpg"));
            // The first backup must have succeeded before its work is checked.
            awaitBackupEnded();
            // the first sync's work has ended
            AppState.await(() -> WorkManager.getInstance(app).getWorkInfosByTag(AbstractWorker.Tag.Backup.getTagName())
                    .get().stream().noneMatch(w -> w.getState() == WorkInfo.State.RUNNING) ? true : null);
            // A foreign photo added between syncs tests that the second listing picks up cloud
            // changes.
            backedUpFromAnotherPhone(cloud, "IMG_9001.jpg");

            // the gallery opened again lists the cloud and syncs the new photo
            Activity gallery = openGallery(cloud, List.of("IMG_0002.jpg"));

            // Three complete files: the first upload, the second upload, and the foreign photo,
            // sorted by name.
            assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg", "IMG_9001.jpg"),
                    names(AppState.await(() -> completeInCloud(3))));
            // The foreign photo reaches the grid through the second listing.
            assertTrue(AppState.await(() -> grid(gallery).contains("IMG_9001.jpg") ? true : null));
        }
    }

    /**
     * A periodic run after a triggered sync skips, resets the flag, and does not block the next
     * backup.
     */
    @Test
    public void aPeriodicRunThatSkipsLeavesTheNextBackupToRun() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            openGallery(cloud, List.of("IMG_0001.jpg"));
            awaitBackupEnded();
            // the periodic run after a triggered one skips its sync
            SyncSetting.PeriodicSyncTriggered.setValue(app, true);
            // Periodic source, with both flags false.
            SyncWorker.enqueueSync(SyncWorkSource.Periodic, false, false);
            // The flag returning to FALSE shows the periodic run has been through its check.
            AppState.await(() -> SyncSetting.PeriodicSyncTriggered.getValue(app) == Boolean.FALSE ? true : null);

            // Dated now, so it is newer than IMG_0001.
            HostMediaStore.putPhoto("IMG_0002.jpg", System.currentTimeMillis(), 64, 48);
            SyncWorker.requestSync(app, true);

            // Both photos complete shows the requested sync ran after the skip.
            assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg"), names(AppState.await(() -> completeInCloud(2))));
        }
    }

    /**
     * A second MainActivity over the first must load the grid too.
     */
    @Test
    public void aSecondGalleryOpenedOverTheFirstShowsTheGridToo() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity first = openGallery(cloud, List.of("IMG_0001.jpg"));
            // Waits for the first gallery's grid before opening a second.
            AppState.await(() -> thumbnail(first, "IMG_0001.jpg"));

            // as a notification or a link opens the gallery while it is open
            first.startActivity(new Intent(app, MainActivity.class));
            // Follows from the first activity to whatever settles on top.
            Activity second = AppLauncher.follow(first, 3000, null);

            // It must be a MainActivity and a new instance, not the first one reused.
            assertTrue(second instanceof MainActivity && second != first);
            AppState.await(() -> thumbnail(second, "IMG_0001.jpg"));
        }
    }

    /**
     * With no server, the gallery still shows photos the failed backup scanned.
     */
    @Test
    public void withNoServerTheGalleryOpenedAgainShowsThePhotosItsBackupScanned() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
        }
        // A null cloud is allowed because startGallery skips sign-in once an AccountId exists.
        openGallery(null, List.of("IMG_0001.jpg", "IMG_0002.jpg"));
        // the backup found no server, but its scan put both photos in the app's database
        AppState.await(() -> !SyncWorker.isRunning()
                && SyncSetting.LastSyncResult.getValue(app) == SyncResult.NetworkError ? true : null);

        // Reopened with no new photos, so the grid can only come from the app's own database.
        Activity gallery = openGallery(null, List.of());

        // Polls until both scanned photos are on the grid.
        assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg"),
                AppState.await(() -> grid(gallery).size() == 2 ? grid(gallery) : null));
    }

    /**
     * Signed in (if not yet) with access to the photos, which are on the device, then the gallery as the
     * sign-in screens open it: the activity on screen once it has settled.
     */
    private Activity openGallery(Cloud cloud, List<String> photos) throws Exception {
        // With no target class, follow returns whichever activity is on top once it settles within
        // 3000 ms.
        return AppLauncher.follow(startGallery(cloud, photos), 3000, null);
    }

    /** The same, the gallery just started (its backup starting), before it settles. */
    private Activity startGallery(Cloud cloud, List<String> photos) throws Exception {
        // Signs in only when no account is stored, so tests that signed in earlier or closed the
        // cloud can pass null.
        if (DeviceSetting.AccountId.getValue(app) == null) AppState.signIn(cloud, EMAIL, MDN);
        // Both media read permissions are granted before the gallery starts, so its backup can
        // scan the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // Photo i is dated (i + 1) days back: with THREE, one, two and three days ago.
        for (int i = 0; i < photos.size(); i++) {
            HostMediaStore.putPhoto(photos.get(i), System.currentTimeMillis() - (i + 1) * DAY, 64, 48);
        }
        // Asks MainActivity to refresh from the server on start.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_REFRESH_FROM_SERVER, true);
        // start returns a handle whose get gives the started activity.
        return AppLauncher.start(intent).get();
    }

    /** A photo another phone of the account took and backed up; its app took the fingerprint as this one does. */
    private File backedUpFromAnotherPhone(Cloud cloud, String name) throws Exception {
        // The temp file's own name has extra characters added, so the cloud receives the given
        // name, not this file's name.
        File taken = File.createTempFile(name, ".jpg");
        // A 64×48 all-black RGB image written as JPEG gives real photo bytes to upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", taken);
        // Sends the bytes with the app's own digest, so the cloud record matches what the device
        // would compute.
        cloud.backUpFromAnotherPhone(EMAIL, DeviceSetting.AccountId.getValue(app), name,
                Files.readAllBytes(taken.toPath()), FileDigestUtils.hashFile(taken));
        return taken;
    }

    /**
     * Waits for a stopped worker and a Success result; a run that ends in any other result keeps
     * the wait going until AppState.await gives up.
     */
    private void awaitBackupEnded() throws Exception {
        AppState.await(() -> !SyncWorker.isRunning() && SyncSetting.LastSyncResult.getValue(app) == SyncResult.Success
                ? true : null);
    }

    /**
     * Lists the account's files from the sync endpoint; the filter URL is formatted with the
     * stored AccountId, with no start point and a limit of 100.
     */
    private List<MediaFile> inCloud() throws Exception {
        return new MediaFileSyncClient(app).getFilesSince(app.getString(R.string.api_sync_account_filter_url,
                (String) DeviceSetting.AccountId.getValue(app)), null, 100);
    }

    /** The account's files once there are n, all COMPLETE; else null. */
    private List<MediaFile> completeInCloud(int n) throws Exception {
        // Any other count or any file not yet COMPLETE gives null, which keeps AppState.await
        // polling.
        List<MediaFile> files = inCloud();
        return files.size() == n && files.stream().allMatch(f -> f.fileState == FileState.COMPLETE) ? files : null;
    }

    private static List<String> names(List<MediaFile> files) {
        // Sorted by name so the order the cloud returns files in does not matter.
        return files.stream().map(f -> f.fileName).sorted().collect(Collectors.toList());
    }

    /** The names of the files whose thumbnails the screen's grid shows, as the user scrolls it through. */
    private static List<String> grid(Activity gallery) {
        // Each thumbnail's tag holds its MediaFile. scrolled drops repeated names, so the result
        // is sorted distinct names.
        return scrolled(gallery, v -> v instanceof WatermarkImageView ? ((MediaFile) v.getTag()).fileName : null)
                .stream().sorted().collect(Collectors.toList());
    }

    /** The section headers the grid shows, top to bottom, as the user scrolls it through. */
    private static List<String> sections(Activity gallery) {
        // Keeps first-seen order, so headers come out top to bottom with each label once.
        return scrolled(gallery, v -> v.getId() == id.media_section_header_title ? ((TextView) v).getText().toString() : null);
    }

    /** The date sections of the files, newest first, labelled with the pattern. */
    private static List<String> labels(List<MediaFile> files, String pattern) {
        // Sorted newest first, each date formatted in the default locale, and distinct keeps the
        // first of each label. Files one, two and three days old in the same year give one "yyyy"
        // label.
        return files.stream().sorted((a, b) -> Long.compare(b.fileCreationDate, a.fileCreationDate))
                .map(f -> new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(f.fileCreationDate)))
                .distinct().collect(Collectors.toList());
    }

    /**
     * Polls for the expected sections. If AppState.await ends in an AssertionError, assertEquals
     * reports the expected and the actual lists.
     */
    private static void assertSections(List<String> expected, Activity gallery) throws Exception {
        try {
            AppState.await(() -> sections(gallery).equals(expected) ? true : null);
        } catch (AssertionError e) {
            assertEquals(expected, sections(gallery));
        }
    }

    /** Two fingers on the grid, at a section header's free end (a thumbnail or the title takes a touch itself). */
    private static void pinch(Activity gallery, float fromSpan, float toSpan) {
        // Uses the first visible header title's parent, the whole header row.
        View header = (View) find(gallery.getWindow().getDecorView(), v -> v.getId() == id.media_section_header_title).getParent();
        // Touches 4 pixels from the header's right end, halfway down, where no thumbnail or title
        // takes the touch.
        Finger.pinch(header, header.getWidth() - 4, header.getHeight() / 2f, fromSpan, toSpan);
    }

    /**
     * What the screen's list (the first one shown that scrolls up and down) shows as the user scrolls it from
     * the top to the bottom: the distinct values of the views seen, in order; then it is back at the top.
     */
    private static List<String> scrolled(Activity screen, Function<View, String> seen) {
        // Depth-first, the first visible RecyclerView whose layout manager scrolls vertically.
        RecyclerView list = (RecyclerView) find(screen.getWindow().getDecorView(), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getLayoutManager() != null && ((RecyclerView) v).getLayoutManager().canScrollVertically());
        // Keeps insertion order and drops repeats seen across overlapping scroll positions.
        Set<String> values = new LinkedHashSet<>();
        // A screen without such a list yields an empty list, which callers see as not ready.
        if (list == null) return new ArrayList<>();
        while (list.canScrollVertically(-1)) list.scrollBy(0, -list.getHeight());
        // Reads the visible views at each position until the list can no longer scroll down.
        while (true) {
            List<View> views = new ArrayList<>();
            // Collects only visible views for which seen gives a value.
            collect(list, v -> seen.apply(v) != null, views);
            views.forEach(v -> values.add(seen.apply(v)));
            if (!list.canScrollVertically(1)) break;
            // Half-height steps overlap, so a row cut off at the bottom edge is seen further in on
            // the next pass.
            list.scrollBy(0, list.getHeight() / 2);
        }
        while (list.canScrollVertically(-1)) list.scrollBy(0, -list.getHeight());
        // The list is back at the top, so the next lookup starts from the same place.
        return new ArrayList<>(values);
    }

    /** The Optimize tab's card of a category, once there, the user scrolling the cards to it. */
    private static View card(Activity gallery, String title) throws Exception {
        // Returns null while the tab's cards are missing or the titled card is not found, so
        // AppState.await retries.
        return AppState.await(() -> {
            // Card list located by id; null until the Optimize tab has built it.
            RecyclerView cards = (RecyclerView) find(gallery.getWindow().getDecorView(), v -> v.getId() == id.recycler_view);
            if (cards == null) return null;
            while (cards.canScrollVertically(-1)) cards.scrollBy(0, -cards.getHeight());
            View card;
            // Scrolls down half a page at a time until the titled card is visible or the bottom is
            // reached.
            while ((card = find(cards, v -> v instanceof CleanUpOptionCardView
                    && title.contentEquals(((TextView) v.findViewById(id.free_up_type)).getText()))) == null
                    && cards.canScrollVertically(1)) {
                cards.scrollBy(0, cards.getHeight() / 2);
            }
            // Null if the bottom was reached without the card.
            return card;
        });
    }

    /**
     * Null until a visible thumbnail tagged with that file name exists.
     */
    private static View thumbnail(Activity gallery, String name) {
        return find(gallery.getWindow().getDecorView(),
                v -> v instanceof WatermarkImageView && name.equals(((MediaFile) v.getTag()).fileName));
    }

    /** The photo of this name in the device's media store, once it is there; else null. */
    private File onDevice(String name) {
        // Queries the DATA path of images whose display name equals the argument.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?",
                new String[] {name}, null)) {
            // Takes the first matching row only; no row gives null.
            File file = c.moveToFirst() ? new File(c.getString(0)) : null;
            // A zero-length file counts as not yet downloaded.
            return file != null && file.length() > 0 ? file : null;
        }
    }

    /**
     * Waits for a visible TextView with exactly this text, then clicks it.
     */
    private static void click(View root, String text) throws Exception {
        AppState.await(() -> find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())))
                .performClick();
    }

    /**
     * First match in preorder: a parent before its children, earlier children before later ones.
     */
    private static View find(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden and gone views
        // are never matched.
        if (view.getVisibility() != View.VISIBLE) return;
        // The view is tested before its children, which keeps find's preorder.
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }
}
