/*
 * Base for layer settings that bring their own UI layer. On activation it changes the editor mode
 * if one is given, then registers itself with the layer list as the active layer rather than the
 * selected one, then tells its listener. isUiLayer reports true.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

/**
 * Layer settings that come with their own UI layer.
 * <p>
 * For an exact description of a {@link AbsLayerSettings} see
 * {@link LayerListSettings}
 */
public abstract class AbsUILayerState extends AbsLayerSettings {


    public AbsUILayerState() {
        // The deprecated super constructor ignores its argument, so Enum.class has no effect.
        super(Enum.class);
    }

    public AbsUILayerState(Class<? extends Enum> tracker_is_deprecated) {
        super(tracker_is_deprecated);
    }

    public AbsUILayerState(Parcel in) {
        super(in);
    }


    @Override
    public void setActive(boolean isActive) {
        setActiveState(isActive, true);
    }

    @Override
    public boolean isUiLayer() {
        return true;
    }

    @Override
    public void setActiveState(boolean isActive, boolean setLayerList) {
        // Repeating the current value does nothing, so the listener gets onActivate or
        // onDeactivate only when the state actually flips.
        if (active != isActive) {
            active = isActive;

            if (isActive) {
                Integer editorMode = getEditorMode();
                if (editorMode != null) {
                    getState(EditorShowState.class).setEditorMode(editorMode);
                }
                if (setLayerList) {
                    // This differs from the base class, which calls setSelectedLayer here.
                    // Deactivation is handled the same way in both.
                    getLayerList().setActiveLayer(this);
                }
                getListener().onActivate();
            } else {
                if (setLayerList) {
                    getLayerList().clearLayerReference(this);
                }
                getListener().onDeactivate();
            }
        }
    }
}
