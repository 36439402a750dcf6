/*
 * Drives the app's Firebase messaging service with data pushes built in the test and follows each
 * one to its effect: the notification in the tray, the screen or link a tap opens, the backup
 * command reaching the cloud, the analytics event queued on disk, and the answers of the SSO
 * service. Results that arrive later are polled through AppState.await, whose supplier returns
 * null until the awaited thing exists. Tests that need an account start a Cloud in
 * try-with-resources and call AppState.signIn before pushing, so the push acts on a signed-in app.
 */
package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.provisioning.sso.SingleSignOnInterface;
import com.renratro.android.lib.provisioning.sso.SingleSignOnService;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.SplashActivity;
import com.renratro.android.mediabackup.vault.activity.VP1WelcomeActivity;
import com.renratro.android.mediabackup.vault.fullstory.AppNotificationPopupActivity;
import com.renratro.android.mediabackup.vault.fullstory.CustomMessagingService;
import com.renratro.android.mediabackup.vault.notifications.LocalNotifications;
import com.renratro.android.obfuscated.AuthData;
import com.renratro.android.obfuscated.MediaFileSyncClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes, reminders and the SSO service: what reaches the user, the command worker and a sibling app. */
@RunWith(HostRunner.class)
public class PushTest {

    private static final String EMAIL = "user@example.com";
    private static final String MDN = "2015550123";

    /**
     * The Robolectric application: DeviceSetting values written here are the ones the app under
     * test reads, and the reverse.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A data push as Firebase hands it to the app's messaging service: its sender, id and data fields. */
    private static void push(String... data) {
        // Arguments alternate key, value, so push("title", "Hi") puts title=Hi; an odd count fails
        // on data[i + 1]. The sender and a nanoTime-based message id are added first, so each push
        // has its own id.
        Bundle extras = new Bundle();
        extras.putString("from", "000000000000");
        extras.putString("google.message_id", "0:" + System.nanoTime());
        for (int i = 0; i < data.length; i += 2) extras.putString(data[i], data[i + 1]);
        // A fresh service is created for each push, and onMessageReceived runs synchronously on
        // the test thread.
        Robolectric.buildService(CustomMessagingService.class).create().get().onMessageReceived(new RemoteMessage(extras));
    }

    /** The notification in the tray, once there is one. */
    private Notification shown() throws Exception {
        // Only the first active notification is returned, so each test expects a single one in the
        // tray.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return AppState.await(() -> {
            StatusBarNotification[] active = manager.getActiveNotifications();
            return active.length > 0 ? active[0].getNotification() : null;
        });
    }

    @Test
    public void popupPushIsShownItsTapOpensThePopupAndTheButtonItsLink() throws Exception {
        String link = "https://www.example.com/offer?type=button&typeName=offer";
        // displaySource Popup makes the tap open the popup screen rather than the url, and
        // popupButtonText and popupButtonValue fill its button.
        push("campaignName", "spring", "title", "Your spring photos", "mp_message", "Relive them",
                "url", "mediavault://explore", "displaySource", "Popup",
                "popupButtonText", "Take a look", "popupButtonValue", link);

        Notification notification = shown();
        assertEquals("Your spring photos", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent does what a tap does; the activity it starts is then read
        // from the application's shadow and built by AppLauncher.
        notification.contentIntent.send();
        Activity popup = AppLauncher.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();

        assertTrue("on screen: " + popup, popup instanceof AppNotificationPopupActivity);
        TextView message = popup.findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_notification_popup_message);
        assertEquals("Relive them", message.getText().toString());
        Button button = popup.findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_notification_popup_ok);
        assertEquals("Take a look", button.getText().toString());
        button.performClick();
        // The button starts a view of the link's URI and finishes the popup.
        assertEquals(Uri.parse(link), shadowOf(popup).getNextStartedActivity().getData());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void startBackupPushBacksUpThePhotosWaiting() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            // Photo permission lets the backup find the photo put into the media store on the next
            // line.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            // 86_400_000 ms is 24 hours, so the photo is dated one day ago, at 64 by 48 pixels.
            HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis() - 86_400_000L, 64, 48);

            push("campaignName", "backup", "title", "Back up now", "mp_message", "Your photos are waiting",
                    "url", "mediavault://startbackup");

            // shown, with no screen to open: the command went to the command worker, which starts the backup
            assertNull(shown().contentIntent);
            // Asks the cloud, through the app's own client and the account filter URL built from
            // the stored account id, for up to 100 files, and polls until exactly one is listed
            // and COMPLETE.
            List<MediaFile> listed = AppState.await(() -> {
                List<MediaFile> files = new MediaFileSyncClient(app).getFilesSince(app.getString(
                        R.string.api_sync_account_filter_url, (String) DeviceSetting.AccountId.getValue(app)), null, 100);
                return files.size() == 1 && files.get(0).fileState == FileState.COMPLETE ? files : null;
            });
            assertEquals("IMG_0001.jpg", listed.get(0).fileName);
        }
    }

    @Test
    public void appLinkPushStillOpensTheMainScreen() throws Exception {
        push("campaignName", "explore", "title", "New in Explore", "mp_message", "See your people", "url", "mediavault://explore");

        // getSavedIntent reads the tap's intent without sending it, and resolveActivity checks
        // that the manifest routes its URI to MainActivity.
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(Uri.parse("mediavault://explore"), tap.getData());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void reminderTapLogsOpened() throws Exception {
        // signed in, without photo access, and still owed the reminder to turn it on
        DeviceSetting.SetupCompleted.setValue(app, true);
        // The flag that tells the app the turn-on-media reminder is still owed; the reminder is
        // then scheduled and shown() waits for it to be posted.
        SyncSetting.LocalReminderAndroid11Needed.setValue(app, true);
        LocalNotifications.scheduleTurnOnMediaReminder(app);

        shown().contentIntent.send();
        Activity tapped = AppLauncher.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();

        assertTrue("on screen: " + tapped, tapped instanceof SplashActivity);
        // the analytics events not yet sent wait in Segment's disk queue
        File queue = new File(app.getDir("segment-disk-queue", Context.MODE_PRIVATE),
                (String) DeviceSetting.SegmentKey.getValue(app));
        // Matches one JSON object with no braces inside it that holds "intent":"Opened", so the
        // other fields checked later must sit in that same flat object.
        Pattern opened = Pattern.compile("\\{[^{}]*\"intent\":\"Opened\"[^{}]*}");
        String event = AppState.await(() -> {
            // ISO-8859-1 maps each byte to one character, so any non-text bytes in the queue file
            // still decode.
            Matcher m = opened.matcher(new String(Files.readAllBytes(queue.toPath()), StandardCharsets.ISO_8859_1));
            return m.find() ? m.group() : null;
        });
        assertTrue(event, event.contains("\"campaignName\":\"Android - Turn On Media Notification\""));
    }

    @Test
    public void ssoServiceHandsASiblingTheTokensForTheFamilyKeyOnly() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);

            // a sibling app binds the service
            SingleSignOnInterface sso = SingleSignOnInterface.SingleSignOnStub.asInterface(
                    Robolectric.buildService(SingleSignOnService.class).create().get().onBind(new Intent()));

            // The family key returns the account's stored access and refresh tokens in the photos
            // fields.
            AuthData tokens = sso.getAuthData(app.getString(R.string.UnifiedSsoApiKey));
            assertEquals(DeviceSetting.RenratroIdAccessToken.getValue(app), tokens.photosAccessToken);
            assertEquals(DeviceSetting.RenratroIdRefreshToken.getValue(app), tokens.photosRefreshToken);
            // Any other key gets null, not an empty AuthData.
            assertNull(sso.getAuthData("another-app-key"));
        }
    }

    @Test
    public void afterTheResetCommandSignsOutTheSsoServiceHandsOutNoTokens() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);

            push("campaignName", "reset", "title", "Signed out", "mp_message", "Please sign in again",
                    "url", "mediavault://resetapp");
            // The reset command signs out and starts the welcome screen; polling waits for that
            // start.
            Intent welcome = AppState.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(VP1WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

            // a sibling app binds the service: it answers as for a user never signed in
            SingleSignOnInterface sso = SingleSignOnInterface.SingleSignOnStub.asInterface(
                    Robolectric.buildService(SingleSignOnService.class).create().get().onBind(new Intent()));
            // After the reset, the family key no longer gives null as a wrong key does; it gives
            // an AuthData whose six token fields are all null.
            AuthData tokens = sso.getAuthData(app.getString(R.string.UnifiedSsoApiKey));
            assertNull(tokens.accessToken);
            assertNull(tokens.refreshToken);
            assertNull(tokens.photosAccessToken);
            assertNull(tokens.photosRefreshToken);
            assertNull(tokens.hubAccessToken);
            assertNull(tokens.hubRefreshToken);
        }
    }
}
