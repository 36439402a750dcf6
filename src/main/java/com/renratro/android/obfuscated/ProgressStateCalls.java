/*
 * Maps progress event names to callbacks that hand the editor's ProgressState to an
 * EditorRootView. The static initializer fills MAIN_THREAD_CALLS with one entry for each of the
 * four export and loading start and finish events, each calling onExportProgressChanged or
 * onLoadingProgressChanged, and sets INIT_CALL; the synchrony and worker-thread maps stay empty.
 * The getters return these shared static maps themselves, so every instance sees the same entries.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressStateCalls implements CallRegistry {
  public static final TreeMap<String, CallRegistry.Call> SYNCHRONY_CALLS = new TreeMap<>();
  public static final TreeMap<String, CallRegistry.Call> MAIN_THREAD_CALLS = new TreeMap<>();
  public static final TreeMap<String, CallRegistry.Call> WORKER_THREAD_CALLS = new TreeMap<>();
  public static CallRegistry.Call INIT_CALL;

  /**
   * rootView must be an EditorRootView or the cast throws; isSynchronized is not read here or in
   * the three handlers below.
   */
  private static void onExportFinish(EditorState editorState, Object rootView, boolean isSynchronized) {
    ((EditorRootView)rootView).onExportProgressChanged(editorState.getState(ProgressState.class));
  }

  private static void onExportStart(EditorState editorState, Object rootView, boolean isSynchronized) {
    ((EditorRootView)rootView).onExportProgressChanged(editorState.getState(ProgressState.class));
  }

  private static void onLoadingFinish(EditorState editorState, Object rootView, boolean isSynchronized) {
    ((EditorRootView)rootView).onLoadingProgressChanged(editorState.getState(ProgressState.class));
  }

  private static void onLoadingStart(EditorState editorState, Object rootView, boolean isSynchronized) {
    ((EditorRootView)rootView).onLoadingProgressChanged(editorState.getState(ProgressState.class));
  }

  /**
   * Checks which progress events the state already holds and posts one main-thread task per group:
   * an export task if either export event is present and a loading task if either loading event
   * is, so both tasks can be posted in one call.
   */
  private static void dispatchProgress(EditorState editorState, Object rootView, boolean isSynchronized) {
    EditorRootView rootView2 = (EditorRootView)rootView;

    if (editorState.hasEvent("ProgressState.EXPORT_START") || editorState.hasEvent("ProgressState.EXPORT_FINISH")) {
      ThreadUtils.runOnMainThread(new ExportProgressTask(rootView2, editorState));
    }

    if (editorState.hasEvent("ProgressState.LOADING_START") || editorState.hasEvent("ProgressState.LOADING_FINISH")) {
      ThreadUtils.runOnMainThread(new LoadingProgressTask(rootView2, editorState));
    }
  }

  static {
    // TreeMap keeps the keys sorted; the keys are the same event names that dispatchProgress
    // checks.
    MAIN_THREAD_CALLS.put("ProgressState.EXPORT_FINISH", (CallRegistry.Call)(editorState, rootView, isSynchronized) -> onExportFinish(editorState, rootView, isSynchronized));
    MAIN_THREAD_CALLS.put("ProgressState.EXPORT_START", (CallRegistry.Call)(editorState, rootView, isSynchronized) -> onExportStart(editorState, rootView, isSynchronized));
    MAIN_THREAD_CALLS.put("ProgressState.LOADING_FINISH", (CallRegistry.Call)(editorState, rootView, isSynchronized) -> onLoadingFinish(editorState, rootView, isSynchronized));
    MAIN_THREAD_CALLS.put("ProgressState.LOADING_START", (CallRegistry.Call)(editorState, rootView, isSynchronized) -> onLoadingStart(editorState, rootView, isSynchronized));
    INIT_CALL = (editorState, rootView, isSynchronized) -> dispatchProgress(editorState, rootView, isSynchronized);
  }


  @Override
  @NonNull
  public Map<String, CallRegistry.Call> getMainThreadCalls() {
    return MAIN_THREAD_CALLS;
  }

  @Override
  @NonNull
  public Map<String, CallRegistry.Call> getSynchronyCalls() {
    return SYNCHRONY_CALLS;
  }

  @Override
  @NonNull
  public CallRegistry.Call getInitCall() {
    return INIT_CALL;
  }

  @Override
  @NonNull
  public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
    return WORKER_THREAD_CALLS;
  }
}
