/*
 * Thin static wrappers that each forward their single argument to the matching Glide.with overload
 * and return its RequestManager unchanged. Choosing the activity, context or fragment variant
 * picks which lifecycle Glide ties the requests to.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Returns the Glide request manager for an activity, context or fragment.
 */
public final class Glides {

    @NonNull
    public static RequestManager withActivity(@NonNull Activity activity) {
        return Glide.with(activity);
    }

    @NonNull
    public static RequestManager withContext(@NonNull Context context) {
        return Glide.with(context);
    }

    @NonNull
    public static RequestManager withFragment(@NonNull Fragment fragment) {
        return Glide.with(fragment);
    }
}
