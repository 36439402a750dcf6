package ly.img.android.pesdk.backend.model.state;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AttrIds;
import com.renratro.android.obfuscated.EditorBuilder;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.PhotoTransformation;
import com.renratro.android.obfuscated.ResourceIds4;
import com.renratro.android.obfuscated.ResourcesHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.LayerList;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * State class that contains an ordered list of layers.
 * <p>
 * Usually each layer is a settings instance that extends {@link AbsLayerSettings}.
 */
public class LayerListSettings extends ImglySettings {
    /**
     * Rebuilds the settings through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel source) {
            return new LayerListSettings(source);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    /**
     * Where the layers are stored as a list
     */
    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    public LayerList layerSettingsList = null;
    /**
     * The Selected layer... if there are a Selected layer it can be active or inactive
     */
    @Nullable
    public AbsLayerSettings selectedLayer;
    /**
     * The Active layer
     */
    @Nullable
    public AbsUILayerState activeLayer;
    /**
     * Background color
     */
    public float[] backgroundColor = null;
    /**
     * Stays false while the color only comes from the theme, so a later theme lookup may replace
     * it; setBackgroundColor sets it to true.
     */
    public boolean backgroundColorSet = false;
    /**
     * The read/write lock
     */
    public ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Readers such as updateLayerBounds, equals and writeToParcel take lockR, and list changes
     * take lockW, so a writer waits until no reader holds the list.
     */
    public Lock lockR = rwLock.readLock();
    public Lock lockW = rwLock.writeLock();
    public volatile boolean changePending = false;
    public volatile boolean layoutPending = false;
    public Bitmap previewBitmap = null;

    public LayerListSettings() {}

    @MainThread
    public void updateLayerBounds(EditorShowState bridge) {
        // A read lock is enough here: the loop changes each layer's listener, not the list itself.
        lockR.lock();

        try {
            // Update layer Bounds
            Rect cropRect = bridge.getCropRect();
            for (AbsLayerSettings layer : layerSettingsList) {
                Rect bounds = bridge.getStageBounds();
                PhotoTransformation listener = layer.getListener();
                listener.setSize(bounds.width(), bounds.height());
                listener.setCropRect(cropRect);
            }
        } finally {
            lockR.unlock();
        }
    }

    /**
     * Selecting a different layer deactivates the old one before activating the new one. Selecting
     * the same non-null layer again only restores that layer's editor mode and posts
     * RESELECTED_LAYER. Clearing the selection with null returns the editor to
     * DEFAULT_EDITOR_MODE.
     */
    public LayerListSettings setSelectedLayer(@Nullable AbsLayerSettings reference) {
        AbsLayerSettings oldLayer = selectedLayer;

        if (oldLayer != reference) {
            if (oldLayer != null) {
                oldLayer.setActiveState(false, false);
            }

            this.selectedLayer = reference;

            // if the new layer is not null set it active
            if (reference != null) {
                reference.setActiveState(true, false);
            } else {
                getStateModel(EditorShowState.class).setEditorMode(EditorShowState.DEFAULT_EDITOR_MODE);
            }

            updateFeature("LayerListSettings.SELECTED_LAYER");
        } else if (oldLayer != null) {
            // A layer without its own editor mode falls back to DEFAULT_EDITOR_MODE.
            Integer uiId = oldLayer.getEditorMode();
            getStateModel(EditorShowState.class).setEditorMode(uiId != null ? uiId : EditorShowState.DEFAULT_EDITOR_MODE);
            updateFeature("LayerListSettings.RESELECTED_LAYER");
        }

        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EditorBuilder builder = getEditorBuilder();

        // An instance read from a parcel already has its list, so only a fresh instance creates
        // one here.
        if (layerSettingsList == null) {
            layerSettingsList = new LayerList(this);
        }

        StateHandler stateHandler = getStateHandler();
        if (stateHandler != null) {
            // These layers are inserted at the bottom, in this order, ahead of the existing
            // entries. Any other copy of them further up is removed in the loop below, so each
            // appears once. Settings the handler does not return (null) are skipped.
            AbsLayerSettings[] resortLayerArray = new AbsLayerSettings[]{
                    stateHandler.getSettingsByName("ly.img.android.pesdk.backend.model.state.ColorPipetteState", AbsLayerSettings.class),
                    stateHandler.getSettingsByName("ly.img.android.pesdk.backend.model.state.FocusSettings", AbsLayerSettings.class),
                    stateHandler.getSettingsByName("ly.img.android.pesdk.backend.model.state.OverlaySettings", AbsLayerSettings.class),
                    stateHandler.getSettingsByName("ly.img.android.pesdk.backend.model.state.TransformSettings", AbsLayerSettings.class),
            };

            // These layers keep their place if they are already in the list; otherwise they are
            // appended on top after the scan.
            AbsLayerSettings[] sortUpAttachedLayerArray = new AbsLayerSettings[]{
                    stateHandler.getSettingsByName("ly.img.android.pesdk.backend.model.state.FrameSettings", AbsLayerSettings.class),
                    stateHandler.getSettingsByName("ly.img.android.pesdk.backend.model.state.BrushSettings", AbsLayerSettings.class),
            };

            // layerArrayFlags[j] records whether sortUpAttachedLayerArray[j] was found in the
            // list.
            boolean[] layerArrayFlags = new boolean[2];

            int i = 0;

            for (AbsLayerSettings attachedLayer : resortLayerArray) {
                if (attachedLayer != null) {
                    insertLayer(i++, attachedLayer);
                }
            }

            List<AbsLayerSettings> layerList = getLayerList();
            int size = layerList.size();
            // Starts after the freshly inserted layers, so they are not removed again.
            // AbsStaticLayerReferance entries are swapped for the live settings before any
            // comparison.
            for (; i < size; i++) {
                AbsLayerSettings layer = layerList.get(i);
                if (layer instanceof AbsStaticLayerReferance) {
                    layer = ((AbsStaticLayerReferance) layer).findSettings(stateHandler);
                    layerList.set(i, layer);
                }
                layer.attachObservable(builder);

                for (int j = 0; j < 2; j++) {
                    if (sortUpAttachedLayerArray[j] == layer) {
                        layerArrayFlags[j] = true;
                        break;
                    }
                }


                for (AbsLayerSettings attachedLayer : resortLayerArray) {
                    if (attachedLayer == layer) {
                        // Removing shifts the later entries down, so i and size step back to visit
                        // the entry that moved into slot i.
                        layerList.remove(i);
                        i--;
                        size--;
                        break;
                    }
                }
            }

            // Missing layers are appended in array order, so if both are absent, BrushSettings
            // ends up above FrameSettings.
            for (i = 0; i < 2; i++) {
                if (!layerArrayFlags[i]) {
                    AbsLayerSettings layer = sortUpAttachedLayerArray[i];
                    if (layer != null) {
                        addLayer(layer);
                    }
                }
            }

            // Only a theme color is loaded here; a color set through setBackgroundColor is kept.
            if (backgroundColor == null || !backgroundColorSet) {
                initBackgroundColor();
            }

            // Taken after sorting and color setup, so the initial state already includes both.
            saveInitState();
        } else {
            // Without a state handler the list is not reordered; each entry is only resolved and
            // attached through initLayer.
            int size = layerSettingsList.size();
            for (int i = 0; i < size; i++) {
                initLayer(i);
            }
        }
    }

    @Override
    @MainThread
    public boolean hasNonDefaults() {
        // True as soon as any layer differs from its defaults; an empty list gives false.
        for (AbsLayerSettings layerSettings : layerSettingsList) {
            if (layerSettings.hasNonDefaults()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();

        // Clearing and rebuilding happen under one write lock, so no reader sees the empty list.
        // The lock is reentrant, so the insertLayer, addLayer and initLayer calls inside onCreate
        // can take lockW again.
        lockW.lock();
        try {
            layerSettingsList.clear();
            onCreate();
        } finally {
            lockW.unlock();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object objReference) {
        if (this == objReference) {
            return true;
        }
        if (objReference == null || getClass() != objReference.getClass()) {
            return false;
        }
        if (!super.equals(objReference)) {
            return false;
        }

        LayerListSettings layerListSettings = (LayerListSettings) objReference;

        // Only this instance's lock is held, not the other instance's.
        try {
            lockR.lock();
            return layerSettingsList.equals(layerListSettings.layerSettingsList);
        } finally {
            lockR.unlock();
        }
    }

    /**
     * Lock the list in the read only mode.
     * <p>
     * Useful when you only need to itterate over the list.
     * <p>
     * Caution you have to call {@link #unlockRead()} thereafter
     */
    public void lockRead() {
        // Must be paired with unlockRead on the same thread, because read holds belong to the
        // thread that took them.
        lockR.lock();
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash and the list hash as 31 * h + list, the same two parts that
        // equals compares.
        return super.hashCode() * 31 + layerSettingsList.hashCode();
    }

    /**
     * Append a layer on top of the layer array and select it
     *
     * @param layerSettings to append
     * @return LayerListSettings instance
     */
    public LayerListSettings addAndSelectLayer(AbsLayerSettings layerSettings) {
        // The layer must be in the list before it is selected. addLayer may first replace an
        // existing layer of the same class.
        addLayer(layerSettings);
        setSelectedLayer(layerSettings);
        return this;
    }

    /**
     * Inserts the specified layer at the specified position.
     * Shifts the layer currently at that position (if any)
     * and any subsequent layer to the right (adds one to their indices).
     *
     * @param index         index at which the specified layer is to be inserted
     * @param layerSettings layer settings to be added
     * @return the LayerListSettings instance
     */
    public LayerListSettings insertLayer(int index, AbsLayerSettings layerSettings) {
        // The observable is attached while the write lock is held. notifyTouchUp and the feature
        // events run after release, so their handlers can read the list.
        lockW.lock();
        layerSettingsList.add(index, layerSettings);
        layerSettings.attachObservable(getEditorBuilder());
        lockW.unlock();
        layerSettings.notifyTouchUp();

        updateFeature("LayerListSettings.ADD_LAYER");
        updateFeature("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * This will add a layer to the ordered list on the top
     *
     * @param layerSettings layer settings to be added.
     * @return ly.img.android.pesdk.backend.model.state.LayerListSettings
     */
    public LayerListSettings addLayer(AbsLayerSettings layerSettings) {
        // A null layer is ignored. A layer with UI keeps one instance per class: the first entry
        // of exactly the same class is removed and the new layer goes on top. A layer without UI
        // is moved, not duplicated: the same instance is removed, then appended on top.
        // if settings not null
        if (layerSettings != null) {
            lockW.lock();
            // Looks for layer that should be replaced
            if (layerSettings.hasUi()) {
                AbsLayerSettings demare = null;
                Class<? extends AbsLayerSettings> newLayerClass = layerSettings.getClass();

                for (AbsLayerSettings stickerConfig : layerSettingsList) {
                    if (stickerConfig.getClass() == newLayerClass) {
                        demare = stickerConfig;
                        break;
                    }
                }

                if (demare != null) {
                    layerSettingsList.remove(demare);
                }
            } else {
                layerSettingsList.remove(layerSettings);
            }

            layerSettingsList.add(layerSettings);

            // Only layers that already have a state handler are attached to the editor builder.
            if (layerSettings.hasStateHandler()) {
                layerSettings.attachObservable(getEditorBuilder());
            }
            lockW.unlock();
            layerSettings.notifyTouchUp();

            updateFeature("LayerListSettings.ADD_LAYER");
            updateFeature("LayerListSettings.LAYER_LIST");
        }
        return this;
    }

    /**
     * Set the Layer to the top of the layer list
     *
     * @param layerSettings the layer should be the top
     */
    public LayerListSettings bringToFront(AbsLayerSettings layerSettings) {
        if (layerSettings != null) {
            // BRING_TO_FRONT is posted even when nothing moves; LAYER_LIST is posted only when the
            // order changed.
            updateFeature("LayerListSettings.BRING_TO_FRONT");

            boolean changed = false;
            lockW.lock();
            try {
                int pos = layerSettingsList.lastIndexOf(layerSettings);
                // Nothing moves if the layer is absent or already sits at the top layer index.
                if (pos >= 0 && pos != layerSettingsList.topLayerIndex()) {
                    layerSettingsList.remove(layerSettings);
                    layerSettingsList.add(layerSettings);
                    changed = true;
                }
            } finally {
                lockW.unlock();
            }
            if (changed) {
                updateFeature("LayerListSettings.LAYER_LIST");
            }
        }
        return this;
    }

    /**
     * Triggers the PREVIEW_DIRTY feature
     */
    public void invalidatePreview() {
        updateFeature("LayerListSettings.PREVIEW_DIRTY");
    }

    /**
     * @param layerSettings if one of the references is this object it will removed
     * @return true if one reference has been removed
     */
    public boolean clearLayerReference(@NonNull AbsLayerSettings layerSettings) {
        boolean changed = false;

        // If the layer is both active and selected, only the active reference is cleared. Passing
        // the current selection back to setSelectedLayer takes its reselect path, which restores
        // that layer's editor mode.
        if (activeLayer == layerSettings) {
            activeLayer = null;
            changed = true;
            updateFeature("LayerListSettings.ACTIVE_LAYER");
            // set to the selected layer again
            setSelectedLayer(selectedLayer);
        } else if (selectedLayer == layerSettings) {
            // This also returns the editor to DEFAULT_EDITOR_MODE.
            setSelectedLayer(null);
            changed = true;
            updateFeature("LayerListSettings.SELECTED_LAYER");
        }

        return changed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        lockR.lock();
        try {
            // UI layers are left out. Layers with their own UI are written as
            // AbsStaticLayerReferance placeholders that onCreate or initLayer later swaps for the
            // live settings. The write order is list, color array, then flag byte, matching the
            // Parcel constructor.
            List<AbsLayerSettings> writeList = new ArrayList<AbsLayerSettings>(layerSettingsList.size());

            // Filter settings for is saveable
            for (int i = 0; i < layerSettingsList.size(); i++) {
                AbsLayerSettings layerSettings = layerSettingsList.get(i);

                if (!layerSettings.isUiLayer()) {
                    if (layerSettings.hasUi()) {
                        writeList.add(new AbsStaticLayerReferance(layerSettings));
                    } else {
                        writeList.add(layerSettings);
                    }
                }
            }

            parcel.writeList(writeList);
            parcel.writeFloatArray(backgroundColor);
            parcel.writeByte(backgroundColorSet ? (byte) 1 : (byte) 0);
        } finally {
            lockR.unlock();
        }
    }

    /**
     * Removes the given layer
     *
     * @param layer to remove
     * @return this instance
     */
    public LayerListSettings removeLayer(AbsLayerSettings layer) {
        // The layer is deselected, and so deactivated, while it is still in the list. onRemoved
        // runs only after the write lock is released.
        updateFeature("LayerListSettings.REMOVE_LAYER");
        // If the layer is selected deselect it first
        if (selectedLayer == layer) {
            setSelectedLayer(null);
        }
        lockW.lock();
        layerSettingsList.remove(layer);
        lockW.unlock();

        layer.onRemoved();
        updateFeature("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Make the layer active
     *
     * @param activeLayerReference layer that is the active layer
     * @return the LayerListSettings instance
     */
    public LayerListSettings setActiveLayer(@Nullable AbsUILayerState activeLayerReference) {
        AbsUILayerState oldLayer = this.activeLayer;

        // Unlike setSelectedLayer, setting the same layer again does nothing.
        if (oldLayer != activeLayerReference) {
            if (oldLayer != null) {
                oldLayer.setActiveState(false, false);
            }
            activeLayer = activeLayerReference;

            // if the new layer is not null set it active
            if (activeLayerReference != null) {
                activeLayerReference.setActiveState(true, false);
            } else {
                getStateModel(EditorShowState.class).setEditorMode(EditorShowState.DEFAULT_EDITOR_MODE);
            }

            updateFeature("LayerListSettings.ACTIVE_LAYER");
        }

        return this;
    }

    /**
     * Returns the active layer, or the selected layer if no layer is active
     *
     * @return the active or selected layer
     */
    @Nullable
    public AbsLayerSettings getActiveOrSelectedLayer() {
        // The field is read once, so the null check and the returned value refer to the same
        // layer.
        AbsLayerSettings active = this.activeLayer;
        return active == null ? selectedLayer : active;
    }

    /**
     * Get the float array of the background color
     *
     * @return float[]
     */
    public float[] getBackgroundColorArray() {
        return backgroundColor;
    }

    /**
     * Set a int color as background color
     *
     * @param backgroundColor self explained
     * @return the LayerListSettings instance
     */
    public LayerListSettings setBackgroundColor(@ColorInt int backgroundColor) {
        // Stores the channels as 0..1 floats in RGBA order, e.g. 0xFF336699 gives {0.2, 0.4, 0.6,
        // 1.0}. A new array is created on each call, so an array obtained earlier from
        // getBackgroundColorArray keeps the old values.
        this.backgroundColor = new float[4];
        this.backgroundColor[0] = Color.red(backgroundColor) / 255f;
        this.backgroundColor[1] = Color.green(backgroundColor) / 255f;
        this.backgroundColor[2] = Color.blue(backgroundColor) / 255f;
        this.backgroundColor[3] = Color.alpha(backgroundColor) / 255f;
        backgroundColorSet = true;
        updateFeature("LayerListSettings.BACKGROUND_COLOR");
        return this;
    }

    /**
     * @return color array representation as int
     */
    @ColorInt
    public int getBackgroundColor() {
        // The inverse of setBackgroundColor, e.g. 0.2 * 255 rounds back to 51. It needs
        // backgroundColor to be non-null.
        return Color.argb(
                Math.round(backgroundColor[3] * 255),
                Math.round(backgroundColor[0] * 255),
                Math.round(backgroundColor[1] * 255),
                Math.round(backgroundColor[2] * 255));
    }

    /**
     * The list contains {@link AbsLayerSettings}s or its subclass
     * <p>
     * Ordered list from buttom to top
     *
     * @return the layer list
     */
    public List<AbsLayerSettings> getLayerList() {
        return layerSettingsList;
    }

    /**
     * Returns the selected layer
     * <p>
     * Selected layer can be active or inactive
     *
     * @return the selected layer
     */
    @Nullable
    public AbsLayerSettings getSelectedLayer() {
        return selectedLayer;
    }

    public AbsLayerSettings s0() {
        return getSelectedLayer();
    }

    /**
     * Retirve layer background color from theme
     */
    public void initBackgroundColor() {
        // use color from theme
        if (backgroundColorSet) {
            // A color that was set explicitly overrides the theme.
            return;
        }

        UiConfigTheme config = getSettingsModel(UiConfigTheme.class);
        int themeRef = config.getTheme2();
        TypedArray typedArray = PesdkUtils.getContext().obtainStyledAttributes(themeRef,
                new int[]{AttrIds.backgroundColorAttr});
        @ColorInt
        int color = typedArray.getColor(0, ResourcesHolder.getResources().getColor(ResourceIds4.firstResId));
        typedArray.recycle();

        setBackgroundColor(color);
        // setBackgroundColor marks the color as explicit. Resetting the flag keeps this theme
        // color replaceable by a later onCreate or initBackgroundColor.
        backgroundColorSet = false;
    }

    public Boolean isTopLayer(AbsLayerSettings layerSettings) {
        lockR.lock();

        try {
            int topLayerIndex = layerSettingsList.topLayerIndex();

            // An empty list has a negative top index and gives false. The result is never null.
            return topLayerIndex >= 0 && layerSettingsList.get(topLayerIndex) == layerSettings;
        } finally {
            lockR.unlock();
        }
    }

    /**
     * Resolves a placeholder at index i into the live settings from the editor builder, then
     * attaches it. notifyTouchUp runs after the lock is released.
     */
    public final void initLayer(int i) {
        lockW.lock();
        AbsLayerSettings layer;
        try {
            EditorBuilder builder = getEditorBuilder();
            layer = layerSettingsList.get(i);

            if (layer instanceof AbsStaticLayerReferance) {
                layer = ((AbsStaticLayerReferance) layer).findSettings(builder);

                layerSettingsList.set(i, layer);
            }

            layer.attachObservable(builder);
        } finally {
            lockW.unlock();
        }

        layer.notifyTouchUp();
    }

    public void h0() {
        lockRead();
    }

    public LayerListSettings i0(AbsLayerSettings layerSettings) {
        return addLayer(layerSettings);
    }

    public LayerListSettings k0(AbsLayerSettings layerSettings) {
        return addAndSelectLayer(layerSettings);
    }

    public Boolean u0(AbsLayerSettings layerSettings) {
        return isTopLayer(layerSettings);
    }

    public LayerListSettings B0(@Nullable AbsLayerSettings layerSettings) {
        return setSelectedLayer(layerSettings);
    }

    public void w0() {
        unlockRead();
    }

    @SuppressWarnings("WeakerAccess")
    public void unlockRead() {
        lockR.unlock();
    }

    public LayerListSettings(Parcel source) {
        super(source);

        // Entries may still be AbsStaticLayerReferance placeholders until onCreate resolves them.
        // The reads follow the order of writeToParcel.
        source.readList(layerSettingsList = new LayerList(this), AbsLayerSettings.class.getClassLoader());
        backgroundColor = source.createFloatArray();
        backgroundColorSet = source.readByte() == 1;
    }
}
