/*
 * Shows the result screen after images are deleted, with a title, an illustration and the freed-up
 * size taken from intent extras, and logs a screen-shown event with the deleted count and size.
 * The push-launch extra decides the layout. A push launch hides the header and offers thumbs-up
 * and thumbs-down feedback, after which the main sync screen opens. Otherwise a header with a back
 * button is shown, and back simply finishes. onCreate sets the layout before init, which reads the
 * extras and wires the views.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UploadAnalytics;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;

import java.util.HashMap;

public class OptimizeImagesCleanedUpActivity extends AppCompatActivity {

    public final Logger logger = LoggerFactory.getLogger(OptimizeImagesCleanedUpActivity.class);

    public ImageView thumbsUpButton;
    public ImageView thumbsDownButton;

    public UIEventScreen screenType;
    public String source, screenCategory, displayName;
    public boolean launchedFromPush;

    private void onThumbsUpClicked(View v) {
        sendFeedback(UIView.ThumbsUp);
    }

    private void onThumbsDownClicked(View v) {
        sendFeedback(UIView.ThumbsDown);
    }

    /**
     * With no intent, the size and count stay 0 and launchedFromPush stays true; a missing push
     * extra also gives true.
     */
    private void init() {
        long deletedImagesSize = 0;
        int deletedImagesCount = 0;
        launchedFromPush = true;
        Intent intent = getIntent();
        if (intent != null) {
            deletedImagesSize = intent.getLongExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", 0);
            deletedImagesCount = intent.getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", 0);
            // The ScreenType extra must name a UIEventScreen constant, because valueOf throws for
            // a null or unknown name.
            screenType = UIEventScreen.valueOf(intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenType"));
            screenCategory = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenCategory");
            displayName = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName");
            source = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
            launchedFromPush = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
        }

        View header = findViewById(R.id.activity_header);
        TextView title = header.findViewById(R.id.toolbar_title);
        ImageView icon = findViewById(R.id.image_icon);
        TextView freedUpSpaceText = findViewById(R.id.freed_up_space_text);

        title.setText(displayName);
        FS.Resources_setImageResource(icon, R.drawable.optimize_feedback);
        freedUpSpaceText.setText(com.renratro.android.mediabackup.vault.R.string.blurry_images_deletion_note);
        // Writes the deleted byte count into the separate size and unit text views.
        AppUtils.setFileSizeText(this, deletedImagesSize,
                (TextView) findViewById(R.id.free_up_space_size_text), (TextView) findViewById(R.id.free_up_space_size_unit));

        View feedbackLayout = findViewById(R.id.experience_feedback_layout);
        // if activity opened directly from push, show feedback buttons
        if (launchedFromPush) {
            // hide header
            header.setVisibility(View.GONE);
            // fix cleaned up layout params since header removed
            View cleanedImagesLayout = findViewById(R.id.detected_images_cleaned_layout);
            // The cast requires the cleaned-images layout to sit inside a FrameLayout; only the
            // top margin is set, to the illustrator dimension, and the other margins are zero.
            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams)
                    cleanedImagesLayout.getLayoutParams();
            params.setMargins(0,
                    (int) getResources().getDimension(R.dimen.blurry_images_illustrator_margin_top),
                    0, 0);
            cleanedImagesLayout.setLayoutParams(params);
            // show buttons layout
            feedbackLayout.setVisibility(View.VISIBLE);
            thumbsUpButton = findViewById(R.id.thumbs_up_button);
            thumbsUpButton.setOnClickListener(this::onThumbsUpClicked);

            thumbsDownButton = findViewById(R.id.thumbs_down_button);
            thumbsDownButton.setOnClickListener(this::onThumbsDownClicked);
        } else {
            header.setVisibility(View.VISIBLE);
            View backButton = header.findViewById(R.id.toolbar_back_button);
            backButton.setOnClickListener(this::onBackClicked);
            feedbackLayout.setVisibility(View.GONE);
        }

        // The deleted count and size fill the totals, with zeros for the other two totals;
        // screenCategory and the optional source are added before logging.
        HashMap<String, String> properties = UploadAnalytics.buildTotalsMap(
                deletedImagesCount, deletedImagesSize, 0, 0);
        properties.put("screenCategory", screenCategory);
        if (source != null) {
            properties.put("source", source);
        }
        UiEventTracker.logScreenShown(this, screenType, properties);

    }

    /**
     * Both buttons are disabled first, so a screen logs at most one feedback event; then the
     * choice is logged with the source and the main sync screen opens. Only the push layout wires
     * these buttons, and there both fields are set.
     */
    public final void sendFeedback(@NonNull UIView uiView) {
        thumbsUpButton.setEnabled(false);
        thumbsDownButton.setEnabled(false);
        HashMap<String, String> properties = new HashMap<>();
        if (source != null) {
            properties.put("source", source);
        }
        UiEventTracker.logButtonPressedWithMap(this, uiView, screenType, properties);
        AppUtils.navigateSyncMainActivity(this, true);
    }

    public final void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (launchedFromPush) {
            AppUtils.navigateSyncMainActivity(this, true);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_detected_images_cleaned_up);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_detected_images_cleaned_up);
        init();
    }

}
