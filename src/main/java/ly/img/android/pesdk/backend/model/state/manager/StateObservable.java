package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.EditorBuilder;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;

/**
 * Base of every state model. A model is bound to the {@link StateHandler} of an editor (or, before
 * the editor starts, to the settings list it travels in); through that binding it looks up the
 * other models and fires its events by name ("ClassName.EVENT").
 */
public abstract class StateObservable {

    /**
     * Thrown when a model is asked for another model while it is bound to nothing that can give
     * it.
     */
    public static class StateUnboundedException extends RuntimeException {
        public StateUnboundedException(String message) {
            super(message);
        }
    }

    @Nullable
    private volatile StateHandler stateHandler;
    @Nullable
    private volatile EditorBuilder editorBuilder;

    /**
     * Binds this model to an editor: lookups and events go through the handler from now on.
     */
    public void bindHandler(@NonNull StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.editorBuilder = stateHandler;
    }

    /**
     * Binds this model to a state container. A StateHandler is bound as the handler; any other
     * container (a settings list) drops a former handler, and lookups go to the container.
     */
    public void bindObservable(@NonNull EditorBuilder builder) {
        if (builder instanceof StateHandler) {
            bindHandler((StateHandler) builder);
        } else {
            this.stateHandler = null;
            this.editorBuilder = builder;
        }
    }

    /**
     * True while bound to a container (an editor or a settings list).
     */
    public boolean isAttached() {
        return editorBuilder != null;
    }

    /**
     * True while bound to an editor.
     */
    public boolean hasStateHandler() {
        return stateHandler != null;
    }

    /**
     * The editor this model is bound to, null when it is bound to none.
     */
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public StateHandler m() {
        return getStateHandler();
    }

    @Nullable
    public EditorBuilder getEditorBuilder() {
        return editorBuilder;
    }

    // ---- model lookup --------------------------------------------------------------------

    /**
     * The model of the class from the editor this model is bound to (created there on first
     * use); from a settings list only settings can be had.
     *
     * @throws StateUnboundedException when bound to nothing
     */
    @NonNull
    public <T> T s(@NonNull Class<T> modelClass) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            return handler.getStateModel(modelClass);
        }
        EditorBuilder builder = editorBuilder;
        if (builder != null) {
            return builder.find(modelClass);
        }
        throw new StateUnboundedException(getClass().getSimpleName() + " is not bound to an editor, "
                + modelClass.getSimpleName() + " can't be resolved");
    }

    @NonNull
    public <T> T getStateModel(@NonNull Class<T> modelClass) {
        return s(modelClass);
    }

    @NonNull
    public <T> T getState(@NonNull Class<T> modelClass) {
        return s(modelClass);
    }

    @NonNull
    public <T> T getSettingsModel(@NonNull Class<T> modelClass) {
        return s(modelClass);
    }

    @NonNull
    public <T> T find(@NonNull Class<T> modelClass) {
        return s(modelClass);
    }

    @NonNull
    public <T> T p(@NonNull KClass<T> modelClass) {
        return s(JvmClassMappingKt.getJavaClass(modelClass));
    }

    @NonNull
    public <T> T getStateModel(@NonNull KClass<T> modelClass) {
        return p(modelClass);
    }

    // ---- events ---------------------------------------------------------------------------

    /**
     * Fires the event through the editor this model is bound to; without an editor (not yet
     * started, or in a settings list) nothing is fired.
     */
    public void k(@NonNull String event) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            handler.dispatchEvent(event);
        }
    }

    public void updateFeature(@NonNull String event) {
        k(event);
    }

    public void dispatchEvent(@NonNull String event) {
        k(event);
    }

    public void notifyEvent(@NonNull String event) {
        k(event);
    }

    // ---- product and features --------------------------------------------------------------

    /**
     * The product of the editor (or settings list) this model is bound to, null when unbound or
     * when it has none.
     */
    public IMGLYProduct g() {
        EditorBuilder builder = editorBuilder;
        return builder != null ? builder.getProduct() : null;
    }

    /**
     * Whether the feature is usable in the editor this model is bound to; false when unbound.
     */
    public boolean H(@NonNull Feature feature) {
        EditorBuilder builder = editorBuilder;
        return builder != null && builder.hasFeature(feature);
    }

    public boolean hasFeature(@NonNull Feature feature) {
        return H(feature);
    }
}
