/*
 * Maps event names to handlers for a FocusUILayer. Handlers are split into a synchronous table, a
 * main-thread table and an empty worker-thread table, all filled once in the static initializer.
 * The init call checks which events an EditorState holds and runs the matching layer updates:
 * transformation directly, the rest queued to the main thread as task objects. Handlers ignore
 * their boolean argument and cast the target, so a target that is not a FocusUILayer fails with
 * ClassCastException.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class SynchronyCallRegistry implements CallRegistry {
   public static final TreeMap<String, CallRegistry.Call> SYNCHRONY_CALLS = new TreeMap();
   public static final TreeMap<String, CallRegistry.Call> MAIN_THREAD_CALLS;
   public static final TreeMap<String, CallRegistry.Call> WORKER_THREAD_CALLS;
   public static CallRegistry.Call INIT_CALL;

   private static void applyTransformation(EditorState state, Object target, boolean flag) {
      ((FocusUILayer)target).v(state.getStateModel(EditorShowState.class));
   }

   private static void applyGradientRadius(EditorState state, Object target, boolean flag) {
      ((FocusUILayer)target).G();
   }

   private static void applyIntensity(EditorState state, Object target, boolean flag) {
      ((FocusUILayer)target).H();
   }

   public static void applyMode(EditorState state, Object target, boolean flag) {
      ((FocusUILayer)target).I();
   }

   public static void applyPosition(EditorState state, Object target, boolean flag) {
      ((FocusUILayer)target).G();
   }

   /**
    * Applies every pending update at once. Gradient radius and position share one task, so both
    * events together queue G only once.
    */
   public static void applyAll(EditorState state, Object target, boolean flag) {
      FocusUILayer layer = (FocusUILayer)target;
      if(state.hasEvent("EditorShowState.TRANSFORMATION")) {
         layer.v(state.getStateModel(EditorShowState.class));
      }

      if(state.hasEvent("FocusSettings.MODE")) {
         ThreadUtils.runOnMainThread(new ModeRefreshTask(layer));
      }

      if(state.hasEvent("FocusSettings.GRADIENT_RADIUS") || state.hasEvent("FocusSettings.POSITION")) {
         ThreadUtils.runOnMainThread(new GradientPositionRefreshTask(layer));
      }

      if(state.hasEvent("FocusSettings.INTENSITY")) {
         ThreadUtils.runOnMainThread(new IntensityRefreshTask(layer));
      }

   }

   @Override
   @NonNull
   public CallRegistry.Call getInitCall() {
      return INIT_CALL;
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
   public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
      return WORKER_THREAD_CALLS;
   }

   static {
      // The tables are TreeMaps, so their keys iterate in sorted order. GRADIENT_RADIUS and
      // POSITION both map to handlers that call G.
      SYNCHRONY_CALLS.put("EditorShowState.TRANSFORMATION", SynchronyCallRegistry::applyTransformation);
      MAIN_THREAD_CALLS = new TreeMap();
      MAIN_THREAD_CALLS.put("FocusSettings.GRADIENT_RADIUS", SynchronyCallRegistry::applyGradientRadius);
      MAIN_THREAD_CALLS.put("FocusSettings.INTENSITY", SynchronyCallRegistry::applyIntensity);
      MAIN_THREAD_CALLS.put("FocusSettings.MODE", SynchronyCallRegistry::applyMode);
      MAIN_THREAD_CALLS.put("FocusSettings.POSITION", SynchronyCallRegistry::applyPosition);
      // No worker-thread handlers are registered, so this map stays empty.
      WORKER_THREAD_CALLS = new TreeMap();
      INIT_CALL = SynchronyCallRegistry::applyAll;
   }
}
