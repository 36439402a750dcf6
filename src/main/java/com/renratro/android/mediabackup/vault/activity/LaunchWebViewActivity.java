/*
 * Shows a web page from the intent's data URI in a full-screen WebView and loads it only when
 * TrustedUrls accepts it. Intent extras control the title bar, the privacy icon, a post body sent
 * to the page as a web message, and whether notification analytics apply. Links with non-http
 * schemes either close the screen or go to other apps, and page file pickers are relayed through
 * startActivityForResult. Campaign analytics and back navigation depend on the ActionClick extra
 * and on the user's plan.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.home.sync.file.model.PlanDetails;
import com.renratro.android.home.sync.util.SubscriptionCheckUtil;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.CollageDownloader;
import com.renratro.android.obfuscated.TrustedUrls;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;

import java.util.HashMap;

public class LaunchWebViewActivity
        extends AppCompatActivity
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Request code that links onShowFileChooser's startActivityForResult to the matching branch in
     * onActivityResult.
     */
    private static final int RESULT_GET_CONTENT = 1;
    /**
     * Matched as a substring of each finished page URL, so any page whose URL contains it triggers
     * the open-event analytics.
     */
    private final String unlimitedStorageUrl = "https://www.vendor.example/unlimitedphotostorage";
    /**
     * Set near the end of onCreate from the current plan; it stays null when there is no plan.
     */
    private String campaignName;
    /**
     * Card name passed to logCardEvent by trackCampaignOpened.
     */
    private String campaignChannel = "SunsetCard";
    /**
     * Holds the WebView's pending file request from onShowFileChooser until onActivityResult
     * answers it.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    // Notification log fields
    private boolean actionClick = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    @SuppressWarnings("java:S2293")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_settings_webview);
        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.activity_complete_webview_root);

        Intent intent = getIntent();
        // With the extra set, the whole header is hidden; otherwise the toolbar gets the title
        // extra and a back button.
        if (intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", false))
        {
            View headerView = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_sprint_webview_header);
            headerView.setVisibility(View.GONE);
        }
        else
        {
            TextView toolbarTitle = findViewById(com.renratro.android.mediabackup.vault.att.R.id.toolbar_title);
            toolbarTitle.setText(getIntent()
                    .getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle"));
            findViewById(com.renratro.android.mediabackup.vault.att.R.id.toolbar_back_button).setOnClickListener(this::onBackClicked);
        }

        // ImgPrivacyOptions
        if (AppUtils.isAttCarrier(this) && getString(R.string.your_privacy_choices)
                .equalsIgnoreCase(getIntent()
                .getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle")))
        {
            // Shown only when the carrier check passes and the title extra equals the
            // privacy-choices string, ignoring case.
            View imgPrivacyOptions = findViewById(com.renratro.android.mediabackup.vault.att.R.id.img_privacy_options);
            imgPrivacyOptions.setVisibility(View.VISIBLE);
        }

        // Updates for notification logging
        actionClick = getIntent().getBooleanExtra("ActionClick", false);

        final WebView webView = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_complete_webview);
        final ProgressBar progressBar = findViewById(com.renratro.android.mediabackup.vault.att.R.id.progress_bar_loading);
        // When present, this text is sent to every page that finishes loading; when absent, no
        // message channel is created.
        final String postBody = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewPostBody");

        // Tints the loading spinner with main_color; SRC_IN keeps the spinner's shape and replaces
        // its colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.att.R.color.main_color),
                                BlendModeCompat.SRC_IN
                        )
                );

        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The post body is sent after every finished page load, as a web message carrying
                // ports[1] of a new channel, to the origin of the URL this screen was opened with
                // only. A page of any other origin does not receive it.
                if (postBody != null)
                {
                    Uri pageUri = getIntent().getData();
                    Uri pageOrigin = new Uri.Builder().scheme(pageUri.getScheme())
                            .encodedAuthority(pageUri.getEncodedAuthority()).build();
                    WebMessagePort[] ports = webView.createWebMessageChannel();
                    webView.postWebMessage(new WebMessage(postBody, new WebMessagePort[]{ports[1]}), pageOrigin);
                }

                // actionClick chooses the event: a notification "Opened" event using the
                // campaignName field, or a card event from trackCampaignOpened.
                if (url.contains(unlimitedStorageUrl))
                {
                    if (actionClick)
                        UiEventTracker.logNotificationSent(getBaseContext(),
                                "Opened",
                                campaignName,
                                getString(R.string.subscription_notification_local_channel));
                    else
                        trackCampaignOpened();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon)
            {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
            {
                // Returning true tells the WebView the app handled the URL; returning false lets
                // the WebView load it itself.
                String url = request.getUrl().toString();

                // Pass the http traffic to webView and allow other protocols to
                // be handled by the user's phone.
                if (!url.startsWith("http:") && !url.startsWith("https:"))
                {
                    // This exact URL closes the screen instead of being passed to another app.
                    if (url.equals("asurionmemories://close-webview"))
                    {
                        finish();
                    }
                    else
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            logger.d("No activity to handle url: " + url);
                            // When no app can take the scheme, the URL goes back to the WebView to
                            // handle.
                            return false;
                        }
                    }

                    return true;
                }
                // Let the webView load http(s) urls itself.
                return false;
            }
        };
        // Passing true also clears cached files on disk, so each visit fetches the page fresh.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        FS.setWebViewClient(webView, webViewClient);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams)
            {
                // Returning true means this screen now owns the callback, and onActivityResult
                // must answer it once with a URI or with null.
                fileChooserCallback = filePathCallback;
                startActivityForResult(fileChooserParams.createIntent(), RESULT_GET_CONTENT);
                return true;
            }
        });

        if (getIntent().getData() != null)
        {
            String webViewUrl = getIntent().getData().toString();
            String path = getIntent().getData().getPath();
            // The download listener is attached only when the path equals the collage path string
            // exactly; downloads on other pages get no listener here.
            if ((path != null) && (getString(R.string.cta_collage_view_path).equals(path)))
            {
                webView.setDownloadListener(this::onDownload);
            }
            logger.l("Loading url to webview: " + webViewUrl);
            // Untrusted URLs are logged but never loaded, and the WebView stays blank.
            if (TrustedUrls.isTrustedUrl(this, webViewUrl))
            {
                FS.trackWebView(webView);
                webView.loadUrl(webViewUrl);
            }
        }
        else
        {
            logger.f("Url either not provided or incorrect");
        }

        PlanDetails plan = SubscriptionCheckUtil.getCurrentPlan(getApplicationContext());
        if (plan != null)
        {
            // The plan is LIMITED unless its tier name or storage name equals the unlimited
            // string, ignoring case. For example, tier "Unlimited" with any storage name gives
            // SUNSET_UNLIMITED.
            if (!plan.getTierName().equalsIgnoreCase(getString(R.string.settings_account_unlimited_string))
                    && !plan.getStorageDisplayName().equalsIgnoreCase(getString(R.string.settings_account_unlimited_string)))
            {
                campaignName = "SUNSET_LIMITED";
            }
            else
            {
                campaignName = "SUNSET_UNLIMITED";
            }
        }

        // Logged once per creation, when the screen was opened from a notification action.
        if (actionClick)
            UiEventTracker.logNotificationSent(getBaseContext(),
                    "ActionClick",
                    campaignName,
                    getString(R.string.subscription_notification_local_channel));
    }

    private void onBackClicked(View v)
    {
        onBackPressed();
    }

    /**
     * Only the URL is used; the user agent, content disposition, MIME type and length are ignored.
     */
    private void onDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        CollageDownloader.downloadCollage(this, url);
    }

    private void trackCampaignOpened()
    {

        PlanDetails plan = SubscriptionCheckUtil.getCurrentPlan(getBaseContext());
        if (plan != null)
        {

            // A local that hides the field, recomputed with the same limited/unlimited rule from a
            // fresh plan lookup.
            String campaignName;
            if ((!plan.getTierName().equalsIgnoreCase(getBaseContext().getString(R.string.settings_account_unlimited_string))
                    && !plan.getStorageDisplayName().equalsIgnoreCase(getBaseContext().getString(R.string.settings_account_unlimited_string))))
            {
                campaignName = "SUNSET_LIMITED";
            }
            else
            {
                campaignName = "SUNSET_UNLIMITED";
            }
            HashMap<String, String> eventDetails = new HashMap<>();
            eventDetails.put("intent", "Opened");
            eventDetails.put("campaignName", campaignName);
            eventDetails.put("channel", getBaseContext().getString(R.string.subscription_notification_local_channel));
            UiEventTracker.logCardEvent(getBaseContext(), campaignChannel, UIEventScreen.Gallery, eventDetails, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A URI is returned only for this request code, a RESULT_OK result and a non-null data
        // URI. Any other outcome answers with null, which the WebView treats as a cancelled pick.
        if ((requestCode == RESULT_GET_CONTENT) && (resultCode == RESULT_OK) &&
                (fileChooserCallback != null) && (intent != null) && (intent.getData() != null))
        {
            fileChooserCallback.onReceiveValue(new Uri[]{intent.getData()});
        }
        else if (fileChooserCallback != null)
        {
            fileChooserCallback.onReceiveValue(null);
        }
    }

    @Override
    public void onBackPressed()
    {
        // When opened from a notification action, back goes to the main sync screen through
        // navigateSyncMainActivity instead of the default back handling.
        if (actionClick)
            AppUtils.navigateSyncMainActivity(this, true);
        else
        {
            super.onBackPressed();
            finish();
        }
    }
}
