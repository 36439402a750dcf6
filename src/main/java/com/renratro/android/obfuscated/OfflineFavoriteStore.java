package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local ids of files the user marked favorite before they had a server file id. The set lives in
 * memory; save() writes it to private preferences, from which it is loaded on first use.
 */
public class OfflineFavoriteStore {
    public static OfflineFavoriteStore instance;
    public final SharedPreferences preferences;
    public final Set<String> ids;

    public OfflineFavoriteStore(Context context) {
        preferences = context.getSharedPreferences("offline_favorites", Context.MODE_PRIVATE);
        ids = new HashSet<>(preferences.getStringSet("ids", new HashSet<>()));
    }

    public static synchronized OfflineFavoriteStore getInstance() {
        if (instance == null) {
            instance = new OfflineFavoriteStore((Context) ServiceLocator.getInstance().get("AppContext"));
        }
        return instance;
    }

    public synchronized void add(long id) {
        ids.add(Long.toString(id));
    }

    public synchronized void remove(long id) {
        ids.remove(Long.toString(id));
    }

    public synchronized boolean contains(long id) {
        return ids.contains(Long.toString(id));
    }

    public boolean isFavorite(long id) {
        return contains(id);
    }

    public synchronized void removeFavorite(long id) {
        remove(id);
        save();
    }

    public synchronized void clearFavorites() {
        ids.clear();
        save();
    }

    public synchronized List<String> getIds() {
        return new ArrayList<>(ids);
    }

    public synchronized void save() {
        preferences.edit().putStringSet("ids", new HashSet<>(ids)).apply();
    }
}
