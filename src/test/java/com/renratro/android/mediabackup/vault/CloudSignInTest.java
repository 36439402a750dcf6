/*
 * Runs sign-in, code checks, token refresh and backup against a Cloud server started per test in
 * try-with-resources, so each server stops when its test ends. Tests either drive the screens
 * through single sign-on or start signed in through AppState.signIn, then poll with AppState.await
 * for results of background work. The server's printed request lines, read back with
 * Cloud.printed, count how often an endpoint was called and with what status.
 */
package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.rest.model.RenratroIdSendOtpRequest;
import com.renratro.android.home.rest.model.RenratroIdVerifyOtpRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.obfuscated.IdApiClient;
import com.renratro.android.obfuscated.MediaFileSyncClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and backup against the backup cloud's replacement, and the rules of the cloud the app rests on. */
@RunWith(HostRunner.class)
public class CloudSignInTest {

    private static final String EMAIL = "user@example.com";
    private static final String MDN = "2015550123";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void ssoSignInBacksUpTheDevicePhotoAndListsItBack() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // Tokens from a server sign-in go to SiblingApp.install, so the launch follows the
            // single sign-on path that SsoUser plays, with MDN for the phone step.
            SiblingApp.install(cloud.signIn(EMAIL));
            // The photo is dated one day back (86,400,000 ms) and is 64 by 48.
            HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis() - 86_400_000L, 64, 48);

            Activity onScreen = AppLauncher.follow(AppLauncher.launchLauncherActivity(), AppLauncher.SCREEN_WAIT_MILLIS,
                    MainActivity.class, new SsoUser(cloud, MDN));

            assertTrue("on screen: " + onScreen, onScreen instanceof MainActivity);
            assertTrue((Boolean) DeviceSetting.SetupCompleted.getValue(app));
            assertEquals(MDN, DeviceSetting.Mdn.getValue(app));
            // Polls until the server lists exactly one file and it is COMPLETE; returning null
            // keeps await looping for up to 20 seconds. The list URL is built from the AccountId
            // the sign-in stored.
            List<MediaFile> listed = AppState.await(() -> {
                List<MediaFile> files = new MediaFileSyncClient(app).getFilesSince(app.getString(
                        R.string.api_sync_account_filter_url, (String) DeviceSetting.AccountId.getValue(app)), null, 100);
                return files.size() == 1 && files.get(0).fileState == FileState.COMPLETE ? files : null;
            });
            assertEquals("IMG_0001.jpg", listed.get(0).fileName);
        }
    }

    @Test
    public void aWrongCodeIsAnsweredWithTheAttemptsLeftUntilTheCodeLocks() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            IdApiClient client = new IdApiClient(app);
            RenratroIdSendOtpRequest send = new RenratroIdSendOtpRequest();
            send.email = EMAIL;
            RenratroIdVerifyOtpRequest verify = new RenratroIdVerifyOtpRequest();
            verify.transactionId = client.send(send, RenratroIdRequestType.SendOTP).transactionId;
            String code = cloud.lastCode(EMAIL);
            // The wrong code keeps the first five characters and swaps the sixth between '0' and
            // '1', so it differs in one place only: 123450 becomes 123451, 123457 becomes 123450.
            verify.value = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');

            RenratroIdCallResponse first = client.send(verify, RenratroIdRequestType.VerifyOTP);
            assertEquals("invalid", first.code);
            assertEquals("2", first.attemptsRemaining);
            assertEquals("1", client.send(verify, RenratroIdRequestType.VerifyOTP).attemptsRemaining);
            assertEquals("max-attempts", client.send(verify, RenratroIdRequestType.VerifyOTP).code);
            // The right code is also refused once locked, so the lock holds the transaction rather
            // than counting wrong values.
            verify.value = code;
            assertEquals("max-attempts", client.send(verify, RenratroIdRequestType.VerifyOTP).code);
        }
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedFirstAndAnExpiredRefreshTokenIsMarked() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // Set after start, so the test relies on the running server reading this option when
            // it issues tokens.
            cloud.options.accessTokenSeconds = 2;
            AppState.signIn(cloud, EMAIL, MDN);
            String expired = (String) DeviceSetting.RenratroIdAccessToken.getValue(app);
            // 2100 ms outlasts the two-second token by 100 ms.
            Thread.sleep(2100);

            // The call must still succeed, leave a new stored access token and cause exactly one
            // refresh answered 200.
            assertNotNull(new MediaFileSyncClient(app).getCloudStorageInfo());
            assertNotEquals(expired, DeviceSetting.RenratroIdAccessToken.getValue(app));
            assertEquals(1, cloud.printed("POST /api/auth/refresh -> 200"));

            // With a zero lifetime the next refresh token is already expired, and after the sleep
            // the access token is too, so the next call has to refresh and fail.
            cloud.options.refreshTokenSeconds = 0;
            AppState.signIn(cloud, EMAIL, MDN);
            Thread.sleep(2100);
            try {
                new MediaFileSyncClient(app).getCloudStorageInfo();
                fail("answered with an expired refresh token");
            } catch (HttpStatusException e) {
                assertEquals(400, e.getStatus());
            }
            // The failed refresh must also be recorded in the device setting.
            assertTrue((Boolean) DeviceSetting.RenratroIdRefreshTokenExpired.getValue(app));
        }
    }

    @Test
    public void aFullPlanStopsTheBackupAsCloudStorageExceeded() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // A zero-megabyte plan makes any upload exceed the storage.
            cloud.options.freePlanMb = 0;
            AppState.signIn(cloud, EMAIL, MDN);
            // Without this permission the sync could not read the photo placed next.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis(), 64, 48);

            SyncWorker.requestSync(app, true);

            AppState.await(() -> SyncSetting.LastSyncResult.getValue(app) == SyncResult.CloudStorageExceeded ? true : null);
            // the batch is posted once more, two files at a time, before the backup gives up
            String posted = "POST /api/accounts/" + DeviceSetting.AccountId.getValue(app) + "/files -> 507";
            // The count matches the exact log line, path, account id and 507 status together.
            assertEquals(2, cloud.printed(posted));
        }
    }
}
