/*
 * Drives the app's sign-in, Account, change-of-number, deletion and offer screens under
 * Robolectric, each test against a local Cloud that its try-with-resources closes at the end.
 * AppLauncher.follow runs the main looper, starts each activity that gets started, and on every
 * pass hands the screen on top to a Consumer, which types and taps as a user would. Tests then
 * check the values the app stored in its settings, the text on screen and how often the cloud
 * printed a given request line. NewUser is the Consumer for a whole sign-up; other tests pass a
 * lambda that acts only on the screens they care about.
 */
package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.CloudStorageInfo;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.activity.AccountInfoActivity;
import com.renratro.android.mediabackup.vault.activity.AppDeccomInfoActivity;
import com.renratro.android.mediabackup.vault.activity.DeleteAccountActivity;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterMdnActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterOtpActivity;
import com.renratro.android.mediabackup.vault.activity.SpecialOfferActivity;
import com.renratro.android.mediabackup.vault.activity.UpdateMdnEditMdnActivity;
import com.renratro.android.mediabackup.vault.activity.UpdateMdnEnterOtpActivity;
import com.renratro.android.mediabackup.vault.activity.UpdateMdnSuccessActivity;
import com.renratro.android.mediabackup.vault.activity.VP1WelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.VP3CelebrateActivity;
import com.renratro.android.mediabackup.vault.activity.VP3EnterEmailActivity;
import com.renratro.android.mediabackup.vault.activity.VP3EnterMdnOtpActivity;
import com.renratro.android.mediabackup.vault.activity.VP3WelcomeActivity;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.AccountFragment;
import com.renratro.android.mediabackup.vault.fragment.DeleteAccountFeedbackFragment;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AuthData;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Sign-in by email and phone code, the Account tab, change of number, account deletion and the special offer. */
@RunWith(HostRunner.class)
public class AccountTest {

    private static final String EMAIL = "user@example.com";
    private static final String MDN = "2015550123";
    /**
     * Differs from MDN, so the stored number shows whether a change of number went through.
     */
    private static final String NEW_MDN = "2015550177";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A new user on the sign-in screens: the email address, the code the cloud mailed, the phone number and
     * the code it sent to that number, then Continue; on the MDN-first screens the same in that order.
     */
    private static final class NewUser implements Consumer<Activity> {
        /**
         * Read for the codes it has "sent", by address: lastCode(EMAIL) or lastCode(MDN).
         */
        final Cloud cloud;
        /**
         * Screens already acted on, keyed by identity; follow hands the same top activity over
         * again every pass.
         */
        final Set<Object> done = Collections.newSetFromMap(new IdentityHashMap<>());

        NewUser(Cloud cloud) {
            this.cloud = cloud;
        }

        @Override
        public void accept(Activity screen) {
            // Without this guard the same text would be typed, and Continue clicked, again on
            // every pass until the screen changes.
            if (!done.add(screen)) return;
            try {
                if (screen instanceof VP1WelcomeActivity || screen instanceof VP3EnterEmailActivity) {
                    type(screen, EMAIL);
                    screen.findViewById(R.id.continue_with_email_button).performClick();
                } else if (screen instanceof RenratroIdEnterMdnActivity) {
                    type(screen, MDN);
                    screen.findViewById(R.id.continue_button).performClick();
                } else if (screen instanceof RenratroIdEnterOtpActivity) {
                    // One code screen serves both sign-in steps; mdnMode tells whether the code
                    // went to the phone number or to the email address, so the matching code is
                    // fetched.
                    type(screen, cloud.lastCode(((RenratroIdEnterOtpActivity) screen).mdnMode ? MDN : EMAIL));
                    screen.findViewById(R.id.continue_button).performClick();
                } else if (screen instanceof VP3EnterMdnOtpActivity) {
                    type(screen, cloud.lastCode(MDN));
                    screen.findViewById(R.id.continue_button).performClick();
                } else if (screen instanceof VP3WelcomeActivity) {
                    screen.findViewById(R.id.vp3_get_started_button).performClick();
                } else if (screen instanceof VP3CelebrateActivity) {
                    screen.findViewById(R.id.vp3_finish_button).performClick();
                } else {
                    // An unhandled screen is taken back out, so the set holds only screens that
                    // were acted on.
                    done.remove(screen);
                }
            } catch (InterruptedException e) {
                // accept cannot throw a checked exception, so an interrupt while waiting for a
                // code is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    private static void type(Activity screen, String text) {
        SsoUser.type(screen.getWindow().getDecorView(), text);
    }

    private Activity start(Class<? extends Activity> screen) throws Exception {
        // AppLauncher.start creates the activity and, unless it finished in onCreate, starts,
        // resumes and shows it before get() returns it.
        return AppLauncher.start(new Intent(app, screen)).get();
    }

    /** The gallery's Account tab. */
    private Activity accountTab() throws Exception {
        // Returns once a MainActivity is on top and not finishing, or after SCREEN_WAIT_MILLIS
        // with nothing new started.
        Activity gallery = AppLauncher.follow(start(MainActivity.class), AppLauncher.SCREEN_WAIT_MILLIS, MainActivity.class);
        gallery.findViewById(R.id.feature_account).performClick();
        // The lambda gives null until the condition holds, so the wait ends only once an
        // AccountFragment is resumed.
        AppState.await(() -> ((FragmentActivity) gallery).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AccountFragment && f.isResumed()) ? true : null);
        return gallery;
    }

    @Test
    public void emailThenPhoneCodeSignsANewUserInToTheGallery() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // Stops at MainActivity; NewUser answers every sign-in screen met on the way.
            Activity onScreen = AppLauncher.follow(start(VP1WelcomeActivity.class), AppLauncher.SCREEN_WAIT_MILLIS,
                    MainActivity.class, new NewUser(cloud));

            // Passing the screen's name into the message shows where the flow stopped if it never
            // reached the gallery.
            assertTrue("on screen: " + onScreen, onScreen instanceof MainActivity);
            assertTrue((Boolean) DeviceSetting.SetupCompleted.getValue(app));
            assertEquals(EMAIL, DeviceSetting.EmailAddress.getValue(app));
            assertEquals(MDN, DeviceSetting.Mdn.getValue(app));
            // provisioned with the email, then again with the verified number
            assertEquals(2, cloud.printed("POST /api/provision -> 200"));
            // the prompt after sign-in asked for what the manifest declares, so location and partial access hold
            assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION));
            assertEquals(PackageManager.PERMISSION_GRANTED,
                    app.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED));
        }
    }

    @Test
    public void aWrongCodeShowsTheTriesLeftAndTheRightOneGoesOn() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity welcome = start(VP1WelcomeActivity.class);
            type(welcome, EMAIL);
            welcome.findViewById(R.id.continue_with_email_button).performClick();
            // Stops as soon as the code screen is on top, without a user acting on it.
            Activity codeScreen = AppLauncher.follow(welcome, AppLauncher.SCREEN_WAIT_MILLIS, RenratroIdEnterOtpActivity.class);
            String code = cloud.lastCode(EMAIL);
            // Changes only the first digit, so the code keeps its length but is wrong: a code 4821
            // becomes 0821, and 0821 becomes 1821.
            type(codeScreen, code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1));
            codeScreen.findViewById(R.id.continue_button).performClick();

            TextView error = codeScreen.findViewById(R.id.input_error_text);
            AppState.await(() -> error.getVisibility() == View.VISIBLE ? true : null);
            // Compared word for word, so a change to the message text fails this test.
            assertEquals("Wrong code. 2 tries left.", error.getText().toString());

            // The right code typed into the same screen after the failed try.
            type(codeScreen, code);
            codeScreen.findViewById(R.id.continue_button).performClick();
            // signed in by email; the phone number comes next
            assertTrue(AppLauncher.follow(codeScreen, AppLauncher.SCREEN_WAIT_MILLIS, RenratroIdEnterMdnActivity.class)
                    instanceof RenratroIdEnterMdnActivity);
        }
    }

    @Test
    public void aResendTheServerRefusesShowsAnErrorAndNotThatACodeWasSent() throws Exception {
        // Declared outside the try because the cloud is closed before the refusing server starts,
        // and the test goes on using this screen.
        Activity codeScreen;
        try (Cloud cloud = new Cloud().start()) {
            Activity welcome = start(VP1WelcomeActivity.class);
            type(welcome, EMAIL);
            welcome.findViewById(R.id.continue_with_email_button).performClick();
            codeScreen = AppLauncher.follow(welcome, AppLauncher.SCREEN_WAIT_MILLIS, RenratroIdEnterOtpActivity.class);
        }
        // the sign-in service now turns requests down with an error body
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Uri.parse(app.getString(R.string.base_url)).getPort()), 0);
        // The context "/" matches every path, so each request the app makes gets the 400 answer.
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"request_invalid\",\"message\":\"try again later\"}".getBytes(StandardCharsets.UTF_8);
            // The length is sent ahead of the body so the client reads exactly these bytes.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Binds the port the app's base_url names, which is free only because the cloud's try
        // block has already closed.
        refusing.start();
        try {
            codeScreen.findViewById(R.id.resend_the_code).performClick();
            TextView banner = codeScreen.findViewById(R.id.error_message);
            // Waits for the error zone to show, then checks the banner holds the app's generic
            // error string rather than the server's message.
            AppState.await(() -> codeScreen.findViewById(R.id.top_error_zone).isShown() ? true : null);
            assertEquals(app.getString(R.string.provision_persona_renratro_id_generic_error), banner.getText().toString());
        } finally {
            // Stops at once, even when an assertion fails, so the port is free for the next test.
            refusing.stop(0);
        }
    }

    @Test
    public void theAccountTabShowsTheSignedInAccountAndItsDetails() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            Activity gallery = accountTab();

            View row = gallery.findViewById(R.id.settings_item_email_phone);
            assertEquals(EMAIL, ((TextView) row.findViewById(R.id.settings_row_1_text)).getText().toString());
            // The stored ten digits are shown grouped: 2015550123 reads "(201) 555-0123".
            assertEquals("(201) 555-0123", ((TextView) row.findViewById(R.id.settings_row_2_text)).getText().toString());
            row.performClick();
            Activity info = AppLauncher.follow(gallery, AppLauncher.SCREEN_WAIT_MILLIS, AccountInfoActivity.class);
            TextView phone = info.findViewById(R.id.acct_info_item_phone).findViewById(R.id.row_details);
            assertEquals("(201) 555-0123", phone.getText().toString());
        }
    }

    @Test
    public void changeOfNumberIsVerifiedByItsCodeAndReachesTheServer() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            Activity gallery = accountTab();
            gallery.findViewById(R.id.settings_item_email_phone).performClick();
            Activity info = AppLauncher.follow(gallery, AppLauncher.SCREEN_WAIT_MILLIS, AccountInfoActivity.class);
            // The end button on the phone row opens the change-of-number screens.
            info.findViewById(R.id.acct_info_item_phone).findViewById(R.id.row_end_button).performClick();

            Activity onScreen = AppLauncher.follow(info, AppLauncher.SCREEN_WAIT_MILLIS, UpdateMdnSuccessActivity.class,
                    screen -> {
                        // Acts on the edit screen only while the old number is still stored, so
                        // once the change is saved the new number is not typed again.
                        if (screen instanceof UpdateMdnEditMdnActivity && DeviceSetting.Mdn.getValue(app).equals(MDN)) {
                            type(screen, NEW_MDN);
                            screen.findViewById(R.id.continue_button).performClick();
                        } else if (screen instanceof UpdateMdnEnterOtpActivity
                                && ((TextView) screen.findViewById(R.id.input_item_edit)).length() == 0) {
                            try {
                                type(screen, cloud.lastCode(NEW_MDN));
                            } catch (InterruptedException e) {
                                throw new IllegalStateException(e);
                            }
                            screen.findViewById(R.id.continue_button).performClick();
                        }
                    });

            assertTrue("on screen: " + onScreen, onScreen instanceof UpdateMdnSuccessActivity);
            assertEquals(NEW_MDN, DeviceSetting.Mdn.getValue(app));
            // Exactly one request to this account's path succeeded; the id is read after the
            // change, from the app's own settings.
            assertEquals(1, cloud.printed("/api/accounts/" + DeviceSetting.AccountId.getValue(app) + " -> 200"));
        }
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndForgetsItInTheApp() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            // With read access and a photo a day old, the sync below has a file to upload, so
            // deletion has synced data to clear.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis() - 86_400_000L, 64, 48);
            SyncWorker.requestSync(app, true);
            // Waits until the sync database counts the one photo as completed.
            AppState.await(() -> FileSyncDatabase.getInstance(app).countCompletedFiles() == 1 ? true : null);
            // Read before deletion, since the app clears the account id afterwards.
            String accountId = DeviceSetting.AccountId.getValue(app);
            Activity gallery = accountTab();
            gallery.findViewById(R.id.settings_item_email_phone).performClick();
            Activity info = AppLauncher.follow(gallery, AppLauncher.SCREEN_WAIT_MILLIS, AccountInfoActivity.class);
            info.findViewById(R.id.acct_info_delete_account).performClick();

            // Fragments already confirmed, keyed by identity, so each step is answered once while
            // follow keeps calling.
            Set<Fragment> answered = Collections.newSetFromMap(new IdentityHashMap<>());
            Activity onScreen = AppLauncher.follow(info, AppLauncher.SCREEN_WAIT_MILLIS, AppDeccomInfoActivity.class,
                    screen -> {
                        if (!(screen instanceof DeleteAccountActivity)) return;
                        Fragment step = ((FragmentActivity) screen).getSupportFragmentManager()
                                .findFragmentById(R.id.activity_account_delete_frame);
                        // Acts only on a resumed step that is new to the set; a step still coming
                        // up is left for a later pass.
                        if (step != null && step.isResumed() && answered.add(step)) {
                            if (step instanceof DeleteAccountFeedbackFragment) {
                                // The feedback step needs an option picked before its confirm
                                // button is pressed.
                                step.requireView().findViewById(R.id.option2).performClick();
                            }
                            step.requireView().findViewById(R.id.confirmBtn).performClick();
                        }
                    });

            assertTrue("on screen: " + onScreen, onScreen instanceof AppDeccomInfoActivity);
            assertEquals(1, cloud.printed("POST /api/accounts/" + accountId + "/delete -> 200"));
            // After deletion the app forgets the account: no id, setup not completed, no storage
            // name and no files in the sync database.
            assertNull(DeviceSetting.AccountId.getValue(app));
            assertFalse((Boolean) DeviceSetting.SetupCompleted.getValue(app));
            assertNull(FileSyncSetting.StorageDisplayName.getValue(app));
            assertEquals(0, FileSyncDatabase.getInstance(app).countFiles());
        }
    }

    @Test
    public void theFreePlansStorageNoteOpensItsDialogWhichKeepsThePhoneNumberWhenThePhoneTurns() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            Activity celebrate = start(VP3CelebrateActivity.class);
            TextView note = celebrate.findViewById(R.id.free_tier_text);
            ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class)[0].onClick(note);
            // Lets the posted work run so the dialog fragment is added before the activity is
            // recreated.
            ShadowLooper.idleMainLooper();

            // AppLauncher.recreate rebuilds the activity as on a turn of the phone and returns the
            // new instance; the dialog must come back from the fragment manager under its tag.
            FragmentActivity turned = (FragmentActivity) AppLauncher.recreate(celebrate);
            DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("Free user");
            // The header must still carry the signed-in number after recreation, formatted into
            // the vp3_here_is_why string.
            assertEquals(app.getString(com.renratro.android.mediabackup.vault.R.string.vp3_here_is_why, MDN),
                    ((TextView) dialog.requireView().findViewById(R.id.header_text_view)).getText().toString());
        }
    }

    @Test
    public void aStoreIdRedeemsTheSpecialOfferOnItsPage() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            Activity offer = start(SpecialOfferActivity.class);
            ((EditText) offer.findViewById(R.id.activity_special_offer_text)).setText("1234");
            offer.findViewById(R.id.activity_special_offer_button).performClick();

            Activity onScreen = AppLauncher.follow(offer, AppLauncher.SCREEN_WAIT_MILLIS, LaunchWebViewActivity.class);
            assertTrue("on screen: " + onScreen, onScreen instanceof LaunchWebViewActivity);
            Uri page = onScreen.getIntent().getData();
            assertEquals("/offers/special", page.getPath());
            // The store id typed on the offer screen is sent as the s parameter of the page's
            // address.
            assertEquals("1234", page.getQueryParameter("s"));
            assertEquals("platform-id-unset", page.getQueryParameter("k"));
        }
    }

    /** The build with feature_mdn_first on: the app's resources answer true for that flag. */
    @Implements(Resources.class)
    public static class MdnFirstBuild extends ShadowResources {
        /**
         * The Resources instance this shadow stands in for.
         */
        @RealObject
        Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // True for the mdn-first flag; every other id goes to the real getBoolean through the
            // @Direct reflector, which skips this shadow and so does not call back into it.
            return id == R.bool.feature_mdn_first || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Test
    @Config(shadows = MdnFirstBuild.class)
    public void mdnFirstSignUpGoesFromThePhoneCodeThroughThePlanToTheEmailAndTheGallery() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // the first start stores the device's id, which the plan check sends
            AppLauncher.follow(AppLauncher.launchLauncherActivity(), AppLauncher.SCREEN_WAIT_MILLIS, AppDeccomInfoActivity.class);

            // The same NewUser as the email-first test; its screen checks cover the code screen
            // and the get-started, email and celebrate screens of this order.
            Activity onScreen = AppLauncher.follow(start(VP3WelcomeActivity.class), AppLauncher.SCREEN_WAIT_MILLIS,
                    MainActivity.class, new NewUser(cloud));

            assertTrue("on screen: " + onScreen, onScreen instanceof MainActivity);
            // One plan request succeeded, and the plan it stored is checked next.
            assertEquals(1, cloud.printed("POST /api/subscription -> 200"));
            assertEquals("Free", UISetting.PlanName.getValue(app));
            assertEquals(MDN, DeviceSetting.Mdn.getValue(app));
            assertEquals(EMAIL, DeviceSetting.EmailAddress.getValue(app));
        }
    }

    @Test
    public void continueStaysOffUntilTheNewNumberIsWhole() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);
            Activity edit = start(UpdateMdnEditMdnActivity.class);
            View next = edit.findViewById(R.id.continue_button);

            // Continue starts off with an empty field and stays off with six digits.
            assertFalse(next.isEnabled());
            type(edit, NEW_MDN.substring(0, 6));
            assertFalse(next.isEnabled());
            type(edit, NEW_MDN);
            // Only the full ten-digit number turns Continue on.
            assertTrue(next.isEnabled());
            // a good number shortened by a digit turns Continue off again, and a tap keeps the saved number
            type(edit, NEW_MDN.substring(0, 9));
            assertFalse(next.isEnabled());
            // A tap on the disabled button must not save the shortened number, so the stored one
            // is still MDN.
            Finger.tap(next);
            assertEquals(MDN, DeviceSetting.Mdn.getValue(app));
        }
    }

    @Test
    public void aSiblingAppsNewerTokenIsTakenOverAnExpiredOwnOne() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            // Own tokens live 2 seconds; the sibling's tokens, issued after, live an hour.
            cloud.options.accessTokenSeconds = 2;
            AppState.signIn(cloud, EMAIL, MDN);
            cloud.options.accessTokenSeconds = 3600;
            AuthData sibling = cloud.signIn(EMAIL);
            SiblingApp.install(sibling);
            // Sleeps past the 2 seconds so the app's own access token has expired when the call
            // below runs.
            Thread.sleep(2100);

            // a data call, off the main thread as the app makes them
            FutureTask<CloudStorageInfo> call = new FutureTask<>(() -> new MediaFileSyncClient(app).getCloudStorageInfo());
            // The lambda gives null until the task is done; call.get() then returns the result or
            // rethrows the call's failure.
            new Thread(call).start();
            AppState.await(() -> call.isDone() ? call.get() : null);

            // The app took the sibling's newer token, and the zero count shows it did so without
            // asking for a refresh.
            assertEquals(sibling.accessToken, DeviceSetting.RenratroIdAccessToken.getValue(app));
            assertEquals(0, cloud.printed("POST /api/auth/refresh"));
        }
    }

    @Test
    public void aRefusedRefreshSendsTheGalleryBackToTheStartScreen() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            cloud.options.accessTokenSeconds = 2;
            // A refresh token that lives 0 seconds is already expired, so the refresh the expired
            // access token leads to is refused.
            cloud.options.refreshTokenSeconds = 0;
            AppState.signIn(cloud, EMAIL, MDN);
            Activity gallery = AppLauncher.follow(start(MainActivity.class), AppLauncher.SCREEN_WAIT_MILLIS, MainActivity.class);
            Thread.sleep(2100);

            // The failing call is expected; the test checks only where the app goes afterwards.
            new Thread(() -> {
                try {
                    new MediaFileSyncClient(app).getCloudStorageInfo();
                } catch (Exception expected) {
                    // 400 invalid_grant
                }
            }).start();

            // The refusal must take the gallery to the start screen and mark the refresh token
            // expired.
            Activity onScreen = AppLauncher.follow(gallery, AppLauncher.SCREEN_WAIT_MILLIS, AppDeccomInfoActivity.class);
            assertTrue("on screen: " + onScreen, onScreen instanceof AppDeccomInfoActivity);
            assertTrue((Boolean) DeviceSetting.RenratroIdRefreshTokenExpired.getValue(app));
        }
    }

    @Test
    public void aNewLanguageStartsOneFreshGalleryAndNoStartUpOfTheOldOne() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            AppState.signIn(cloud, EMAIL, MDN);

            // On the first start after sign-in the stored language differs from the phone's, so
            // this copy of the gallery hands over at once.
            Activity first = start(MainActivity.class);

            // the language is new to the app: this copy hands over to a fresh one at once and sets nothing up
            assertTrue(first.isFinishing());
            // No toolbar means this copy never built its layout.
            assertNull(first.findViewById(R.id.bottom_toolbar));
            assertEquals(Locale.getDefault().getLanguage(), UISetting.OsLanguage.getValue(app));
            // follow returns only a MainActivity that is not finishing, so the first copy is
            // passed over for the fresh one it started.
            Activity gallery = AppLauncher.follow(first, AppLauncher.SCREEN_WAIT_MILLIS, MainActivity.class);
            assertTrue(gallery != first && gallery.findViewById(R.id.bottom_toolbar) != null);
        }
    }
}
