/*
 * Routes editor state events to a GlGround. Events are keyed by "Class.EVENT" names in three maps,
 * and there is also one init call. Every Call receives the state holder, the target cast to
 * GlGround, and an export flag. updateGround checks each event in an EditorState and runs
 * background color, frame rate, layer stages and onShowChanged() inline, while it posts the other
 * four reactions as main-thread tasks. The getters return the same static maps to every instance.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ThreadUtils;

public class GroundStateHandler implements CallRegistry {
    /**
     * A method reference whose parameters line up with Call: state holder, target and export flag.
     */
    public static Call initCall = GroundStateHandler::updateGround;
    /**
     * Double-brace initialization makes an anonymous TreeMap subclass, and the keys are kept in
     * sorted string order, not in the order they are put.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>() {{
        // PAUSE and RESUME appear only in this map; updateGround has no branch for either of them.
        put("EditorShowState.PAUSE", (stateHandler, ground, isExport) -> {
            GlGround glGround = (GlGround) ground;
            // Skipped when isExport is true, as refreshUi() is under RESUME.
            if (!isExport) glGround.prepareTransform();
        });
        // Several different events below all end in onShowChanged(). updateGround merges them into
        // a single onShowChanged() call.
        put("EditorShowState.PREVIEW_DIRTY", (stateHandler, ground, isExport) -> ((GlGround) ground).onShowChanged());
        put("EditorShowState.RESUME", (stateHandler, ground, isExport) -> {
            GlGround glGround = (GlGround) ground;
            if (!isExport) glGround.refreshUi();
        });

        put("EditorShowState.TRANSFORMATION", (stateHandler, ground, isExport) -> ((GlGround) ground).onShowChanged());

        // The LayerListSettings model is fetched when this entry runs, not when the map is built.
        put("LayerListSettings.BACKGROUND_COLOR", (stateHandler, ground, isExport) -> ((GlGround) ground).applyBackgroundColor(stateHandler.getStateModel(LayerListSettings.class)));

        // updateLayerStages() runs before onShowChanged(), the same order updateGround uses.
        put("LayerListSettings.LAYER_LIST", (stateHandler, ground, isExport) -> {
            GlGround glGround = (GlGround) ground;
            glGround.updateLayerStages();
            glGround.onShowChanged();
        });
        put("LayerListSettings.PREVIEW_DIRTY", (stateHandler, ground, isExport) -> ((GlGround) ground).onShowChanged());

        put("LoadState.SOURCE_INFO", (stateHandler, ground, isExport) -> ((GlGround) ground).applyFrameRate(stateHandler.getStateModel(LoadState.class)));

        put("TransformSettings.CROP_RECT_TRANSLATE", (stateHandler, ground, isExport) -> ((GlGround) ground).onShowChanged());
    }};

    /**
     * Each of the four events here has a matching MainThreadTask that updateGround posts:
     * PREVIEW_IS_READY, TRANSFORMATION, STAGE_OVERLAP and UI_OVERLAY_INVALID.
     */
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>() {{
        put("EditorShowState.PREVIEW_IS_READY", (stateHandler, ground, isExport) -> ((GlGround) ground).requestRedraw());

        // TRANSFORMATION appears in both maps: onShowChanged() in synchronyCalls and
        // onShowStateUpdated() here.
        put("EditorShowState.TRANSFORMATION", (stateHandler, ground, isExport) -> ((GlGround) ground).onShowStateUpdated(stateHandler.getStateModel(EditorShowState.class)));
        put("EditorShowState.STAGE_OVERLAP", (stateHandler, ground, isExport) -> ((GlGround) ground).ensureScaleFit());

        put("EditorShowState.UI_OVERLAY_INVALID", (stateHandler, ground, isExport) -> ((GlGround) ground).invalidate());
    }};

    /**
     * Empty: no ground event is registered in this map.
     */
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    // Initial call: applies every event present in the set.
    public static void updateGround(EditorState editorState, Object target, boolean isExport) {
        // A target of any other type throws ClassCastException here, before any event is handled.
        GlGround ground = (GlGround) target;
        // Posted work may run after the inline calls below return, so code after this point cannot
        // count on invalidate() having happened yet.
        if (editorState.hasEvent("EditorShowState.UI_OVERLAY_INVALID"))
            ThreadUtils.runOnMainThread(new GroundInvalidateTask(ground));
        if (editorState.hasEvent("LayerListSettings.BACKGROUND_COLOR"))
            ground.applyBackgroundColor(editorState.getStateModel(LayerListSettings.class));
        if (editorState.hasEvent("LoadState.SOURCE_INFO"))
            ground.applyFrameRate(editorState.getStateModel(LoadState.class));
        // The task keeps the EditorState and reads EditorShowState only when it runs on the main
        // thread.
        if (editorState.hasEvent("EditorShowState.TRANSFORMATION"))
            ThreadUtils.runOnMainThread(new GroundTransformTask(ground, editorState));

        // updateLayerStages() comes before the onShowChanged() call below, as in the LAYER_LIST entry.
        if (editorState.hasEvent("LayerListSettings.LAYER_LIST"))
            ground.updateLayerStages();
        if (editorState.hasEvent("EditorShowState.STAGE_OVERLAP"))
            ThreadUtils.runOnMainThread(new GroundStageOverlapTask(ground));

        // One onShowChanged() call covers all five events, so it runs at most once per pass even
        // when several are set.
        if (editorState.hasEvent("EditorShowState.TRANSFORMATION") ||
                editorState.hasEvent("EditorShowState.PREVIEW_DIRTY") ||
                editorState.hasEvent("LayerListSettings.LAYER_LIST") ||
                editorState.hasEvent("LayerListSettings.PREVIEW_DIRTY") ||
                editorState.hasEvent("TransformSettings.CROP_RECT_TRANSLATE"))
            ground.onShowChanged();

        // Posted after every other task in this method.
        if (editorState.hasEvent("EditorShowState.PREVIEW_IS_READY"))
            ThreadUtils.runOnMainThread(new GroundPreviewReadyTask(ground));
    }

    @NonNull
    @Override
    public Call getInitCall() {
        // Each getter returns the static field itself, not a copy.
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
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
}
