package com.renratro.android.obfuscated;

/**
 * Base of the requests that may send a body (POST, PUT, PATCH, DELETE). Without an entity no body
 * is sent.
 */
public abstract class BaseHttpRequest extends HttpRequest implements EntityRequest {
    private SerializedEntity<?> mEntity;

    public BaseHttpRequest(String url) {
        super(url);
    }

    @Override
    public void setEntity(SerializedEntity<?> entity) {
        mEntity = entity;
    }

    @Override
    public SerializedEntity<?> getEntity() {
        return mEntity;
    }
}
