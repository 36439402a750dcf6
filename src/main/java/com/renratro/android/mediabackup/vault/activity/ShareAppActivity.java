/*
 * Lets the user invite others to the app, either through the system share sheet or by copying the
 * invite link to the clipboard. onCreate sets the layout and insets, init fills the toolbar title
 * and description with the app name and wires the back, share and copy buttons, and the screen
 * view is logged last. The share path builds a plain-text ACTION_SEND intent and hands the chooser
 * a broadcast PendingIntent aimed at MediaShareTargetChosenReceiver, so that receiver hears which
 * target was picked. Each button logs its press before it acts.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;

public class ShareAppActivity extends AppCompatActivity {

    private void onBackClicked(View v) {
        // Only the toolbar back button finishes the activity; any other view given this listener
        // does nothing.
        if (v.getId() == R.id.toolbar_back_button) {
            finish();
        }
    }

    private void onShareClicked(View view) {
        UiEventTracker.logButtonPressed(this, UIView.ShareAppButton, UIEventScreen.ShareApp);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Subject and body are both formatted with the app name, and the body also carries
        // share_app_link, the same string the copy button puts on the clipboard.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.renratro.android.mediabackup.vault.R.string.share_app_invite_title, getString(com.renratro.android.mediabackup.vault.R.string.app_name)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(com.renratro.android.mediabackup.vault.R.string.share_app_invite_message, getString(com.renratro.android.mediabackup.vault.R.string.app_name),
                getString(com.renratro.android.mediabackup.vault.R.string.share_app_link)));
        shareIntent.setType("text/plain");

        // An explicit component sends the broadcast only to this package's receiver, not to every
        // receiver that matches the action string.
        ComponentName component = new ComponentName(getPackageName(), MediaShareTargetChosenReceiver.class.getName());

        Intent launchIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
        launchIntent.setComponent(component);
        // FLAG_MUTABLE is needed because Android 12 and later require every PendingIntent to
        // declare mutability, and the system adds the chosen component as an extra. Request code 0
        // with the same intent yields the same PendingIntent on every tap.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, launchIntent,
                PendingIntent.FLAG_MUTABLE);

        // With the IntentSender, the chooser reports the target the user picked by firing the
        // PendingIntent above; the share itself still goes to that target as usual.
        startActivity(Intent.createChooser(shareIntent, getString(com.renratro.android.mediabackup.vault.R.string.share_intent_chooser_title), pendingIntent.getIntentSender()));
    }

    private void onCopyLinkClicked(View view) {
        UiEventTracker.logButtonPressed(this, UIView.CopyShareLink, UIEventScreen.ShareApp);
        ClipboardManager clipboard = (ClipboardManager) ContextServices.getSystemService(this, Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the link text is pasted.
        ClipData clip = ClipData.newPlainText("", getString(com.renratro.android.mediabackup.vault.R.string.share_app_link));
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(getApplicationContext(), getString(com.renratro.android.mediabackup.vault.R.string.share_app_screen_text_copied_msg), Toast.LENGTH_SHORT);
        // The toast sits at the bottom center, raised 100 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    private void init() {
        View mainHeader = findViewById(R.id.activity_share_app_main_header);
        ((TextView) mainHeader.findViewById(R.id.toolbar_title)).setText(getString(com.renratro.android.mediabackup.vault.R.string.account_screen_share_app, getString(com.renratro.android.mediabackup.vault.R.string.app_name)));
        View.OnClickListener clickListener = this::onBackClicked;
        mainHeader.findViewById(R.id.toolbar_back_button).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.share_app_screen_details)).setText(getString(com.renratro.android.mediabackup.vault.R.string.share_app_screen_message, getString(com.renratro.android.mediabackup.vault.R.string.app_name)));
        findViewById(R.id.share_app_screen_button).setOnClickListener(this::onShareClicked);
        findViewById(R.id.share_app_screen_copy_button).setOnClickListener(this::onCopyLinkClicked);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_share_app);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_share_app);
        init();

        // The screen view is logged after init, so an exception while wiring views skips the
        // event.
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.ShareApp);
    }
}
