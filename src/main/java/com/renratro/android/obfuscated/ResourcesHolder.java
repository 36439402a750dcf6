package com.renratro.android.obfuscated;

import android.content.res.Resources;

/**
 * The application resources the editor's models read outside any view.
 */
public class ResourcesHolder {
    public static Resources getResources() {
        return PesdkRuntime.getResources();
    }
}
