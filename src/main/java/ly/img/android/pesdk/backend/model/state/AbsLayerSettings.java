package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.EditorBuilder;
import com.renratro.android.obfuscated.LayerListener;
import com.renratro.android.obfuscated.TrackedTouchEvent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * A {@link AbsLayerSettings} is one layer of the full image, in addition to the image
 * itself.
 *
 * @see LayerListSettings
 */

public abstract class AbsLayerSettings extends ImglySettings {

    /**
     * Fallback listener that ignores every touch and reports it can neither move nor scale, so
     * getListener never has to return null.
     */
    public static final LayerListener NO_OP_LISTENER = new LayerListener() {
        @Override
        public boolean onTouch(@NonNull TrackedTouchEvent event) {
            return false;
        }

        @Override
        public boolean canScale() {
            return false;
        }

        @Override
        public boolean canMove() {
            return false;
        }

        @Override
        public boolean onTouchDown() {
            return false;
        }

        @Override
        public boolean onTouchUp() {
            return false;
        }

        @Override
        public void onTouchAction(@NonNull TrackedTouchEvent event) {
        }

        @Override
        public void setViewportSize(int viewportWidth, int viewportHeight) {
        }

        @Override
        public void setBounds(@NonNull Rect bounds) {
        }

        @Override
        public void onActivate() {
        }

        @Override
        public void onDeactivate() {
        }

    };
    public LayerListSettings layerList = null;
    /**
     * Built once by getListener and reused until clearCachedListener resets it.
     */
    public volatile LayerListener cachedListener = null;
    /**
     * Fair lock so that concurrent getListener calls create at most one listener.
     */
    public Lock stateLock = new ReentrantLock(true);
    public boolean selected = false;
    public boolean active = false;
    public boolean inEditMode = false;
    /**
     * If you extend this constructor you have to call it with the
     * constructor from the super class
     * <pre>
     *     {@code}
     *
     *     public XxxSettings(){
     *          super(XxxSettingsEnum.class);
     *      }
     *
     * </pre>
     *
     * @param tracker_is_deprecated no longer necessary in this method
     */
    @Deprecated
    public AbsLayerSettings(Class<? extends Enum> tracker_is_deprecated) {
    }

    public AbsLayerSettings() {
    }

    public AbsLayerSettings(Parcel in) {
        super(in);
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////                              //////////////////////////
    // //////////////////        Layer Ui State        //////////////////////////
    // //////////////////                              //////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    /**
     * The title of this layer.
     *
     * @return null or the title
     */
    @Nullable
    public String getTitle() {
        return null;
    }

    /**
     * If the Layer provide an UI Layer than true otherwise false.
     * <p>
     * If true the {@link AbsUILayerState} must be extend
     */
    public boolean hasUi() {
        return false;
    }

    /**
     * The id of the tool that edits this layer, null if none.
     */
    @Nullable
    public String q0() {
        return getLayerToolId();
    }

    @Nullable
    public String getLayerToolId() {
        return getTitle();
    }

    /**
     * The render-side layer of these settings (obfuscated k0 and createLayer; a subclass overrides one of them).
     */
    public LayerListener k0() {
        return createLayer();
    }

    public LayerListener createLayer() {
        return null;
    }

    public Integer w0() {
        return getLayerPriority();
    }

    @Nullable
    public Integer getLayerPriority() {
        return null;
    }

    public float r0() {
        return getLayerScale();
    }

    public float getLayerScale() {
        return 1f;
    }

    public boolean v0() {
        return isSingleton();
    }

    public boolean isSingleton() {
        return false;
    }

    /**
     * Edit mode: set while the layer's tool is open (A0), read by its layer (t0). The layer in edit
     * mode is the selected one, so the preview passes the touches on the stage to it.
     */
    public void A0(boolean inEditMode) {
        this.inEditMode = inEditMode;
        setActive(inEditMode);
    }

    public boolean t0() {
        return inEditMode;
    }

    /**
     * Called by subclasses once they are bound.
     */
    protected void afterBind() {
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Activate/deactivate this layer
     *
     * @param isActive set the layer as active or inactive
     * @see AbsUILayerState
     * @see AbsUILayerState#setActive(boolean)
     */
    public void setActive(boolean isActive) {
        // Passing true also updates the layer list's selection.
        setActiveState(isActive, true);
    }

    /**
     * Select/unselect the state.
     */
    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    /**
     * Brings this layer to the front of the layer list.
     */
    public void register() {
        LayerListSettings layerListSettings = find(LayerListSettings.class);
        layerListSettings.bringToFront(this);
    }

    public void h0() {
        register();
    }

    /**
     * call this if you want to force a refresh of the layers list rendering.
     */
    public void refreshLayerList() {
        getLayerList().invalidatePreview();
    }

    /**
     * return a {@link LayerListener} to react on
     * user touch inputs.
     *
     * @return the layer listener for this layer
     */
    @NonNull
    public LayerListener createListener() {
        return k0();
    }

    @SuppressWarnings("unchecked")
    public void attachObservable(@NonNull EditorBuilder observable) {
        // A StateHandler is bound as the handler, and any other observable only as an observable;
        // null is ignored.
        if (observable instanceof StateHandler) {
            //noinspection unchecked
            super.bindHandler((StateHandler) observable);
        } else if (observable != null) {
            //noinspection unchecked
            super.bindObservable(observable);
        }
    }

    /**
     * If this Object provides its own UI Layer than override this class and return true
     * {@link AbsUILayerState}
     */
    public boolean isUiLayer() {
        return false;
    }

    /**
     * Never returns null. Falls back to NO_OP_LISTENER when unattached, when the state is unbound,
     * or when createListener throws; failures are not cached, so a later call tries again.
     */
    @NonNull
    public final LayerListener getListener() {
        LayerListener listener = cachedListener;
        if (listener == null && isAttached()) {
            try {
                // These rects are read before the lock is taken; a StateUnboundedException here
                // reaches the outer catch.
                EditorShowState showState = getState(EditorShowState.class);
                Rect cropRect = showState.getCropRect();
                Rect imageRect = showState.getImageRect();

                stateLock.lock();
                // Checked again under the lock, because another thread may have built the listener
                // since the unlocked read.
                if (cachedListener == null) {
                    try {
                        listener = createListener();
                        if (listener == null) {
                            return NO_OP_LISTENER;
                        }
                        // Runs under the lock, before the listener is published, and only in the
                        // thread that created the listener. A crop width of 0 or 1 leaves the
                        // listener without viewport or bounds.
                        if (cropRect.width() > 1) { // skip the bounds until the crop rect has a size
                            listener.setViewportSize(imageRect.width(), imageRect.height());
                            listener.setBounds(cropRect);
                        }
                        cachedListener = listener;
                    } catch (StateObservable.StateUnboundedException e) {
                        return NO_OP_LISTENER;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return NO_OP_LISTENER;
                    } finally {
                        // This releases the lock on every path out of creation, including the
                        // early NO_OP returns; the unlock below only covers the branch where a
                        // listener already existed.
                        stateLock.unlock();
                    }

                    return listener;
                }
                stateLock.unlock();
                return cachedListener;
            } catch (StateObservable.StateUnboundedException e) {
                return NO_OP_LISTENER;
            }
        }
        if (listener == null) {
            listener = NO_OP_LISTENER;
        }
        return listener;
    }

    public LayerListener getCachedListener() {
        return cachedListener;
    }

    /**
     * The render-side part of the layer: what draws it in the preview and takes its touches there,
     * the layer these settings create (a layer that takes nothing while they create none).
     */
    private final com.renratro.android.obfuscated.Layer layer = new com.renratro.android.obfuscated.Layer();

    public com.renratro.android.obfuscated.Layer getLayer() {
        LayerListener listener = getListener();
        return listener instanceof com.renratro.android.obfuscated.Layer ? (com.renratro.android.obfuscated.Layer) listener : layer;
    }

    public LayerListSettings getLayerList() {
        // Looked up once and then kept.
        if (layerList == null) {
            layerList = find(LayerListSettings.class);
        }
        return layerList;
    }

    /**
     * @return the scale factor
     */
    public float getScale() {
        return 1f;
    }

    /**
     * Does nothing when the state is unchanged, so onActivate and onDeactivate fire only on real
     * transitions. Passing false for setLayerList leaves the layer list untouched.
     */
    public void setActiveState(boolean isActive, boolean setLayerList) {
        if (active != isActive) {
            // The flag is set before any callbacks run, so a nested call with the same value
            // returns early.
            active = isActive;

            if (isActive) {
                // The editor mode is switched first, then the list is updated, and the listener is
                // notified last.
                Integer editorMode = getEditorMode();
                if (editorMode != null) {
                    getState(EditorShowState.class).setEditorMode(editorMode);
                }

                if (setLayerList) {
                    getLayerList().setSelectedLayer(this);
                }
                // May create the listener here; if the layer is unattached, this reaches
                // NO_OP_LISTENER and has no effect.
                getListener().onActivate();
            } else {
                if (setLayerList) {
                    getLayerList().clearLayerReference(this);
                }
                getListener().onDeactivate();
            }
        }
    }

    /**
     * Is true if this layer and the current layer id the same
     * otherwise false.
     *
     * @return is this layer the selected layer
     */
    public final boolean isCurrentLayer() {
        AbsLayerSettings currentLayer = getLayerList().getActiveOrSelectedLayer();
        // Compared by identity, not equals.
        return currentLayer == this;
    }

    /**
     * Returns true if this is the selected layer
     *
     * @return true if layer is selected
     */
    public final boolean isSelected() {
        return selected;
    }

    public boolean u0() {
        return isSelected();
    }

    /**
     * If you change the return value from null to a value from {@link EditorShowState}
     * you set the current Editor Mode to this context
     *
     * @return the editor mode
     * @see EditorShowState
     */
    @Nullable
    public Integer getEditorMode() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Skipped when unattached, so no listener is created for a detached layer.
     */
    public void notifyTouchUp() {
        if (isAttached()) {
            getListener().onTouchUp();
        }
    }

    public void notifyTouchDown() {
        if (isAttached()) {
            getListener().onTouchDown();
        }
    }

    /**
     * The next getListener call builds a fresh listener through createListener.
     */
    public void clearCachedListener() {
        cachedListener = null;
    }
}
