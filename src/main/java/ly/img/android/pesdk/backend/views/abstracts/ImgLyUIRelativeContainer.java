package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renratro.android.obfuscated.StateHandlerProvider;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This is a simple relative container bound to the {@link StateHandler} of its context.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ImgLyUIRelativeContainer extends RelativeLayout implements StateHandlerProvider {
    /**
     * The stateHandler which is used for this view
     */
    public StateHandler stateHandler = null;
    /**
     * Density for this context
     */
    public float density;

    /**
     * Default constructor
     *
     * @param context c
     */
    public ImgLyUIRelativeContainer(Context context) {
        this(context, null, 0);
    }

    /**
     * Default constructor
     *
     * @param context c
     * @param attrs   a
     */
    public ImgLyUIRelativeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default constructor
     *
     * @param context      c
     * @param attrs        a
     * @param defStyleAttr d
     */
    public ImgLyUIRelativeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        // The explicit "= null" field initializer runs after this super call, so the handler is
        // resolved in the body below rather than during super construction.
        super(
                context
                , attrs
                , defStyleAttr
        );

        // Cache handler to avoid dynamic actions
        stateHandler = getStateHandler();

        // Cache density to avoid dynamic actions
        density = getResources().getDisplayMetrics().density;

    }

    /**
     * Get the stateHandler which is used for this view
     *
     * @return use this stateHandler for this view
     */
    @Override
    public StateHandler getStateHandler() {
        // The handler is resolved lazily and cached. As in the frame container, a failed lookup
        // throws, so construction fails instead of leaving a null handler.
        if (stateHandler == null) {
            try {
                // In the layout editor preview a standalone handler is built from the context.
                if (isInEditMode()) {
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.n(getContext());
                }
            } catch (StateHandler.StateHandlerNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return stateHandler;
    }

    /**
     * Overwrite this no final interface method to attach this view to an StateHandler.
     *
     * @param stateHandler This will be the attached stateHandle for this view.
     */
    public void onAttachStateHandler(StateHandler stateHandler) {

    }

    /**
     * Overwrite this no final interface method to detach this view to an StateHandler. The parameter
     * is the same StateHandle which is handel in {@link #onAttachStateHandler(StateHandler)}.
     *
     * @param stateHandler This will be the detached stateHandle for this view.
     * @see #onAttachStateHandler(StateHandler)
     */
    public void onDetachStateHandler(StateHandler stateHandler) {

    }

    /**
     * This call {@link #onAttachStateHandler(StateHandler)} with the current
     * {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler} from the context.
     *
     * @see #onDetachedFromWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hook runs before F(this). These hooks are not marked @CallSuper here.
        onAttachStateHandler(stateHandler);
        stateHandler.F(this);
    }


    /**
     * This call {@link #onDetachStateHandler(StateHandler)} with the current
     * {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler} from the context.
     *
     * @see #onAttachedToWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Q(this) runs before the detach hook, in the reverse of the attach order.
        stateHandler.Q(this);
        onDetachStateHandler(stateHandler);
    }

}
