package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;

import com.renratro.android.obfuscated.StateHandlerProvider;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This is a simple view which saves the current stateHandel defined as
 * {@link #getStateHandler()}. It registers automatically on attach and unregisters on detach from
 * this stateHandel. It has also a reference to the current displays density.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ImgLyUIView extends View implements StateHandlerProvider {
    /**
     * Density for this context
     */
    public float density;

    // This is true only between onAttachedToWindow and onDetachedFromWindow. It is set before the
    // attach hook and cleared before the detach hook.
    public boolean attached = false;

    /**
     * The stateHandler which is used for this view
     */
    public StateHandler stateHandler = null;


    /**
     * Default constructor
     *
     * @param context c
     */
    public ImgLyUIView(Context context) {
        this(context, null, 0);
    }

    /**
     * Default constructor
     *
     * @param context c
     * @param attrs   a
     */
    public ImgLyUIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default constructor
     *
     * @param context      c
     * @param attrs        a
     * @param defStyleAttr d
     */
    public ImgLyUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Default constructor
     *
     * @param context      c
     * @param attrs        a
     * @param defStyleAttr d
     * @param defStyleRes  d
     */
    public ImgLyUIView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The field initializers (attached = false, stateHandler = null) run after this super
        // call, so the handler is resolved in the body below.
        super(
                context
                , attrs
                , defStyleAttr
                , defStyleRes
        );

        // Cache handler to avoid dynamic actions
        this.stateHandler = getStateHandler();

        // Cache density to avoid dynamic actions
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Get the stateHandler which is used for this view
     *
     * @return use this stateHandler for this view
     */
    @Override
    @AnyThread
    public final StateHandler getStateHandler() {
        // This is final, so subclasses cannot change how the handler is found. The first non-null
        // result is cached.
        if (stateHandler == null) {
            try {
                if (isInEditMode()) {
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.n(getContext());
                }
            } catch (StateHandler.StateHandlerNotFoundException e) {
                // The failure is printed and rethrown with its cause, so the view is not left
                // without a handler.
                e.printStackTrace();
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
     * The obfuscated name of {@link #onDetachStateHandler(StateHandler)} (the alias rule), which
     * subclasses override; onDetachedFromWindow calls it.
     */
    @CallSuper
    public void b(StateHandler stateHandler) {
        onDetachStateHandler(stateHandler);
    }

    /**
     * The screen density under its obfuscated name.
     */
    public float getB_3() {
        return density;
    }

    /**
     * Whether the view is attached, under its obfuscated name.
     */
    public boolean getA_4() {
        return attached;
    }

    public void setA_4(boolean attached) {
        this.attached = attached;
    }

    /**
     * This call {@link #onAttachStateHandler(StateHandler)} with the current
     * {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler} from the context.
     *
     * @see #onDetachedFromWindow()
     */
    @Override
    @CallSuper
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is set before the hook and before F(this), so subclasses already see true inside
        // onAttachStateHandler.
        this.attached = true;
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
    @CallSuper
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This is cleared before Q(this) and before the detach hook.
        this.attached = false;
        stateHandler.Q(this);
        b(stateHandler);
    }

}
