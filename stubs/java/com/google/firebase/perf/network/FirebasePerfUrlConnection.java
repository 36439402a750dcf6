// Stand-in for the performance-monitoring SDK's FirebasePerfUrlConnection. No timings are collected:
// instrument hands back the connection it is given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
