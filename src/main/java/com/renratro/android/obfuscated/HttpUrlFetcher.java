/*
 * Opens an HTTP GET connection for a URL string and returns it wrapped in an HttpFetchResult. The
 * connection is wrapped by FullStory and then instrumented by Firebase Performance before use.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.fullstory.FS;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RestrictTo(RestrictTo.Scope.LIBRARY) public class HttpUrlFetcher implements NetworkFetcher {
    @NonNull
    @Override
    public FetchResult fetch(@NonNull String urlString) throws IOException {
        // A malformed string throws MalformedURLException, which is an IOException, before any
        // connection opens.
        URL url = new URL(urlString);
        HttpURLConnection connection =
                (HttpURLConnection) FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(url.openConnection()));
        // The request method has to be set before connect(), because HttpURLConnection rejects the
        // change once connected.
        connection.setRequestMethod("GET");
        connection.connect();
        return new HttpFetchResult(connection);
    }
}
