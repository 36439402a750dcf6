/*
 * Runs the app's album, explore, people, throwback and style screens against a local Cloud server.
 * In most tests backedUpGallery first signs in, writes some dated photos to the device, starts
 * MainActivity and waits until the cloud lists them as backed up. User steps go through small view
 * finders (thumbnails, tile, photo, style, offerCard) that return null until their view is there,
 * so each is wrapped in AppState.await. The file's click refuses views that are not shown and
 * enabled. Outcomes are checked on screen, through VaultApiClient against what the cloud holds, or
 * by counting lines in the cloud's printed request log. One test also replaces the process-wide
 * ProxySelector to hold a request in flight, and always puts the old one back.
 */
package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.AlbumItemSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreGroupActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.activity.ExplorePeopleItemActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.StyleTransferActivity;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.dialog.PrivacyPolicyDialogFragment;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.fragment.GalleryOfferCardStyleTransferFragment;
import com.renratro.android.mediabackup.vault.fragment.GalleryOfferThrowbacksFragment;
import com.renratro.android.mediabackup.vault.fragment.MainGalleryFragment;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.renratro.android.obfuscated.AlbumStore;
import com.renratro.android.obfuscated.DocumentBackupPopup;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.MediaFileSyncClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Albums, explore, people, throwbacks and style transfer, through the app's screens against the backup
 * cloud's replacement, and the rules they rest on.
 */
@RunWith(HostRunner.class)
public class ExploreAlbumsShareTest {

    /**
     * The sign-in identity passed to AppState.signIn in backedUpGallery.
     */
    private static final String EMAIL = "user@example.com";
    private static final String MDN = "2015550123";
    /**
     * Milliseconds in a day, used for the photo dates in backedUpGallery.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void anAlbumMadeOnExploresAlbumsTabIsListedWithItsPhotosRenamedAndDeleted() throws Exception {
        // The Cloud is closed by try-with-resources, so it is stopped even when an assertion
        // fails.
        try (Cloud cloud = new Cloud().start()) {
            // Three backed-up photos; the album takes two of them.
            MainActivity main = backedUpGallery(cloud, 3);
            main.findViewById(R.id.feature_explore).performClick();
            // The Albums tab's create button for an empty list, tapped once Explore shows it.
            click(AppState.await(() -> main.findViewById(R.id.album_empty_layout_button)));
            Dialog titleDialog = ShadowDialog.getLatestDialog();
            type(titleDialog.findViewById(R.id.album_title_dialog_edit_text), "Trip");
            titleDialog.findViewById(R.id.album_title_dialog_save).performClick();

            // Saving the title opens the photo picker.
            AlbumItemSelectionActivity picker = (AlbumItemSelectionActivity) AppLauncher.follow(main,
                    AppLauncher.SCREEN_WAIT_MILLIS, AlbumItemSelectionActivity.class);
            // Waits until at least two thumbnails show; the last two listed are tapped.
            List<View> shown = AppState.await(() -> thumbnails(picker, 2));
            click(shown.get(shown.size() - 1));
            click(shown.get(shown.size() - 2));
            Finger.tap(picker.findViewById(R.id.activity_album_item_selection_button));
            Activity album = AppLauncher.follow(picker, AppLauncher.SCREEN_WAIT_MILLIS, AlbumViewActivity.class);

            // Checked in the cloud, not on screen: albumFiles is null until an album of that name
            // exists there.
            assertEquals(2, AppState.await(() -> albumFiles("Trip")).size());
            album.finish();
            TextView tile = AppState.await(() -> tile(main, "Trip"));
            // The subtitle must be the app's number_items text for 2, found next to the title
            // under its parent.
            assertEquals(app.getString(com.renratro.android.mediabackup.vault.R.string.number_items, 2),
                    ((TextView) ((View) tile.getParent()).findViewById(R.id.explore_item_subtitle)).getText().toString());

            // The title's grandparent is the whole tile item, which takes the tap.
            click((View) tile.getParent().getParent());
            album = AppLauncher.follow(main, AppLauncher.SCREEN_WAIT_MILLIS, AlbumViewActivity.class);
            // the phone turned: the album screen comes back with its album
            album = AppLauncher.recreate(album);
            click(action(album, com.renratro.android.mediabackup.vault.R.string.albums_bottom_rename));
            titleDialog = ShadowDialog.getLatestDialog();
            type(titleDialog.findViewById(R.id.album_title_dialog_edit_text), "Lisbon trip");
            titleDialog.findViewById(R.id.album_title_dialog_save).performClick();
            // The renamed album still holds both files under its new name.
            assertEquals(2, AppState.await(() -> albumFiles("Lisbon trip")).size());

            click(action(album, com.renratro.android.mediabackup.vault.R.string.albums_bottom_delete));
            RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.delete_options_list);
            // The first of the delete options in the dialog is taken.
            click(AppState.await(() -> options.getChildAt(0)));
            // Waits until the cloud lists no albums at all.
            AppState.await(() -> new VaultApiClient(app).getAlbums().isEmpty() ? true : null);
            // Exactly one album DELETE in the cloud's log, with the signed-in account's id in the
            // path.
            assertEquals(1, cloud.printed("DELETE /api/accounts/" + DeviceSetting.AccountId.getValue(app) + "/albums/"));
        }
    }

    @Test
    public void anAlbumMadeFromAMultiSelectOnTheGalleryHoldsTheSelectedPhotos() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            MainActivity main = backedUpGallery(cloud, 3);
            List<View> shown = AppState.await(() -> thumbnails(main, 2));
            View first = shown.get(shown.size() - 1);
            // A long press starts multi-select on one thumbnail; the next tap adds a second.
            first.performLongClick();
            click(shown.get(shown.size() - 2));
            View bar = main.findViewById(R.id.activity_main_multi_select_view);
            // The multi-select bar must be visible once the selection has started.
            assertEquals(View.VISIBLE, bar.getVisibility());
            click(bar.findViewById(R.id.bottom_sheet_dialog_multi_select_add));

            Activity chooser = AppLauncher.follow(main, AppLauncher.SCREEN_WAIT_MILLIS, AlbumSelectionActivity.class);
            RecyclerView albums = chooser.findViewById(R.id.activity_album_selection_recycler_view);
            // The chooser's first row is tapped; a title dialog follows, in which the album is
            // named.
            click(AppState.await(() -> albums.getChildAt(0)));
            Dialog titleDialog = AppState.await(ShadowDialog::getLatestDialog);
            type(titleDialog.findViewById(R.id.album_title_dialog_edit_text), "Picked");
            titleDialog.findViewById(R.id.album_title_dialog_save).performClick();
            Activity album = AppLauncher.follow(chooser, AppLauncher.SCREEN_WAIT_MILLIS, AlbumViewActivity.class);

            assertEquals(2, AppState.await(() -> albumFiles("Picked")).size());
            // Back to the gallery, Back again leaves its selection: Explore's Albums tab lists the album at once
            AppLauncher.back(album, main);
            main.onBackPressed();
            Finger.tap(main.findViewById(R.id.feature_explore));
            TextView tile = AppState.await(() -> tile(main, "Picked"));
            assertEquals(app.getString(com.renratro.android.mediabackup.vault.R.string.number_items, 2),
                    ((TextView) ((View) tile.getParent()).findViewById(R.id.explore_item_subtitle)).getText().toString());
        }
    }

    @Test
    public void exploreListsTheServersGroupsAndALocalSearchFindsAPlace() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            MainActivity main = backedUpGallery(cloud, 3);

            main.findViewById(R.id.feature_explore).performClick();
            // serverTile accepts the Places tile only once its placeholder image is gone, that is,
            // once the server's group has replaced it.
            TextView places = AppState.await(() -> serverTile(main, "Places"));
            assertNotNull(places);
            // a place opens with its photos, and they stay when the phone turns
            Finger.tap((View) places.getParent().getParent());
            Activity group = AppLauncher.follow(main, AppLauncher.SCREEN_WAIT_MILLIS, ExploreGroupActivity.class);
            RecyclerView placesList = group.findViewById(R.id.activity_explore_group_main_recycler_view);
            Finger.tap(AppState.await(() -> placesList.getChildAt(0)));
            // The place screen is recreated right after it opens, before its photos are checked.
            Activity place = AppLauncher.recreate(AppLauncher.follow(group, AppLauncher.SCREEN_WAIT_MILLIS,
                    ExploreItemActivity.class));
            assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg"),
                    AppState.await(() -> photos(place).size() == 3 ? photos(place) : null));
            AppLauncher.back(place, group);
            AppLauncher.back(group, main);
            TextView search = main.findViewById(R.id.search_bar_field);
            // Partial text; the search tags list is then waited on for a row starting with the
            // full place name.
            type(search, "Lisb");
            RecyclerView found = main.findViewById(R.id.rv_search_tags);
            AppState.await(() -> text(found, text -> text.startsWith("Lisbon")));
        }
    }

    @Test
    public void withConsentThePeopleTheCloudFoundShowAndOneIsNamed() throws Exception {
        // Tab-separated lines for the cloud: a file name, a person and four comma-separated
        // numbers. Ana is on two photos and Bruno on one, so two people are found.
        File faces = File.createTempFile("faces", ".txt");
        Files.write(faces.toPath(), List.of("IMG_0001.jpg\tAna\t10,10,90,90", "IMG_0002.jpg\tAna\t20,20,80,80",
                "IMG_0003.jpg\tBruno\t5,5,60,60"));
        // Built without start, so the faces file can be set in its options before the server runs.
        try (Cloud cloud = new Cloud()) {
            cloud.options.facesFile = faces;
            cloud.start();
            MainActivity main = backedUpGallery(cloud, 3);
            // Two people: Ana and Bruno; the first row opened is expected to be Ana.
            ExplorePeopleItemActivity person = consentAndOpenFirstPerson(main, 2);
            AppState.await(() -> photos(person).size() >= 2 ? true : null);
            // A second more of main-looper time, so late rows settle before the exact list check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Ana's two photos only, not Bruno's.
            assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg"), photos(person));
            shadowOf(person).clickMenuItem(R.id.people_items_add_name);
            // The name dialog is a DialogFragment, found by its tag once it is there.
            DialogFragment nameDialog = AppState.await(() -> (DialogFragment) person.getSupportFragmentManager().findFragmentByTag("add-name"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the user reads it; the keyboard comes up
            type(nameDialog.requireView().findViewById(R.id.dialog_edit_text), "Ana Silva");
            click(nameDialog.requireView().findViewById(R.id.dialog_save));

            // Waits until the cloud's person list has one named as typed.
            AppState.await(() -> new VaultApiClient(app).getAllPerson(0, null).faces.stream()
                    .anyMatch(persona -> "Ana Silva".equals(persona.name)) ? true : null);

            // a wrong face: selected, its tag removed through the selection's bar
            AppState.await(() -> photo(person, "IMG_0002.jpg")).performLongClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bar slides up
            Finger.tap(person.findViewById(R.id.view_throwback_bottom_remove));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.removeTagBtn));
            // Waits for exactly one faces DELETE in the cloud's log for the removal.
            AppState.await(() -> cloud.printed("DELETE /api/accounts/" + DeviceSetting.AccountId.getValue(app) + "/personas/faces") == 1 ? true : null);
        } finally {
            faces.delete();
        }
    }

    @Test
    public void aTagRemovedFromTwoOfAPersonsThreePhotosLeavesTheOneAndBackLeavesWhileTheMessageShows() throws Exception {
        File faces = File.createTempFile("faces", ".txt");
        // Ana is on all three photos, so a single person is found.
        Files.write(faces.toPath(), List.of("IMG_0001.jpg\tAna\t10,10,90,90", "IMG_0002.jpg\tAna\t20,20,80,80",
                "IMG_0003.jpg\tAna\t5,5,60,60"));
        try (Cloud cloud = new Cloud()) {
            cloud.options.facesFile = faces;
            cloud.start();
            MainActivity main = backedUpGallery(cloud, 3);
            // the phone turned: the person's screen comes back with the person
            ExplorePeopleItemActivity person = (ExplorePeopleItemActivity) AppLauncher.recreate(
                    consentAndOpenFirstPerson(main, 1));

            AppState.await(() -> photo(person, "IMG_0001.jpg")).performLongClick();
            Finger.tap(AppState.await(() -> photo(person, "IMG_0002.jpg")));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bar slides up
            Finger.tap(person.findViewById(R.id.view_throwback_bottom_remove));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.removeTagBtn));
            // the grid drops the two at once, while "Tag removed" shows; Back then leaves without a crash
            AppState.await(() -> photos(person).equals(List.of("IMG_0003.jpg")) ? true : null);
            assertTrue(person.findViewById(com.google.android.material.R.id.snackbar_text).isShown());
            AppLauncher.back(person, main);
            // Three seconds of main-looper time let Back finish; the person screen must then be
            // destroyed.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(person.isDestroyed());
        } finally {
            faces.delete();
        }
    }

    @Test
    public void aTagRemovedInTheViewerWhileTheLastRemovalIsOnItsWayStillReachesTheCloud() throws Exception {
        File faces = File.createTempFile("faces", ".txt");
        Files.write(faces.toPath(), List.of("IMG_0001.jpg\tAna\t10,10,90,90", "IMG_0002.jpg\tAna\t20,20,80,80",
                "IMG_0003.jpg\tAna\t5,5,60,60"));
        // the removal the app sends waits on its way until the user has also removed a tag in the viewer
        CountDownLatch sending = new CountDownLatch(1);
        CountDownLatch removedInViewer = new CountDownLatch(1);
        // The previous selector, used for every request and put back in finally.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the first request to a path ending in /personas/faces made from inside a
                // method named removeFaces, found by scanning the current stack, is held; later
                // ones pass through.
                if (uri.getPath().endsWith("/personas/faces") && Arrays.stream(new Throwable().getStackTrace())
                        .anyMatch(frame -> frame.getMethodName().equals("removeFaces")) && sending.getCount() > 0) {
                    sending.countDown();
                    try {
                        // Blocks that request's thread until the viewer's removal has been made.
                        removedInViewer.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Every request, held or not, then goes through the previous selector.
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                direct.connectFailed(uri, address, e);
            }
        });
        try (Cloud cloud = new Cloud()) {
            cloud.options.facesFile = faces;
            cloud.start();
            MainActivity main = backedUpGallery(cloud, 3);
            ExplorePeopleItemActivity person = consentAndOpenFirstPerson(main, 1);
            AppState.await(() -> photo(person, "IMG_0001.jpg")).performLongClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bar slides up
            Finger.tap(person.findViewById(R.id.view_throwback_bottom_remove));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.removeTagBtn));
            // Waits until the grid's removal has reached the selector and is held there.
            AppState.await(() -> sending.getCount() == 0 ? true : null);

            Finger.tap(AppState.await(() -> photo(person, "IMG_0002.jpg")));
            Activity viewer = AppLauncher.follow(person, AppLauncher.SCREEN_WAIT_MILLIS, SyncItemSwipeViewerActivity.class);
            Finger.tap(viewer.findViewById(R.id.button_remove_item));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.removeTagBtn));
            // Releases the held request after the viewer's removal.
            removedInViewer.countDown();
            AppState.await(() -> cloud.printed("DELETE /api/accounts/" + DeviceSetting.AccountId.getValue(app) + "/personas/faces") == 1 ? true : null);
            AppLauncher.back(viewer, person);
            // the cloud keeps Ana on the one photo whose tag the user left
            AppState.await(() -> new VaultApiClient(app).getAllFaces(0, null).files.size() == 1 ? true : null);
        } finally {
            // Counted down again here so that a held request is never left blocked when the test
            // fails before the release; then the old selector is restored.
            removedInViewer.countDown();
            ProxySelector.setDefault(direct);
            faces.delete();
        }
    }

    /** In Explore the user gives consent to face grouping, sees the cloud's people and opens the first. */
    private ExplorePeopleItemActivity consentAndOpenFirstPerson(MainActivity main, int peopleFound) throws Exception {
        main.findViewById(R.id.feature_explore).performClick();
        // The activate button is tapped once it is shown.
        click(AppState.await(() -> shown(main.findViewById(R.id.activate))));
        // The consent dialog lives in the explore fragment's child fragment manager under its tag.
        PrivacyPolicyDialogFragment consent = AppState.await(() -> (PrivacyPolicyDialogFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_explore).getChildFragmentManager().findFragmentByTag("privacy-policy-update"));
        // Ticks the box, then accepts.
        click(consent.requireView().findViewById(R.id.consent_box));
        click(consent.requireView().findViewById(R.id.btn_accept));
        RecyclerView people = main.findViewById(R.id.fragment_explore_people_recycler_view);
        // Waits for exactly peopleFound rows in the people list before opening the first.
        AppState.await(() -> people.getChildCount() == peopleFound ? true : null);
        Finger.tap(people.getChildAt(0));
        return (ExplorePeopleItemActivity) AppLauncher.follow(main, AppLauncher.SCREEN_WAIT_MILLIS,
                ExplorePeopleItemActivity.class);
    }

    @Test
    public void aFileIsFoundInTheAlbumsThatHoldItsWholeId() {
        // Stored locally only; no cloud is involved.
        Album album = new Album();
        album.albumId = "trip";
        album.name = "Trip";
        album.fileIds.add("1234");
        album.operation = Album.Operation.None;
        AlbumStore.getInstance().save(album);

        // 1234 matches in full; 123, only a prefix of it, matches no album.
        assertEquals(1, AlbumStore.getInstance().findByFileId("1234").size());
        assertEquals(0, AlbumStore.getInstance().findByFileId("123").size());
    }

    @Test
    public void aThrowbackOfLastYearsPhotosIsSavedAsAVideoAndSharedAsALink() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // Four photos: entries 2 and 3 of the dates are 366 and 367 days old, the pair the
            // year-ago throwback holds.
            MainActivity main = backedUpGallery(cloud, 4);
            RecyclerView throwbacks = offerCard(main, GalleryOfferThrowbacksFragment.class)
                    .findViewById(R.id.view_gallery_feature_throwbacks_recycler_view);
            AppState.await(() -> throwbacks.getChildAt(0));
            // last year's photos are one throwback, though both the server and the device find them
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < throwbacks.getChildCount(); i++) {
                // Each row's second child is its title.
                titles.add(((TextView) ((ViewGroup) throwbacks.getChildAt(i)).getChildAt(1)).getText().toString());
            }
            assertEquals(List.of(app.getString(com.renratro.android.mediabackup.vault.R.string.throwback_a_year_ago)), titles);
            click(throwbacks.getChildAt(0));
            ThrowbackActivity throwback = (ThrowbackActivity) AppLauncher.follow(main, AppLauncher.SCREEN_WAIT_MILLIS,
                    ThrowbackActivity.class);
            // Worked: of the four photos, two are a year old, so the throwback holds two files.
            assertEquals(2, ThrowbackActivity.getCurrentItem().mediaFiles.size());

            View save = throwback.findViewById(R.id.activity_throwback_save_button);
            click(save);
            // Waits until Save is disabled, taken here as the video having been written.
            AppState.await(() -> save.isEnabled() ? null : true);
            // The first file in the Throwbacks folder under the downloader's directory.
            File video = new File(new MediaDownloader(app).getDownloadDirectory(), "Throwbacks").listFiles()[0];
            byte[] start = Arrays.copyOf(Files.readAllBytes(video.toPath()), 5);
            // an H.264 stream: a start code, then the sequence parameter set of its first key frame
            assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67}, start);

            click(throwback.findViewById(R.id.activity_throwback_share_button));
            Intent chooser = AppState.await(() -> shadowOf(throwback).getNextStartedActivity());
            // the user picks the app's own entry the chooser lists first: a link to the video
            Activity linkScreen = AppLauncher.start((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).get();
            Intent linkChooser = AppState.await(() -> shadowOf(linkScreen).getNextStartedActivity());
            // The link is the EXTRA_TEXT of the intent inside the second chooser.
            String link = ((Intent) linkChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // Exactly one share POST answered 200 in the cloud's log.
            assertEquals(1, cloud.printed("POST /api/accounts/" + DeviceSetting.AccountId.getValue(app) + "/collections/share -> 200"));
            // The cloud serves the link's path; the page must name the video with its type and
            // size in bytes.
            String page = cloud.call("GET", Uri.parse(link).getPath(), null);
            assertTrue(page, page.contains(video.getName() + "</a> (video/mp4, " + video.length() + " bytes) <b>highlight</b>"));
        }
    }

    @Test
    public void aStyleOfferOpensAndItsStyleIsSavedAndShared() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            MainActivity main = backedUpGallery(cloud, 2);
            // Two photos; IMG_0001, taken a minute before, is the newest one, read below as the
            // expected output.
            StyleTransferActivity offer = pickStyle(main, "Amber");
            // the replacement paints no styles: a style's result is the latest photo itself
            byte[] photo = Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Camera/IMG_0001.jpg").toPath());

            View save = offer.findViewById(R.id.activity_style_transfer_save_button);
            click(save);
            // Save turns off at once after the tap.
            assertFalse(save.isEnabled());
            File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    app.getString(com.renratro.android.mediabackup.vault.R.string.syncAppFolderName));
            // The first file in the app's folder under Pictures, named with the style as its
            // suffix.
            File saved = pictures.listFiles()[0];
            assertTrue(saved.getName(), saved.getName().endsWith("_Amber.jpg"));
            assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));

            click(offer.findViewById(R.id.activity_style_transfer_share_button));
            Intent chooser = shadowOf(offer).getNextStartedActivity();
            // The stream inside the chooser's intent is read back through the content resolver and
            // compared byte for byte.
            Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = app.getContentResolver().openInputStream(shared)) {
                assertArrayEquals(photo, in.readAllBytes());
            }

            // leaving asks for a rating once: a star, then Send, and the dialog thanks the user
            offer.onBackPressed();
            // A second of main-looper time for the rating dialog; four stars, then Send, must
            // change its title.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the dialog comes up
            Dialog feedback = ShadowDialog.getLatestDialog();
            Finger.tap(feedback.findViewById(R.id.feedback_dialog_star_4));
            Finger.tap(feedback.findViewById(R.id.feedback_dialog_send_button));
            assertEquals("Thank you", ((TextView) feedback.findViewById(R.id.feedback_dialog_title)).getText().toString());
        }
    }

    @Test
    public void leavingTheStyleScreenRightAfterAStyleIsPickedReturnsToTheGallery() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            MainActivity main = backedUpGallery(cloud, 2);
            StyleTransferActivity offer = pickStyle(main, "Amber");

            // Back at once: the rating asked for is closed, and the screen goes before the style fades in
            offer.onBackPressed();
            // Idles until the rating dialog is up, so it can be closed.
            ShadowLooper.idleMainLooper();
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.feedback_dialog_close));
            AppLauncher.back(offer, main);
            // A second of main-looper time after Back; the style screen must be destroyed and the
            // gallery still running.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(offer.isDestroyed());
            assertFalse(main.isFinishing());
        }
    }

    // ---- rules ----

    @Test
    public void anAlbumTitleOfBlanksCannotBeSaved() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // One photo is enough; only the dialog's rule is checked.
            MainActivity main = backedUpGallery(cloud, 1);
            main.findViewById(R.id.feature_explore).performClick();
            click(AppState.await(() -> main.findViewById(R.id.album_empty_layout_button)));
            Dialog titleDialog = ShadowDialog.getLatestDialog();
            View save = titleDialog.findViewById(R.id.album_title_dialog_save);
            // Disabled with an empty title, and still disabled after three spaces.
            assertFalse(save.isEnabled());
            type(titleDialog.findViewById(R.id.album_title_dialog_edit_text), "   ");
            assertFalse(save.isEnabled());
        }
    }

    @Test
    public void consentUntickedKeepsAcceptOff() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            MainActivity main = backedUpGallery(cloud, 1);
            main.findViewById(R.id.feature_explore).performClick();
            click(AppState.await(() -> shown(main.findViewById(R.id.activate))));
            PrivacyPolicyDialogFragment consent = AppState.await(() -> (PrivacyPolicyDialogFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.activity_main_explore).getChildFragmentManager().findFragmentByTag("privacy-policy-update"));
            View box = consent.requireView().findViewById(R.id.consent_box);
            View accept = consent.requireView().findViewById(R.id.btn_accept);
            assertFalse(accept.isEnabled());
            // Two taps leave the box unticked again.
            click(box);
            click(box);
            assertFalse(accept.isEnabled());
        }
    }

    @Test
    public void theComingSoonPopupOpensOnce() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity main = backedUpGallery(cloud, 1);
            // Two more starts, each clearing the task, making three starts with backedUpGallery's.
            for (int start = 2; start <= 3; start++) {
                main.startActivity(new Intent(app, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // Waits for the newly started activity and carries on from it.
                main = AppLauncher.follow(main, 3000, null);
            }
            // not on the first start (MainActivityShown is not set yet), on the second, not again
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(DocumentBackupPopup.class::isInstance).count());
        }
    }

    // ---- the user's steps ----

    /**
     * Signed in, with photos on the device taken today, days ago and a year ago (the rest), MainActivity
     * started as the sign-in starts it, and the photos backed up.
     */
    private MainActivity backedUpGallery(Cloud cloud, int photos) throws Exception {
        AppState.signIn(cloud, EMAIL, MDN);
        // Images, video and notification permissions are granted before MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        long now = System.currentTimeMillis();
        // Taken times: a minute, 3 days, 366, 367, 40 and 800 days ago. Photo i takes entry i, so
        // more than six photos would run past the array.
        long[] taken = {now - 60_000, now - 3 * DAY, now - 366 * DAY, now - 367 * DAY, now - 40 * DAY, now - 800 * DAY};
        for (int i = 0; i < photos; i++) {
            // Named IMG_0001 upward, 640 by 480 each.
            HostMediaStore.putPhoto("IMG_000" + (i + 1) + ".jpg", taken[i], 640, 480, 38.72, -9.14);
        }
        Intent signedIn = new Intent(app, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
        MainActivity main = (MainActivity) AppLauncher.follow(AppLauncher.start(signedIn).get(),
                AppLauncher.SCREEN_WAIT_MILLIS, MainActivity.class);
        // The account's listing URL, built from the app's string with the account id.
        String listing = app.getString(com.renratro.android.mediabackup.vault.R.string.api_sync_account_filter_url,
                (String) DeviceSetting.AccountId.getValue(app));
        // Waits until the cloud's listing, asked for up to 100 files, holds as many COMPLETE files
        // as photos were written.
        AppState.await(() -> new MediaFileSyncClient(app).getFilesSince(listing, null, 100).stream()
                .filter(file -> file.fileState == FileState.COMPLETE).count() == photos ? true : null);
        return main;
    }

    /** The user opens the gallery's style offer and taps this style. */
    private static StyleTransferActivity pickStyle(MainActivity main, String name) throws Exception {
        // The style offer's card is tapped; the style is then tapped by its name once listed.
        click(offerCard(main, GalleryOfferCardStyleTransferFragment.class));
        StyleTransferActivity offer = (StyleTransferActivity) AppLauncher.follow(main, AppLauncher.SCREEN_WAIT_MILLIS,
                StyleTransferActivity.class);
        RecyclerView styles = offer.findViewById(R.id.activity_style_transfer_recycler_view);
        click(AppState.await(() -> style(styles, name)));
        return offer;
    }

    /** The gallery header's card of this offer, once loaded, swiped to. */
    private static View offerCard(MainActivity main, Class<? extends Fragment> offer) throws Exception {
        // activeOffers holds the header's offer fragments; the page is the index of the first one
        // of the wanted class.
        MainGalleryFragment gallery = (MainGalleryFragment) main.mediaFragment;
        int page = AppState.await(() -> {
            for (int i = 0; i < gallery.activeOffers.size(); i++) {
                if (offer.isInstance(gallery.activeOffers.get(i))) return i;
            }
            return null;
        });
        ViewPager2 pager = AppState.await(() -> shown(main.findViewById(R.id.header_gallery_features_view_pager)));
        // Moves without smooth scrolling, then waits for that offer's view to be shown.
        pager.setCurrentItem(page, false);
        return AppState.await(() -> shown(gallery.activeOffers.get(page).getView()));
    }

    /** The view once it is on screen. */
    private static <V extends View> V shown(V view) {
        // Null, the value this file's wait lambdas use for not yet, until the view exists and is
        // shown with all its parents.
        return view != null && view.isShown() ? view : null;
    }

    /** A tap: it reaches only a view that is shown and enabled. */
    private static void click(View view) {
        // performClick on its own does not check enabled, so the assertion makes a disabled or
        // hidden view fail the test instead of taking the tap.
        assertTrue("not on screen: " + view, view.isShown() && view.isEnabled());
        view.performClick();
    }

    private static void type(View field, String text) {
        // Focus first, as a user's typing would have it; the cast fails for a view that is not a
        // TextView.
        field.requestFocus();
        ((TextView) field).setText(text);
    }

    /** The thumbnails the screen's grid shows, once at least that many show. */
    private static List<View> thumbnails(Activity screen, int count) {
        // Null while the screen has no gallery grid.
        RecyclerView grid = screen.findViewById(R.id.media_fragment_gallery_view);
        if (grid == null) return null;
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof WatermarkImageView) shown.add(grid.getChildAt(i));
        }
        // With fewer than count shown, scrolls a quarter of the grid's height and returns null, so
        // the next try sees further rows.
        if (shown.size() >= count) return shown;
        // the photos are under date sections: the user scrolls down to see more
        grid.scrollBy(0, grid.getHeight() / 4);
        return null;
    }

    /** The names of the photos whose thumbnails the screen shows, in name order. */
    private static List<String> photos(Activity screen) {
        List<View> thumbnails = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), WatermarkImageView.class, thumbnails);
        // Each thumbnail's tag is its MediaFile, whose file name is taken.
        return thumbnails.stream().map(v -> ((MediaFile) v.getTag()).fileName).sorted().collect(Collectors.toList());
    }

    private static void collect(View view, Class<? extends View> type, List<View> found) {
        // Only shown views are kept; hidden children are still walked.
        if (type.isInstance(view) && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The Explore tile whose title is this, once listed. */
    private static TextView tile(Activity screen, String title) {
        List<TextView> titles = new ArrayList<>();
        // Every view with the title id is cast to TextView; only a shown one with the exact title
        // is returned.
        collect(screen.getWindow().getDecorView(), R.id.explore_item_title, titles);
        return titles.stream().filter(view -> view.getText().toString().equals(title) && view.isShown()).findFirst().orElse(null);
    }

    /** A top-category tile with this title that is the server's group, not a placeholder. */
    private static TextView serverTile(Activity screen, String title) {
        TextView tile = tile(screen, title);
        if (tile == null) return null;
        View item = (View) tile.getParent().getParent();
        // A GONE placeholder image marks the tile as the server's group.
        return item.findViewById(R.id.explore_item_place_holder_image).getVisibility() == View.GONE ? tile : null;
    }

    private static void collect(View view, int id, List<TextView> found) {
        // Adds every view with the id, shown or not; tile filters them afterwards.
        if (view.getId() == id) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The first row of the list whose text matches, once shown. */
    private static TextView text(RecyclerView list, Predicate<String> matches) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows that are TextViews themselves are matched.
            if (row instanceof TextView && matches.test(((TextView) row).getText().toString())) return (TextView) row;
        }
        return null;
    }

    /** The thumbnail of the photo of this name on the screen's grid, once shown. */
    private static View photo(Activity screen, String name) {
        // Any count of one or more will do; when none show, thumbnails still scrolls the grid.
        List<View> shown = thumbnails(screen, 1);
        for (int i = 0; shown != null && i < shown.size(); i++) {
            View item = shown.get(i);
            // A view whose tag is not a MediaFile is skipped.
            if (item.getTag() instanceof MediaFile && name.equals(((MediaFile) item.getTag()).fileName)) return item;
        }
        return null;
    }

    /** The style thumbnail of this name, once listed. */
    private static View style(RecyclerView styles, String name) {
        for (int i = 0; i < styles.getChildCount(); i++) {
            View item = styles.getChildAt(i);
            // Matched by the Style in the item's tag, not by any text on screen.
            if (item.getTag() instanceof StyleTransfer.Style && name.equals(((StyleTransfer.Style) item.getTag()).styleName)) return item;
        }
        return null;
    }

    /** The album screen's bottom action with this label. */
    private static View action(Activity album, int label) {
        ViewGroup bar = album.findViewById(R.id.activity_album_view_bottom);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            // Each child of the bar is taken as a TextView and compared by its label; no match
            // fails the test.
            if (((TextView) button).getText().toString().equals(album.getString(label))) return button;
        }
        throw new AssertionError("no action " + album.getString(label));
    }

    // ---- what the cloud holds ----

    /** The file ids of the cloud's album with this name, once the cloud holds it. */
    private List<String> albumFiles(String name) throws Exception {
        // Returns the first cloud album of that name, or null while there is none.
        for (Album album : new VaultApiClient(app).getAlbums()) {
            if (name.equals(album.name)) return album.fileIds;
        }
        return null;
    }
}
