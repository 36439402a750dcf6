package com.renratro.android.obfuscated;

import java.lang.ref.WeakReference;

/**
 * WeakReference created with a null referent; holds a separate, strongly referenced value.
 */
public final class WeakHolder extends WeakReference<Object> {
    public Object value;

    protected WeakHolder() {
        super(null);
    }
}
