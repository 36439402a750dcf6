/*
 * Implements SharedPreferences.Editor for FileSharedPreferences. Puts and removals are buffered in
 * pendingChanges and applied to the store's shared map in prepareCommit. commit and apply both
 * hand the resulting CommitState to store.commitAsync: commit waits on its latch and returns its
 * result, while apply passes a runnable that waits on the latch and returns at once. Listeners
 * then hear about each key whose value actually changed.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrefsEditor implements Editor {
    public final FileSharedPreferences store;
    /**
     * Maps each key to its new value, or to this editor itself as a removal marker. A later put or
     * remove for the same key replaces the earlier entry.
     */
    public final Map<String, Object> pendingChanges = new HashMap();
    /**
     * Consumed by the next prepareCommit, which empties the store map before applying
     * pendingChanges, so puts made in the same edit survive a clear.
     */
    public boolean clearRequested;
    public final Context context;

    public PrefsEditor(FileSharedPreferences store, Context context) {
        this.clearRequested = false;
        this.store = store;
        this.context = context;
    }

    @Override
    public Editor putString(final String key, final String value) {
        synchronized (this) {
            this.pendingChanges.put(key, value);
            return this;
        }
    }

    @Override
    public Editor putStringSet(final String key, final Set<String> values) {
        return null;
    }

    @Override
    public Editor putInt(final String key, final int value) {
        synchronized (this) {
            this.pendingChanges.put(key, value);
            return this;
        }
    }

    @Override
    public Editor putLong(final String key, final long value) {
        synchronized (this) {
            this.pendingChanges.put(key, value);
            return this;
        }
    }

    @Override
    public Editor putFloat(final String key, final float value) {
        synchronized (this) {
            this.pendingChanges.put(key, value);
            return this;
        }
    }

    @Override
    public Editor putBoolean(final String key, final boolean value) {
        synchronized (this) {
            this.pendingChanges.put(key, value);
            return this;
        }
    }

    @Override
    public Editor remove(final String key) {
        synchronized (this) {
            // the editor itself marks a key for removal
            this.pendingChanges.put(key, this);
            return this;
        }
    }

    @Override
    public Editor clear() {
        synchronized (this) {
            this.clearRequested = true;
            return this;
        }
    }

    @Override
    public boolean commit() {
        // The in-memory map is updated inside prepareCommit before the write is queued. If waiting
        // is interrupted, false is returned and no listener is told.
        final FileSharedPreferences.CommitState commitState = this.prepareCommit();
        this.store.commitAsync(commitState, null);
        try {
            commitState.latch.await();
        }
        catch (InterruptedException ex) {
            return false;
        }
        this.notifyListeners(commitState);
        return commitState.result;
    }

    @Override
    public void apply() {
        final FileSharedPreferences.CommitState commitState = this.prepareCommit();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    commitState.latch.await();
                } catch (InterruptedException ex) {
                }
            }
        };
        final Runnable fileCommitter = new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        // Listeners are notified right away, without waiting for the write to finish.
        this.store.commitAsync(commitState, fileCommitter);
        this.notifyListeners(commitState);
    }

    public final void notifyListeners(final FileSharedPreferences.CommitState commitState) {
        // Nothing is sent when no listener was registered at prepare time or when no key changed.
        if (commitState.listeners == null || commitState.sharedPreferencesModifiedProperties == null || commitState.sharedPreferencesModifiedProperties.size() == 0) {
            return;
        }
        // On the main thread, keys are reported in reverse order of recording. From any other
        // thread, the same method is re-posted to the store's handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for(int i = commitState.sharedPreferencesModifiedProperties.size() - 1; i >= 0; --i) {
                final String s = commitState.sharedPreferencesModifiedProperties.get(i);
                for(OnSharedPreferenceChangeListener listener: commitState.listeners) {
                    if(listener!= null) {
                        listener.onSharedPreferenceChanged(store, s);
                    }
                }
            }
        } else {
            final Runnable notifyRunnable = new Runnable() {
                @Override
                public void run() {
                    dispatchChanges(PrefsEditor.this, commitState);
                }
            };
            this.store.getHandler().post(notifyRunnable);
        }
    }

    public final FileSharedPreferences.CommitState prepareCommit() {
        final FileSharedPreferences.CommitState commitState = new FileSharedPreferences.CommitState();
        synchronized (this.store) {
            // While an earlier write is pending, the map is copied first, so the map object held
            // as that write's mapToWrite is not altered by this edit.
            if (this.store.getPendingWriteCount() > 0) {
                this.store.setMap(new HashMap<>(this.store.getMap()));
            }
            commitState.mapToWrite = this.store.getMap();
            // Each prepared commit raises the pending-write count that the copy check above reads
            // on the next commit.
            this.store.setPendingWrites(this.store.getPendingWriteCount() + 1);
            // The listener set is copied under the store lock, so listeners registered later do
            // not receive this commit's notices.
            final boolean registeredListeners = this.store.getListeners().size() > 0;
            if (registeredListeners) {
                commitState.sharedPreferencesModifiedProperties = new ArrayList();
                commitState.listeners = new HashSet<>(this.store.getListeners().keySet());
            }
            synchronized (this) {
                // A clear counts as a change only when the map held entries.
                if (this.clearRequested) {
                    if (!this.store.getMap().isEmpty()) {
                        commitState.success = true;
                        this.store.getMap().clear();
                    }
                    this.clearRequested = false;
                }
                for (final Map.Entry<String, Object> entry : this.pendingChanges.entrySet()) {
                    final String key = entry.getKey();
                    final Object value = entry.getValue();
                    // Removing an absent key, or putting a value equal to the stored one, is
                    // skipped and marks no change. For example, putInt("n", 3) when n already
                    // holds 3 neither sets success nor notifies.
                    if (value == this) {
                        if (!this.store.getMap().containsKey(key)) {
                            continue;
                        }
                        this.store.getMap().remove(key);
                    } else {
                        if (this.store.getMap().containsKey(key)) {
                            final Object value2 = this.store.getMap().get(key);
                            if (value2 != null && value2.equals(value)) {
                                continue;
                            }
                        }
                        this.store.getMap().put(key, value);
                    }
                    commitState.success = true;
                    if (registeredListeners) {
                        commitState.sharedPreferencesModifiedProperties.add(key);
                    }
                }
                // Cleared so the editor starts the next edit with no buffered changes.
                this.pendingChanges.clear();
            }
        }
        return commitState;
    }

    public static void dispatchChanges(final PrefsEditor editor, final FileSharedPreferences.CommitState commitState) {
        editor.notifyListeners(commitState);
    }
    
}
