package com.renratro.android.mediabackup.vault;

import android.content.Context;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.obfuscated.AuthData;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ProvisioningHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/** The app's state as its own screens leave it, for tests that start past sign-in; and waiting on the app. */
public final class AppState {

    private AppState() {
    }

    /**
     * Signed in as the sign-in screens leave the app: tokens from an email code and a verified phone number,
     * provisioned through the app's own ProvisioningHelper.
     */
    public static void signIn(Cloud cloud, String email, String mdn) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AuthData tokens = cloud.signIn(email);
        cloud.verifyPhone(mdn);
        DeviceSetting.RenratroIdAccessToken.setValue(app, tokens.accessToken);
        DeviceSetting.RenratroIdRefreshToken.setValue(app, tokens.refreshToken);
        DeviceSetting.Mdn.setValue(app, mdn);
        boolean[] provisioned = new boolean[1];
        ProvisioningHelper.startProvisioning(app, tokens.accessToken, ProvisionRequestType.Provision,
                new ProvisionListener() {
                    @Override
                    public void onProvisionSuccess() {
                        provisioned[0] = true;
                    }

                    @Override
                    public void onProvisionFailed(ProvisionResponse response) {
                        fail("provisioning failed: " + response);
                    }
                });
        await(() -> provisioned[0] ? true : null);
    }

    /**
     * Runs the main looper until the condition gives a value, for at most 20 seconds. Its clock keeps time
     * with the wall clock, as a device's does, so delayed messages (a delayed click, a snackbar's timeout)
     * fall due.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null) return value;
        }
        throw new AssertionError("not reached in 20 s");
    }
}
