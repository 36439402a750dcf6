/*
 * Shows the page of one AppNotification full screen in a WebView, with an optional app header
 * whose title falls back to the app name. The page URL comes from the intent's data, while the
 * notification and the launch flag come from its bundle extra; the page loads only if TrustedUrls
 * accepts the URL. A special close URL, the toolbar back button, the back key and two local
 * broadcasts can each end the screen. close differs from a plain finish: when the screen was not
 * opened from inside the app, it first opens the account upgrade flow. The local receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.TrustedUrls;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;

import java.util.Objects;

public class AppNotificationWebViewActivity extends AppCompatActivity {
    /**
     * Hidden once a page finishes loading.
     */
    public ProgressBar progressBar;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; as an
     * inner-class instance it refers to this activity.
     */
    public BroadcastReceiver receiver;
    /**
     * Read by close to decide whether the account upgrade flow opens before finishing; false when
     * the extra is absent.
     */
    public boolean launchFromApp;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before setContentView, because window features
        // cannot be requested once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notification_webview);

        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_notification_webview);

        WebView webView = findViewById(R.id.activity_notification_webview_display);
        progressBar = findViewById(R.id.progress_bar_loading);
        // SRC_IN keeps the spinner drawable's shape and replaces its colour with the app's main
        // colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(ContextCompat.getColor(this,
                                R.color.main_color), BlendModeCompat.SRC_IN));
        Bundle bundle = getIntent().getBundleExtra("com.renratro.android.mediabackup.vault.fullstory.extra.Bundle");
        // The bundle and its notification must be present, because displayAppHeader is read right
        // after without a null check.
        AppNotification notification = bundle.getParcelable("com.renratro.android.mediabackup.vault.fullstory.extra.Notification");
        launchFromApp = bundle.getBoolean("com.renratro.android.mediabackup.vault.fullstory.extra.LaunchFromApp", false);


        if (!notification.displayAppHeader) {
            //The header of app should be hidden
            View header = findViewById(R.id.activity_notification_webview_header);
            header.setVisibility(View.GONE);
        }

        //Lets support JS
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms out pages laid out wider than the
        // screen; DOM storage and autoplay without a user gesture let page scripts and media run
        // without a tap.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The parent client receives finish as its close callback and the notification; this
        // anonymous subclass adds the loading-state switch and the close URL.
        FullStoryWebViewClient webViewClient =
                new FullStoryWebViewClient(this,
                        this::finish,
                        notification) {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // Runs after every finished page, including later navigations, and swaps
                        // the spinner for the WebView.
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The close URL is matched exactly, so a query string or a trailing slash
                        // falls through to the parent handling.
                        if (url.equals("asurionmemories://close-webview")) {
                            finish();
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                };

        FS.setWebViewClient(webView, webViewClient);

        // The intent data is mandatory and throws when absent; an untrusted URL leaves the WebView
        // empty, but the screen still opens.
        Uri uri = getIntent().getData();
        Objects.requireNonNull(uri);

        if (TrustedUrls.isTrustedUrl(this, uri.toString())) {
            String url = getIntent().getData().toString();
            FS.trackWebView(webView);
            webView.loadUrl(url);
        }

        View header = findViewById(R.id.activity_notification_webview_header);

        TextView headerText = header.findViewById(R.id.toolbar_title);

        // The title may hold HTML markup, which Html.fromHtml renders; a null or empty title shows
        // the app name.
        String headerString = notification.title;
        if (headerString == null || headerString.isEmpty()) {
            headerString = getString(com.renratro.android.mediabackup.vault.R.string.app_name_main_activity);
        }
        headerText.setText(Html.fromHtml(headerString));

        View backButton = header.findViewById(R.id.toolbar_back_button);
        backButton.setOnClickListener(this::onToolbarBackClicked);
        // Opening this screen clears the unseen marker for every channel, unlike the popup, which
        // does so only for push notifications.
        FullStoryHelper.markNotificationSeen(this);

        receiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        // FinishNotificationWebView just finishes, while NavigateToMainActivity goes through close
        // so the launch-from-app rule applies.
        filter.addAction("com.renratro.android.mediabackup.vault.activity.action.FinishNotificationWebView");
        filter.addAction("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void onToolbarBackClicked(View view) {
        close();
    }

    public final void close() {
        // Opens account upgrade first only when the screen was launched from outside the app.
        if (!launchFromApp) {
            AppUtils.navigateAccountUpgrade(this, true);
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; close still runs afterwards and
        // may start the upgrade screen.
        super.onBackPressed();
        close();
    }

    /**
     * Only the two actions in the filter reach this receiver; it acts on the enclosing activity.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renratro.android.mediabackup.vault.activity.action.FinishNotificationWebView".equals(intent.getAction())) {
                AppNotificationWebViewActivity.this.finish();
            } else if ("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity".equals(intent.getAction())) {
                AppNotificationWebViewActivity.this.close();
            }
        }
    }
}
