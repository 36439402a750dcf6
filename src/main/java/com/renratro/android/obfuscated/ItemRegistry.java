package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Items of one kind registered by id; a later item with the same id takes the place of the
 * earlier one.
 */
public class ItemRegistry<T extends TitleData> {
    private final Class<T> type;
    private final ConcurrentHashMap<String, T> items = new ConcurrentHashMap<>();

    public ItemRegistry(@NonNull Class<T> type) {
        this.type = type;
    }

    @NonNull
    public ItemRegistry<T> register(@NonNull T item) {
        items.put(item.getId(), type.cast(item));
        return this;
    }

    @Nullable
    public T findById(@NonNull String id) {
        return items.get(id);
    }
}
