/*
 * Registers state callbacks for FrameSettings in static maps keyed by event name. The synchronous
 * map sends the "TransformSettings.ASPECT" event to applyAspect, which passes the current
 * TransformSettings and AssetConfig to the frame settings' I0 method. The initial call does the
 * same, but only when the state already has that event. The main-thread and worker-thread maps are
 * empty, and every instance returns these same static maps.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

public class TransformActions implements CallRegistry {
   public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
   public static final TreeMap<String, CallRegistry.Call> synchronyCalls;
   public static final TreeMap<String, CallRegistry.Call> workerThreadCalls;
   public static CallRegistry.Call initCall;

   private static void applyAspect(EditorState state, Object model, boolean redraw) {
      // The model must be a FrameSettings, or the cast throws ClassCastException.
      FrameSettings settings = (FrameSettings)model;
      TransformSettings transform = state.getStateModel(TransformSettings.class);
      AssetConfig config = state.getStateModel(AssetConfig.class);
      settings.I0(transform, config);
   }

   private static void applyAspectIfEnabled(EditorState state, Object model, boolean redraw) {
      FrameSettings settings = (FrameSettings)model;
      // Without the "TransformSettings.ASPECT" event in the state, the initial call does nothing.
      if (state.hasEvent("TransformSettings.ASPECT")) {
         TransformSettings transform = state.getStateModel(TransformSettings.class);
         AssetConfig config = state.getStateModel(AssetConfig.class);
         settings.I0(transform, config);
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

   static {
      // TreeMap keeps the event names in sorted string order.
      synchronyCalls = new TreeMap<>();
      synchronyCalls.put("TransformSettings.ASPECT", TransformActions::applyAspect);
      mainThreadCalls = new TreeMap<>();
      workerThreadCalls = new TreeMap<>();
      initCall = TransformActions::applyAspectIfEnabled;
   }
}
