package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;

import com.renratro.android.obfuscated.StateHandlerProvider;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This is a single-child container bound to the {@link StateHandler} of its context.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ImgLyUIFrameContainer extends FrameLayout implements StateHandlerProvider {
    /**
     * Density for this context
     */
    public float density = 1;
    /**
     * the last attached {@link StateHandler}
     */
    public StateHandler stateHandler = getStateHandler();
    /**
     * The {@link EditorShowState} of the {@link StateHandler}.
     */
    public EditorShowState editorShowState;

    /**
     * Default constructor
     *
     * @param context c
     */
    public ImgLyUIFrameContainer(Context context) {
        this(context, null, 0);
    }

    /**
     * Default constructor
     *
     * @param context c
     * @param attrs   a
     */
    public ImgLyUIFrameContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default constructor
     *
     * @param context      c
     * @param attrs        a
     * @param defStyleAttr d
     */
    public ImgLyUIFrameContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        // Field initializers run right after this super call, so the stateHandler initializer has
        // already called getStateHandler() before the body below runs.
        super(
                context
                , attrs
                , defStyleAttr
        );

        // Cache density to avoid dynamic actions
        density = getResources().getDisplayMetrics().density;

        // This needs stateHandler to be non-null. A failed lookup in getStateHandler has already
        // thrown during field initialization.
        editorShowState = stateHandler.u(EditorShowState.class);
    }

    /**
     * Get the {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler}
     * which is used for this view
     *
     * @return The {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler}
     */
    @Override
    public StateHandler getStateHandler() {
        // The handler is resolved lazily, and the first non-null result is kept for the life of
        // the view.
        if (stateHandler == null) {
            // In the layout editor preview no editor hosts the view, so a standalone handler is
            // built from the context.
            if (isInEditMode()) {
                stateHandler = new StateHandler(getContext());
            } else {
                try {
                    stateHandler = StateHandler.n(getContext());
                } catch (StateHandler.StateHandlerNotFoundException e) {
                    // The failure is printed and rethrown with its cause, so the view is not left
                    // without a handler.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }
        return stateHandler;
    }

    /**
     * Overwrite this no final interface method to attach this view to an StateHandler.
     *
     * @param stateHandler This will be the attached stateHandle for this view.
     */
    @CallSuper
    public void onAttachStateHandler(StateHandler stateHandler) {
    }

    /**
     * Overwrite this no final interface method to detach this view to an StateHandler. The parameter
     * is the same StateHandle which is handel in {@link #onAttachStateHandler(StateHandler)}.
     *
     * @param stateHandler This will be the detached stateHandle for this view.
     * @see #onAttachStateHandler(StateHandler)
     */
    @CallSuper
    public void onDetachStateHandler(StateHandler stateHandler) {
    }

    /**
     * This call {@link #onAttachStateHandler(StateHandler)} with the current {@link
     * ly.img.android.pesdk.backend.model.state.manager.StateHandler} from the context.
     *
     * @see #onDetachedFromWindow()
     */
    @Override
    @CallSuper
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hook runs before F(this). On detach the order is reversed, and both hooks get the
        // same cached handler.
        onAttachStateHandler(stateHandler);
        stateHandler.F(this);
    }


    /**
     * This call {@link #onDetachStateHandler(StateHandler)} with the current {@link
     * ly.img.android.pesdk.backend.model.state.manager.StateHandler} from the context.
     *
     * @see #onAttachedToWindow()
     */
    @Override
    @CallSuper
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This mirrors the attach order. Q runs before the hook, so onDetachStateHandler runs
        // after Q(this).
        stateHandler.Q(this);
        onDetachStateHandler(stateHandler);
    }
}
