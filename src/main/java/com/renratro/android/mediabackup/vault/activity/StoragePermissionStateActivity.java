/*
 * Tracks the media storage permission state of an activity and reacts when it changes. After every
 * resume and every permission request result, refreshPermissionState checks media access and
 * compares the saved state with PermissionCheck.permissionStateLabel. If full access has dropped
 * to limited, it asks for permissions again. Otherwise it updates settingsRequired and
 * permissionDenied and calls the subclass hook onPermissionStateRefreshed. The current label is
 * saved at the end of each refresh, so the next comparison is made against the state seen last
 * time.
 */
package com.renratro.android.mediabackup.vault.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.UiEventTracker;

public abstract class StoragePermissionStateActivity extends AppCompatActivity {
    public boolean settingsRequired;
    public boolean permissionDenied;

    public boolean isSettingsRequired() {
        return settingsRequired;
    }

    /**
     * True in two cases: the saved state is FULL_ACCESS and the current label is LIMITED_ACCESS,
     * or the saved state is NO_ACCESS, the current label is LIMITED_ACCESS and limitedAccessNeeded
     * is false. For example, full access saved earlier and limited access chosen now gives true.
     */
    public boolean isPermissionDowngraded() {
        return (PermissionCheck.loadPermissionState(getApplicationContext()).equals(PermissionCheck.PermissionState.FULL_ACCESS.toString()) &&
                PermissionCheck.permissionStateLabel.equals(PermissionCheck.PermissionState.LIMITED_ACCESS.toString())) ||
                (PermissionCheck.loadPermissionState(getApplicationContext()).equals(PermissionCheck.PermissionState.NO_ACCESS.toString()) &&
                        PermissionCheck.permissionStateLabel.equals(PermissionCheck.PermissionState.LIMITED_ACCESS.toString()) && !isLimitedAccessNeeded());
    }

    public boolean isFullAccessPending() {
        return fullAccessPending;
    }

    public boolean limitedAccessNeeded;
    public boolean fullAccessPending;
    public boolean setLimitedAccessNeeded(boolean value) {
        limitedAccessNeeded = value;
        return limitedAccessNeeded;
    }

    public boolean setFullAccessPending(boolean value) {
        fullAccessPending = value;
        return fullAccessPending;
    }
    public boolean isLimitedAccessNeeded() {
        return limitedAccessNeeded;
    }

    public void refreshPermissionState(boolean fromOnResume) {
        boolean permissionGranted = PermissionCheck.checkMediaAccess(this);


        if (!permissionGranted) {
            UiEventTracker.logScreenShownSimple(this, UIEventScreen.PermissionDenied);

            // Only a request result sets the denial flag; a resume without access leaves the flag
            // as it was.
            if (!fromOnResume) {
                // Remember a denial reported by the permission request result
                permissionDenied = true;
            }
        }

        boolean permissionState = isPermissionDowngraded();
        // On a downgrade, the refresh marks full access as pending and requests permissions again;
        // the subclass hook is not called and settingsRequired keeps its old value.
        if (permissionState) {
            setFullAccessPending(true);
            PermissionCheck.requestStoragePermissions(this);
        } else {
            setLimitedAccessNeeded(false);
            // On resume the label is stored before the comparison below reads the saved state
            // back.
            if (fromOnResume) {
                PermissionCheck.savePermissionState(this.getApplicationContext(), PermissionCheck.permissionStateLabel);
            }


            if (!fromOnResume && (PermissionCheck.isLimitedAccess())) {
                // Limited access was granted in response to a permission request.
                settingsRequired = true;

            } else {
                // Settings are required when the saved state differs from the current one
                settingsRequired = !PermissionCheck.loadPermissionState(this.getApplicationContext()).equals(PermissionCheck.permissionStateLabel);
            }

            // Notify subclass on things to refresh
            onPermissionStateRefreshed(permissionGranted, fromOnResume);

            // The denial flag is cleared only here, so a downgrade refresh never clears it.
            if (permissionGranted) {
                permissionDenied = false;
            }

        }

        // Runs on both branches, so the next refresh compares against this one.
        PermissionCheck.savePermissionState(this.getApplicationContext(), PermissionCheck.permissionStateLabel);
    }

    public abstract void onPermissionStateRefreshed(boolean permissionGranted, boolean fromOnResume);

    public boolean isPermissionDenied() {
        return permissionDenied;
    }

    @Override
    @CallSuper
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Every result, whatever its request code, is handled as a request result rather than a
        // resume.
        this.refreshPermissionState(false);
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        this.refreshPermissionState(true);
    }
}
