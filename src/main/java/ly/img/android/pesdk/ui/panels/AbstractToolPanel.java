package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Base of the editor's tool panels (the main menu, adjustments...). UiStateMenu creates one per
 * opened tool through its (StateHandler) constructor; the ToolContainer shows the panel of the
 * current tool ({@link #attach}) over the panels below it, which stay as they are. While shown,
 * the panel is subscribed to the editor's events.
 * <p>
 * A panel naming {@link #getHistorySettings()} keeps its own undo history on
 * {@link #getHistoryLevel()}: it starts from the values the tool was opened with, accepting
 * ({@link #detach} without revert) records the result one level down, and
 * {@link #revertChanges()} puts the opening values back.
 */
public abstract class AbstractToolPanel {
    private static final long ANIMATION_DURATION = 300;

    @NonNull
    private final StateHandler stateHandler;
    /**
     * The panel's view while it is shown, else null.
     */
    @Nullable
    private View panelView;
    /**
     * The context of the container the panel was last shown in.
     */
    @Nullable
    private Context context;
    /**
     * True from the first time the tool is shown until it leaves the stack: its history level then
     * belongs to it.
     */
    private boolean historyStarted;
    /**
     * True when the tool was opened over a tool that keeps its history on the same level: its
     * steps are then steps of that tool, which may still undo or cancel them.
     */
    private boolean sharesLevel;

    public AbstractToolPanel(@NonNull StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    @NonNull
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    // ---- contract of the panels ------------------------------------------------------------

    /**
     * The layout of the panel's view.
     */
    @LayoutRes
    public abstract int getLayoutResource();

    /**
     * The panel's view was inflated into the container; overrides find and bind their views here.
     */
    @CallSuper
    public void onAttached(Context context, @NonNull View panelView) {
    }

    /**
     * The panel's view is about to leave the container. Unless the screen goes away for a runtime
     * change, the exit animation is started; the result is how many milliseconds the view stays
     * before it is removed.
     */
    @CallSuper
    public int onBeforeDetach(@NonNull View panelView, boolean forRuntimeChange) {
        if (forRuntimeChange) {
            return 0;
        }
        Animator exitAnimator = createExitAnimator(panelView);
        exitAnimator.start();
        // An endless animation reports -1; the view is then removed at once.
        return (int) Math.max(0, exitAnimator.getTotalDuration());
    }

    /**
     * The panel's view has left; overrides drop what they bound in {@link #onAttached}.
     */
    public void onDetached() {
    }

    /**
     * Fades the panel in.
     */
    @NonNull
    public Animator createShowAnimator(@NonNull View panelView) {
        Animator animator = ObjectAnimator.ofFloat(panelView, View.ALPHA, 0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        return animator;
    }

    /**
     * Fades the panel out.
     */
    @NonNull
    public Animator createExitAnimator(@NonNull View panelView) {
        Animator animator = ObjectAnimator.ofFloat(panelView, View.ALPHA, 1f, 0f);
        animator.setDuration(ANIMATION_DURATION);
        return animator;
    }

    /**
     * The settings models the tool changes, kept in its undo history; null for none.
     */
    @Nullable
    @SuppressWarnings("rawtypes")
    public Class<? extends Settings>[] getHistorySettings() {
        return null;
    }

    /**
     * The history level of the tool's own undo steps; below 1 the tool keeps none.
     */
    public int getHistoryLevel() {
        return 1;
    }

    /**
     * The feature the tool belongs to, null for none.
     */
    @Nullable
    public Feature feature() {
        return null;
    }

    /**
     * Whether leaving the tool may revert its changes (back key = cancel); if not, back accepts.
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * Asked before the tool is popped; false keeps it open ({@link #onDetachPrevented}).
     */
    public boolean canDetach() {
        return true;
    }

    /**
     * The tool asked to leave refused ({@link #canDetach()} was false).
     */
    public void onDetachPrevented(boolean revertRequested) {
    }

    /**
     * The tool was opened again while it is the current one.
     */
    @CallSuper
    public void refresh() {
    }

    /**
     * The tool was popped from the stack (after {@link #detach} and, when canceled,
     * {@link #revertChanges()}).
     */
    public void onDetach() {
    }

    /**
     * Tells the editor where the panel's controls start on screen (-1: they take no room over the
     * photo). The editor layout keeps the preview above the tool area, so nothing needs moving.
     */
    public void updateStageOverlapping(int screenY) {
    }

    /**
     * The editor activity the panel was last shown in, or null.
     */
    @Nullable
    public ImgLyActivity getActivity() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof ImgLyActivity) {
                return (ImgLyActivity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    @Nullable
    public FragmentManager getSupportFragmentManager() {
        ImgLyActivity activity = getActivity();
        return activity != null ? activity.getSupportFragmentManager() : null;
    }

    // ---- shown by the ToolContainer ----------------------------------------------------------

    public boolean isAttached() {
        return panelView != null;
    }

    /**
     * Shows the panel in the container: inflates its layout, binds it ({@link #onAttached}),
     * subscribes the panel to the editor's events and plays the show animation. The first time
     * this also starts the tool's history. A panel already shown does nothing.
     */
    @MainThread
    public void attach(@NonNull ViewGroup container) {
        if (panelView != null) {
            return;
        }
        startHistory();
        context = container.getContext();
        View view = LayoutInflater.from(context).inflate(getLayoutResource(), container, false);
        // the panel takes the touches on it, so none reaches a panel it is shown over
        view.setClickable(true);
        container.addView(view);
        panelView = view;
        onAttached(context, view);
        stateHandler.F(this);
        createShowAnimator(view).start();
    }

    /**
     * Takes the panel's view away (after the exit animation when animate is set) while the tool
     * itself stays as it is: used when the screen goes away and by {@link #detach}.
     */
    @MainThread
    public void detachView(boolean animate) {
        final View view = panelView;
        if (view == null) {
            return;
        }
        panelView = null;
        stateHandler.Q(this);
        int delay = onBeforeDetach(view, !animate);
        Runnable remove = () -> {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        };
        if (delay > 0) {
            view.postDelayed(remove, delay);
        } else {
            remove.run();
        }
        onDetached();
    }

    /**
     * The tool leaves the stack. Without revert its changes are kept: the tool's history is
     * recorded one level down and closed. With revert, {@link #revertChanges()} follows.
     */
    @MainThread
    public void detach(boolean revert) {
        if (!revert) {
            commitHistory();
        }
        detachView(true);
    }

    /**
     * Puts back the values the tool was opened with and closes the tool's history.
     */
    @MainThread
    public void revertChanges() {
        Class<? extends Settings>[] settings = getHistorySettings();
        int level = getHistoryLevel();
        if (historyStarted && settings != null && level >= 1) {
            HistoryState historyState = stateHandler.getStateModel(HistoryState.class);
            if (sharesLevel) {
                // the current step of the tool below holds the values this tool was opened with
                HistoryState.StateSnapshot opening = historyState.getStateAt(level, 0);
                if (opening != null) {
                    opening.applyStates();
                }
            } else {
                // Index 0 of a level is the current state of the level below: the opening values.
                historyState.revertToFirstState(level);
                historyState.clearLevel(level);
            }
        }
        historyStarted = false;
    }

    /**
     * Records the current values of the history settings as an undo step of the tool.
     */
    public void saveLocalState() {
        Class<? extends Settings>[] settings = getHistorySettings();
        int level = getHistoryLevel();
        if (settings != null && settings.length > 0 && level >= 1) {
            stateHandler.getStateModel(HistoryState.class).saveState(level, settings);
        }
    }

    public void undoLocalState() {
        int level = getHistoryLevel();
        if (getHistorySettings() != null && level >= 1) {
            HistoryState historyState = stateHandler.getStateModel(HistoryState.class);
            if (historyState.canUndo(level)) {
                historyState.undo(level);
            }
        }
    }

    public void redoLocalState() {
        int level = getHistoryLevel();
        if (getHistorySettings() != null && level >= 1) {
            HistoryState historyState = stateHandler.getStateModel(HistoryState.class);
            if (historyState.canRedo(level)) {
                historyState.redo(level);
            }
        }
    }

    /**
     * Opens the tool's history: the level below must hold the values the tool starts from (so
     * undo and cancel can return to them), and the tool's level starts empty.
     */
    private void startHistory() {
        Class<? extends Settings>[] settings = getHistorySettings();
        int level = getHistoryLevel();
        if (historyStarted || settings == null || settings.length == 0 || level < 1) {
            return;
        }
        UiStateMenu.StackEntry below = stateHandler.getStateModel(UiStateMenu.class).findEntryByPanel(this);
        sharesLevel = below != null && below.getToolPanel().historyStarted && below.getToolPanel().getHistoryLevel() == level;
        if (!sharesLevel) {
            HistoryState historyState = stateHandler.getStateModel(HistoryState.class);
            historyState.setSettingsForLevel(level, settings);
            historyState.updateMissingStatesAt(level - 1, settings);
            historyState.clearLevel(level);
        }
        historyStarted = true;
    }

    /**
     * Records the tool's result one level down (a step of the tool below when it shares the
     * level) and closes the tool's history.
     */
    private void commitHistory() {
        Class<? extends Settings>[] settings = getHistorySettings();
        int level = getHistoryLevel();
        if (historyStarted && settings != null && level >= 1) {
            HistoryState historyState = stateHandler.getStateModel(HistoryState.class);
            if (sharesLevel) {
                historyState.saveState(level, settings);
            } else {
                historyState.saveState(level - 1, settings);
                historyState.clearLevel(level);
            }
        }
        historyStarted = false;
    }
}
