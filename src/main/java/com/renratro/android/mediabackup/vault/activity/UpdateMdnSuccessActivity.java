/*
 * Shows a one-button screen, logged as UpdateMDNSuccess, whose Done button logs the press and
 * finishes the activity.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;

public class UpdateMdnSuccessActivity extends AppCompatActivity {
    private void onDoneClicked(View view) {
        UiEventTracker.logButtonPressed(this, UIView.Done, UIEventScreen.UpdateMDNSuccess);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mdn_success);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_update_mdn_success);
        // Logged on every creation, so a recreated activity, for example after rotation, logs the
        // screen again.
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.UpdateMDNSuccess);

        final View doneBtn = findViewById(R.id.done_button);
        doneBtn.setOnClickListener(this::onDoneClicked);
    }
}
