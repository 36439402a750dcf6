/*
 * Declares storage for Iterable in-app messages: listing them, looking one up by id, adding and
 * removing, plus a nullable custom string value looked up by key.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iterable.iterableapi.IterableInAppMessage;

import java.util.List;

public interface IterableMessageStore {
    @Nullable
    String getCustomValue(@NonNull String key);

    @NonNull
    List<IterableInAppMessage> getMessages();

    @Nullable
    IterableInAppMessage getMessageById(String messageId);

    void removeMessage(@NonNull IterableInAppMessage message);

    void storeMessage(@NonNull IterableInAppMessage message);
}
