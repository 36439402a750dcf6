package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decoders grouped by bucket key. orderedKeys sets the bucket order for every lookup, and within a
 * bucket, entries keep their append order.
 */
public class ConverterRegistry {
    public final Map<String, List<Entry<?, ?>>> convertersByKey = new HashMap();
    public final List<String> orderedKeys = new ArrayList();

    public static class Entry<T, R> {
        public final Class<T> dataClass;
        public final Class<R> resourceClass;
        public final ResourceDecoder<T, R> decoder;

        public Entry(@NonNull Class<T> cls, @NonNull Class<R> cls2, ResourceDecoder<T, R> resourceDecoder) {
            this.dataClass = cls;
            this.resourceClass = cls2;
            this.decoder = resourceDecoder;
        }

        public boolean handles(@NonNull Class<?> cls, @NonNull Class<?> cls2) {
            // Applies when the given data class is a subtype of dataClass and resourceClass is a
            // subtype of the requested class.
            return this.dataClass.isAssignableFrom(cls) && cls2.isAssignableFrom(this.resourceClass);
        }
    }

    @NonNull
    public final synchronized List<Entry<?, ?>> getOrAddKeyedEntries(@NonNull String str) {
        List<Entry<?, ?>> list;
        // A new key goes to the end of the order; an existing key keeps its place.
        if (!this.orderedKeys.contains(str)) {
            this.orderedKeys.add(str);
        }
        list = this.convertersByKey.get(str);
        if (list == null) {
            list = new ArrayList<>();
            this.convertersByKey.put(str, list);
        }
        return list;
    }

    public synchronized <T, R> void append(@NonNull String str, @NonNull ResourceDecoder<T, R> resourceDecoder, @NonNull Class<T> cls, @NonNull Class<R> cls2) {
        getOrAddKeyedEntries(str).add(new Entry<>(cls, cls2, resourceDecoder));
    }

    @NonNull
    public synchronized <T, R> List<ResourceDecoder<T, R>> getDecoders(@NonNull Class<T> cls, @NonNull Class<R> cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        // Buckets are walked in priority order, so decoders from earlier buckets come first in the
        // result.
        for (String str : this.orderedKeys) {
            List<Entry<?, ?>> list = this.convertersByKey.get(str);
            if (list != null) {
                for (Entry<?, ?> entry : list) {
                    if (entry.handles(cls, cls2)) {
                        arrayList.add(entry.decoder);
                    }
                }
            }
        }
        return arrayList;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> getResourceClasses(@NonNull Class<T> cls, @NonNull Class<R> cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (String str : this.orderedKeys) {
            List<Entry<?, ?>> list = this.convertersByKey.get(str);
            if (list != null) {
                for (Entry<?, ?> entry : list) {
                    // Each resource class is listed once, even when several entries produce it.
                    if (entry.handles(cls, cls2) && !arrayList.contains(entry.resourceClass)) {
                        arrayList.add(entry.resourceClass);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Listed keys come first, in the given order, even if they had no entries yet. Previously
     * known keys missing from the list follow in their old order.
     */
    public synchronized void setBucketPriorityList(@NonNull List<String> list) {
        ArrayList<String> arrayList = new ArrayList<>(this.orderedKeys);
        this.orderedKeys.clear();
        for (String str : list) {
            this.orderedKeys.add(str);
        }
        for (String str2 : arrayList) {
            if (!list.contains(str2)) {
                this.orderedKeys.add(str2);
            }
        }
    }
}
