package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;

/**
 * The event tables of the editor, by the class they serve (the dispatcher also looks up
 * superclasses), and the registration of the editor's tool panels.
 */
public class SdkAccessors {
    public static HashMap<Class<?>, CallRegistry> map = new HashMap<>();

    static {
        map.put(EditorActivity.class, new EditorActivityCalls());
        map.put(UiState.class, new UiStateCalls());
        map.put(ToolContainer.class, new ToolContainerCallbacks());
        map.put(HistoryState.class, new HistoryCallRegistry());
        map.put(LoadState.class, new LoadStateInitializer());
        map.put(EditorShowState.class, new EditorStateCalls());
        map.put(TransformSettings.class, new TransformCallRegistry());
        map.put(EditorRootView.class, new ProgressStateCalls());
        map.putAll(PanelToolRegistry.toolsByPanelClass);
    }

    /**
     * Registers the tool panels (once per process) before an editor uses them.
     */
    public static void register(EditorBuilder builder) {
        ToolRegistrar.register(builder);
    }
}
