/*
 * Keeps a lazily created shared instance that holds a list of listeners and a set of long ids that
 * can be queried. getInstance is synchronized. The listener list is a plain ArrayList, while the
 * id set is wrapped for synchronized access. The handler is bound to the main looper when the
 * instance is built.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listeners can be registered/unregistered in here.
 */
public class ListenerRegistry {

	public static ListenerRegistry instance;
	public final Set<Long> ids = Collections.synchronizedSet(new HashSet<Long>());
	public final List<Listener> listeners = new ArrayList<>();
	@SuppressWarnings("unused")
	public final Handler handler;

	public static synchronized ListenerRegistry getInstance() {
		if (instance == null) {
			instance = new ListenerRegistry();
		}
		return instance;
	}

	public ListenerRegistry() {
		handler = new Handler(Looper.getMainLooper());
	}

	public void addListener(@NonNull Listener listener) {
		listeners.add(listener);
	}

	public boolean containsId(long timestamp) {
		return ids.contains(timestamp);
	}

	public void removeListener(@NonNull Listener listener) {
		listeners.remove(listener);
	}

	public interface Listener {
	}
}
