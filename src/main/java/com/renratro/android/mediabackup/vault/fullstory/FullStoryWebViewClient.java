package com.renratro.android.mediabackup.vault.fullstory;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.WebResourceCache;

import java.io.File;

/**
 * Web view client of a campaign page: serves the page from the content NotificationCache stored
 * for the campaign, and turns links in the app's own scheme into commands, closing the page.
 */
public class FullStoryWebViewClient extends WebViewClient {
    public final Context context;
    public final Runnable closeCallback;
    public final AppNotification notification;
    public final WebResourceCache contentCache;

    public FullStoryWebViewClient(Context context, Runnable closeCallback, AppNotification notification) {
        this.context = context;
        this.closeCallback = closeCallback;
        this.notification = notification;
        String id = notification.campaignId();
        File contentDir = id == null ? null : new NotificationCache(context).getContentDir(id);
        // Without pre-loaded content the page loads from the network as usual.
        this.contentCache = contentDir != null && contentDir.exists()
                ? new WebResourceCache(context, notification, contentDir) : null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (contentCache == null) {
            return super.shouldInterceptRequest(view, request);
        }
        return contentCache.getResponse(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(context.getString(R.string.app_scheme))) {
            AppNotificationCommandProcessorWorker.enqueueCommand(notification, url);
            closeCallback.run();
            return true;
        }
        return false;
    }
}
