package com.renratro.android.mediabackup.vault;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.renratro.android.lib.provisioning.sso.SingleSignOnInterface;
import com.renratro.android.lib.provisioning.sso.SingleSignOnService;
import com.renratro.android.obfuscated.AuthData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a sibling app on the phone: another program, signed like this app, whose user is signed in
 * and whose SingleSignOnService hands out the account's tokens to an app that gives the family's key.
 */
public final class SiblingApp {

    static final String PACKAGE = "com.example.sibling";

    private SiblingApp() {
    }

    /** Installs the sibling, signed in with these tokens. */
    public static void install(AuthData tokens) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        Signature signature = new Signature("0a1b2c3d");
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = PACKAGE;
        sibling.signatures = new Signature[] {signature};
        pm.installPackage(sibling);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, SingleSignOnService.class.getName()),
                new SingleSignOnInterface.SingleSignOnStub() {
                    @Override
                    public AuthData getAuthData(String apiKey) {
                        // the family's apps share one key (this app's UnifiedSsoApiKey)
                        return app.getString(R.string.UnifiedSsoApiKey).equalsIgnoreCase(apiKey) ? tokens : null;
                    }
                });
    }
}
