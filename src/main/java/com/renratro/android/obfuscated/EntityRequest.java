package com.renratro.android.obfuscated;

/**
 * A request that can carry a body.
 */
public interface EntityRequest {
    void setEntity(SerializedEntity<?> entity);

    SerializedEntity<?> getEntity();
}
