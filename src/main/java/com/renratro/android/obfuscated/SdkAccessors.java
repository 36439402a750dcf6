/*
 * Keeps one static table from a class to the CallRegistry that serves it, filled when SdkAccessors
 * is first loaded, and runs the editor's registrars against an EditorBuilder. The table is built
 * from single entries and from whole tables owned by other registries, merged in a fixed order.
 * register first has every registrar class loaded through ClassPreloader and then calls the
 * explicit registrars in turn on the same builder.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.backend.layer.PaintGlLayer;
import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;

/**
 * The event tables of the editor, by the class they serve (the dispatcher also looks up
 * superclasses), and the registration of the editor's tool panels.
 */
public class SdkAccessors {
    /**
     * A plain public HashMap, so any code can still add or replace entries after the static block
     * has filled it; lookups get whatever was put last.
     */
    public static HashMap<Class<?>, CallRegistry> map = new HashMap<>();

    static {
        // Order matters: HashMap keeps one value per key, so a later put or putAll for a class
        // already present replaces the earlier entry, such as the BrushToolPanel entry below if an
        // earlier merged table also held that class.
        map.put(EditorActivity.class, new EditorActivityCalls());
        map.put(UiState.class, new UiStateCalls());
        map.put(ToolContainer.class, new ToolContainerCallbacks());
        map.put(HistoryState.class, new HistoryCallRegistry());
        map.put(LoadState.class, new LoadStateInitializer());
        map.put(EditorShowState.class, new EditorStateCalls());
        map.put(TransformSettings.class, new TransformCallRegistry());
        map.put(EditorRootView.class, new ProgressStateCalls());
        // putAll copies the entries those tables hold at this moment, and reading their static
        // fields first initializes their classes; entries added to them afterwards never reach
        // this map.
        map.putAll(PanelToolRegistry.toolsByPanelClass);
        map.putAll(PanelRegistry.handlersByPanel);
        map.putAll(PanelHandlerRegistry.handlers);
        map.put(ImgLyUITextureView.class, new TextureViewStateCalls());
        map.put(BrushToolPanel.class, new BrushPanelCalls());
        map.put(FrameOptionToolPanel.class, new FrameToolCalls());
        map.put(FrameToolPanel.class, new TransformCallRegistry3());
        map.put(TextOptionToolPanel.class, new TextOptionCalls());
        map.put(RoxClarityOperation.class, new ClarityCalls());
        map.put(RoxSharpnessOperation.class, new SharpnessCallbacks());
        map.put(RoxCropMaskOperation.class, new CropMaskCalls());
        map.put(FocusUILayer.class, new SynchronyCallRegistry());
        map.put(TextGlLayer.class, new TextLayerFlipHandler());
        map.put(PaintGlLayer.class, new PaintLayerStateHandler());
        map.put(TransformUILayer.class, new TransformCallRegistry2());
        map.put(VideoCompositionSettings.class, new VideoCompositionCalls());
        // These tables are merged after all single entries, so any class they share with an entry
        // above ends up with their registry instead.
        map.putAll(ComponentRegistry.registry);
        map.putAll(LayerCallMap.callsByLayerClass);
        map.putAll(LayerRendererRegistry.renderers);
        map.putAll(ViewHolderRegistry.factories);
        map.putAll(ViewHolderRendererRegistry.renderersByViewHolder);
    }

    /**
     * Registers the tool panels (once per process; ClassPreloader loads every registrar, among
     * them those of the video tools) before an editor uses them.
     */
    public static void register(EditorBuilder builder) {
        // Runs before any explicit registrar, so every class it loads is initialized before the
        // builder is touched.
        ClassPreloader.preloadAll();
        // Each registrar adds its part to the same builder, one after another in this order.
        LutRegistrar.register(builder);
        FilterRegistrar.register(builder);
        OverlayRegistrar.register(builder);
        StickerRegistrar.register(builder);
        TextStyleRegistrar.register(builder);
        TextToolRegistrar.configure(builder);
        BrushPanelRegistrar.register(builder);
        FrameAssetRegistrar.registerFrameAssets(builder);
        ToolRegistrar.register(builder);
    }
}
