/*
 * Keeps a crop-mask operation marked dirty when the aspect setting changes or an export starts.
 * The static synchrony map binds each of the two event names to a handler that casts the callee
 * and calls flagAsDirty, while the main-thread and worker-thread maps stay empty. initCall covers
 * events recorded before the callee was registered, flagging the operation if either event is
 * already present in the state.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;

public class CropMaskCalls implements CallRegistry {
  public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap();
  public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap();

  static {
    // Both handlers ignore state and isMainThread, and the cast throws ClassCastException if the
    // callee is not a RoxCropMaskOperation.
    synchronyCalls.put("ProgressState.EXPORT_START", (state, callee, isMainThread) -> flagDirtyOnExport(state, (RoxCropMaskOperation)callee, isMainThread));
    synchronyCalls.put("TransformSettings.ASPECT", (state, callee, isMainThread) -> flagDirtyOnAspect(state, (RoxCropMaskOperation)callee, isMainThread));
  }

  @Override
  @NonNull
  public Map<String, CallRegistry.Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, CallRegistry.Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  private static void flagDirtyOnExport(EditorState state, RoxCropMaskOperation callee, boolean isMainThread) {
    callee.flagAsDirty();
  }

  private static void flagDirtyOnAspect(EditorState state, RoxCropMaskOperation callee, boolean isMainThread) {
    callee.flagAsDirty();
  }

  // Applies the handlers for events the state has already recorded
  public static CallRegistry.Call initCall = (state, callee, isMainThread) -> flagDirtyIfChanged(state, (RoxCropMaskOperation)callee, isMainThread);

  @Override
  @NonNull
  public CallRegistry.Call getInitCall() {
    return initCall;
  }

  private static void flagDirtyIfChanged(EditorState state, RoxCropMaskOperation callee, boolean isMainThread) {
    // Either recorded event is enough, and the operation is flagged once even when both are
    // present.
    if (state.hasEvent("TransformSettings.ASPECT") || state.hasEvent("ProgressState.EXPORT_START")) {
      callee.flagAsDirty();
    }

  }
}
