/*
 * Shows the cellular backup choice during setup, saving the backup connection type as Any when the
 * switch is on and Wifi when it is off. onCreate stores Any and checks the switch before attaching
 * the listener, so the stored value and the switch agree from the start, and each toggle then
 * overwrites the setting. Continue logs which choice is stored, opens the main sync activity class
 * from the registry with the CallFilterApi extra, and finishes. New users with a paid plan also
 * get ProgramEducationActivity started on top at creation.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;

import java.util.HashMap;

public class CellularScreenActivity extends AppCompatActivity {
    public HashMap<String, String> analyticsParams;

    private void onContinueClicked(View view) {
        SyncConnectionType backupConnectionType = SyncDeviceSetting.BackupConnectionType.getValue(this);
        // The logged button follows the saved setting, which the switch listener keeps in step
        // with the switch.
        if (backupConnectionType == SyncConnectionType.Any) {
            UiEventTracker.logButtonPressedWithMap(this, UIView.CellularBackupEnabled, UIEventScreen.CellularBackup, analyticsParams);
        } else {
            UiEventTracker.logButtonPressedWithMap(this, UIView.CellularBackupDisabled, UIEventScreen.CellularBackup, analyticsParams);
        }

        Class<?> activityClass = ClassRegistry2.getInstance().getRequiredClass(R.id.sync_main_activity);
        Intent intent = new Intent(this, activityClass);
        // Same CallFilterApi extra as the ATT path in RenratroIdSsoWelcomeActivity, but without
        // task-clearing flags.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
        startActivity(intent);
        // Finishing removes this screen from the back stack behind the main activity.
        finish();
    }

    public final void onCellularSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        SyncDeviceSetting.BackupConnectionType.setValue(this, (isChecked ? SyncConnectionType.Any : SyncConnectionType.Wifi));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_setup);

        WindowInsetsHelper.setupEdgeToEdge(this, R.id.cellular_backup_setting_root);

        analyticsParams = new HashMap<>();
        UiEventTracker.logScreenShown(this, UIEventScreen.CellularBackup, analyticsParams);

        Switch cellularSwitch = findViewById(R.id.cellular_screen_backup_switch);
        FS.unmask(cellularSwitch);
        // Checked before the listener is attached, so this call does not reach
        // onCellularSwitchChanged; the next line stores the matching value directly.
        cellularSwitch.setChecked(true); // default to true
        SyncDeviceSetting.BackupConnectionType.setValue(this, SyncConnectionType.Any);
        cellularSwitch.setOnCheckedChangeListener(this::onCellularSwitchChanged);

        // Continue button
        Button continueButton = findViewById(R.id.cellular_screen_continue_button);
        continueButton.setTextColor(getResources().getColor(R.color.onboarding_button_text_color_selector, getTheme()));
        continueButton.setOnClickListener(this::onContinueClicked);

        AnalyticsTracker2.flush();

        // Both checks must pass; the education screen opens without a transition and this screen
        // stays beneath it.
        if (AppUtils.isNewUser(this) && AppUtils.hasPaidPlan(this)) {
            Intent intent = new Intent(this, ProgramEducationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
