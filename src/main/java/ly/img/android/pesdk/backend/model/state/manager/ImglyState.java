package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A state model of a running editor (not saved with the settings). The StateHandler creates it
 * through its no-argument constructor, binds it and then calls {@link #J(StateHandler)}.
 */
public abstract class ImglyState extends StateObservable {

    public ImglyState() {
    }

    /**
     * Called once when the editor has bound this model; the model is already reachable through
     * the handler, so it may ask for other models here.
     */
    @CallSuper
    public void J(@NonNull StateHandler stateHandler) {
        onBind(stateHandler);
    }

    /**
     * The same hook under its long name; runs from {@link #J(StateHandler)}.
     */
    @CallSuper
    public void onBind(@NonNull StateHandler stateHandler) {
    }

    /**
     * Makes sure the model of the named class exists in the editor. Returns it, or null when the
     * class is not part of this build.
     */
    @Nullable
    public Object u(@NonNull String className) {
        Class<?> modelClass;
        try {
            modelClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        return s(modelClass);
    }
}
