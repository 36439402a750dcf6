/*
 * Pre-caches the page at a notification's action URL by loading it in an off-screen WebView whose
 * resource requests are each downloaded into cacheDir and served back from the stored file.
 * waitForCache posts a WebViewLoader to the main looper, then polls under the lock of the shared
 * cacheReady array until the WebView client reports readiness or an error, or 300 s pass. The
 * waiting thread, the main-thread loader and callbacks, and the interception thread share
 * one-element arrays for the flags, the WebView and the receiver, with cacheReady also serving as
 * the monitor. Each cached resource is a body file named from the URL hash plus a JSON ".metadata"
 * sidecar holding url, MIME type and encoding. When the wait ends, the WebView is destroyed on the
 * main thread and the screen-off receiver is unregistered.
 */
package com.renratro.android.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.fullstory.AppNotification;
import com.fullstory.FS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WebResourceCache {
    public final Context context;
    /**
     * Holds every downloaded body and its .metadata sidecar; downloadToCache does nothing and
     * returns null when the directory is absent, so it has to exist beforehand.
     */
    public final File cacheDir;
    /**
     * Supplies the action URL that waitForCache loads.
     */
    public final AppNotification notification;
    public final Logger logger = LoggerFactory.getLogger(WebResourceCache.class);

    public WebResourceCache(Context context, AppNotification notificationToCache, File cacheDir) {
        this.context = context;
        this.notification = notificationToCache;
        this.cacheDir = cacheDir;
    }

    /**
     * Blocks until the action URL's page has loaded through the cache and returns true only if it
     * became ready with no error; an empty URL counts as success at once. Must run off the main
     * thread: the loader is posted to the main looper, so a caller blocking that thread keeps it
     * from running and just reaches the 300 s timeout.
     */
    public boolean waitForCache() {
        final String url = notification.actionUrl;

        if (TextUtils.isEmpty(url)) {
            return true;
        }

        final long startedMs = System.currentTimeMillis();
        final long MAX_WAIT_SEC = 300;

        // Every write of these flags happens while holding the cacheReady monitor, which also
        // carries the notify from the client to this thread.
        final boolean[] cacheReady = new boolean[1];
        final boolean[] cacheAborted = new boolean[1];
        final boolean[] receivedError = new boolean[1];
        final WebView[] webViews = new WebView[1];
        final BroadcastReceiver[] receivers = new BroadcastReceiver[1];

        // WebView must be created and driven on the main thread; the loader fills webViews and
        // receivers there for the cleanup below.
        new Handler(context.getMainLooper()).post(new WebViewLoader(this, webViews, receivers, cacheReady, cacheAborted, receivedError, url));

        // Poll until the WebView reports readiness or an error, or until the timeout elapses.
        do {
            // An interrupt ends the wait as an abort and keeps the interrupt status; otherwise
            // only readiness, an error or the 300 s limit end the wait.
            try {
                // Each pass checks the flags under the lock, and wait(1000) releases it so the
                // client can set a flag and notify; the one-second bound also rechecks the timeout
                // when no notify arrives.
                synchronized (cacheReady) {
                    if (receivedError[0]) {
                        break;
                    }
                    if (cacheReady[0]) {
                        break;
                    }
                    long nowMs = System.currentTimeMillis();
                    long durationMs = nowMs - startedMs;
                    // 300 s is 300000 ms; once cacheAborted is set, later client callbacks return
                    // early and intercepted requests get 404 responses.
                    if (durationMs > MAX_WAIT_SEC * 1000) {
                        long durationSec = (System.currentTimeMillis() - startedMs) / 1000;
                        logger.debug("%s: Aborting the cache after %ds for url: %s",
                                cacheDir.getName(), durationSec, url);
                        cacheAborted[0] = true;
                        break;
                    }
                    cacheReady.wait(1000);
                }
            }
            catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                // Setting the abort under the lock stops the client from recording readiness or
                // errors after this thread has stopped waiting.
                synchronized (cacheReady) {
                    cacheAborted[0] = true;
                }
                break;
            }
        } while (!cacheReady[0]);

        // If the loader has not run yet, webViews[0] is still null and nothing is destroyed.
        destroyWebViewAsync(webViews[0]);

        // Unregistering stops screen-off broadcasts from reaching the receiver that holds the
        // WebView.
        if (receivers[0] != null) {
            context.unregisterReceiver(receivers[0]);
        }

        // A timeout or interrupt leaves cacheReady false, and an error recorded even after
        // readiness still makes the result false.
        return cacheReady[0] && !receivedError[0];
    }

    /**
     * Stores the response for url as a body file plus a .metadata JSON file and returns the body
     * file, or null when cacheDir is missing or any step throws. The metadata is written before
     * the body.
     */
    public final File downloadToCache(String url) {
        if (!cacheDir.exists()) {
            return null;
        }

        // Body and sidecar share a base name, so readMetadata can locate the sidecar from the body
        // file alone.
        File responseBodyFile = new File(cacheDir, cacheFileName(url));
        File metadataFile = new File(responseBodyFile + ".metadata");
        long startMs = System.currentTimeMillis();
        JsonWriter jsonWriter = null;
        HttpURLConnection connection = null;
        InputStream responseBodyStream = null;
        FileOutputStream fileOutputStream = null;
        boolean downloaded = false;

        try {
            URL source = new URL(url);
            connection = HttpConnectionFactory.openHttpConnection(source);
            // Connect and read each time out after 120000 ms, that is 120 s; a timeout throws and
            // lands in the catch below.
            connection.setConnectTimeout(120000);
            connection.setReadTimeout(120000);

            responseBodyStream = connection.getInputStream();

            if (responseBodyStream == null)
                throw new IOException("InputSteam not opened.");

            String contentType = connection.getContentType();
            // The charset is read before the MIME fallback below, so a guessed MIME type never
            // supplies one.
            String encoding = charsetFromContentType(contentType);

            if (contentType == null) {
                // Without a Content-Type header the MIME type comes from the URL extension and may
                // stay null.
                contentType = guessMimeType(url);
            }
            if (encoding == null) {
                // Defaults to UTF-8 when the server sends no charset in the content type.
                encoding = "UTF-8";
            }
            // The sidecar keeps the full content type, parameters included; loadCachedResponse
            // cuts it at the first ';'.
            jsonWriter = new JsonWriter(new FileWriter(metadataFile));
            jsonWriter.beginObject();
            jsonWriter.name("url").value(url);
            jsonWriter.name("mimeType").value(contentType);
            jsonWriter.name("encoding").value(encoding);
            jsonWriter.endObject();
            jsonWriter.close();
            // Nulled after closing so the finally block reaches it only when the metadata write
            // failed part-way.
            jsonWriter = null;

            fileOutputStream = new FileOutputStream(responseBodyFile);
            IoUtils.copy(responseBodyStream, fileOutputStream);

            logger.debug("%s: Downloaded url into cache in %ds: %s",
                    cacheDir.getName(), (System.currentTimeMillis()-startMs)/1000, url);
            // Set only after the whole copy; the finally block keeps the body file only when this
            // is true.
            downloaded = true;
            return responseBodyFile;
        }
        catch (Exception ex) {
            logger.error("%s: Unable to download url after %ds: %s",
                    ex,
                    cacheDir.getName(),
                    (System.currentTimeMillis()-startMs)/1000,
                    url);
        }
        finally {
            IoUtils.closeQuietly(jsonWriter);
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(responseBodyStream);
            IoUtils.disconnectQuietly(connection);

            // Only a partial download is removed; a completed file stays in the cache.
            if (!downloaded && !responseBodyFile.delete()) {
                logger.trace("Failed deleting unfinished download: " + responseBodyFile.getAbsolutePath());
            }
        }

        return null;
    }

    /**
     * Rebuilds a WebResourceResponse from a body file and its sidecar, or returns null when either
     * is missing or unreadable. The open stream is handed over inside the response, so it is
     * closed here only on failure.
     */
    public final WebResourceResponse loadCachedResponse(File responseBodyFile) {
        if (!responseBodyFile.exists()) {
            return null;
        }

        JSONObject metadata = readMetadata(responseBodyFile);
        if (metadata == null) {
            return null;
        }

        FileInputStream responseBodyStream = null;
        try {
            // getString throws on a missing key, which the catch turns into a null result.
            String mimeType = metadata.getString("mimeType");
            // Example: "text/html; charset=utf-8" becomes "text/html", since the encoding is
            // passed separately.
            if (mimeType.contains(";")) {
                mimeType = mimeType.substring(0, mimeType.indexOf(';'));
            }
            String encoding = metadata.getString("encoding");
            responseBodyStream = new FileInputStream(responseBodyFile);
            return new WebResourceResponse(
                    mimeType,
                    encoding,
                    responseBodyStream);
        }
        catch (Exception ex) {
            logger.error("%s: Unable to load file: %s",
                    ex,
                    cacheDir.getName(),
                    responseBodyFile);
            IoUtils.closeQuietly(responseBodyStream);
        }

        return null;
    }

    /**
     * Uses the decimal String.hashCode of the URL with a minus sign replaced by N, so a hash of
     * -123 gives the name N123; equal URLs always map to the same file.
     */
    public final String cacheFileName(String url) {
        return Integer.toString(url.hashCode()).replace('-','N');
    }

    /**
     * Returns the first charset= parameter, matched case-insensitively with quotes removed, or
     * null when there is none or it is empty. Example: "text/html; Charset=\"utf-8\"" splits into
     * "text/html" and " Charset=\"utf-8\"", the second trims and matches the 8-character prefix,
     * and substring(8) without quotes gives utf-8.
     */
    private static String charsetFromContentType(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                String charset = p.substring(8).trim().replace("\"", "");
                return charset.isEmpty() ? null : charset;
            }
        }
        return null;
    }

    public final boolean isIconRequest(WebResourceRequest request) {
        return isIconUrl(request.getUrl().toString());
    }

    /**
     * Only the URL's ending is checked, so a URL with a query string after .ico, such as
     * x.ico?v=1, does not count.
     */
    public final boolean isIconUrl(String url) {
        return url.endsWith(".ico");
    }

    public WebResourceResponse getResponse(WebResourceRequest request) {
        return getResponse(request.getUrl().toString());
    }

    /**
     * Serves url from the cache, downloading it first on a miss. Download failures are only
     * logged, and loadCachedResponse then returns null because the file is still missing. The
     * download runs on the calling interception thread and holds that request until it finishes.
     */
    public final WebResourceResponse getResponse(String url) {
        File file = new File(cacheDir, cacheFileName(url));
        if (!file.exists()) {
            downloadToCache(url);

            if (!file.exists()) {
                logger.debug("%s: Failed to download url to cache: %s", cacheDir.getName(), url);
            }
        }

        return loadCachedResponse(file);
    }

    /**
     * Parses the sidecar next to file as JSON, or returns null when it is missing or does not
     * parse.
     */
    public final JSONObject readMetadata(File file) {
        File metadataFile = new File(file + ".metadata");
        if (!metadataFile.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(metadataFile);
            byte[] jsonBytes = StreamUtils.readFully(fis);
            String jsonString = new String(jsonBytes);
            return new JSONObject(jsonString);
        }
        catch (Exception ex) {
            logger.error("%s: Unable to load metadata file: %s", ex, cacheDir.getName(), metadataFile);
        }
        finally {
            IoUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * Maps the URL's file extension to a MIME type through the platform table; an unknown
     * extension yields null.
     */
    public final String guessMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }

        return null;
    }

    /**
     * WebView calls have to run on the thread that created it, here the main thread, so
     * destruction is posted there instead of running on the waiting thread.
     */
    public final void destroyWebViewAsync(final WebView webView) {
        if (webView == null) {
            return;
        }

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                destroyWebView(webView);
            }
        });
    }

    /**
     * Stops any pending load before destroy releases the WebView; must be called on the main
     * thread.
     */
    public static void destroyWebView(WebView webView) {
        webView.stopLoading();
        webView.destroy();
    }

    public static WebResourceResponse notFoundResponse() {
        return createNotFoundResponse();
    }

    /**
     * A 404 with no MIME type, encoding or body lets the WebView treat the resource as unavailable
     * without any download.
     */
    public static WebResourceResponse createNotFoundResponse() {
        WebResourceResponse emptyResponse = new WebResourceResponse(null, null, null);
        setStatus(emptyResponse, 404, "Not Found");
        return emptyResponse;
    }

    public static void setStatus(WebResourceResponse emptyResponse, int code, String phrase) {
        emptyResponse.setStatusCodeAndReasonPhrase(code, phrase);
    }

    /**
     * Routes WebView callbacks into the shared flags: a page finish marks readiness, load and HTTP
     * errors mark receivedError, and each resource request is served from the cache. Callbacks
     * that arrive after an abort change nothing.
     */
    public static class CacheWebViewClient extends WebViewClient {
        private final WebViewLoader loader;
        /**
         * Set when the page finishes but read only for logging.
         */
        private final boolean[] pageFinished;
        private final boolean[] webviewParamsReady;

        public CacheWebViewClient(WebViewLoader loader, boolean[] pageFinished, boolean[] webviewParamsReady) {
            this.loader = loader;
            this.pageFinished = pageFinished;
            this.webviewParamsReady = webviewParamsReady;
        }

        // Callers hold the cacheReady lock; wakes the thread waiting in waitForCache().
        private void notifyCacheLocks() {
            try {
                // Readiness is recorded only when no error has been seen and webviewParamsReady is
                // true, which run() sets before creating this client; an error still notifies so
                // the waiter sees receivedError at once.
                if (!loader.receivedError[0]) {
                    if (!webviewParamsReady[0])
                        return;

                    loader.cacheReady[0] = true;
                }

                // Without the caller holding the cacheReady lock this would throw
                // IllegalMonitorStateException.
                loader.cacheReady.notify();
            }
            finally {
                loader.cache.logger.trace("%s: WebView... notifyCacheLocks() after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b], url[%s]",
                        loader.cache.cacheDir.getName(),
                        webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0], loader.url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                synchronized (loader.cacheReady) {
                    // After an abort, waitForCache has stopped waiting, so the finish is not
                    // recorded.
                    if (loader.cacheAborted[0]) {
                        return;
                    }

                    pageFinished[0] = true;
                    notifyCacheLocks();
                }
            }
            finally {
                loader.cache.logger.debug("%s: WebView... onPageFinished after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b]",
                        loader.cache.cacheDir.getName(),
                        webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0]);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Failures for .ico URLs, such as a missing icon, do not fail the cache.
            if (loader.cache.isIconUrl(failingUrl)) {
                return;
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                synchronized (loader.cacheReady) {
                    if (loader.cacheAborted[0]) {
                        return;
                    }

                    loader.receivedError[0] = true;
                    notifyCacheLocks();
                }
            }
            finally {
                loader.cache.logger.debug("%s: WebView... onReceivedError after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b]",
                        loader.cache.cacheDir.getName(),
                        webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0]);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Delegates to the older overload so both paths share the icon filter and the locking.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Icon HTTP errors are logged at trace level and otherwise ignored.
            if (loader.cache.isIconRequest(request)) {
                loader.cache.logger.trace("%s: WebView... onReceivedHttpError, Ignoring icon request error: url[%s], statusCode[%d], reasonPhrase[%s]",
                        loader.cache.cacheDir.getName(),
                        request.getUrl(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                return;
            }

            super.onReceivedHttpError(view, request, errorResponse);
            try {
                synchronized (loader.cacheReady) {
                    if (loader.cacheAborted[0]) {
                        return;
                    }

                    // Any other HTTP error status counts as a failed cache, including one for a
                    // page sub-resource.
                    loader.receivedError[0] = true;
                    notifyCacheLocks();
                }
            }
            finally {
                loader.cache.logger.trace("%s: WebView... onReceivedHttpError after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b]",
                        loader.cache.cacheDir.getName(),
                        webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0]);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
            // Runs off the main thread for each resource the page requests. Once the cache is
            // aborted, failed or ready, every later request gets a 404 with no download, and .ico
            // URLs always do.
            if (loader.cacheAborted[0]) {
                return notFoundResponse();
            }

            if (loader.receivedError[0]) {
                return notFoundResponse();
            }

            if (loader.cacheReady[0]) {
                return notFoundResponse();
            }

            if (loader.cache.isIconUrl(urlString)) {
                return notFoundResponse();
            }

            WebResourceResponse responseFromCache;
            try {
                // May block on a download, and the wait can abort meanwhile, which the finally
                // block logs.
                responseFromCache = loader.cache.getResponse(urlString);
            }
            finally {
                if (loader.cacheAborted[0]) {
                    loader.cache.logger.debug("%s: WebView... shouldInterceptRequest finished after caching has aborted. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b], url[%s]",
                            loader.cache.cacheDir.getName(),
                            webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0], urlString);
                }
            }
            if (responseFromCache != null) {
                return responseFromCache;
            }

            // A resource that could not be cached fails the whole page: the error is recorded
            // under the lock and the waiter woken before the 404 goes back.
            synchronized (loader.cacheReady) {
                loader.receivedError[0] = true;
                notifyCacheLocks();
            }

            return notFoundResponse();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Both overloads share one path keyed on the URL string.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }
    }

    /**
     * On each screen-off broadcast, resumes WebView timers so loading continues; resumeTimers
     * applies to all WebViews in the process.
     */
    public static class ResumeTimersReceiver extends BroadcastReceiver {
        private final WebViewLoader loader;
        private final WebView webView;

        public ResumeTimersReceiver(WebViewLoader webViewLoader, WebView webView) {
            this.loader = webViewLoader;
            this.webView = webView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            webView.resumeTimers();
        }
    }

    /**
     * Same behavior as ResumeTimersReceiver; used when the receiver is registered without the
     * exported flag.
     */
    public static class ResumeTimersReceiverCompat extends BroadcastReceiver {
        private final WebViewLoader loader;
        private final WebView webView;

        public ResumeTimersReceiverCompat(WebViewLoader webViewLoader, WebView webView) {
            this.loader = webViewLoader;
            this.webView = webView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            webView.resumeTimers();
        }
    }

    /**
     * Main-thread job that builds the off-screen WebView, registers the screen-off receiver and
     * starts the load, publishing the WebView and receiver through the shared arrays so
     * waitForCache can clean them up.
     */
    public static class WebViewLoader implements Runnable {
        private final WebResourceCache cache;
        private final WebView[] views;
        private final BroadcastReceiver[] receivers;
        private final boolean[] cacheReady;
        private final boolean[] cacheAborted;
        private final boolean[] receivedError;
        private final String url;

        public WebViewLoader(WebResourceCache cache, WebView[] webViews, BroadcastReceiver[] receivers, boolean[] cacheReady, boolean[] cacheAborted, boolean[] receivedError, String url) {
            this.cache = cache;
            this.views = webViews;
            this.receivers = receivers;
            this.cacheReady = cacheReady;
            this.cacheAborted = cacheAborted;
            this.receivedError = receivedError;
            this.url = url;
        }

        @Override
        public void run() {
            boolean[] pageFinished = new boolean[1];
            boolean[] webviewParamsReady = new boolean[1];
            // Set before the client exists, so notifyCacheLocks can mark readiness on the first
            // page finish.
            webviewParamsReady[0] = true;

            Logger logger = cache.logger;
            logger.debug("%s: Creating WebView... webviewParamsReady = %b", cache.cacheDir.getName(), webviewParamsReady[0]);
            // Kept in the shared array so waitForCache can destroy it after the wait.
            WebView webView = views[0] = new WebView(cache.context);

            // The registerReceiver call with Context.RECEIVER_EXPORTED is used when
            // targetsAtLeast34 is true; both branches listen only for ACTION_SCREEN_OFF.
            if (PermissionCheck.targetsAtLeast34(cache.context)) {
                ResumeTimersReceiver receiver = new ResumeTimersReceiver(this, webView);
                receivers[0] = receiver;
                cache.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF), Context.RECEIVER_EXPORTED);
            }
            else {
                ResumeTimersReceiverCompat receiver = new ResumeTimersReceiverCompat(this, webView);
                receivers[0] = receiver;
                cache.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            }

            // LOAD_NO_CACHE keeps the WebView's own HTTP cache out of play and
            // setBlockNetworkLoads stops it fetching by itself, so resources reach the page
            // through shouldInterceptRequest and this cache.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setBlockNetworkLoads(true);

            // Installed through FS.setWebViewClient rather than webView.setWebViewClient; the
            // client shares this loader's flags.
            FS.setWebViewClient(webView, new CacheWebViewClient(this, pageFinished, webviewParamsReady));

            webView.clearHistory();
            webView.clearFormData();
            // clearCache(true) also drops disk-cached files, so nothing from an earlier load is
            // reused.
            webView.clearCache(true);

            // Only an allowed URL is loaded; otherwise no callback fires and waitForCache runs
            // until its 300 s timeout.
            if (TrustedUrls.isTrustedUrl(cache.context, url)) {
                FS.trackWebView(webView);
                webView.loadUrl(url);
            }

            // Undoes any earlier global pauseTimers so the page's JavaScript timers and layout
            // run.
            webView.resumeTimers();

            cache.logger.debug("%s: WebView... load URL called for: %s", cache.cacheDir.getName(), url);
        }
    }
}
