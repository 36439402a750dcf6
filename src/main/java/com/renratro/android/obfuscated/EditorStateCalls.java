package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Registers the {@link EditorState} calls for the {@link EditorShowState}.
 */
public class EditorStateCalls implements CallRegistry {
  /**
   * Action passed on when the transform state was reverted.
   */
  public static final EditorState.CallbackAction resetAction = EditorStateCalls::resetState;
  /**
   * Keys are event names; the three maps separate handlers into synchrony, main-thread and
   * worker-thread calls.
   */
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls;
  public static final TreeMap<String, Call> workerThreadCalls;
  /**
   * Applies all events of the {@link EditorState} to the {@link EditorShowState}.
   */
  public static Call initCall;

  static {
    // Synchrony calls
    synchronyCalls.put("TransformSettings.STATE_REVERTED", EditorStateCalls::revertStateCall);

    // Main thread calls
    mainThreadCalls = new TreeMap<>();
    // Flip and rotation share one body, and both push TransformSettings into the show state.
    mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", EditorStateCalls::applyFlip);
    mainThreadCalls.put("TransformSettings.ROTATION", EditorStateCalls::applyRotation);

    // Worker thread calls
    workerThreadCalls = new TreeMap<>();
    // Size and source-info events both push LoadState through applySourceInfo.
    workerThreadCalls.put("EditorShowState.CHANGE_SIZE", EditorStateCalls::applyChangeSize);
    workerThreadCalls.put("LoadState.SOURCE_INFO", EditorStateCalls::applySourceInfo);

    // Runs at init to replay events already present on the editor state.
    initCall = EditorStateCalls::syncEditorState;
  }

  /**
   * Action run for a reverted transform state.
   *
   * @param editorState The state who called this action
   * @param targetData  The state target to work with
   */
  public static void resetState(EditorState editorState, Object targetData) {
    EditorShowState state = (EditorShowState) targetData;
    state.resetView();
  }

  ///* ********************************************************************************* Synchrony Calls---
  private static void revertStateCall(EditorState editorState, Object targetData, boolean mainThreadRun) {
    // The reset is scheduled rather than run here; resetAction later calls resetState.
    editorState.schedule(30, (EditorShowState) targetData, resetAction);
  }

  //* ********************************************************************************* Main Thread Calls---
  @SuppressWarnings("unused")
  private static void applyFlip(EditorState editorState, Object targetData, boolean mainThreadRun) {
    ((EditorShowState) targetData).applyTransformSettings(editorState.getStateModel(TransformSettings.class));
  }

  @SuppressWarnings("unused")
  private static void applyRotation(EditorState editorState, Object targetData, boolean mainThreadRun) {
    ((EditorShowState) targetData).applyTransformSettings(editorState.getStateModel(TransformSettings.class));
  }

  ///* ********************************************************************************* Worker Thread Calls---
  @SuppressWarnings("unused")
  private static void applyChangeSize(EditorState editorState, Object targetData, boolean mainThreadRun) {
    ((EditorShowState) targetData).applySourceInfo(editorState.getStateModel(LoadState.class));
  }

  @SuppressWarnings("unused")
  private static void applySourceInfo(EditorState editorState, Object targetData, boolean mainThreadRun) {
    ((EditorShowState) targetData).applySourceInfo(editorState.getStateModel(LoadState.class));
  }

  ///* ********************************************************************************* Init Call---
  private static void syncEditorState(EditorState editorState, Object targetData, boolean mainThreadRun) {
    // Replays pending events in order: transform, then size, then revert. If rotation and flip are
    // both present, applyTransformSettings still runs only once.
    EditorShowState state = (EditorShowState) targetData;

    // Transform changes are applied on the main thread
    if (editorState.hasEvent("TransformSettings.ROTATION") || editorState.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
      // Sends applyTransformSettings to the main thread, where applyFlip and applyRotation are registered.
      ThreadUtils.runOnMainThread(new TransformTask(state, editorState));
    }

    if (editorState.hasEvent("EditorShowState.CHANGE_SIZE") || editorState.hasEvent("LoadState.SOURCE_INFO")) {
      // Runs on the caller's thread, unlike the transform branch.
      state.applySourceInfo(editorState.getStateModel(LoadState.class));
    }

    if (editorState.hasEvent("TransformSettings.STATE_REVERTED")) {
      // Uses the same deferred reset as revertStateCall, so a revert is handled the same way at
      // init and on the event.
      editorState.schedule(30, state, resetAction);
    }
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    // Returns the shared static map itself, so changing it affects every instance.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public Call getInitCall() {
    return initCall;
  }
}
