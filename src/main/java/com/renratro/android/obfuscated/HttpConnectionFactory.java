/*
 * Opens HttpURLConnections wrapped by Firebase Performance instrumentation, choosing the proxy
 * handling from an explicit proxy or a remote config flag.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.fullstory.FS;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class HttpConnectionFactory {
    public static final Logger log = LoggerFactory.getLogger(HttpConnectionFactory.class);

    public static HttpURLConnection openHttpConnection(URL url) throws IOException {
        // Same as passing a null proxy, so the remote config flag decides.
        return openHttpConnectionViaProxy(url, (Proxy)null);
    }

    public static HttpURLConnection openHttpConnectionViaProxy(URL url, Proxy proxy) throws IOException {
        // A given proxy is used as is; with EnableHttpProxy false the system proxy is bypassed via
        // NO_PROXY; otherwise, the default being true, the plain connection is passed through
        // FS.urlconnection_wrapInstance first.
        if (proxy != null) {
            return (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection(proxy));
        } else if (!RemoteConfig.getInstance().get("EnableHttpProxy", Boolean.class, true)) {
            return (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection(Proxy.NO_PROXY));
        } else {
            return (HttpURLConnection)FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(url.openConnection()));
        }
    }
}
