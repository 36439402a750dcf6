/*
 * Shows a dialog-style screen for one AppNotification taken from the launching intent's bundle
 * extra, filling an image from the popup image cached by campaign id, the title, the message and
 * two buttons. The OK button opens popupButtonValue as a VIEW intent. The OK button, the cancel
 * button and the back key each log a click through UiEventTracker and end in dismiss. dismiss
 * removes the cached notification only for in-app channel notifications and then finishes;
 * push-channel notifications are instead marked seen as soon as the screen is created.
 */
package com.renratro.android.mediabackup.vault.fullstory;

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
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.NotificationCache;

public class AppNotificationPopupActivity extends AppCompatActivity {
    public final Logger logger = LoggerFactory.getLogger(AppNotificationPopupActivity.class);

    /**
     * Set in onCreate before any button is bound; dismiss and onBackPressed both read it, and
     * onCreate throws rather than continue with null.
     */
    public AppNotification notification;
    /**
     * Passed through to every click event; false when the extra is absent.
     */
    public boolean launchFromApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_popup);

        // The launching intent must carry this bundle, because the notification and the launch
        // flag are read from inside it, not from top-level extras.
        Bundle bundle = getIntent().getBundleExtra("com.renratro.android.mediabackup.vault.fullstory.extra.Bundle");
        notification = bundle.getParcelable("com.renratro.android.mediabackup.vault.fullstory.extra.Notification");
        launchFromApp = bundle.getBoolean("com.renratro.android.mediabackup.vault.fullstory.extra.LaunchFromApp", false);

        // Fails fast, since every binding below and dismiss dereference the notification.
        if (notification == null) {
            logger.d("Mix-panel Notification - notification = null");
            throw new IllegalArgumentException("Called without passing a Notification instance!!");
        }

        //Bind components to notification object
        ImageView image = findViewById(R.id.activity_notification_popup_image);
        loadPopupImage(image, notification);

        TextView title = findViewById(R.id.activity_notification_popup_header);
        title.setText(notification.title);

        TextView description = findViewById(R.id.activity_notification_popup_message);
        description.setText(notification.message);

        Button ok = findViewById(R.id.activity_notification_popup_ok);
        bindOkButton(ok, notification);

        Button cancel = findViewById(R.id.activity_notification_popup_cancel);
        bindCancelButton(cancel, notification);

        // Only push-delivered notifications clear the unseen marker here; the channel is compared
        // case-insensitively with the enum name, and a null channel skips the step.
        if (notification.channel != null && notification.channel.equalsIgnoreCase(AppNotification.ChannelSource.PushNotification.toString())) {
            FullStoryHelper.markNotificationSeen(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key is logged as a button click with a fixed label before the popup is
        // dismissed.
        UiEventTracker.logNotificationDetails(this, UIView.ActionClick, notification, "button", "Androidbackbutton", launchFromApp);
        dismiss();
    }

    /**
     * Reads the image the worker stored under the campaign id; when nothing was cached or the
     * bytes don't decode, the view keeps its layout default.
     */
    public final void loadPopupImage(ImageView image, AppNotification notification) {

        NotificationCache notificationCache = new NotificationCache(this);
        byte[] imageBytes = notificationCache.getPopupImage(notification.campaignId());
        if (imageBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }

    }

    public final void bindOkButton(Button button, final AppNotification notification) {
        // The positive button's caption comes from the notification, and a click follows
        // popupButtonValue.
        button.setText(notification.popupButtonText);
        button.setOnClickListener(view -> handleLinkClick(notification, view));
    }

    public final void bindCancelButton(Button button, final AppNotification notification) {
        // The cancel button only logs and dismisses, through handleOkClick, passing itself so that
        // its caption becomes the logged name.
        button.setOnClickListener(view -> handleOkClick(notification, button, view));
    }

    public final void handleOkClick(final AppNotification notification, Button button, View view) {
        // Logs the category "link" with the pressed button's current text as the name.
        UiEventTracker.logNotificationDetails(this, UIView.ActionClick, notification, "link", button.getText().toString(), launchFromApp);

        dismiss();
    }

    public final void handleLinkClick(final AppNotification notification, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // popupButtonValue is parsed as it is; if no installed app handles the URI, the click is
        // still logged and the popup still closes.
        Uri uri = Uri.parse(notification.popupButtonValue);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app can open the link
        }

        UiEventTracker.logNotificationDetails(this, UIView.ActionClick, notification,
                uri.isHierarchical() ? uri.getQueryParameter("type") : null,
                uri.isHierarchical() ? uri.getQueryParameter("typeName") : null, launchFromApp);

        dismiss();
    }

    public final void dismiss() {
        // Only in-app notifications are deleted from the cache on close; push notifications stay
        // cached.
        if (notification.channel != null && notification.channel.equalsIgnoreCase(AppNotification.ChannelSource.InApp.toString())) {
            new NotificationCache(this).deleteNotification(notification.campaignId());
        }

        finish();
    }
}
