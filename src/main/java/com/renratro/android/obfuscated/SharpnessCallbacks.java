/*
 * Marks a RoxSharpnessOperation dirty when the sharpness setting changes. The synchrony map holds
 * the single call keyed on that setting, and the main-thread and worker-thread maps stay empty.
 * All maps and the init call are static, so every instance returns the same objects.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

public class SharpnessCallbacks implements CallRegistry {
   public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
   public static final TreeMap<String, CallRegistry.Call> synchronyCalls;
   public static final TreeMap<String, CallRegistry.Call> workerThreadCalls;
   public static CallRegistry.Call initCall;

   static {
      TreeMap<String, CallRegistry.Call> calls = new TreeMap<>();
      synchronyCalls = calls;
      calls.put("ColorAdjustmentSettings.SHARPNESS", (c, r, update) -> {
         ((RoxSharpnessOperation)r).flagAsDirty();
      });
      mainThreadCalls = new TreeMap<>();
      workerThreadCalls = new TreeMap<>();
      // The second argument must be a RoxSharpnessOperation, or the cast fails. The operation is
      // marked dirty at init only if the given key set contains the sharpness key.
      initCall = (c, r, update) -> {
         RoxSharpnessOperation rox = (RoxSharpnessOperation)r;
         if (c.contains("ColorAdjustmentSettings.SHARPNESS")) {
            rox.flagAsDirty();
         }
      };
   }

   @Override
   @NonNull
   public CallRegistry.Call getInitCall() {
      return initCall;
   }

   @Override
   @NonNull
   public Map<String, Call> getMainThreadCalls() {
      return mainThreadCalls;
   }

   @Override
   @NonNull
   public Map<String, Call> getSynchronyCalls() {
      return synchronyCalls;
   }

   @Override
   @NonNull
   public Map<String, Call> getWorkerThreadCalls() {
      return workerThreadCalls;
   }
}
