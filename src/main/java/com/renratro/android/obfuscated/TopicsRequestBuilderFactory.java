/*
 * Returns a new GetTopicsRequest.Builder from the Android ad services topics API on every call.
 */
package com.renratro.android.obfuscated;

import android.adservices.topics.GetTopicsRequest;

public final class TopicsRequestBuilderFactory
{
    public static GetTopicsRequest.Builder newBuilder()
    {
        return new GetTopicsRequest.Builder();
    }
}
