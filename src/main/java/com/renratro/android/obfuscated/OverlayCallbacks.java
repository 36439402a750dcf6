/*
 * Maps editor event names to handlers for an overlay layer. Each handler casts the layer to
 * OverlayGlLayer and calls either Z() or a0() on it. Intensity and blend mode events call a0().
 * Backdrop, state reverted and export done events call Z(). The init call applies the same split
 * to every event the given EditorState reports, and these events are registered only in the
 * synchrony map.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.OverlayGlLayer;

public class OverlayCallbacks implements CallRegistry {

  public static final TreeMap<String, CallRegistry.Call> synchronyCalls;
  public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
  public static final TreeMap<String, CallRegistry.Call> workerThreadCalls;

  public static CallRegistry.Call initCall = OverlayCallbacks::applyAll;

  static {
    // TreeMap keeps its keys sorted, so the order of the put calls does not matter.
    synchronyCalls = new TreeMap();
    synchronyCalls
        .put("EditorSaveState.EXPORT_DONE", OverlayCallbacks::applyExportDone);
    synchronyCalls
        .put("OverlaySettings.BACKDROP", OverlayCallbacks::applyBackdrop);
    synchronyCalls
        .put("OverlaySettings.BLEND_MODE", OverlayCallbacks::applyBlendMode);
    synchronyCalls
        .put("OverlaySettings.INTENSITY", OverlayCallbacks::applyIntensity);
    synchronyCalls
        .put("OverlaySettings.STATE_REVERTED",
            OverlayCallbacks::applyStateReverted);
    // These two maps stay empty rather than null, since their getters promise a non-null map.
    mainThreadCalls = new TreeMap();
    workerThreadCalls = new TreeMap();
  }

  private static void applyExportDone(EditorState call, Object layer,
      boolean flag) {
    // The layer must be an OverlayGlLayer, or the cast throws ClassCastException. Neither the
    // EditorState nor the flag is read.
    final OverlayGlLayer target =
        ((OverlayGlLayer) layer);
    target.Z();
    ;
  }

  private static void applyBackdrop(EditorState call, Object layer,
      boolean flag) {
    final OverlayGlLayer target =
        ((OverlayGlLayer) layer);
    target.Z();
    ;
  }

  private static void applyBlendMode(EditorState call, Object layer,
      boolean flag) {
    final OverlayGlLayer target =
        ((OverlayGlLayer) layer);
    target.a0();
    ;
  }

  private static void applyIntensity(EditorState call, Object layer,
      boolean flag) {
    final OverlayGlLayer target =
        ((OverlayGlLayer) layer);
    target.a0();
    ;
  }

  private static void applyStateReverted(EditorState call, Object layer,
      boolean flag) {
    final OverlayGlLayer target =
        ((OverlayGlLayer) layer);
    target.Z();
    ;
  }

  private static void applyAll(EditorState call, Object layer, boolean flag) {
    final OverlayGlLayer target =
        ((OverlayGlLayer) layer);
    // The two groups are checked independently. A state holding both INTENSITY and BACKDROP calls
    // a0() and then Z(). A state with none of the five events calls neither.
    if (call.hasEvent("OverlaySettings.INTENSITY")
        || call.hasEvent("OverlaySettings.BLEND_MODE")) {
      target.a0();
    }

    if (call.hasEvent("OverlaySettings.STATE_REVERTED")
        || call.hasEvent("OverlaySettings.BACKDROP")
        || call.hasEvent("EditorSaveState.EXPORT_DONE")) {
      target.Z();
    }
  }

  @NonNull
  @Override
  public CallRegistry.Call getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, CallRegistry.Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, CallRegistry.Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
