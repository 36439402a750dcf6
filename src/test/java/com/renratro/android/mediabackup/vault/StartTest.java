/*
 * Starts the app from its launcher activity and follows it screen by screen, through the splash
 * screen, to the service-end notice, or to the SSO welcome screen when a signed-in sibling app is
 * installed. Helpers share the flow: startApp follows the screens until the notice, and
 * learnMoreLink taps the notice's button and reads the web link it would open. Other tests set
 * plan, storage limit and reset settings before building the notice or starting the app, to check
 * which link a user gets and what a reset clears.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.mediabackup.vault.activity.AppDeccomInfoActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdSsoWelcomeActivity;
import com.renratro.android.obfuscated.AuthData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: launcher -> splash -> service-end notice, and the rules it rests on. */
@RunWith(HostRunner.class)
public class StartTest {

    /**
     * Runs before each test. It registers an activity that views http and https links, so the
     * notice's chooser intent has a target.
     */
    @Before
    public void installBrowser() {
        // The notice's link needs an app that opens web links, as a device has.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
    }

    private static Activity startApp() throws Exception {
        // Follows started screens until AppDeccomInfoActivity appears or SCREEN_WAIT_MILLIS
        // passes, and returns the screen on top.
        return AppLauncher.follow(AppLauncher.launchLauncherActivity(), AppLauncher.SCREEN_WAIT_MILLIS,
                AppDeccomInfoActivity.class);
    }

    private static Uri learnMoreLink(Activity notice) {
        // The button must start a chooser; the web link is the data of the intent wrapped in its
        // EXTRA_INTENT.
        notice.findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_learn_more_button).performClick();
        Intent chooser = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
    }

    @Test
    public void launcherShowsServiceEndNoticeWithFreeUserLink() throws Exception {
        Activity onScreen = startApp();

        assertTrue("on screen: " + onScreen, onScreen instanceof AppDeccomInfoActivity);
        TextView title = onScreen.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_text_title);
        TextView body = onScreen.findViewById(com.renratro.android.mediabackup.vault.att.R.id.info_text_subTitle);
        assertEquals(onScreen.getString(R.string.app_deccom_info_title), title.getText().toString());
        assertEquals(onScreen.getString(R.string.app_deccom_info_body), body.getText().toString());
        // a new install has no plan: it counts as free
        assertEquals(Uri.parse(onScreen.getString(R.string.att_decommission_link_free_user)), learnMoreLink(onScreen));
        // the notice keeps backup off
        assertTrue((Boolean) DeviceSetting.DisableBackup.getValue(onScreen));
        // the first start stored a device id
        assertTrue(DeviceSetting.DeviceUniqueId.getValue(onScreen) != null);
    }

    @Test
    public void signedInSiblingAppRoutesFirstStartToSsoWelcome() throws Exception {
        // A sibling app signed like this one is installed and signed in; its SingleSignOnService hands
        // out the account's tokens.
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The claims are encoded URL-safe, with no padding and no line breaks, as the middle of a
        // three-part dot-separated token whose first and last parts are fixed.
        String claims = Base64.encodeToString("{\"email\":\"user@example.com\",\"exp\":4102444800}".getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        AuthData tokens = new AuthData();
        tokens.accessToken = "e30." + claims + ".c2ln";
        tokens.refreshToken = "refresh-1";
        SiblingApp.install(tokens);

        Activity onScreen = AppLauncher.follow(AppLauncher.launchLauncherActivity(), AppLauncher.SCREEN_WAIT_MILLIS,
                RenratroIdSsoWelcomeActivity.class);

        assertTrue("on screen: " + onScreen, onScreen instanceof RenratroIdSsoWelcomeActivity);
        // The email stored on the device is the one from the sibling's token claims.
        assertEquals("user@example.com", DeviceSetting.EmailAddress.getValue(app));
    }

    @Test
    public void paidPlanGetsThePaidUserLink() {
        DeviceSetting.PlanName.setValue(RuntimeEnvironment.getApplication(), "Unlimited");
        // 100 GiB is 107,374,182,400 bytes, far above the 5 GiB free limit, and the plan is not
        // FREE, so the user counts as paid.
        FileSyncSetting.FileStorageLimit.setValue(RuntimeEnvironment.getApplication(), 100L * 1024 * 1024 * 1024);
        Activity notice = Robolectric.buildActivity(AppDeccomInfoActivity.class).setup().get();

        assertEquals(Uri.parse(notice.getString(R.string.att_decommission_link_paid_user)), learnMoreLink(notice));
    }

    @Test
    public void freeUserIsFreePlanInAnyCaseOrAQuotaOfAtMostFiveGigabytes() {
        AppDeccomInfoActivity notice = Robolectric.buildActivity(AppDeccomInfoActivity.class).setup().get();
        // One GiB is 1,073,741,824 bytes.
        long gb = 1024L * 1024 * 1024;

        DeviceSetting.PlanName.setValue(notice, "FREE");
        // A FREE plan is free even with a 100 GiB limit.
        FileSyncSetting.FileStorageLimit.setValue(notice, 100 * gb);
        assertTrue(notice.isFreeUser());

        DeviceSetting.PlanName.setValue(notice, "Premium");
        // With another plan, exactly 5 GiB still counts as free, because the bound is inclusive.
        FileSyncSetting.FileStorageLimit.setValue(notice, 5 * gb);
        assertTrue(notice.isFreeUser());
        // 5 GiB plus 107,374,182 bytes is just over the bound, so the user is paid.
        FileSyncSetting.FileStorageLimit.setValue(notice, 5 * gb + gb / 10);
        assertFalse(notice.isFreeUser());
    }

    @Test
    public void startAfterAccountDeletionForgetsTheAccountOnce() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        DeviceSetting.AccountId.setValue(app, "account-1");
        DeviceSetting.ApplicationWasReset.setValue(app, true);
        // AccountDeleted as the reset reason makes the start drop the account id and clear both
        // reset settings, as asserted below.
        DeviceSetting.ApplicationResetReason.setValue(app, ApplicationResetReason.Type.AccountDeleted);

        assertTrue(startApp() instanceof AppDeccomInfoActivity);

        assertNull(DeviceSetting.AccountId.getValue(app));
        assertFalse((Boolean) DeviceSetting.ApplicationWasReset.getValue(app));
        assertNull(DeviceSetting.ApplicationResetReason.getValue(app));
    }
}
