package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.a;

/**
 * Returns the request manager for an activity, context or fragment as {@link GlideRequests}.
 */
public final class Glides {

    /**
     * Each method casts the returned request manager to GlideRequests. Any other type throws
     * ClassCastException.
     */
    @NonNull
    public static GlideRequests withActivity(@NonNull Activity activity) {
        return (GlideRequests) a.u(activity);
    }

    @NonNull
    public static GlideRequests withContext(@NonNull Context context) {
        return (GlideRequests) a.v(context);
    }

    @NonNull
    public static GlideRequests withFragment(@NonNull Fragment fragment) {
        return (GlideRequests) a.x(fragment);
    }
}
