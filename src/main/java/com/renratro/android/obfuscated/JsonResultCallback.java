/*
 * Callback interface that receives a single non-null JSON object result.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(@NonNull JSONObject result);
}
