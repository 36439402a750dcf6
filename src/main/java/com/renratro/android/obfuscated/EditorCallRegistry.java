/*
 * Maps editor event names to callbacks in three tables, plus an init callback; each callback casts
 * its source to EditorCanvas and forwards the EditorShowState model to onImageRectChanged. Only
 * the synchrony table has an entry, for "EditorShowState.IMAGE_RECT"; the main-thread and
 * worker-thread tables stay empty. The getters return the static maps themselves, so anything
 * added through them is seen by every instance.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class EditorCallRegistry implements CallRegistry {

	public static final TreeMap<String, CallRegistry.Call> SYNCHRONY_CALLS = new TreeMap<String, CallRegistry.Call>();
	static {
		SYNCHRONY_CALLS.put("EditorShowState.IMAGE_RECT", (editorState, source, isReset) -> {
			applyImageRect(editorState, source, isReset);
		});
	}

	public static final TreeMap<String, CallRegistry.Call> MAIN_THREAD_CALLS = new TreeMap<String, CallRegistry.Call>();

	public static final TreeMap<String, CallRegistry.Call> WORKER_THREAD_CALLS = new TreeMap<String, CallRegistry.Call>();

	/**
	 * Runs the same canvas update as the synchrony entry, but only when the editor state reports
	 * the IMAGE_RECT event.
	 */
	public static CallRegistry.Call INIT_CALL = (editorState, source, isReset) -> {
		applyImageRectIfSet(editorState, source, isReset);
	};

	@Override
	@NonNull
	public Map<String, CallRegistry.Call> getSynchronyCalls() {
		return SYNCHRONY_CALLS;
	}

	@Override
	@NonNull
	public Map<String, CallRegistry.Call> getMainThreadCalls() {
		return MAIN_THREAD_CALLS;
	}

	@Override
	@NonNull
	public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
		return WORKER_THREAD_CALLS;
	}

	@Override
	@NonNull
	public CallRegistry.Call getInitCall() {
		return INIT_CALL;
	}

	private static void applyImageRect(EditorState editorState, Object source, boolean isReset) {
		// A source that is not an EditorCanvas throws ClassCastException here; both callbacks
		// ignore isReset.
		EditorCanvas canvas = (EditorCanvas) source;
		canvas.onImageRectChanged(editorState.getStateModel(EditorShowState.class));
	}

	private static void applyImageRectIfSet(EditorState editorState, Object source, boolean isReset) {
		EditorCanvas canvas = (EditorCanvas) source;
		if (editorState.hasEvent("EditorShowState.IMAGE_RECT")) {
			canvas.onImageRectChanged(editorState.getStateModel(EditorShowState.class));
		}
	}
}
