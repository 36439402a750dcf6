/*
 * Shows a popup for a MixpanelNotification passed in the intent's bundle extra: the cached popup
 * image, title, message and two buttons. OK opens popupButtonValue as a VIEW intent. Cancel and
 * back only record the choice. Each of the three exits logs an ActionClick through UiEventTracker
 * with launchFromApp and then calls dismiss, which finishes the activity. A push-channel
 * notification is marked seen as soon as the popup is created.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.UiEventTracker;

public class MixpanelPopupActivity extends AppCompatActivity {

    /**
     * Set once in onCreate, which throws if it is missing, and read by every click handler and by
     * dismiss.
     */
    public MixpanelNotification notification;
    /**
     * Defaults to false when the bundle lacks the flag, and is passed unchanged to every log call.
     */
    public boolean launchFromApp;
    public final Logger logger = LoggerFactory.getLogger(MixpanelPopupActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mixpanel_popup);
        Bundle bundle = getIntent().getBundleExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle");
        notification = bundle.getParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
        launchFromApp = bundle.getBoolean("com.renratro.android.mediabackup.vault.mixpanel.extra.LaunchFromApp", false);
        // Throwing here keeps the popup from showing with empty fields when no notification was
        // passed.
        if (notification == null) {
            logger.d("Mix-panel Notification - notification = null");
            throw new IllegalArgumentException("Called without passing a MixpanelNotification instance!!");
        }

        // Reads the popup image that MixpanelNotificationWorker.cacheContent stored under the
        // campaign hash. If the image is absent or undecodable, the view keeps its layout default.
        loadImage((ImageView)findViewById(R.id.activity_mixpanel_popup_image), notification);

        TextView headerTextView = (TextView)findViewById(R.id.activity_mixpanel_popup_header);
        headerTextView.setText(notification.title);

        TextView messageView = (TextView)findViewById(R.id.activity_mixpanel_popup_message);
        messageView.setText(notification.message);

        Button okButton = (Button)findViewById(R.id.activity_mixpanel_popup_ok);
        setupOkButton(okButton, notification);

        setupCancelButton((Button)findViewById(R.id.activity_mixpanel_popup_cancel), notification);

        String clickEventSource = notification.channel;

        // The channel is compared case-insensitively against the push channel's string form, and a
        // null channel skips the check.
        if (clickEventSource != null && clickEventSource.equalsIgnoreCase(MixpanelNotification.ChannelSource.PushNotification.toString())) {
            FullStoryHelper.markNotificationSeen(this);
        }
    }

    public final void loadImage(ImageView notificationImageView, MixpanelNotification notification) {
        NotificationCache cache = new NotificationCache(this);
        byte[] imageContent = cache.getPopupImage(notification.getCampaignHash());
        if (imageContent != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
            if (bitmap != null) {
                notificationImageView.setImageBitmap(bitmap);
            }
        }
    }

    public final void setupOkButton(Button okButton, final MixpanelNotification notification) {
        okButton.setText(notification.popupButtonText);
        okButton.setOnClickListener(v -> onLinkClick(notification, v));
    }

    private void onLinkClick(MixpanelNotification notification, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(notification.popupButtonValue);
        intent.setData(uri);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignore) {

        }

        UiEventTracker.logNotificationDetails(this,
            UIView.ActionClick,
            notification.toAppNotification(),
            uri.isHierarchical() ? uri.getQueryParameter("type") : null,
            uri.isHierarchical() ? uri.getQueryParameter("typeName") : null,
            launchFromApp);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs a fixed type "button" and name "Androidbackbutton" so the back press can be told
        // apart from the two buttons.
        UiEventTracker.logNotificationDetails(this,
            UIView.ActionClick,
            notification.toAppNotification(),
            "button",
            "Androidbackbutton",
            launchFromApp);
        dismiss();
    }

    public final void setupCancelButton(Button cancelButton, MixpanelNotification notification) {
        cancelButton.setOnClickListener(v -> onCancelClick(notification, cancelButton, v));
    }

    private void onCancelClick(MixpanelNotification notification, Button cancelButton, View v) {
        // Logs type "link" with the cancel button's current text as the name.
        UiEventTracker.logNotificationDetails(this,
            UIView.ActionClick,
            notification.toAppNotification(),
            "link",
            cancelButton.getText().toString(),
            launchFromApp);
        dismiss();
    }

    /**
     * Only in-app popups delete their cache entry: the stored notification and its popup image. URL
     * content stays cached, unlike in clearCachedContent.
     */
    public final void dismiss() {
        // delete the notification cache details
        String clickEventSource = notification.channel;

        if (clickEventSource != null && clickEventSource.equalsIgnoreCase(MixpanelNotification.ChannelSource.InApp.toString())) {
            NotificationCache cache = new NotificationCache(this);
            cache.deleteNotification(notification.getCampaignHash());
        }

        finish();
    }
}
