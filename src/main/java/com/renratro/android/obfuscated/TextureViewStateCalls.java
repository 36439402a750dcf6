/*
 * Forwards the editor resume event to a texture view. The synchrony map binds the resume event
 * name to a handler that casts the callee and calls onEditorResume, while the main-thread and
 * worker-thread maps stay empty. initCall lets a view registered after the event still resume, by
 * checking whether the state already holds that event.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView;

public class TextureViewStateCalls implements CallRegistry {
  public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap();
  public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap();

  static {
    synchronyCalls.put("EditorShowState.RESUME", (state, callee, isMainThread) -> {
      // State and the thread flag are unused, and the cast throws ClassCastException if the callee
      // is not an ImgLyUITextureView.
      resumeView(state, (ImgLyUITextureView)callee, isMainThread);
    });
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

  private static void resumeView(EditorState state, ImgLyUITextureView callee, boolean isMainThread) {
    callee.onEditorResume();
  }

  // Applies the handler for an event the state has already recorded
  public static CallRegistry.Call initCall = (editorState, view, isMainThread) -> {
    resumeIfRequested(editorState, (ImgLyUITextureView)view, isMainThread);
  };

  @Override
  @NonNull
  public CallRegistry.Call getInitCall() {
    return initCall;
  }

  private static void resumeIfRequested(EditorState editorState, ImgLyUITextureView textureView, boolean isMainThread) {
    // Without a recorded resume event, the init call does nothing.
    if (editorState.hasEvent("EditorShowState.RESUME")) {
      textureView.onEditorResume();
    }

  }
}
