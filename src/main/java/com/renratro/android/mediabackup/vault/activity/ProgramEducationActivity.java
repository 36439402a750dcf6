/*
 * Shows a one-screen explanation whose sub-heading is filled with the plan name from
 * DeviceSetting.PlanName, logs it as a dialog-shown event, and closes when its single button is
 * pressed; when AppUtils.isPrimaryCarrier is true, the heading's compound drawables are removed.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;

public class ProgramEducationActivity extends AppCompatActivity {
    private void onBackClicked(View v) {
        // Passing 0 for both animations closes the screen with no exit transition.
        overridePendingTransition(0, 0);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_program_education);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_program_education);
        ((TextView)findViewById(R.id.activity_program_education_sub_heading)).setText(getString(com.renratro.android.mediabackup.vault.R.string.program_education_message, (String) DeviceSetting.PlanName.getValue(this)));
        if(AppUtils.isPrimaryCarrier(this)) {
            TextView heading = findViewById(R.id.activity_program_education_heading);
            // Zero for all four positions removes any drawables the layout placed around the
            // heading.
            heading.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        findViewById(R.id.activity_program_education_button).setOnClickListener(this::onBackClicked);
        UiEventTracker.logDialogShown(this, UIView.ProgramEducation);
    }
}
